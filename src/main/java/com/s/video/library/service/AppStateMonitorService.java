/*
 * IntentService that posts the app's foreground state to the backend. onCreate runs before any
 * intent is handled and, on Android 8 and later, moves the service to the foreground with a bare
 * notification. onHandleIntent then runs on the worker thread, building a one-field JSON body and
 * sending it, and the service stops itself once its queue is empty.
 */
package com.s.video.library.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.s.video.library.BuildConfig;
import com.s.video.library.R;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.Constants;
import com.s.video.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports whether the app came to the foreground or went to the background, from the
 * "foregroundFlag" extra. It may be started as a foreground service, so from API 26 it shows its
 * notification at once.
 */
public class AppStateMonitorService extends IntentService {

    /**
     * Used as the notification channel's id. Creating a channel that already exists, as each
     * onCreate does, only updates that channel.
     */
    public static final String CHANNEL_ID_STRING = "AppStateMonitorService";

    public AppStateMonitorService() {
        super("AppStateMonitorService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            // 1 is the id of the foreground notification; startForeground does not accept 0.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra is sent as false.
        boolean foregroundFlag = intent.getBooleanExtra("foregroundFlag", false);
        Map<String, Object> params = new HashMap<>();
        // The body is either {"foregroundFlag":true} or {"foregroundFlag":false}.
        params.put("foregroundFlag", foregroundFlag);
        String url = Tools.getCompleteUrl(Constants.USER_UPLOAD_APP_STATE_URL);
        // The blocking post runs on the worker thread; the reply is not read.
        new OkHttpManager().postSync(url, new Gson().toJson(params), BuildConfig.ALLOW_ENCRYPTION, null);
    }
}
