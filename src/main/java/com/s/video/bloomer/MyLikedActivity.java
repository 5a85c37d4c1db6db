/*
 * Shows a paged list of liked records and runs the video-call steps started from it.
 * GeneralRefreshView asks for pages through onRefresh and onLoadMore, which send findLikePaging
 * requests to the presenter. Every result comes back through findDataCallBack and is routed by its
 * tag. A call moves from the judgeCallerChat result to findCallCard, then either to a card dialog
 * or straight to requestCallPermission, which opens a VideoCall deep link. The same BaseUserInfo
 * travels as requestObj through each step.
 */
package com.s.video.bloomer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.MyLikedAdapter;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.entity.JudgeCallerInfo;
import com.s.video.entity.LikeRecordInfo;
import com.s.video.entity.PageParam;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.CallCardUseDialog;
import com.s.video.view.UserRecommendDialog;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Acts as the presenter's view through IBaseView and as the refresh view's loading listener, so
 * both paging requests and their results pass through this class.
 */
public class MyLikedActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    /**
     * Set in initViews and used later by findDataCallBack, so no paging result may arrive before
     * initViews has run.
     */
    private GeneralRefreshView generalRefreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_liked);
        return true;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews() {
        // The adapter and listener are attached before initAppRecyclerView and loadData, so the
        // first load already has somewhere to report to and to put its rows.
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        MyLikedAdapter myLikedAdapter = new MyLikedAdapter(this);
        generalRefreshView.setBaseAdapter(myLikedAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    protected void onDelayClick(View v) {}

    @Override
    public void onRefresh(int page, int compositePage) {
        // Refresh and load-more send the same request. Only the page numbers that the refresh view
        // passes in tell them apart.
        this.mPresenter.findLikePaging(new PageParam(page, compositePage), 1, false);
    }

    @Override
    public void onLoadMore(int page, int compositePage) {
        this.mPresenter.findLikePaging(new PageParam(page, compositePage), 1, false);
    }

    @Override
    public void findDataCallBack(Result result, Object requestObj) {
        if("findLikePaging".equals(result.getTag())){
            // Called before the success checks, so the view leaves its loading state even when the
            // request fails.
            this.generalRefreshView.refreshComplete(result);
            if (result.isSuccess()) {
                // Only code 200 replaces the list data. Any other result leaves the list as it was
                // and shows no toast.
                if(result.getCode() == 200) {
                    // The anonymous TypeToken subclass keeps the generic type
                    // PageDates<LikeRecordInfo> at run time, so Gson can build typed records
                    // rather than plain maps.
                    Type type = new TypeToken<PageDates<LikeRecordInfo>>(){}.getType();
                    PageDates<LikeRecordInfo> likeRecordInfos = new Gson().fromJson(result.getData(), type);
                    this.generalRefreshView.setRecyclerData(likeRecordInfos);
                }
            }
        }else if("judgeCallerChat".equals(result.getTag())){//判断视频聊天
            if(result.isSuccess()){
                if(result.getCode() == 200){
                    final JudgeCallerInfo judgeCallerInfo = new Gson().fromJson(result.getData(), JudgeCallerInfo.class);
                    // requestObj is expected to be the BaseUserInfo that the judge request was
                    // made for. It is handed on unchanged to the next step.
                    final BaseUserInfo baseUserInfo = (BaseUserInfo)requestObj;
                    if(judgeCallerInfo.isChatFlag()){
                        // When chatting is allowed, the call-card check runs for this same user.
                        this.mPresenter.findCallCard(baseUserInfo, true);
                    }else{
                        // An unChatType of 1 opens the coin top-up screen with the callee and the
                        // entrance "other". Every other refusal goes to the recommend-or-busy
                        // branch.
                        if(judgeCallerInfo.getUnChatType() == 1){
                            //余额不足
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("baseUserInfo", baseUserInfo);
                            bundle.putString("entrance", "other");
                            Tools.startPlayCoinsActivity(bundle);
                        }else{
                            // A user sent back by the server gets a recommend dialog. If no user
                            // comes back, only the busy toast is shown.
                            if(judgeCallerInfo.getUserInfo() != null){
                                //弹出推荐Dialog
                                UserRecommendDialog userRecommendDialog = new UserRecommendDialog();
                                userRecommendDialog.setOnCallNowListener(new UserRecommendDialog.OnCallNowListener() {
                                    @Override
                                    public void onCallNow() {
                                        // "Call now" checks call cards for the recommended user,
                                        // not for the user who was first tapped.
                                        mPresenter.findCallCard(judgeCallerInfo.getUserInfo(), true);
                                    }
                                });
                                Bundle bundle = new Bundle();
                                bundle.putString("nickName", baseUserInfo.getNickName());
                                bundle.putParcelable("userInfo", judgeCallerInfo.getUserInfo());
                                userRecommendDialog.setArguments(bundle);
                                FragmentManager fragmentManager = super.getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.add(userRecommendDialog, "userRecommendDialog");
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // activity has saved its state. The cost is that the dialog may be
                                // lost on restore.
                                fragmentTransaction.commitAllowingStateLoss();
                            }else{
                                UIHelper.showToast(R.string.lab_other_party_busy);
                            }
                        }
                    }
                    // Returning here skips the failure toast below. That toast is reached only
                    // when isSuccess is false or the code is not 200.
                    return;
                }
            }
            UIHelper.showToast(result, R.string.network_request_failed);
        }else if("findCallCard".equals(result.getTag())){
            if(result.isSuccess()){
                if(result.getCode() == 200) {
                    // The data is a card count. For example, "2" shows the card dialog, while "0"
                    // goes straight to the permission check.
                    int callCard = Integer.parseInt(result.getData());
                    BaseUserInfo baseUserInfo = (BaseUserInfo) requestObj;
                    if (callCard > 0) {
                        //弹出卡片提示
                        this.showCallCard(baseUserInfo);
                    } else {
                        this.requestCallPermission(baseUserInfo);
                    }
                    return;
                }
            }
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Lets the user choose whether to spend a call card. The choice is stored on baseUserInfo
     * through setUseCallCard before the permission and call step continues.
     */
    private void showCallCard(BaseUserInfo baseUserInfo){
        CallCardUseDialog callCardUseDialog = new CallCardUseDialog();
        callCardUseDialog.setCallCardListener(new CallCardUseDialog.CallCardListener() {
            @Override
            public void callCardType(boolean flag) {
                baseUserInfo.setUseCallCard(flag);
                requestCallPermission(baseUserInfo);
            }
        });
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(callCardUseDialog, "callCardUseDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void startVideoCall(BaseUserInfo baseUserInfo){
        // Uses callPath "6", the same value that requestCallPermission puts into the deep link's
        // callPath parameter.
        this.mPresenter.judgeCallerChatV2(baseUserInfo, "6", true);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void requestCallPermission(Object requestObj) {
        // The base implementation runs first. If any of the three permissions is missing, only
        // requestPermission(PERMISSION_REQUEST_CALL_CODE) runs and no call starts.
        super.requestCallPermission(requestObj);
        BaseUserInfo baseUserInfo = (BaseUserInfo) requestObj;
        String[] fristPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if(!UIHelper.isHasPermission(App.mContext, fristPermissions)){
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        }else{
            // A null user ends the method silently once permissions are granted.
            if(baseUserInfo != null){
                // Stops a second call from being started while AgoraEngineManager reports that a
                // call is in progress.
                if(AgoraEngineManager.Instance().getGlobalUtils().isCalling()){
                    return;
                }
                Uri uri = Uri.parse("bloomer://"+ App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("VideoCall")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", baseUserInfo.getUserId())
                        .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                        .appendQueryParameter("nickName", baseUserInfo.getNickName())
                        .appendQueryParameter("callPath", "6")
                        .appendQueryParameter("userType", String.valueOf(baseUserInfo.getState()))
                        .appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()))
                        .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                        .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                        .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                        .build();
                // ACTION_VIEW hands the link to whichever activity declares a matching intent
                // filter.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }
}
