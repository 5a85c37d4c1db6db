/*
 * Lists, page by page, the users who liked the current user, with an upsell view for users who are
 * not VIP. GeneralRefreshView drives paging: its refresh and load-more callbacks ask the presenter
 * for a page. The reply arrives in findDataCallBack, which ends the loading state and hands the
 * parsed page back to the view.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.LikedMeAdapter;
import com.s.video.entity.LikeRecordInfo;
import com.s.video.entity.PageParam;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LikedMeActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {


    private GeneralRefreshView generalRefreshView;
    private View showMoreView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_liked_me);
        return true;
    }

    @Override
    protected void initViews() {
        // VIP states 1 and 2 hide the show-more view; any other value leaves it visible.
        int vipState = AppUserManager.Instance().vipState();
        showMoreView = super.findViewById(R.id.activity_liked_me_show_more_view);
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        if (vipState == 1 || vipState == 2) {
            showMoreView.setVisibility(View.GONE);
        }
        LikedMeAdapter adapter = new LikedMeAdapter(this);
        generalRefreshView.setBaseAdapter(adapter);
        generalRefreshView.setLoadingListener(this);
        // The adapter and loading listener are attached before the list is initialised and the
        // first load starts.
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {
        showMoreView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_liked_me_show_more_view) {
            Map<String, String> map = new HashMap<>();
            // Labels the VIP request with the who_likes_me entrance.
            map.put("entrance", "who_likes_me");
            Tools.startPlayVipActivity(0, map);
        }
    }

    @Override
    public void onRefresh(int currentNum, int pageSize) {
        // Refresh and load more send the same request; only the page number from the view decides
        // which page is fetched.
        mPresenter.findLikePaging(new PageParam(currentNum, pageSize), 2, false);
    }

    @Override
    public void onLoadMore(int currentNum, int pageSize) {
        mPresenter.findLikePaging(new PageParam(currentNum, pageSize), 2, false);
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Loading ends before the result is checked, so the spinner stops even when the request
        // fails.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            // A TypeToken keeps the generic PageDates<LikeRecordInfo> type, so Gson builds the
            // list items as LikeRecordInfo.
            Type type = new TypeToken<PageDates<LikeRecordInfo>>() {
            }.getType();
            PageDates<LikeRecordInfo> recordInfoPageDates = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(recordInfoPageDates);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
