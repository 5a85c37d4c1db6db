/*
 * Lists high-level tasks in a refreshable list backed by HighTaskAdapter. The adapter receives the
 * "entrance" intent extra. Each resume triggers a load, and both pull-to-refresh and load-more ask
 * the presenter for the task list. The header's right button asks the presenter to refresh tasks.
 * Every successful reply is parsed as the complete list and shown as a single page.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.HighTaskAdapter;
import com.s.video.entity.HighTaskInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HighLevelTaskActivity extends BaseMvpActivity<IBaseView, MainPresenter>
        implements IBaseView, GeneralRefreshView.LoadingListener {
    private View rightView;
    private GeneralRefreshView generalRefreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_high_level_task);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        String entrance = super.getIntent().getStringExtra("entrance");
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        // The entrance extra is handed to the adapter as-is; it may be null when the caller did
        // not set it.
        HighTaskAdapter adapter = new HighTaskAdapter(this, entrance);
        rightView = super.findViewById(R.id.header_layout_right_view);
        generalRefreshView.setBaseAdapter(adapter);
        generalRefreshView.setLoadingListener(this);
        // The adapter and loading listener are attached before the recycler is initialised.
        generalRefreshView.initAppRecyclerView();
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.header_layout_right_view) {
            // Passes true, unlike the false used for normal loads below.
            mPresenter.refreshHighTask(true);
        }
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so the list also refreshes when the user returns from another
        // screen.
        generalRefreshView.loadData();
        super.onResume();
    }

    @Override
    public void onRefresh(int currentPage, int pageSize) {
        // Page numbers are ignored; refresh and load-more make the same request for the full list.
        mPresenter.getHighTask(false);
    }

    @Override
    public void onLoadMore(int currentPage, int nextPage) {
        mPresenter.getHighTask(false);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // The refresh indicator is completed before the result is checked, so it also stops on
        // failure.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            Type type = new TypeToken<ArrayList<HighTaskInfo>>(){}.getType();
            ArrayList<HighTaskInfo> highTaskInfos = new Gson().
                    fromJson(result.getData(), type);
            // A null parse result, for example from empty data, becomes an empty list, so the view
            // receives an empty page and not null.
            if (highTaskInfos == null) {
                highTaskInfos = new ArrayList<>();
            }
            // Wraps the whole list as page 1 of 1 with a page size of 20 and a total count equal
            // to the list size, so the view is given no further page to load.
            PageDates<HighTaskInfo> pageDates = new PageDates<>();
            pageDates.setCurrentPage(1);
            pageDates.setTotalPage(1);
            pageDates.setPageSize(20);
            pageDates.setTotalCount(highTaskInfos.size());
            pageDates.setDataList(highTaskInfos);
            generalRefreshView.setRecyclerData(pageDates);
        }
    }
}
