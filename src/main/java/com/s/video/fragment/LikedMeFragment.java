package com.s.video.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.ActiveUserAdapter;
import com.s.video.adapter.BannerAdapter;
import com.s.video.bloomer.R;
import com.s.video.entity.JudgeCallerInfo;
import com.s.video.entity.LikeRecordInfo;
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

public class LikedMeFragment extends BaseCallPermissionMvpFragment<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener, OnBannerListener<BannerInfo> {

    /**
     * Shows the user list and reports refresh and load-more requests back to this fragment through
     * LoadingListener.
     */
    private GeneralRefreshView generalRefreshView;
    /**
     * Hidden when there are no banners for this screen.
     */
    private Banner bannerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_list, container, false);
    }

    public static LikedMeFragment getInstance() {
        return new LikedMeFragment();
    }

    @Override
    protected void initViews(View view) {
        // The adapter has to be set before initAppRecyclerView. The banner has to be set up before
        // initListener, which registers a listener on bannerView.
        ActiveUserAdapter activeUserAdapter = new ActiveUserAdapter(mActivity, this);
        generalRefreshView = view.findViewById(R.id.general_refresh_content_view);
        bannerView = view.findViewById(R.id.general_refresh_banner_view);

        generalRefreshView.setBaseAdapter(activeUserAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();

        initBannerView();

        initListener();
    }

    private void initBannerView() {
        // Position 5 selects the banners meant for this screen; an empty result hides the banner
        // view.
        List<BannerInfo> bannerList = getBannerInfos(5);
        if (bannerList != null && bannerList.size() > 0) {
            bannerView.setAdapter(new BannerAdapter(bannerList))
                    .setIndicator(new CircleIndicator(App.mContext))
                    .setBannerRound(15.0f)
                    .addPageTransformer(new AlphaPageTransformer());

        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    public List<BannerInfo> getBannerInfos(int position) {
        String showPosition;
        // The chained getters assume the user detail and its attach info are already loaded; a
        // null list only yields an empty result.
        List<BannerInfo> bannerList = AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getBannerList();
        List<BannerInfo> bannerInfoList = new ArrayList<>();
        if (bannerList != null && bannerList.size() > 0) {
            for (BannerInfo bannerInfo : bannerList) {
                showPosition = bannerInfo.getShowPosition();
                // This is a substring test, not an exact match. For position 5, the values "5",
                // "3,5" and "15" all match.
                if (!StringUtils.isEmpty(showPosition) && showPosition.contains(String.valueOf(position))) {
                    bannerInfoList.add(bannerInfo);
                }
            }
        }
        return bannerInfoList;
    }

    @Override
    protected void initListener() {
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
    public void onRefresh(int page, int startRow) {
        // Refresh and load-more send the same request; only the page and startRow supplied by the
        // refresh view differ.
        mPresenter.findLikePaging(new PageParam(page, startRow), 2, false);
    }

    @Override
    public void onLoadMore(int page, int startRow) {
        mPresenter.findLikePaging(new PageParam(page, startRow), 2, false);
    }

    @Override
    public void startVideoCall(BaseUserInfo otherUser) {
        // "6" is the same call path the VideoCall deep link sends in requestCallPermission.
        mPresenter.judgeCallerChatV2(otherUser, "6", true);
    }

    @Override
    public void findDataCallBack(Result resultBean, Object extra) {
        // The tag tells the call check apart from paging results; every other tag is handled as a
        // page of like records.
        if ("judgeCallerChat".equals(resultBean.getTag())) {
            if (resultBean.isSuccess() && resultBean.getCode() == 200) {
                Gson gson = new Gson();
                JudgeCallerInfo judgeCallerInfo = gson.fromJson(resultBean.getData(), JudgeCallerInfo.class);
                // The code assumes extra holds the user the call check was made for.
                BaseUserInfo otherUser = (BaseUserInfo) extra;
                // Call directly when allowed. An unChatType of 1 opens the coin purchase screen.
                // Otherwise, offer a recommended user if the server sent one, or else show a busy
                // toast.
                if (judgeCallerInfo.isChatFlag()) {
                    requestCallPermission(otherUser);
                } else if (judgeCallerInfo.getUnChatType() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("baseUserInfo", otherUser);
                    bundle.putString("entrance", "liked_call");
                    Tools.startPlayCoinsActivity(bundle);
                } else {
                    if (judgeCallerInfo.getUserInfo() != null) {
                        UserRecommendDialog userRecommendDialog = new UserRecommendDialog();
                        userRecommendDialog.setOnCallNowListener(new UserRecommendDialog.OnCallNowListener() {
                            @Override
                            public void onCallNow() {
                                // When the user accepts, the call goes to the recommended user,
                                // not the one who was originally tapped.
                                requestCallPermission(judgeCallerInfo.getUserInfo());
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("nickName", otherUser.getNickName());
                        bundle.putParcelable("userInfo", judgeCallerInfo.getUserInfo());
                        userRecommendDialog.setArguments(bundle);
                        FragmentManager fragmentManager = super.getChildFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(userRecommendDialog, "userRecommendDialog");
                        // commitAllowingStateLoss still adds the dialog after the fragment's state
                        // has been saved, but that add is not restored with the state.
                        transaction.commitAllowingStateLoss();
                    } else {
                        UIHelper.showToast(UIHelper.getString(R.string.lab_other_party_busy));
                    }
                }
            } else {
                UIHelper.showToast(resultBean, R.string.network_request_failed);
            }
        } else {
            // The refresh view is told to finish loading before the success check, so its loading
            // state also ends when a request fails.
            generalRefreshView.refreshComplete(resultBean);
            if (resultBean.isSuccess() && resultBean.getCode() == 200) {
                Gson gson = new Gson();
                // A TypeToken is needed so Gson keeps the generic element type instead of
                // producing untyped maps.
                Type type = new TypeToken<PageDates<LikeRecordInfo>>() {
                }.getType();
                PageDates<LikeRecordInfo> pageDates = gson.fromJson(resultBean.getData(), type);
                PageDates<BaseUserInfo> dates = getPageDates(pageDates);
                generalRefreshView.setRecyclerData(dates);
            }
        }
    }

    /**
     * Builds a new page with the same paging fields, replacing each like record with its user and
     * keeping the order. An empty page gives an empty list with the counts unchanged.
     */
    private PageDates<BaseUserInfo> getPageDates(PageDates<LikeRecordInfo> pageDates) {
        List<LikeRecordInfo> dataList1 = pageDates.getDataList();
        PageDates<BaseUserInfo> resultPageDates = new PageDates<>();
        ArrayList<BaseUserInfo> dataList2 = new ArrayList<>();
        if (dataList1.size() > 0) {
            for (LikeRecordInfo info : dataList1) {
                dataList2.add(info.getUserInfo());
            }
        }
        resultPageDates.setCurrentPage(pageDates.getCurrentPage());
        resultPageDates.setTotalPage(pageDates.getTotalPage());
        resultPageDates.setPageSize(pageDates.getPageSize());
        resultPageDates.setTotalCount(pageDates.getTotalCount());
        resultPageDates.setDataList(dataList2);
        return resultPageDates;
    }

    @Override
    public void requestCallPermission(Object otherUser) {
        super.requestCallPermission(otherUser);
        BaseUserInfo baseUserInfo = (BaseUserInfo) otherUser;
        String[] permission = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If any of camera, microphone or storage permission is missing, request code 10041 is
        // raised and no call starts here.
        if (!UIHelper.isHasPermission(App.mContext, permission)) {
            super.requestPermission(10041);
        } else {
            if (baseUserInfo != null) {
                // Returns without any feedback while a call is already in progress.
                if (AgoraEngineManager.Instance().getGlobalUtils().isCalling()) {
                    return;
                }
                Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon();
                builder.appendPath("VideoCall")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", baseUserInfo.getUserId())
                        .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                        .appendQueryParameter("nickName", baseUserInfo.getNickName())
                        .appendQueryParameter("callPath", "6")
                        .appendQueryParameter("userType", String.valueOf(baseUserInfo.getState()))
                        .appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()))
                        .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                        .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                        .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()));
                Uri build = builder.build();
                Intent intent = new Intent(Intent.ACTION_VIEW, build);
                super.startActivity(intent);
            }
        }
    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public void OnBannerClick(BannerInfo data, int i) {
        // Banners without a forward address do nothing when tapped.
        if (StringUtils.isEmpty(data.getForwardAddress())) {
            return;
        }
        // The banner click is reported under "action" with the banner title before the page opens.
        Tools.clickUserActivityEvent("action", data.getTitle());
        // Parsing and rebuilding leaves the address unchanged; it is passed on as a string inside
        // the WebInfo.
        Uri.Builder builder = Uri.parse(data.getForwardAddress()).buildUpon();
        Uri url = builder.build();
        startWebActivity(new WebInfo(data.getTitle(), url.toString()));
    }

    private void startWebActivity(WebInfo webInfo) {
        Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon();
        builder.appendPath("TurntableWeb")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo));
        Uri build = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, build);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

}
