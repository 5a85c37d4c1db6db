/*
 * Runs network requests on behalf of one activity and turns the replies into tagged Result objects
 * delivered on the UI thread. Requests go through OkHttpManager with an OkHttpCallback. Its
 * background results are posted with runOnUiThread either to requestSuccess for parsing or as a
 * failed Result. requestResult(Result) then dismisses any loading dialog and passes the result to
 * the ResultCallback. The exception is a code whose text begins with "85", which restarts the app
 * at the splash screen instead. The activity, callback, tag and dialog are shared by all requests
 * made through one instance.
 */
package com.s.video.library.network;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.s.video.library.BuildConfig;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.utils.AesEncryptUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.LoadingDialog;

import okhttp3.Response;

import org.json.JSONObject;

public class RequestManager {
    private Activity activity;
    private ResultCallback callback;
    private String tag;

    public void showDialog() {
        showDialog(false);
    }

    public void showDialog(boolean isTransparent) {
        // Dismissing first keeps at most one tracked dialog, so repeated calls don't stack
        // spinners.
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTransparent", isTransparent);
        loadingDialog.setArguments(bundle);
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public RequestManager(String tag, Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.tag = tag;
    }

    private LoadingDialog loadingDialog;

    /**
     * Bridges OkHttpManager results, which arrive on a background thread, to the UI-thread
     * handling below. The body is read before switching threads, and a failed read becomes a
     * failed Result.
     */
    public class OkHttpCallback implements OkHttpManager.ResultCallback {

        @Override
        public void onError(Exception e) {
            UIHelper.log("network request error:(" + tag + ")" + (e != null ? e.getMessage() : null));
            requestError();
        }

        @Override
        public void onResponse(Response response) {
            if (response.isSuccessful()) {
                try {
                    String returnData = response.body()
                            .string();
                    requestResult(returnData);
                } catch (Exception e) {
                    requestError();
                }
            }
            else {
                requestError();
            }
        }
    }

    /**
     * Runs on the UI thread. Empty text gives a failed Result. JSON with "code" or "data" is read
     * as an envelope, with "data" decrypted whenever BuildConfig.ALLOW_ENCRYPTION is set. Other
     * JSON, e.g. {"ok":1}, becomes a successful Result with code 200 and the whole text as data.
     * Non-JSON text such as plain ok makes JSONObject throw and yields a failed Result.
     */
    private void requestSuccess(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                requestResult(new Result(tag, false));
            }
            else {
                JSONObject jsonObject = new JSONObject(data);
                Result result;
                if (jsonObject.has("code") || jsonObject.has("data")) {
                    int code = jsonObject.optInt("code");
                    String value = jsonObject.optString("data");
                    String msg = jsonObject.optString("message");
                    boolean success = jsonObject.optBoolean("success");
                    if (BuildConfig.ALLOW_ENCRYPTION) {
                        value = AesEncryptUtils.aesDecrypt(value,
                                "YOUR_AES_KEY");
                    }
                    UIHelper.log("network request result:(" + tag + ")" + value);
                    result = new Result(tag, success, code, msg, value);
                }
                else {
                    result = new Result(tag, true, 200, data);
                }
                requestResult(result);
            }
        } catch (Exception e) {
            // This also catches decryption failures, which therefore reach the callback as a
            // failed Result.
            requestResult(new Result(tag, false));
        }
        finally {
            UIHelper.log("tag：" + tag + "--data：" + data);
        }
    }

    /**
     * Safe to call from any thread, since the failed Result is built and delivered on the UI
     * thread.
     */
    public void requestError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Result result = new Result(tag, false);
                requestResult(result);
            }
        });
    }

    public void requestResult(String resultStr) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestSuccess(resultStr);
            }
        });
    }

    public void getAsync(String url) {
        new OkHttpManager().getAsync(url, new OkHttpCallback());
    }

    public void postAsync(String url, String jsonStr) {
        // This overload always sends the body encrypted.
        postAsync(url, jsonStr, true);
    }

    public void postAsync(String url, String jsonStr, boolean isEncrypt) {
        new OkHttpManager().postAsync(url, jsonStr, isEncrypt, new OkHttpCallback());
    }

    /**
     * Both posting paths call this on the UI thread. For example, code 8501 gives "8501", which
     * starts with "85", so the app restarts and the callback is not called, while code 185 is
     * delivered normally. The dialog is dismissed in both cases.
     */
    public void requestResult(Result result) {
        dismissDialog();
        if (String.valueOf(result.getCode())
                .startsWith("85")) {
            ((App) App.mContext).exitAppStartSplash();
        }
        else {
            if (callback != null) {
                callback.findDataCallBack(result);
            }
        }
    }

    public interface ResultCallback {
        void findDataCallBack(Result result);
    }
}
