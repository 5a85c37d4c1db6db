/*
 * Shows a paged earning history for one revenue type taken from the fragment arguments. The
 * refresh view calls onRefresh and onLoadMore with page numbers, and both issue the same
 * findMasonry request. Each reply is parsed with Gson into a PageDates of MasonryInfo and handed
 * back to the refresh view for display.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.EarningHistoryAdapter;
import com.s.video.bloomer.R;
import com.s.video.entity.MasonryInfo;
import com.s.video.entity.PageParam;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.fragment.BaseMvpFragment;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;

public class RevenueFragment extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView generalRefreshView;

    private GeneralRecyclerAdapter baseAdapter;

    private int revenueType;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evenue, container, false);
    }

    @Override
    protected void initViews(View view) {
        Bundle arguments = getArguments();
        generalRefreshView = view.findViewById(R.id.general_refresh_content_view);
        // Arguments must be set or this line throws; a missing "revenueType" key falls back to 1.
        revenueType = arguments.getInt("revenueType", 1);
        baseAdapter = new EarningHistoryAdapter(App.mContext);
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        // The adapter and the loading listener are installed before the view is initialised and
        // asked to load.
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onRefresh(int pageNo, int pageSize) {
        // Refresh and load-more send the identical request; only the page numbers the refresh view
        // passes tell them apart.
        mPresenter.findMasonry(new PageParam(pageNo, pageSize), revenueType, false);
    }

    @Override
    public void onLoadMore(int pageNo, int pageSize) {
        mPresenter.findMasonry(new PageParam(pageNo, pageSize), revenueType, false);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Called for every result, success or failure, so the refresh view always learns the
        // request has ended; a failure adds no rows.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson can build PageDates
            // of MasonryInfo instead of raw maps.
            Type type = new TypeToken<PageDates<MasonryInfo>>() {
            }.getType();
            Gson gson = new Gson();
            PageDates<MasonryInfo> fromJson = gson.fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(fromJson);
        }
    }
}
