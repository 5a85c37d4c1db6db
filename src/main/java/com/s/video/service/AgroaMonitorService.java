/*
 * Foreground IntentService that takes one raw video frame per intent, converts it from I420 to a
 * bitmap, encodes it as PNG and uploads it through AwsUploadUtils. When the upload callback
 * returns a file path, uploadService posts that path, the channel id and the face flag to a server
 * endpoint. IntentService handles intents one at a time on a worker thread. onCreate makes the
 * service a foreground service on Android O and later.
 */
package com.s.video.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.gson.Gson;
import com.s.video.library.BuildConfig;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;
import com.s.video.utils.YUVUtils;

import io.agora.advancedvideo.rawdata.MediaVideoData;
import io.agora.rtc.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

public class AgroaMonitorService extends IntentService {

    /**
     * Also used as the notification channel id.
     */
    public static final String CHANNEL_ID_STRING = "AgroaMonitorService";

    public AgroaMonitorService() {
        super("AgroaMonitorService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Below Android O no channel is created and startForeground is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // hasFace defaults to false when the extra is missing; a missing mediaVideoData makes the
        // next call throw.
        String channelId = intent.getStringExtra("channelId");
        boolean hasFace = intent.getBooleanExtra("hasFace", false);
        MediaVideoData mediaVideoData = intent.getParcelableExtra("mediaVideoData");

        // The plane strides are passed along with the width and height, so rows padded past the
        // visible width can still be read.
        Bitmap bitmap = YUVUtils.i420ToBitmap(mediaVideoData.getWidth(), mediaVideoData.getHeight(), mediaVideoData.getRotation(),
                mediaVideoData.getBufferLength(), mediaVideoData.getData(), mediaVideoData.getyStride(), mediaVideoData.getuStride(), mediaVideoData.getvStride());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        // The encoded image is held in memory as a byte array and read back as a stream for the
        // uploader.
        InputStream inputStream = new ByteArrayInputStream(os.toByteArray());

        AwsUploadUtils uploadUtils = new AwsUploadUtils() {
            @Override
            public void uploadCallback(String filePath, int duration) {
                // The callback captures this intent's channelId and hasFace, so each upload
                // reports its own frame's values.
                uploadService(filePath, channelId, hasFace);
            }
        };

        uploadUtils.uploadInputStream(inputStream, 0);
    }

    private void uploadService(String path, String channelId, boolean hasFace) {
        // An empty path or channel id means nothing is reported.
        if (StringUtils.isEmpty(path) || StringUtils.isEmpty(channelId)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("url", path);
        // hasFace is sent as the string "true" or "false", not as a JSON boolean.
        params.put("hasFace", String.valueOf(hasFace));
        String servletPath = "api/user/chat/upset/nonface";
        String url = Tools.getCompleteUrl(servletPath);
        OkHttpManager manager = new OkHttpManager();
        String json = new Gson().toJson(params);
        // Whether the body is encrypted depends on the library's ALLOW_ENCRYPTION build flag.
        manager.postAsync(url, json, BuildConfig.ALLOW_ENCRYPTION, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Exception e) {
                UIHelper.log("network request error:" + "(upsetNonface)");
            }

            @Override
            public void onResponse(Response response) {
                // A call counts as a success only when the HTTP status is successful and the body
                // has success true and code 200; every other case goes to onError, which only
                // logs.
                if (response.isSuccessful()) {
                    try {
                        String callback = response.body().string();
                        JSONObject jsonObject = new JSONObject(callback);
                        int code = jsonObject.optInt("code");
                        // The "data" field is only used in the success log line.
                        String message = jsonObject.optString("data");
                        boolean success = jsonObject.optBoolean("success");

                        if (success && code == 200) {
                            UIHelper.log("network request result:" + "(upsetNonface)" + message);
                        } else {
                            onError(null);
                        }
                    } catch (Exception ex) {
                        onError(ex);
                    }
                } else {
                    onError(null);
                }
            }
        });
    }
}
