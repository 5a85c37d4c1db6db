/*
 * Wraps a RecyclerView in a loading overlay with three display states. A Lottie animation plays
 * while loading, a status view shows on failure or when the list is empty, and both are hidden
 * once a load succeeds. The host fetches the data, then reports the outcome through
 * refreshComplete or setEmptyView. A tap on the retry view goes back to the loading state and asks
 * the registered LoadingListener to reload.
 */
package com.s.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.s.video.bloomer.R;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;

public class DiscoverRefreshView extends RelativeLayout {
    protected RecyclerView recyclerView;
    private LoadingListener loadingListener;
    private LottieAnimationView lottieView;
    private View loadingView,loadingRetryView;

    enum RefreshEnum {Loading, Failed, empty}

    public DiscoverRefreshView(Context context) {
        super(context);
    }

    public DiscoverRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root and attach set to true puts the layout's children
        // directly into this RelativeLayout.
        initViews(context);
    }

    public DiscoverRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public DiscoverRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.discover_refresh_view, this, true);
        loadingRetryView = super.findViewById(R.id.discover_refresh_loading_retry_view);
        lottieView = super.findViewById(R.id.discover_refresh_search_loading_view);
        recyclerView = super.findViewById(R.id.discover_refresh_x_recycler_view);
        loadingView = super.findViewById(R.id.discover_refresh_loading_view);
        // Each inflated view starts in the loading state, so the animation runs before the first
        // result arrives.
        setLoadingType(RefreshEnum.Loading);
        initListener();
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        loadingRetryView.setOnClickListener(new DiscoverRefreshView.ClickListener());
    }

    /**
     * Only success plus code 200 clears the overlay. Any other result shows the status view so the
     * user can retry.
     */
    public void refreshComplete(Result result) {
        if (result.isSuccess() && result.getCode() == 200) {
            setLoadingType(null);
        } else {
            setLoadingType(RefreshEnum.Failed);
        }
    }

    public void setEmptyView(){
        setLoadingType(RefreshEnum.empty);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The empty and failed states show the same status view. A null argument, passed by
     * refreshComplete on success, hides both the animation and the status view so the list is
     * visible.
     */
    private void setLoadingType(DiscoverRefreshView.RefreshEnum loadingType) {
        //加载中动画
        if (loadingType == DiscoverRefreshView.RefreshEnum.Loading) {
            // The animation is cancelled in every other branch, so it never keeps running while it
            // is hidden.
            lottieView.playAnimation();
            lottieView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else if (loadingType == DiscoverRefreshView.RefreshEnum.empty) {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else if (loadingType == DiscoverRefreshView.RefreshEnum.Failed) {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public interface LoadingListener {
        void onRefresh();
    }

    /**
     * 点击事件
     */
    class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.discover_refresh_loading_retry_view) {
                // The loading state is shown before onRefresh is called, so the user sees feedback
                // even if no listener is set.
                setLoadingType(DiscoverRefreshView.RefreshEnum.Loading);
                if (loadingListener != null) {
                    loadingListener.onRefresh();
                }
            }
        }
    }
}
