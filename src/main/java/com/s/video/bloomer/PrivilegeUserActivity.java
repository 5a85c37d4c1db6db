package com.s.video.bloomer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.PrivilegeUserAdapter;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.entity.JudgeCallerInfo;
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
import com.s.video.view.UserRecommendDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 推荐主播列表页
 * 供用户选择召唤主播
 */

public class PrivilegeUserActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener{
    private GeneralRefreshView generalRefreshView;
    private int type;
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_privilege_user);
        return true;
    }
    
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
    
    @Override
    protected void initViews() {
        type = super.getIntent().getIntExtra("type", 1);
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        PrivilegeUserAdapter baseAdapter = new PrivilegeUserAdapter(this,type);
        // Logs a page_exposure action once per setup, with the event name chosen by type.
        listInteractiveEvent(type == 1 ? "hot_girl_list_interactive" : "new_girl_list_interactive");
        TextView textView = super.findViewById(R.id.header_layout_content_tv);
        textView.setText(type == 1 ? R.string.lab_hot_trending : R.string.lab_fresh_recommend);
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }
    
    private void listInteractiveEvent(String eventName) {
        Map<String, Object> eventAttr = new HashMap<>();
        eventAttr.put("action", "page_exposure");
        Tools.statisticsEvent(eventName, eventAttr);
    }
    
    @Override
    protected void initListener() {

    }
    
    @Override
    protected void onDelayClick(View view) {
    }
    
    @Override
    public void onRefresh(int currentPage, int limit) {
        // Only the type is passed; currentPage and limit are not forwarded, so refresh and
        // load-more send the same request.
        mPresenter.findPrivilegeSearch(type,false);
    }
    
    @Override
    public void onLoadMore(int currentPage, int limit) {
        mPresenter.findPrivilegeSearch(type,false);
    }
    
    /**
     * Public entry point for starting a call with a listed user. The path is 15 for type 1 and 16
     * otherwise, and the presenter's answer returns to findDataCallBack.
     */
    public void startVideoCall(BaseUserInfo baseUserInfo){
        String judgeVideoCallPath = type == 1 ? "15" : "16";
        mPresenter.judgeCallerChatV2(baseUserInfo,judgeVideoCallPath,true);
    }
    
    @Override
    public void findDataCallBack(Result result, Object objectResult) {
        if ("judgeCallerChat".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                final JudgeCallerInfo judgeCallerInfo = gson.fromJson(result.getData(), JudgeCallerInfo.class);
                // objectResult is expected to be the BaseUserInfo that the call check was made
                // for; the cast fails on any other type.
                BaseUserInfo requestObject = (BaseUserInfo) objectResult;
                if (judgeCallerInfo.isChatFlag()) {
                    requestCallPermission(requestObject);
                } else {
                    // unChatType 1 sends the user to the coins page with the target user and the
                    // "discover_list_call" entrance. Otherwise a returned userInfo is offered in a
                    // dialog, and with neither a busy toast is shown.
                    if (judgeCallerInfo.getUnChatType() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("baseUserInfo", requestObject);
                        bundle.putString("entrance", "discover_list_call");
                        Tools.startPlayCoinsActivity(bundle);
                    } else if (judgeCallerInfo.getUserInfo() != null) {
                        UserRecommendDialog userRecommendDialog = new UserRecommendDialog();
                        userRecommendDialog.setOnCallNowListener(new UserRecommendDialog.OnCallNowListener() {
                            @Override
                            public void onCallNow() {
                                // Call now dials the recommended user, not the one first tapped.
                                // It still goes through the permission check and uses this
                                // screen's call path.
                                requestCallPermission(judgeCallerInfo.getUserInfo());
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("nickName", requestObject.getNickName());
                        bundle.putParcelable("userInfo", judgeCallerInfo.getUserInfo());
                        userRecommendDialog.setArguments(bundle);
                        FragmentManager fragmentManager = super.getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.add(userRecommendDialog, "userRecommendDialog");
                        ft.commitAllowingStateLoss();
                    } else {
                        UIHelper.showToast(UIHelper.getString(R.string.lab_other_party_busy));
                    }
                }
            }else{
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }else {
            // Runs before the success check, so a failed fetch still ends the loading state.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<ArrayList<BaseUserInfo>>() {}.getType();
                ArrayList<BaseUserInfo> list = new Gson().fromJson(result.getData(), type);
                // The reply is a plain JSON array, so it is wrapped in PageDates for
                // setRecyclerData.
                PageDates<BaseUserInfo> pageDates = new PageDates<>(list);
                generalRefreshView.setRecyclerData(pageDates);
            }
        }
    }
    
    /**
     * 检查音视频权限后发起视频通话
     */
    @Override
    public void requestCallPermission(Object requestObject) {
        // The base class runs first with the same object before this class checks permissions.
        super.requestCallPermission(requestObject);
        BaseUserInfo baseUserInfo = (BaseUserInfo) requestObject;
        // Camera, microphone and storage must all be granted. If any is missing, a permission
        // request is made and no call starts here.
        String[] videoPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, videoPermissions)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
            return;
        }
        if (baseUserInfo != null) {
            String callPath = type == 1 ? "15" : "16";
            // Does nothing while the global utils of AgoraEngineManager report a call in progress,
            // so a second call is not opened.
            if (AgoraEngineManager.Instance().getGlobalUtils().isCalling()) {
                return;
            }
            // The URI host is built from the app's process name. The query values carry the user's
            // id, avatar, name, state, VIP state, gender, country and age, plus the call path.
            Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName);
            uri = uri.buildUpon()
                    .appendPath("VideoCall")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("userId", baseUserInfo.getUserId())
                    .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                    .appendQueryParameter("nickName", baseUserInfo.getNickName())
                    .appendQueryParameter("callPath", callPath)
                    .appendQueryParameter("userType", String.valueOf(baseUserInfo.getState()))
                    .appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()))
                    .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                    .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                    .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                    .build();
            Intent videoIntent = new Intent("android.intent.action.VIEW", uri);
            super.startActivity(videoIntent);
        }
    }
}
