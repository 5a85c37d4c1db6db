/*
 * Downloads an image from a URL on a background thread with a plain GET and decodes it into a
 * Bitmap. The Callback receives the result on the main thread in onPostExecute, and gets null if
 * the download or decoding failed.
 */
package com.s.video.captcha;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络加载图片业务
 */
class BitmapLoaderTask extends AsyncTask<String, Integer, Bitmap> {
    private Callback callback;

    public BitmapLoaderTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        HttpURLConnection httpURLConnection = null;
        // Only the first argument is read, and any further URLs are ignored.
        final String url = params[0];
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) imgUrl.openConnection();
            httpURLConnection.setRequestMethod("GET");
            // Only status 200 is decoded, and any other status leaves bitmap null. decodeStream
            // also yields null when the bytes are not a decodable image.
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleanup closes the stream before disconnecting. Errors here are printed rather than
            // thrown, so the bitmap is still returned.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The callback must accept null, since every failure path reaches here with a null bitmap.
        callback.result(bitmap);
    }

    interface Callback {
        void result(Bitmap b);
    }
}
