/*
 * Submits a user's like choice to the server from a background IntentService. onCreate gets the
 * notification manager. On Android 8.0 (API 26) and later it also creates a low-importance channel
 * and calls startForeground with a bare notification on it. onHandleIntent reads a LikeChooseInfo
 * from the "likeChooseInfo" extra, serializes it with Gson and posts it through
 * OkHttpManager.postSync to api/contacts/do_like. Only an HTTP success whose JSON body has success
 * true and code 200 counts as accepted; every other path ends in onError, which only logs.
 */
package com.s.video.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.library.BuildConfig;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import io.agora.rtc.R;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 用户提交匹配程度结果
 */
public class MatchService extends IntentService {

    /**
     * Channel id shared by the NotificationChannel and the Notification.Builder, so the foreground
     * notification is posted on the channel just created.
     */
    public static final String CHANNEL_ID_STRING = "MatchService";

    public MatchService() {
        super("MatchService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //制定通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            //实例化
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            //创建前台服务
            startForeground(1, notification);
        }
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so the blocking post
     * here does not hold up the main thread.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        //取出需要匹配的数据对象
        LikeChooseInfo likeChooseInfo = intent.getParcelableExtra("likeChooseInfo");
        //请求地址
        String url = Tools.getCompleteUrl("api/contacts/do_like");
        OkHttpManager manager = new OkHttpManager();
        String param = new Gson().toJson(likeChooseInfo);
        manager.postSync(url, param, BuildConfig.ALLOW_ENCRYPTION, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Exception e) {
                UIHelper.log("User like choose error.");
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("data");
                        boolean success = jsonObject.optBoolean("success");
                        // optInt and optBoolean give 0 and false for absent keys, so a body
                        // missing either field fails: {"success":true,"code":200} logs success,
                        // while {"success":true} goes to onError.
                        if (success && code == 200) {
                            UIHelper.log("User like choose success:" + msg + ":" + likeChooseInfo.toString());
                        } else {
                            onError(null);
                        }
                    } catch (Exception e) {
                        onError(e);
                    }
                } else {
                    onError(null);
                }
            }
        });
    }


}
