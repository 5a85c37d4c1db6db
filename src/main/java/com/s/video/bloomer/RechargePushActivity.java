/*
 * Shows a full-window, dialog-style prompt about one user whose userId, gender, nickName and
 * avatarUrl come from the query parameters of the launching Uri. initViews builds a BaseUserInfo
 * from them and loads its avatar as a circle. Of the two buttons handled in onDelayClick, close
 * just finishes, while send logs an event, opens a chat with that user and finishes. Back presses
 * are ignored and touches outside don't finish it, so the buttons are the only way out.
 */
package com.s.video.bloomer;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.utils.StringUtils;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class RechargePushActivity extends BaseActivity {
    private ImageView avatarIv;
    private View closeView, sendView;
    /**
     * Built from the Uri in initViews; onDelayClick reads it again when opening the chat.
     */
    private BaseUserInfo baseUserInfo;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_recharge_push);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        Window window = getWindow();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);
        window.setGravity(Gravity.CENTER);
        // Touches outside the content do not close it.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        // The Uri must be present; a missing parameter leaves its field null.
        Uri uri = super.getIntent().getData();
        String userId = uri.getQueryParameter("userId");
        String gender = uri.getQueryParameter("gender");
        String nickName = uri.getQueryParameter("nickName");
        String avatar = uri.getQueryParameter("avatarUrl");

        baseUserInfo = new BaseUserInfo();
        baseUserInfo.setUserId(userId);
        baseUserInfo.setGender(getInteger(gender));
        baseUserInfo.setNickName(nickName);
        baseUserInfo.setAvatar(avatar);

        avatarIv = super.findViewById(R.id.activity_recharge_push_avatar_iv);
        closeView = super.findViewById(R.id.activity_recharge_push_close_ib);
        sendView = super.findViewById(R.id.activity_recharge_push_send_bt);

        initUserAvatar(baseUserInfo.getCropUrl(80), avatarIv);
    }

    /**
     * Returns 0 for null, empty or non-numeric text: "2" gives 2, while "abc" throws inside the
     * try and gives 0.
     */
    private int getInteger(String text) {
        int number = 0;
        try {
            if (!StringUtils.isEmpty(text)) {
                number = Integer.parseInt(text);
            }
        } catch (Exception e) {

        }
        return number;
    }

    private void initUserAvatar(String url, ImageView avatarView) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.man_circle_default)
                .transform(new CenterCrop(), new CircleCrop());
        // Loading through the application context ties the request to the app's lifecycle, not
        // this activity's. The image is center-cropped, then circle-cropped, with a default
        // placeholder.
        Glide.with(App.mContext).load(url).apply(options).into(avatarView);
    }

    @Override
    protected void initListener() {
        // Both buttons are handled by id in onDelayClick.
        closeView.setOnClickListener(new ClickListener());
        sendView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_recharge_push_close_ib) {
            super.finish();
        } else if (view.getId() == R.id.activity_recharge_push_send_bt) {
            // The event carries an empty parameter map.
            clickRechargeUserMessageEvent();
            String userId = baseUserInfo.getUserId();
            String nickName = baseUserInfo.getNickName();
            HashMap<String, String> dataMap = new HashMap<>();
            // Opens the chat with the same 80-size avatar URL shown here and an empty extra-data
            // map.
            Tools.startChatActivity(userId, baseUserInfo.getCropUrl(80), nickName, dataMap);
            super.finish();
        }
    }

    private void clickRechargeUserMessageEvent() {
        Map<String, Object> eventMap = new HashMap<>();
        Tools.statisticsEvent("Click_Recharge_User_Message", eventMap);
    }

    /**
     * Empty override: the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }

}
