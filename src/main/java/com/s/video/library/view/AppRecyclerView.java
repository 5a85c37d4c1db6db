/*
 * Passes the loading listener on to XRecyclerView and keeps its own reference, so loadInitMore can
 * call onLoadMore directly. The page counter is only stored here and is moved by callers.
 */
package com.s.video.library.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * The list inside GeneralRefreshView: an XRecyclerView that also keeps the number of the page last
 * shown, so load-more can ask for the next one.
 */
public class AppRecyclerView extends XRecyclerView {

    /**
     * Starts at 1; this class neither advances nor resets it, so callers move it with
     * setCurrentPage after each load or refresh.
     */
    private int currentPage = 1;
    private LoadingListener loadingListener;

    public AppRecyclerView(Context context) {
        super(context);
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLoadingListener(LoadingListener listener) {
        super.setLoadingListener(listener);
        // Without this copy loadInitMore would have no listener to call; until this setter runs,
        // loadInitMore does nothing.
        this.loadingListener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Asks the listener for the page after the current one, without waiting for the list to be
     * scrolled to its end.
     */
    public void loadInitMore() {
        if (loadingListener != null) {
            loadingListener.onLoadMore();
        }
    }
}
