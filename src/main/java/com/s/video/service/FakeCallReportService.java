/*
 * Foreground IntentService that reports each rejected auto call: it reads the anchor user id from
 * the intent and posts it to the report endpoint. The post is synchronous, so it runs on the
 * IntentService worker thread and the next queued intent waits until it returns. onCreate makes
 * the service a foreground service on Android O and later.
 */
package com.s.video.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.s.video.library.BuildConfig;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.Tools;

import io.agora.rtc.R;

import java.util.HashMap;

public class FakeCallReportService extends IntentService {

    public static final String CHANNEL_ID_STRING = "FakeCallReportService";

    public FakeCallReportService() {
        super("FakeCallReportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Below Android O no channel is created and the service is not made foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String anchorUserId = intent.getStringExtra("anchorUserId");

        String url = Tools.getCompleteUrl("api/auto_call/reject/report");
        OkHttpManager okHttpManager = new OkHttpManager();
        HashMap<String, Object> params = new HashMap<>();
        // The id is sent under the key "param".
        params.put("param", anchorUserId);
        String json = new Gson().toJson(params);
        // A null callback means the response is neither read nor logged here.
        okHttpManager.postSync(url, json, BuildConfig.ALLOW_ENCRYPTION, null);
    }
}
