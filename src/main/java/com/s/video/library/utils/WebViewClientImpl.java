/*
 * A WebViewClient that hands URLs starting with bloomer or superstar to an ACTION_VIEW intent
 * instead of loading them, optionally finishing the hosting activity.
 */
package com.s.video.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.s.video.library.application.App;

public class WebViewClientImpl extends WebViewClient {

    public Activity activity;

    public WebViewClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 跳转外部或app
        if (url.startsWith("bloomer") || url.startsWith("superstar")) {
            Uri uri = Uri.parse(url);
            // finishFlag defaults to true, so the activity closes unless the URL carries
            // finishFlag=false; NEW_TASK is needed because the application context starts the
            // activity.
            boolean finishFlag = uri.getBooleanQueryParameter("finishFlag", true);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.mContext.startActivity(intent);
            if (finishFlag) {
                activity.finish();
            }
            // Returning true stops the WebView from loading this URL itself; all other URLs fall
            // through to the default handling.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
