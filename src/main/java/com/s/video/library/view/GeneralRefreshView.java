/*
 * Wraps a pull-to-refresh list together with a loading animation, an empty-content message and a
 * retry panel, and switches among them as pages load. The recycler view reports pull and load-more
 * gestures to this view. This view turns them into a page number plus the configured page size for
 * the caller's LoadingListener. The caller fetches the data and hands the outcome back through
 * setRecyclerData and refreshComplete, which fill the shared adapter, store the current page and
 * pick the overlay to show. setBaseAdapter must run before initAppRecyclerView, setRecyclerData or
 * adapterRefreshData, since those use the adapter directly.
 */
package com.s.video.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.s.video.library.R;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;

public class GeneralRefreshView extends RelativeLayout implements XRecyclerView.LoadingListener {

    protected AppRecyclerView appRecyclerView;
    private View loadingErrorView, loadingRetryView;
    private int pageSize = 20;
    private LoadingListener loadingListener;
    private GeneralRecyclerAdapter baseAdapter;
    private TextView emptyContentTv;
    private LottieAnimationView lottieView;
    protected int gridSpanCount = 2;

    public GeneralRefreshView(Context context) {
        super(context);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * Inflates the layout into this view and reads the optional RefreshTask attributes; page_size
     * and grid_span_count keep their defaults (20 and 2) when absent. The empty text is made
     * visible only when a description is given, and is parsed as HTML.
     */
    public void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.general_refresh_view, this, true);
        loadingErrorView = super.findViewById(R.id.general_refresh_loading_error_view);
        loadingRetryView = super.findViewById(R.id.general_refresh_loading_retry_view);
        appRecyclerView = super.findViewById(R.id.general_refresh_x_recycler_view);
        emptyContentTv = super.findViewById(R.id.general_refresh_empty_content_tv);
        lottieView = super.findViewById(R.id.general_refresh_search_loading_view);
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RefreshTask);
            Drawable icon = a.getDrawable(R.styleable.RefreshTask_empty_icon);
            String emptyDesc = a.getString(R.styleable.RefreshTask_empty_data_desc);
            pageSize = a.getInteger(R.styleable.RefreshTask_page_size, pageSize);
            emptyContentTv.setVisibility(StringUtils.isEmpty(emptyDesc) ? View.GONE : View.VISIBLE);
            if (!StringUtils.isEmpty(emptyDesc)) {
                emptyContentTv.setText(Html.fromHtml(emptyDesc));
            }
            gridSpanCount = a.getInteger(R.styleable.RefreshTask_grid_span_count, gridSpanCount);
            emptyContentTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null);
        }
        // A null state hides the animation, the empty text and the error panel, so nothing covers
        // the list until loading starts.
        setLoadingType(null);
        initListener();
    }

    public AppRecyclerView getAppRecyclerView() {
        return appRecyclerView;
    }

    /**
     * 适配器中数据刷新
     *
     * @param object 需要刷新的数据
     */
    public void adapterRefreshData(Object object) {
        baseAdapter.onRefresh(object);
    }

    public void setEmptyDesc(int resId) {
        String text = UIHelper.getString(resId);
        emptyContentTv.setText(Html.fromHtml(text));
    }

    public void setEmptyDesc(String html) {
        emptyContentTv.setText(Html.fromHtml(html));
    }

    public void setEmptyIcon(int drawableId) {
        emptyContentTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    private void initListener() {
        appRecyclerView.setLoadingListener(this);
        loadingRetryView.setOnClickListener(new ClickListener());
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setBaseAdapter(GeneralRecyclerAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public GeneralRecyclerAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Uses the layout manager from getLayoutManager, which subclasses can override, and the
     * adapter set so far. Load-more starts disabled and is turned on by setRecyclerData only while
     * pages remain.
     */
    public void initAppRecyclerView() {
        RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setAdapter(baseAdapter);
        appRecyclerView.setRefreshProgressStyle(22);
        appRecyclerView.setLoadingMoreProgressStyle(0);
        appRecyclerView.setArrowImageView(R.mipmap.icon_arrow);
        appRecyclerView.setLoadingMoreEnabled(false);
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(App.mContext);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        return layoutManager;
    }

    /**
     * Starts a first load only when the list holds no rows, headers included, and the animation
     * isn't already running, so repeated calls during a load don't start another refresh.
     */
    public void loadData() {
        int count = dataCount();
        if (count == 0) {
            if (!this.lottieView.isAnimating()) {
                this.lottieView.setVisibility(VISIBLE);
                this.lottieView.playAnimation();
                appRecyclerView.refresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Every refresh restarts at page 1; with the default size the listener gets onRefresh(1,
        // 20). The loading animation is shown only when the list is empty, so a pull over existing
        // rows keeps them visible.
        appRecyclerView.setCurrentPage(1);
        int page = appRecyclerView.getCurrentPage();
        if (dataCount() == 0) {
            setLoadingType(RefreshEnum.Loading);
        }
        if (null != loadingListener) {
            loadingListener.onRefresh(page, pageSize);
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the current one: current page 3 gives onLoadMore(4, pageSize).
        // The stored page itself only moves when setRecyclerData takes the page from the response.
        int page = appRecyclerView.getCurrentPage();
        if (null != loadingListener) {
            loadingListener.onLoadMore(page + 1, pageSize);
        }
    }

    /**
     * Header rows count too, so a list with headers never counts as empty; a missing adapter
     * counts as 0 items.
     */
    private int dataCount() {
        int headerCount = appRecyclerView.getHeadersCount();
        int count = baseAdapter == null ? 0 : baseAdapter.getItemCount();
        return headerCount + count;
    }

    enum RefreshEnum {
        Loading, Failed, empty
    }

    /**
     * 设置加载数据这些状态
     */
    private void setLoadingType(RefreshEnum refreshEnum) {
        if (refreshEnum == RefreshEnum.Loading) {
            lottieView.playAnimation();
            lottieView.setVisibility(View.VISIBLE);
            emptyContentTv.setVisibility(View.GONE);
            loadingErrorView.setVisibility(View.GONE);
        } else if (refreshEnum == RefreshEnum.Failed) {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.GONE);
            loadingErrorView.setVisibility(View.VISIBLE);
        } else if (refreshEnum == RefreshEnum.empty) {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            loadingErrorView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.VISIBLE);
        } else {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.GONE);
            loadingErrorView.setVisibility(View.GONE);
        }
    }

    public void loadInitMore() {
        appRecyclerView.loadInitMore();
    }

    /**
     * 单击事件监听
     */
    class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            // Retry goes back through the recycler view's refresh rather than calling the listener
            // directly.
            if (view.getId() == R.id.general_refresh_loading_retry_view) {
                //重新获取数据
                appRecyclerView.refresh();
            }
        }
    }

    /**
     * Implemented by the data source. Page numbers start at 1, and pageSize comes from the
     * page_size attribute or the default 20.
     */
    public interface LoadingListener {

        void onRefresh(int currentPage, int pageSize);

        void onLoadMore(int currentPage, int pageSize);

    }

    public void scrollToPositionRefresh() {
        appRecyclerView.scrollToPosition(0);
        appRecyclerView.refresh();
    }

    /**
     * 刷新和上拉加载更多完成操作
     */
    public void refreshComplete(Result result) {
        // Ends both the refresh and the load-more indicator, whichever gesture started the
        // request. Only success with code 200 clears the overlays. On any other outcome the error
        // panel appears only when the list is empty, so a failed load-more keeps the rows already
        // shown.
        appRecyclerView.refreshComplete();
        appRecyclerView.loadMoreComplete();
        if (result.isSuccess() && result.getCode() == 200) {
            setLoadingType(null);
        } else {
            if (dataCount() == 0) {
                setLoadingType(RefreshEnum.Failed);
            }
        }
    }

    public void setRecyclerData(PageDates<?> pageDates) {
        // The response's page replaces the stored one, and page 1 tells the adapter to replace its
        // data rather than append. Load-more stays enabled while the page is below the total: page
        // 2 of 5 enables it, page 5 of 5 disables it. The empty message shows only when page 1
        // leaves the list with no rows.
        appRecyclerView.setCurrentPage(pageDates.getCurrentPage());
        //设置第一页的时候 替换外面数据
        baseAdapter.onRefresh(pageDates.getDataList(), appRecyclerView.getCurrentPage() == 1);
        appRecyclerView.setLoadingMoreEnabled(appRecyclerView.getCurrentPage() < pageDates.getTotalPage());
        if (appRecyclerView.getCurrentPage() == 1 && dataCount() == 0) {
            setLoadingType(RefreshEnum.empty);
        }
    }

    public void onRefreshFirst(Object object) {
        baseAdapter.onRefreshFirst(object);
    }


}
