/*
 * Lists the parties the user has joined, page by page, through GeneralRefreshView and
 * MainPresenter. When a history page comes back empty, it requests recommended parties instead and
 * shows them with a placeholder item at the top. joinPartyDetail opens the party detail screen for
 * a party that is still online. For a party that has ended, it shows a non-cancelable dialog whose
 * confirm action opens the party list deep link and finishes this screen.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.PartyJoinAdapter;
import com.s.video.entity.PageParam;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.MainPresenter;
import com.s.video.view.HomeOwnerExitPartyDialog;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class MyJoinPartyActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {


    private GeneralRefreshView generalRefreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_join_party);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        PartyJoinAdapter adapter = new PartyJoinAdapter(MyJoinPartyActivity.this);
        generalRefreshView.setBaseAdapter(adapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onDelayClick(View view) {
    }

    public void joinPartyDetail(PartyInfo partyInfo) {
        // An online party opens PartyDetailActivity with the PartyInfo passed as a Parcelable
        // extra.
        if (partyInfo.isOnlineFlag()) {
            Intent intent = new Intent(MyJoinPartyActivity.this, PartyDetailActivity.class);
            intent.putExtra("partyInfo", partyInfo);
            super.startActivity(intent);
        } else {//Party结束
            HomeOwnerExitPartyDialog dialog = new HomeOwnerExitPartyDialog();
            dialog.setOnConfirmListener(new HomeOwnerExitPartyDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    Uri uri = Uri.parse("bloomer://party").buildUpon().appendPath("list").appendPath("params".toLowerCase(Locale.US)).build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                }
            });
            Bundle arguments = new Bundle();
            // sourceType 1 and the ended party are handed to the dialog as its arguments.
            arguments.putInt("sourceType", 1);
            arguments.putParcelable("partyInfo", partyInfo);
            dialog.setArguments(arguments);
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(dialog, "exitPartyDialog");
            // The dialog is made non-cancelable before the commit, so the user must confirm.
            // commitAllowingStateLoss lets it show even after state has been saved, though the
            // dialog may be lost if the activity is later restored.
            dialog.setCancelable(false);
            beginTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRefresh(int pageIndex, int pageSize) {
        mPresenter.getJoinPartyHistory(new PageParam(pageIndex, pageSize), false);
    }

    @Override
    public void onLoadMore(int pageIndex, int pageSize) {
        mPresenter.getJoinPartyHistory(new PageParam(pageIndex, pageSize), false);
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        if ("getJoinPartyHistory".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<PageDates<PartyInfo>>() {
                }.getType();
                PageDates<PartyInfo> pagesDate = new Gson().fromJson(result.getData(), type);
                // Any empty page, including a load-more page, triggers the recommendation request.
                // Completing the refresh is then deferred until the getRecommendParty response
                // arrives.
                if (pagesDate.getDataList().size() > 0) {
                    generalRefreshView.refreshComplete(result);
                    generalRefreshView.setRecyclerData(pagesDate);
                } else {
                    mPresenter.getRecommendParty(false);
                }
            } else {
                // A failed history request ends the refresh state with no data change.
                generalRefreshView.refreshComplete(result);
            }
        } else if ("getRecommendParty".equals(result.getTag())) {
            // The refresh state ends whether or not the recommendation request succeeded.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<PartyInfo>>() {
                }.getType();
                List<PartyInfo> partyList = new Gson().fromJson(result.getData(), type);
                //在推荐列表头部插入占位项
                partyList.add(0, new PartyInfo(0));
                // Wrapping the list in PageDates lets recommendations use the same setRecyclerData
                // path as history pages.
                PageDates<PartyInfo> pagesDate = new PageDates<>(partyList);
                generalRefreshView.setRecyclerData(pagesDate);
            }
        }
    }
}
