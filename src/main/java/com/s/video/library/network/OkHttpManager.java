/*
 * Builds and runs OkHttp requests, either queued on OkHttp's dispatcher or blocking the calling
 * thread, and reports back through the nested ResultCallback or, for one overload, a parsed
 * Result. GET requests are built by getCall, JSON posts by postJsonCall and form posts by
 * postCall. Each request gets its own client with the same 20-second timeouts and the shared
 * headers from getGeneralHeaderParams. JSON bodies are AES-encrypted before sending only when both
 * the caller's isEncrypt flag and BuildConfig.ALLOW_ENCRYPTION are set. When postJsonCall cannot
 * build a call it returns null, and callers report that as onError(null) or a failed Result.
 */
package com.s.video.library.network;

import android.os.Build;
import android.os.LocaleList;

import com.google.gson.Gson;
import com.s.video.library.BuildConfig;
import com.s.video.library.application.App;
import com.s.video.library.entity.HeaderParam;
import com.s.video.library.entity.NormalParam;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.ThinkingStatisticsManager;
import com.s.video.library.utils.AesEncryptUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpManager {
    /**
     * Seconds applied to the connect, write and read timeouts of every client built in this class.
     */
    private int timeOut = 20;

    /**
     * The request runs on OkHttp's dispatcher thread, so both callback methods are invoked off the
     * caller's thread; the returned Call lets the caller cancel it.
     */
    public Call getAsync(String url, final ResultCallback callback) {
        Call call = getCall(url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Appends the general query parameters to the url, e.g. "/list" with a=1 and b=2 becomes
     * "/list?a=1&b=2", and "/list?p=3" becomes "/list?p=3&a=1&b=2". Because getGeneralNormalParams
     * returns an empty list, the url is currently sent unchanged.
     */
    private Call getCall(String url) {
        List< NormalParam > params = getGeneralNormalParams(url);
        StringBuilder sb = new StringBuilder(url);
        for (NormalParam param : params) {
            // The "?" test runs on the growing builder, so only the first added parameter gets "?"
            // and every later one gets "&".
            sb.append(sb.toString()
                          .contains("?") ? "&" : "?")
                .append(param.getKey())
                .append("=")
                .append(param.getValue());
        }
        Request.Builder builder1 = new Request.Builder();
        List< HeaderParam > headerParams = getGeneralHeaderParams();
        for (HeaderParam headerParam : headerParams) {
            builder1.addHeader(headerParam.getKey(), headerParam.getValue());
        }
        // A fresh client is built for every call, so the timeout field is read at the moment the
        // request is built.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(timeOut,
                TimeUnit.SECONDS)
                                                              .writeTimeout(timeOut,
                                                                      TimeUnit.SECONDS)
                                                              .readTimeout(timeOut,
                                                                      TimeUnit.SECONDS)
                                                              .build();
        builder1.url(sb.toString());
        // header() replaces any Content-Type added by the loop above instead of adding a second
        // value.
        builder1.header("Content-Type", "application/json;charset=UTF-8");
        return okHttpClient.newCall(builder1.build());
    }

    /**
     * Blocks the calling thread until a response arrives or a 20-second timeout fires. The
     * callback may be null and, when present, runs on this same thread. It receives onError(null)
     * when postJsonCall could not build the call.
     */
    public void postSync(String url, String jsonStr, boolean isEncrypt,
            final ResultCallback callback) {
        Call call = postJsonCall(url, jsonStr, isEncrypt, null);
        if (call != null) {
            try {
                // The try also covers the callback's own onResponse, so an exception thrown there
                // is reported again through onError.
                Response response = call.execute();
                if (callback != null) {
                    callback.onResponse(response);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
        else if (callback != null) {
            callback.onError(null);
        }
    }

    /**
     * Blocking form post. The callback is used without a null check, so it must be non-null. Any
     * list passed in is extended in place with the general parameters.
     */
    public Call postSync(String url, List< NormalParam > normalParams,
            final ResultCallback callback) {
        Call call = postCall(url, normalParams, null);
        try {
            Response response = call.execute();
            callback.onResponse(response);
        } catch (Exception e) {
            callback.onError(e);
        }
        return call;
    }

    /**
     * Only builds the form post; the caller must execute or enqueue the returned Call itself.
     */
    public Call postSync(String url, List< NormalParam > normalParams) {
        Call call = postCall(url, normalParams, null);
        return call;
    }

    /**
     * Blocking JSON post that parses the reply envelope itself: its "code", "data", "message" and
     * "success" fields become an untagged Result. A non-2xx status, a null call, or any exception
     * from the network, JSON parsing or decryption ends in Result(null, false).
     */
    public Result postSync(String url, String jsonStr, boolean isEncrypt) {
        try {
            Call call = postJsonCall(url, jsonStr, isEncrypt, null);
            if (call != null) {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // string() reads the whole body at once, and the body can be read this way
                    // only once.
                    String returnData = response.body().string();
                    JSONObject jsonObject = new JSONObject(returnData);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    // Decryption uses the same two conditions as the encryption in postJsonCall,
                    // so a request sent in plain text has its reply data kept as plain text.
                    if (isEncrypt && BuildConfig.ALLOW_ENCRYPTION) {
                        data = AesEncryptUtils.aesDecrypt(data,
                                "YOUR_AES_KEY");
                    }
                    String message = jsonObject.optString("message");
                    boolean success = jsonObject.optBoolean("success");
                    Result result = new Result(null, success, code, message, data);
                    return result;
                }
            }
        } catch (Exception e) {
            // The failure is only logged; control falls through to the failed Result below.
            UIHelper.log(e.getMessage());
        }
        return new Result(null, false);
    }

    /**
     * Non-blocking JSON post. Both callbacks run on OkHttp's dispatcher thread, but onError(null)
     * for an unbuildable call fires right away on the caller's thread.
     */
    public void postAsync(String url, String jsonStr, boolean isEncrypt,
            final ResultCallback callback) {
        Call call = postJsonCall(url, jsonStr, isEncrypt, null);
        if (call != null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }
            });
        }
        else if (callback != null) {
            callback.onError(null);
        }
    }

    /**
     * The url, headers and body are logged before encryption, so the log shows the plain body. The
     * method returns null if logging or encryption throws. A header list passed in is extended in
     * place; all callers in this class pass null.
     */
    private Call postJsonCall(String url, String jsonStr, boolean isEncrypt,
            List< HeaderParam > headerParams) {
        try {
            UIHelper.log("数据请求:url=" + url);
            UIHelper.log(
                    "数据请求:header=" + (headerParams == null ? null : new Gson().toJson(headerParams)));
            UIHelper.log("数据请求:Body=" + jsonStr);
            if (isEncrypt && BuildConfig.ALLOW_ENCRYPTION) {
                jsonStr = AesEncryptUtils.aesEncrypt(jsonStr,
                        "YOUR_AES_KEY");
            }
        } catch (Exception e) {
            UIHelper.log("数据加密失败:" + e.getMessage());
            return null;
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(timeOut,
                TimeUnit.SECONDS)
                                                              .writeTimeout(timeOut,
                                                                      TimeUnit.SECONDS)
                                                              .readTimeout(timeOut,
                                                                      TimeUnit.SECONDS)
                                                              .build();
        // RequestBody.create encodes the string with the charset named in the media type, UTF-8
        // here.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), jsonStr);
        Request.Builder builder = new Request.Builder();
        // A null list is replaced by the general headers; a caller-supplied list keeps its own
        // entries first and has the general ones appended.
        if (headerParams == null) {
            headerParams = getGeneralHeaderParams();
        }
        else {
            headerParams.addAll(getGeneralHeaderParams());
        }
        if (headerParams != null) {
            for (HeaderParam headerParam : headerParams) {
                builder.addHeader(headerParam.getKey(), headerParam.getValue());
            }
        }
        builder.header("Content-Type", "application/json;charset=UTF-8");
        Request request = builder.url(url).post(body).build();
        return okHttpClient.newCall(request);
    }

    /**
     * Form-encoded post. Both the body parameter list and the header list are extended in place
     * with the general entries when supplied, or replaced by them when null.
     */
    private Call postCall(String url, List< NormalParam > normalParams,
            List< HeaderParam > headerParams) {
        UIHelper.log("数据请求:url=" + url);
        UIHelper.log(
                "数据请求:header=" + (headerParams == null ? null : new Gson().toJson(headerParams)));
        UIHelper.log(
                "数据请求:Body=" + (normalParams != null ? new Gson().toJson(normalParams) : null));
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(timeOut,
                TimeUnit.SECONDS)
                                                              .writeTimeout(timeOut,
                                                                      TimeUnit.SECONDS)
                                                              .readTimeout(timeOut,
                                                                      TimeUnit.SECONDS)
                                                              .build();
        FormBody.Builder builder = new FormBody.Builder();
        if (normalParams == null) {
            normalParams = getGeneralNormalParams(url);
        }
        else {
            normalParams.addAll(getGeneralNormalParams(url));
        }
        for (NormalParam param : normalParams) {
            builder.add(param.getKey(), param.getValue());
        }
        RequestBody body = builder.build();
        Request.Builder builder1 = new Request.Builder();
        if (headerParams == null) {
            headerParams = getGeneralHeaderParams();
        }
        else {
            headerParams.addAll(getGeneralHeaderParams());
        }
        if (headerParams != null) {
            for (HeaderParam headerParam : headerParams) {
                builder1.addHeader(headerParam.getKey(), headerParam.getValue());
            }
        }
        builder1.header("Content-Type", "application/json;charset=UTF-8");
        Request request = builder1.url(url).post(body).build();
        return okHttpClient.newCall(request);
    }

    /**
     * Builds the headers sent with every request. The fixed entries are deviceId and versionCode.
     * equipmentId, distinctId and token are added only when non-empty, so a logged-out user sends
     * no token header. The language and country of the primary locale are added last.
     */
    private List< HeaderParam > getGeneralHeaderParams() {
        List< HeaderParam > headerParams = new ArrayList<>();
        String token = AppUserManager.Instance()
                .getToken();
        String distinctId = ThinkingStatisticsManager.Instance()
                .getDistinctId();
        headerParams.add(new HeaderParam("deviceId", "Android"));
        if (!StringUtils.isEmpty(App.gaId)) {
            headerParams.add(new HeaderParam("equipmentId", App.gaId));
        }
        if (!StringUtils.isEmpty(distinctId)) {
            headerParams.add(new HeaderParam("distinctId", distinctId));
        }
        if (!StringUtils.isEmpty(token)) {
            headerParams.add(new HeaderParam("token", token));
        }
        headerParams.add(new HeaderParam("versionCode", String.valueOf(202212161)));
        Locale locale;
        // On API 24 and later the first entry of the user's locale list is used; older versions
        // fall back to Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault()
                    .get(0);
        }
        else {
            locale = Locale.getDefault();
        }
        // For a zh-CN locale this sends locale "zh" and country "CN"; country is an empty string
        // when the locale has none.
        headerParams.add(new HeaderParam("locale", locale.getLanguage()));
        headerParams.add(new HeaderParam("country", locale.getCountry()));
        return headerParams;
    }

    /**
     * Returns a new, empty list whatever the url, so callers may append to it freely.
     */
    private List< NormalParam > getGeneralNormalParams(String url) {
        List< NormalParam > params = new ArrayList<>();
        return params;
    }

    /**
     * onError may receive null when the call could not be built. onResponse gets the raw Response
     * whatever its status code, and the receiver reads the body itself.
     */
    public interface ResultCallback {
        void onError(Exception e);

        void onResponse(Response response);
    }
}
