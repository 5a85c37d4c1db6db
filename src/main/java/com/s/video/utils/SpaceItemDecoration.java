/*
 * Sets RecyclerView item spacing from the item_10 dimension. Items after adapter position 0 get
 * side gaps and a bottom gap 1.5 times as large, while position 0 gets only the base bottom gap.
 */
package com.s.video.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.s.video.bloomer.R;
import com.s.video.library.application.App;

/**
 * @Description: recyclerview item cell间距
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space10DP = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Views without a position report -1 and take the else branch.
        if (parent.getChildAdapterPosition(view) > 0) {
            // 不是第一个的格子都设左右和底部的间距
            outRect.left = outRect.right = space10DP;
            // The cast truncates: a 25 px base gives 37.5, stored as 37.
            outRect.bottom = (int) (space10DP * 1.5f);
        } else {// 第一个格子只指定其底部间距
            outRect.bottom = space10DP;
        }
    }
}
