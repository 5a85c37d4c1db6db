/*
 * Incoming trial-call invitation shown as a full-screen, dialog-styled activity. Caller details
 * arrive as query parameters of the launching URI; initViews shows the avatar, name and age and
 * keeps them in a BaseUserInfo for later. Analytics events record when the invite is received,
 * closed and picked up. Accepting checks camera, microphone and storage permission and, if no call
 * is already running, opens the video-call screen through a bloomer deep link that carries the
 * same details, then closes itself.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.agroa.BaseCallPermissionActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Route(path = "/app/FreeCallInviteActivity")
public class FreeCallInviteActivity extends BaseCallPermissionActivity {

    private ImageView avatarIv;
    private TextView ageGenderTv;
    private TextView nameTv;
    private View callView;
    private View closeView;
    /**
     * Taken from the launching URI and forwarded unchanged into the video-call link.
     */
    private String callPath;
    private BaseUserInfo baseUserInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_free_call_invite);
        // The receive event is logged as soon as the screen is created, before any user action.
        clickTrialCallInteractiveEvent("receive");
        activityDialogStyle();
        return true;
    }

    private void clickTrialCallInteractiveEvent(String event) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", event);
        Tools.statisticsEvent("Trial_Call_Interactive", map);
    }

    //Activity显示在屏幕中间并占满屏幕
    private void activityDialogStyle() {
        //设置对话框大小
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置显示的位置
        super.getWindow().setGravity(Gravity.CENTER);
        // Together with the empty onBackPressed, this leaves the close and accept buttons as the
        // only ways out.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        // The activity must be launched with a data URI; parameters missing from it come back as
        // null.
        Uri data = intent.getData();
        String age = data.getQueryParameter("age");
        String callUserId = data.getQueryParameter("userId");
        callPath = data.getQueryParameter("callPath");
        String gender = data.getQueryParameter("gender");
        String nickName = data.getQueryParameter("nickName");
        String callAvatar = data.getQueryParameter("avatarUrl");
        String countryName = data.getQueryParameter("countryName");

        baseUserInfo = new BaseUserInfo();
        // Age and gender are parsed to numbers for the forwarded link, while the text view below
        // shows the raw age string.
        baseUserInfo.setAge(getInteger(age));
        baseUserInfo.setUserId(callUserId);
        baseUserInfo.setGender(getInteger(gender));
        baseUserInfo.setNickName(nickName);
        baseUserInfo.setAvatar(callAvatar);
        baseUserInfo.setCountryName(countryName);

        ageGenderTv = super.findViewById(R.id.activity_free_call_invite_age_gender_tv);
        callView = super.findViewById(R.id.activity_free_call_invite_confirm_ib);
        avatarIv = super.findViewById(R.id.activity_free_call_invite_avatar_iv);
        closeView = super.findViewById(R.id.activity_free_call_invite_close_ib);
        nameTv = super.findViewById(R.id.activity_free_call_invite_name_tv);

        String url = getCropUrl(80, callAvatar);
        initUserAvatar(url, avatarIv);
        nameTv.setText(nickName);
        ageGenderTv.setText(age);
    }

    /**
     * Null, empty or non-numeric text such as "abc" becomes 0, while "25" becomes 25.
     */
    private int getInteger(String value){
        int result = 0;
        try {
            if (!StringUtils.isEmpty(value)){
                result = Integer.parseInt(value);
            }
        }catch (Exception ignore){ }
        return result;
    }

    /**
     * Inserts a square size folder before the file name for addresses containing amazonaws; other
     * addresses, and null or empty input, are returned as given. With scale 80, an address ending
     * in /dir/pic.jpg ends in /dir/80x80/pic.jpg, because fileName keeps its leading slash.
     */
    public String getCropUrl(final int scale, final String imageUrl) {
        if (StringUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }
        if (imageUrl.contains("amazonaws")) {
            int lastIndex = imageUrl.lastIndexOf("/");
            String fileName = imageUrl.substring(lastIndex);
            String commonUrl = imageUrl.substring(0, lastIndex);
            return commonUrl + "/" + scale + "x" + scale + fileName;
        }
        return imageUrl;
    }

    private void initUserAvatar(String path, ImageView imageView){
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.woman_circle_default);
        // The center crop fills the square first, then the circle crop rounds it.
        options = options.transform(new CenterCrop(), new CircleCrop());
        RequestManager requestManager = Glide.with(App.mContext);
        requestManager.load(path).apply(options).into(imageView);
    }

    @Override
    protected void initListener() {
        closeView.setOnClickListener(new ClickListener());
        callView.setOnClickListener(new ClickListener());
    }


    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_free_call_invite_close_ib){
            clickTrialCallInteractiveEvent("close");
            super.finish();
        }else if (view.getId() == R.id.activity_free_call_invite_confirm_ib){
            clickTrialCallInteractiveEvent("pick_up");
            requestCallPermission(baseUserInfo);
        }
    }

    @Override
    public void requestCallPermission(Object tag) {
        // The base implementation runs first; the cast expects the tag to be the BaseUserInfo
        // built in initViews.
        super.requestCallPermission(tag);
        BaseUserInfo userInfo = (BaseUserInfo) tag;
        String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If any of the three permissions is missing, only a permission request is made and the
        // invite stays open.
        if (!UIHelper.isHasPermission(App.mContext, permissions)){
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        }else {
            // While a call is already in progress nothing happens, and the invite stays on screen.
            if (userInfo != null && !AgoraEngineManager.Instance().getGlobalUtils().isCalling()) {
                Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("VideoCall").appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", userInfo.getUserId())
                        .appendQueryParameter("avatarUrl", userInfo.getAvatar())
                        .appendQueryParameter("nickName", userInfo.getNickName()).appendQueryParameter("callPath", callPath)
                        .appendQueryParameter("userType", String.valueOf(userInfo.getState()))
                        .appendQueryParameter("vipState", String.valueOf(userInfo.getVipState()))
                        .appendQueryParameter("gender", String.valueOf(userInfo.getGender()))
                        .appendQueryParameter("countryName", userInfo.getCountryName())
                        .appendQueryParameter("age", String.valueOf(userInfo.getAge()))
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // The invite closes once the call screen has been started.
                super.finish();
            }
        }
    }
}
