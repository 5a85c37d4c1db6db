/*
 * A WebChromeClient that mirrors page-load progress into an optional ProgressBar and replaces
 * JavaScript alerts with a native AlertDialog. With the no-argument constructor the bar is null
 * and only the alert handling applies.
 */
package com.s.video.library.utils;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.s.video.library.R;

public class WebChromeClientImpl extends WebChromeClient {

    private ProgressBar progressBar;

    public WebChromeClientImpl() {
        this(null);
    }

    public WebChromeClientImpl(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 更新网页加载进度
        if(progressBar != null) {
            // At 100 the bar is hidden; any lower value shows it again, so a new page load after
            // one completes brings the bar back.
            if(newProgress == 100){
                progressBar.setVisibility(View.GONE);
            }
            else{
                if(progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * 解除js alter问题
     * @param view
     * @param url
     * @param message
     * @param result
     * @return
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.lab_confirm, null);
        // The JsResult is cancelled at once rather than from the button, so the page's alert()
        // returns without waiting for the dialog; returning true suppresses the WebView's default
        // dialog.
        result.cancel();//防止阻塞网页
        builder.show();
        return true;
    }
}
