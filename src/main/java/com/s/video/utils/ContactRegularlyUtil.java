/*
 * Starts a one-minute countdown for a target as soon as it is constructed, and its ticks only log.
 * On finish it drops its entry from UserMsgManager and posts an empty JSON object to
 * api/auto_call/message/report/un_reply with no callback.
 */
package com.s.video.utils;

import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.s.video.library.BuildConfig;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.UserMsgManager;

import java.util.HashMap;

public class ContactRegularlyUtil extends CountDownTimer {

    private String targetId;

    public ContactRegularlyUtil(String targetId) {
        // 60000 ms in total with a 10000 ms interval, so it ticks about every 10 s before
        // onFinish.
        super(60 * 1000, 10 * 1000);
        this.targetId = targetId;
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        UIHelper.log("ContactRegularlyUtil millisUntilFinished = " + millisUntilFinished);
    }

    @Override
    public void onFinish() {
        UserMsgManager.Instance().removeCountDown(targetId);
        String url = Tools.getCompleteUrl("api/auto_call/message/report/un_reply");
        OkHttpManager manager = new OkHttpManager();
        String param = new Gson().toJson(new HashMap<>());
        manager.postAsync(url, param, BuildConfig.ALLOW_ENCRYPTION, null);
    }
}
