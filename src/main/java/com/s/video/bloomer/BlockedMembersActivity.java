/*
 * Shows the user's blocked members as a paged list. GeneralRefreshView asks for each page through
 * onRefresh or onLoadMore, and MainPresenter fetches it. findDataCallBack then parses the reply
 * into PageDates<BaseUserInfo> and hands it back to the same view, which owns the list and its
 * paging state.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.BlockedMembersAdapter;
import com.s.video.entity.PageParam;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;

/**
 * 黑名单
 */
public class BlockedMembersActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    /**
     * Assigned in initViews and read by every later callback, so results are expected only after
     * initViews has run.
     */
    private GeneralRefreshView generalRefreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_blocked_members);
        return true;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        BlockedMembersAdapter userListAdapter = new BlockedMembersAdapter(this);
        generalRefreshView.setBaseAdapter(userListAdapter);
        generalRefreshView.setLoadingListener(this);
        // The adapter and listener are attached before initAppRecyclerView and loadData, so the
        // very first load already reports back to this activity.
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int start, int limit) {
        // Refresh and load-more send the same request; only the start and limit supplied by the
        // view decide which page comes back.
        mPresenter.getBlockedMembers(new PageParam(start, limit), false);
    }

    @Override
    public void onLoadMore(int start, int limit) {
        mPresenter.getBlockedMembers(new PageParam(start, limit), false);

    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // refreshComplete runs for every reply, failures included, so the loading indicator always
        // ends; the list data is set only when the result succeeds with code 200.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            // The anonymous TypeToken keeps the generic argument, so Gson builds BaseUserInfo
            // items instead of untyped maps.
            Type type = new TypeToken<PageDates<BaseUserInfo>>() {}.getType();
            PageDates<BaseUserInfo> list = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(list);
        }
    }

    @Override
    protected void onDelayClick(View v) {

    }
}
