/*
 * Reports a chat event for an anchor to the server; the log text describes it as a report sent
 * once a five-minute call has ended. onCreate does the same foreground setup as the like-choice
 * service: on API 26 and later it creates a low-importance channel and calls startForeground.
 * onHandleIntent wraps the "anchorUserId" extra as {"param": id} and posts it to
 * api/auto_call/message/report/chat. On an accepted response it decrypts the data field when
 * encryption is enabled. When that field reads true, today's date in yyyyMMdd form is stored via
 * Tools.updateDataSp under the key Tools.getCacheKey derives from "callObjAnchorMsgHandle".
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
import com.s.video.library.BuildConfig;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.AesEncryptUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import io.agora.rtc.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 主播自动生成一条消息进行回复
 */

public class MsgGenerationService extends IntentService {

    public static final String CHANNEL_ID_STRING = "MsgGenerationService";

    public MsgGenerationService() {
        super("MsgGenerationService");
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
     * Runs on the IntentService worker thread, one intent at a time, so the blocking post does not
     * stall the UI.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        String anchorUserId = intent.getStringExtra("anchorUserId");
        //请求地址
        String url = Tools.getCompleteUrl("api/auto_call/message/report/chat");
        OkHttpManager manager = new OkHttpManager();
        Map<String, String> parameter = new HashMap<>();
        parameter.put("param", anchorUserId);
        String param = new Gson().toJson(parameter);
        manager.postSync(url, param, BuildConfig.ALLOW_ENCRYPTION, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Exception e) {
                UIHelper.log("通话五分钟结束后上报消息转发服务失败.");
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    String result;
                    try {
                        result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("data");
                        boolean success = jsonObject.optBoolean("success");
                        // An accepted response needs both success true and code 200; optInt and
                        // optBoolean default to 0 and false, so missing keys fail this check.
                        if (success && code == 200) {
                            //解密
                            if (BuildConfig.ALLOW_ENCRYPTION)
                                msg = AesEncryptUtils.aesDecrypt(msg, "YOUR_RESPONSE_AES_KEY");
                            // Decryption happens only when BuildConfig.ALLOW_ENCRYPTION is set.
                            // Boolean.parseBoolean is true only for the text "true" in any letter
                            // case, so "false", an empty string or any other text leaves the
                            // stored date unchanged.
                            if (!StringUtils.isEmpty(msg) && Boolean.parseBoolean(msg)) {
                                String dateStr = Tools.getDateStr("yyyyMMdd");
                                Tools.updateDataSp(Tools.getCacheKey("callObjAnchorMsgHandle"), dateStr);
                            }
                            // Logged on every accepted response, whether or not the date was
                            // stored.
                            UIHelper.log("通话五分钟结束后上报消息转发服务:" + msg);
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
