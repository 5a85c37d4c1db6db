/*
 * Turns a filled Request into an OkHttp call and runs it asynchronously. The caller sets the
 * request's fields and then calls execute once. The outcome reaches the Callback either as
 * onResponse, with the status code and the whole body, or as onError, with a message. Only a bad
 * URL is reported synchronously, on the calling thread.
 */
package com.mibera.sdk.a;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends the SDK's HTTP requests with OkHttp, off the calling thread. The callback runs on
 * OkHttp's worker thread.
 */
class HttpClient {

    /**
     * One shared client; newBuilder() copies its settings and shares its connection pool and
     * dispatcher, so per-request timeouts cost no new pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    interface Callback {
        void onResponse(HttpResponse response);

        void onError(String error);
    }

    static class Request {
        String url;
        HttpHeaders headers;
        RequestBody body;
        /**
         * In milliseconds; OkHttp treats 0, the value of an unset field, as no timeout.
         */
        int connectTimeout;
        int readTimeout;
        Callback callback;
        /** Let OkHttp retry a request whose connection failed. */
        boolean retry;
        String tag;

        /** Sends the request: a POST when there is a body, else a GET. */
        void execute(Context context) {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            try {
                builder.url(url);
            } catch (RuntimeException e) {
                if (callback != null) {
                    callback.onError("bad url: " + url);
                }
                return;
            }
            if (headers != null) {
                // builder.header replaces an earlier header of the same name, so each name is sent
                // once, in the map's insertion order.
                for (Map.Entry<String, String> header : headers.values.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // No media type on the body, so the Content-Type header set above is kept.
                builder.post(okhttp3.RequestBody.create(null, body.bytes));
            }
            builder.tag(tag);
            OkHttpClient client = CLIENT.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(retry)
                    .build();
            // Every HTTP status, 4xx and 5xx included, reaches onResponse; onFailure sees only
            // transport errors such as timeouts or refused connections.
            client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        // The message is the exception's class name followed by its message.
                        callback.onError(String.valueOf(e));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    byte[] bytes;
                    // The body is read whole into memory, then try-with-resources closes it, which
                    // releases the connection.
                    try (okhttp3.ResponseBody responseBody = response.body()) {
                        bytes = responseBody != null ? responseBody.bytes() : new byte[0];
                    } catch (IOException e) {
                        // A failed body read goes through the same error path as a failed call.
                        onFailure(call, e);
                        return;
                    }
                    if (callback != null) {
                        callback.onResponse(new HttpResponse(response.code(), new ResponseBody(bytes)));
                    }
                }
            });
        }
    }
}
