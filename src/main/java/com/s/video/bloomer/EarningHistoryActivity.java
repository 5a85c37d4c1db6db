/*
 * Shows a diamond earnings screen with three summary counts at the top and a paged list of earning
 * records below. initViews asks the presenter for the summary once, then starts the refresh view;
 * its refresh and load-more callbacks request pages of records. Both kinds of reply return through
 * findDataCallBack, which tells them apart by the result tag and parses the JSON payload with
 * Gson. initViews calls mPresenter directly, so it depends on the presenter already existing when
 * views are set up.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.EarningHistoryAdapter;
import com.s.video.entity.MasonryInfo;
import com.s.video.entity.MasonryStatistic;
import com.s.video.entity.PageParam;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;

public class EarningHistoryActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    private TextView todayTv, totalTv, availableTv;
    private GeneralRefreshView generalRefreshView;
    private GeneralRecyclerAdapter baseAdapter;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_earning_history);
        return true;
    }

    @Override
    protected void initViews() {
        todayTv = super.findViewById(R.id.activity_me_earning_history_today_tv);
        totalTv = super.findViewById(R.id.activity_me_earning_history_total_tv);
        availableTv = super.findViewById(R.id.activity_me_earning_history_available_tv);
        // The summary request goes out before the list is built; its reply is handled by the
        // "findMasonryStatistic" branch of findDataCallBack.
        mPresenter.findMasonryStatistic(true);

        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        baseAdapter = new EarningHistoryAdapter(App.mContext);
        // Adapter and loading listener are attached before initAppRecyclerView and loadData, so
        // both are in place when loading begins.
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Replies are routed by tag; a reply with any other tag is ignored.
        if ("findMasonryStatistic".equals(result.getTag())) {
            // Success needs both the success flag and code 200; anything else shows the server
            // message or the generic network-failure text.
            if (result.isSuccess() && result.getCode() == 200) {
                MasonryStatistic statistic = new Gson().fromJson(result.getData(), MasonryStatistic.class);
                availableTv.setText(String.valueOf(statistic.getAvailableDiamonds()));
                todayTv.setText(String.valueOf(statistic.getTodayCallDiamonds()));
                totalTv.setText(String.valueOf(statistic.getTotalDiamonds()));
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findMasonry".equals(result.getTag())) {
            // refreshComplete runs before the success check, so the refresh view is told the
            // request ended even when it failed.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // MasonryInfo elements instead of untyped maps.
                Type type = new TypeToken<PageDates<MasonryInfo>>() {
                }.getType();
                PageDates<MasonryInfo> dates = new Gson().fromJson(result.getData(), type);
                generalRefreshView.setRecyclerData(dates);
            }
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }



    @Override
    public void onRefresh(int page, int pageSize) {
        PageParam pageParam = new PageParam(page, pageSize);
        mPresenter.findMasonry(pageParam, 1, false);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        PageParam pageParam = new PageParam(page, pageSize);
        // Load-more sends the same request as refresh; only the page number supplied by the
        // refresh view differs.
        mPresenter.findMasonry(pageParam, 1, false);
    }
}
