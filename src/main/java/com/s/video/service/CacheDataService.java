package com.s.video.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.s.video.entity.DownLoadInfo;
import com.s.video.library.application.App;
import com.s.video.library.utils.UIHelper;

import io.agora.rtc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the app cache directory once; an existing target file means nothing is
 * fetched.
 */
public class CacheDataService extends IntentService {

    public static final String CHANNEL_ID_STRING = "CacheDataService";

    public CacheDataService() {
        super("CacheDataService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent must carry downLoadInfo.
        DownLoadInfo info = intent.getParcelableExtra("downLoadInfo");
        File targetFile = getTargetFile(info.getTargetUrl(), info.getFileName(), info.getCacheName());
        // Existence is the only cache check; size and content are not compared.
        if (!targetFile.exists()) {
            UIHelper.log("Cache_开始下载文件:" + info.getTargetName());
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection connection = null;
            try {
                URL remoteUrl = new URL(info.getTargetUrl());
                connection = (HttpURLConnection) remoteUrl.openConnection();
                // Only a 200 response writes the file; other codes log and return.
                if (connection.getResponseCode() == 200) {
                    is = connection.getInputStream();
                    fos = new FileOutputStream(targetFile);
                    byte[] buf = new byte[1024 * 4];
                    int ch;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                    }
                } else {
                    UIHelper.log("Cache_读取文件错误:" + info.getTargetName());
                    return;
                }
            } catch (Exception ex) {
                UIHelper.log("Cache_缓存文件异常:" + ex.getMessage());
                targetFile.delete();
                return;
            } finally {
                // Streams and the connection are closed on every path; a close failure is logged.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                    UIHelper.log("Cache_关闭数据流异常:" + ex.getMessage());
                    return;
                }
            }

            UIHelper.log("Cache_缓存文件成功:" + info.getTargetName());
        }
    }

    /**
     * The URL must contain a dot. For example, ".../a.mp4" with fileType "video" and fileName "x"
     * gives cacheDir/video/x.mp4.
     */
    private File getTargetFile(String url, String fileType, String fileName) {
        File file;
        String dirPath;
        String backName;
        backName = url.substring(url.lastIndexOf("."));
        dirPath = App.mContext.getCacheDir().getAbsolutePath();
        file = new File(dirPath, "/" + fileType + "/");

        if (!file.exists()) {
            file.mkdirs();
        }

        File fileTarget = new File(file, fileName + backName);
        return fileTarget;
    }
}
