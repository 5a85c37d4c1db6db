/*
 * Downloads a gift file into the app cache's svga folder and passes the resulting File, or null,
 * to a listener on the main thread. Call execute with the URL as the first parameter. onPreExecute
 * creates the folder. doInBackground names the target from the MD5 of the URL plus its extension
 * and returns an existing file without any network access. Otherwise it streams the body in 4 KB
 * chunks; a non-200 status, an exception or a failure while closing yields null.
 */
package com.s.video.utils;

import android.os.AsyncTask;

import com.s.video.library.application.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步缓存礼物文件
 */

public class AsyncGiftCache extends AsyncTask<String, Integer, File> {

    private OnGiftCacheListener onGiftCacheListener;

    public AsyncGiftCache(OnGiftCacheListener onGiftCacheListener) {
        this.onGiftCacheListener = onGiftCacheListener;
    }

    @Override
    protected void onPreExecute() {
        String path = App.mContext.getCacheDir().getAbsolutePath();
        File cacheGiftDir = new File(path, "/svga/");
        if (!cacheGiftDir.exists()) {
            cacheGiftDir.mkdirs();
        }
        super.onPreExecute();
    }

    private File getGiftFile(String url) {
        String md5Url = Tools.md5(url);
        // The suffix starts at the last dot, so a URL ending in /rose.svga gives .svga and the
        // cached file is named with the MD5 followed by .svga.
        String suffix = url.substring(url.lastIndexOf("."));
        String path = App.mContext.getCacheDir().getAbsolutePath();
        File cacheGiftDir = new File(path, "/svga/");
        File targetFile = new File(cacheGiftDir, md5Url + suffix);
        return targetFile;
    }

    @Override
    protected File doInBackground(String... params) {
        File targetFile = getGiftFile(params[0]);
        if (targetFile.exists()) return targetFile;

        HttpURLConnection httpUrlConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            httpUrlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
            if (httpUrlConnection.getResponseCode() == 200) {

                inputStream = httpUrlConnection.getInputStream();
                outputStream = new FileOutputStream(targetFile);
                byte[] buff = new byte[4096];
                int len;

                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }

            } else {
                return null;
            }
        } catch (Exception e) {
            // Removes a partly written file, since the existence check above would otherwise
            // return it as a complete cached copy next time.
            targetFile.delete();
            return null;
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }

                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != httpUrlConnection) {
                    httpUrlConnection.disconnect();
                }
            } catch (Exception e) {
                // Returning inside finally replaces the earlier result, so a close failure reports
                // null even after a full download.
                return null;
            }
        }
        return targetFile;
    }

    @Override
    protected void onPostExecute(File targetFile) {
        super.onPostExecute(targetFile);
        // The listener receives null on every failure path, so it must handle a missing file.
        onGiftCacheListener.onPostExecute(targetFile);
    }

    public interface OnGiftCacheListener {
        void onPostExecute(File targetFile);
    }

}
