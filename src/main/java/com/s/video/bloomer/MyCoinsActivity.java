/*
 * Shows the user's coin balance and a paged coin-history list, with a button that opens the coin
 * purchase screen using entrance "me_page". GeneralRefreshView drives paging by calling onRefresh
 * and onLoadMore with a page index and size. Both callbacks send the same getCoinsLogs request to
 * the presenter. findDataCallBack then ends the refresh state and hands the parsed page back to
 * the view.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.MyCoinsAdapter;
import com.s.video.entity.CoinsLogInfo;
import com.s.video.entity.PageParam;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.UserPresenter;
import com.s.video.utils.Tools;

import java.lang.reflect.Type;

public class MyCoinsActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView generalRefreshView;
    private View coinsBuyView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_coins);
        return true;
    }

    @Override
    protected void initViews() {
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        // The user detail and its attach info are dereferenced without checks, so they must
        // already be loaded.
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        TextView coinsTv = super.findViewById(R.id.activity_my_coins_number_tv);
        coinsBuyView = super.findViewById(R.id.activity_my_coins_buy_view);

        MyCoinsAdapter adapter = new MyCoinsAdapter(MyCoinsActivity.this);
        int coins = userDetailInfo.getAttachInfo().getCoins();
        // The adapter and loading listener are set before initAppRecyclerView and loadData, so the
        // view has both when the first page is requested.
        generalRefreshView.setBaseAdapter(adapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        // The balance is taken once from the cached user detail; nothing in this class updates it
        // later.
        coinsTv.setText(String.valueOf(coins));
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {
        coinsBuyView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_my_coins_buy_view) {
            Bundle params = new Bundle();
            params.putString("entrance", "me_page");
            Tools.startPlayCoinsActivity(params);
        }
    }

    @Override
    public void onRefresh(int pageIndex, int pageSize) {
        PageParam param = new PageParam(pageIndex, pageSize);
        // Refresh and load-more send the same request and differ only in the page index passed in.
        mPresenter.getCoinsLogs(param, false);
    }

    @Override
    public void onLoadMore(int pageIndex, int pageSize) {
        mPresenter.getCoinsLogs(new PageParam(pageIndex, pageSize), false);
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // This runs before the success check, so a failed response also ends the refresh state;
        // only successful data reaches the list.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            // The anonymous TypeToken subclass keeps the generic PageDates<CoinsLogInfo> type, so
            // Gson can build the typed page.
            Type type = new TypeToken<PageDates<CoinsLogInfo>>() {
            }.getType();
            PageDates<CoinsLogInfo> pagesDate = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(pagesDate);
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }
}
