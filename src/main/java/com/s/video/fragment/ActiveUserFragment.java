/*
 * Shows a paged list of users with a banner carousel above it. The refresh and load-more callbacks
 * of GeneralRefreshView both ask MainPresenter.findDiscoverNew for a page, and the page comes back
 * through findDataCallBack, which fills the list. A call request goes from startVideoCall to
 * judgeCallerChatV2. Its "judgeCallerChat" result then leads to one of three outcomes: a direct
 * call through requestCallPermission, the coin purchase screen, or a dialog suggesting another
 * user. requestCallPermission checks camera, audio and storage permissions before launching the
 * VideoCall deep link. Banner taps open a TurntableWeb deep link carrying the banner as JSON.
 */
package com.s.video.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.ActiveUserAdapter;
import com.s.video.adapter.BannerAdapter;
import com.s.video.bloomer.R;
import com.s.video.entity.JudgeCallerInfo;
import com.s.video.entity.PageParam;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.UserRecommendDialog;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 热门用户Fragment
 */
public class ActiveUserFragment extends BaseCallPermissionMvpFragment<IBaseView, MainPresenter> implements IBaseView,
        GeneralRefreshView.LoadingListener, OnBannerListener<BannerInfo> {

    private Banner bannerView;
    /**
     * Owns paging and the recycler list. findDataCallBack feeds it pages and completion state.
     */
    private GeneralRefreshView generalRefreshView;

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_list, container, false);
    }

    /**
     * Creates the fragment with no arguments. All setup happens in initViews.
     */
    public static ActiveUserFragment getInstance() {
        ActiveUserFragment newFragment = new ActiveUserFragment();
        return newFragment;
    }

    @Override
    protected void initViews(View v) {
        // The adapter receives this fragment as well as the activity.
        ActiveUserAdapter activeUserAdapter = new ActiveUserAdapter(mActivity,this);
        generalRefreshView = v.findViewById(R.id.general_refresh_content_view);
        bannerView = v.findViewById(R.id.general_refresh_banner_view);
        generalRefreshView.setBaseAdapter(activeUserAdapter);
        generalRefreshView.setLoadingListener(this);
        // Runs after the adapter and loading listener are set, so the list is built with both in
        // place.
        generalRefreshView.initAppRecyclerView();
        initBannerView();
        // initListener needs bannerView, so it must run after the findViewById above.
        initListener();
    }

    private void initBannerView(){
        //轮播banner位置：5
        List<BannerInfo> bannerInfoList = getBannerInfos(5);
        if (bannerInfoList != null && bannerInfoList.size() > 0) {
            bannerView.setAdapter(new BannerAdapter(bannerInfoList))
                    .setIndicator(new CircleIndicator(App.mContext))
                    .setBannerRound(15f)
                    .addPageTransformer(new AlphaPageTransformer());
        } else {
            // With no matching banners, the carousel is hidden rather than left empty.
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new list holding each banner whose showPosition string contains the index as a
     * substring. For index 5, "5", "2,5" and also "15" all match. The result is empty, never null,
     * when nothing matches or the source list is null or empty.
     */
    public List<BannerInfo> getBannerInfos(int index){
        List<BannerInfo> bannerInfoList = AppUserManager.Instance().getUserDetailInfo().
                getAttachInfo().getBannerList();
        List<BannerInfo> bannerInfoListFilter = new ArrayList<>();
        if (bannerInfoList != null && bannerInfoList.size() > 0) {
            for(BannerInfo bannerInfo : bannerInfoList){
                String showPosition = bannerInfo.getShowPosition();
                if(!StringUtils.isEmpty(showPosition) && (showPosition.contains(String.valueOf(index)))){
                    bannerInfoListFilter.add(bannerInfo);
                }
            }
        }
        return bannerInfoListFilter;
    }

    @Override
    protected void initListener(){
        bannerView.setOnBannerListener(this);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void loadData() {
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int pageIndex, int pageSize) {
        // Refresh and load-more send the same request. Only the pageIndex and pageSize supplied by
        // GeneralRefreshView differ.
        mPresenter.findDiscoverNew(new PageParam(pageIndex,pageSize),4,null,null,false);
    }

    @Override
    public void onLoadMore(int pageIndex, int pageSize) {
        mPresenter.findDiscoverNew(new PageParam(pageIndex,pageSize),4,null,null,false);
    }

    @Override
    public void startVideoCall(BaseUserInfo baseUserInfo) {
        mPresenter.judgeCallerChatV2(baseUserInfo,"4",true);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Results are told apart by tag. Anything not tagged "judgeCallerChat" is treated as a
        // list page.
        if("judgeCallerChat".equals(result.getTag())){
            if(result.isSuccess() && result.getCode() == 200){
                Gson gson = new Gson();
                JudgeCallerInfo judgeCallerInfo = gson.fromJson(result.getData(), JudgeCallerInfo.class);
                // data is cast to BaseUserInfo, the user the call was requested for.
                BaseUserInfo baseUserInfo = (BaseUserInfo)data;
                // chatFlag true means the call may go ahead, so the permission check and launch
                // follow.
                if(judgeCallerInfo.isChatFlag()){
                    requestCallPermission(baseUserInfo);
                }else{
                    // unChatType 1 sends the user to the coin purchase screen, with the target
                    // user and entrance "other".
                    if(judgeCallerInfo.getUnChatType() == 1){
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("baseUserInfo", baseUserInfo);
                        bundle.putString("entrance", "other");
                        Tools.startPlayCoinsActivity(bundle);
                    }else{
                        // Otherwise, a user supplied in the response is offered instead. Without
                        // one, the busy toast is shown.
                        if(judgeCallerInfo.getUserInfo() != null){
                            UserRecommendDialog userRecommendDialog = new UserRecommendDialog();
                            userRecommendDialog.setOnCallNowListener(new UserRecommendDialog.OnCallNowListener() {
                                @Override
                                public void onCallNow() {
                                    // "Call now" in the dialog calls the suggested user, not the
                                    // one originally tapped.
                                    requestCallPermission(judgeCallerInfo.getUserInfo());
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putString("nickName", baseUserInfo.getNickName());
                            bundle.putParcelable("userInfo", judgeCallerInfo.getUserInfo());
                            userRecommendDialog.setArguments(bundle);

                            FragmentTransaction localFragmentTransaction = super.getChildFragmentManager().beginTransaction();
                            localFragmentTransaction.add(userRecommendDialog, "userRecommendDialog");
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // fragment state has been saved, accepting that it may not be
                            // restored.
                            localFragmentTransaction.commitAllowingStateLoss();
                        }else{
                            UIHelper.showToast(UIHelper.getString(R.string.lab_other_party_busy));
                        }
                    }
                }

            }else{
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }else {
            // refreshComplete runs before the success check, so the loading state ends on failures
            // too.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type pageType = new TypeToken<PageDates<BaseUserInfo>>() {
                }.getType();
                Gson gson = new Gson();
                PageDates<BaseUserInfo> pageContent = gson.fromJson(result.getData(), pageType);
                generalRefreshView.setRecyclerData(pageContent);
            }
        }
    }

    private void startWebActivity(WebInfo webInfo){
        Uri.Builder schemeBuilder = Uri.parse("bloomer" +"://"
                + App.mContext.getApplicationInfo().processName).buildUpon();
        schemeBuilder.appendPath("TurntableWeb").appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson",new Gson().toJson(webInfo));
        Uri uri = schemeBuilder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    @Override
    public void OnBannerClick(BannerInfo bannerInfo, int i) {
        // Banners without a forward address are not clickable.
        if(StringUtils.isEmpty(bannerInfo.getForwardAddress())){
            return;
        }
        Tools.clickUserActivityEvent("action",bannerInfo.getTitle());
        Uri.Builder schemeBuilder = Uri.parse(bannerInfo.getForwardAddress()).buildUpon();
        startWebActivity(new WebInfo(bannerInfo.getTitle(),schemeBuilder.build().toString()));
    }

    @Override
    public void requestCallPermission(Object baseUserInfo) {
        // The super call stores the target in the base class. That lets the permission callbacks
        // call this method again with the same user once access is granted.
        super.requestCallPermission(baseUserInfo);
        BaseUserInfo userInfo = (BaseUserInfo)baseUserInfo;
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If any of the three permissions is missing, the base request flow starts and the call is
        // retried from its callbacks.
        if(!UIHelper.isHasPermission(App.mContext,permissions)){
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        }else{
            if (userInfo != null) {
                // No second call screen is opened while a call is in progress.
                if(AgoraEngineManager.Instance().getGlobalUtils().isCalling()) return;
                Uri.Builder schemeBuilder = Uri.parse("bloomer" +"://"
                        + App.mContext.getApplicationInfo().processName).buildUpon();
                schemeBuilder.appendPath("VideoCall").appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId",userInfo.getUserId())
                        .appendQueryParameter("avatarUrl",userInfo.getAvatar())
                        .appendQueryParameter("nickName",userInfo.getNickName())
                        .appendQueryParameter("callPath","4")
                        .appendQueryParameter("userType", String.valueOf(userInfo.getState()))
                        .appendQueryParameter("vipState", String.valueOf(userInfo.getVipState()))
                        .appendQueryParameter("gender", String.valueOf(userInfo.getGender()))
                        .appendQueryParameter("countryName", userInfo.getCountryName())
                        .appendQueryParameter("age", String.valueOf(userInfo.getAge()));
                Uri uri = schemeBuilder.build();
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // Started through the fragment rather than the application context, so no new-task
                // flag is set.
                super.startActivity(intent);
            }
        }

    }
}
