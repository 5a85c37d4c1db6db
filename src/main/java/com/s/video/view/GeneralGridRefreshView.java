/*
 * GeneralRefreshView variant that lays its list out as a grid and adds spacing between items. The
 * four constructors only pass their arguments on to the base view, while the two overrides swap in
 * a GridLayoutManager and append a SpaceItemDecoration.
 */
package com.s.video.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.s.video.library.application.App;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.utils.SpaceItemDecoration;

public class GeneralGridRefreshView extends GeneralRefreshView
{
    public GeneralGridRefreshView(@NonNull Context context)
    {
        super(context);
    }

    public GeneralGridRefreshView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GeneralGridRefreshView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public GeneralGridRefreshView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager()
    {
        // The column count comes from the inherited gridSpanCount, and the manager is built with
        // the application context.
        return new GridLayoutManager(App.mContext, gridSpanCount);
    }

    @Override
    public void initAppRecyclerView()
    {
        // Calling super first lets the base setup of appRecyclerView run before the spacing
        // decoration is added on top.
        super.initAppRecyclerView();
        appRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }
}
