/*
 * Picks app-specific storage directories and makes media file names: external directories are used
 * when external storage is mounted or built in and the directory exists, and internal ones
 * otherwise. Names are the MD5 of the current time to the second plus an extension.
 */
package com.s.video.library.utils;

import android.os.Environment;

import com.s.video.library.application.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SDCard {


    //SD卡是否存在
    private static boolean SDCardExist() {
        // True when external storage is mounted, or when it is non-removable even though it is not
        // reported as mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable();
    }


    public static String getCachePath(){
        if (SDCardExist()) {
            File externalCacheDir = App.mContext.getExternalCacheDir();
            // getExternalCacheDir can still return null when storage is unavailable, so the
            // internal cache directory is the fallback.
            if(externalCacheDir!=null){
                return externalCacheDir.getAbsolutePath();
            }
        }
        return App.mContext.getCacheDir().getAbsolutePath();
    }

    public static String getFilePath(){
        if (SDCardExist()) {
            File externalFilesDir = App.mContext.getExternalFilesDir(null);
            if(externalFilesDir!=null){
                return externalFilesDir.getAbsolutePath();
            }

        }
        return App.mContext.getFilesDir().getAbsolutePath();
    }

    public static String getImageName(){
        // Two calls within the same second hash the same timestamp and so return the same name.
        String format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date());
        return Tools.md5(format)+".jpg";
    }

    public static String getVideoName(){
        String format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date());
        return Tools.md5(format)+".mp4";
    }


    /**
     * Both log files sit in the directory getFilePath picks, so they move to internal storage
     * whenever external storage is unusable.
     */
    public static String rtcLogFilePath() {
        return new File(getFilePath(), "agora-rtc.log").getAbsolutePath();
    }

    public static String rtmLogFilePath() {
        return new File(getFilePath(), "agora-rtm.log").getAbsolutePath();
    }
}
