/*
 * Fetches a token from the backend off the main thread and hands it to a listener on the main
 * thread. doInBackground posts a JSON body built from its two string arguments. onPostExecute
 * passes the result to AgoraTokenListener, or null on any failure.
 */
package com.s.video.agroa;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.s.video.library.entity.Result;
import com.s.video.library.network.OkHttpManager;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class AgoraTokenAsyncTask extends AsyncTask<String, Void, String> {

    private AgoraTokenListener agoraTokenListener;

    public AgoraTokenAsyncTask(AgoraTokenListener agoraTokenListener) {
        this.agoraTokenListener = agoraTokenListener;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = Tools.getCompleteUrl("api/communication/real_time_message/token/get");
        Map<String, String> map = new HashMap<>();
        // execute needs at least two strings, the userId value first and the message second; fewer
        // throws ArrayIndexOutOfBoundsException.
        map.put("userId", params[0]);
        map.put("message", params[1]);
        String params1 = new Gson().toJson(map);
        OkHttpManager okHttpManager = new OkHttpManager();
        Result pushResult = okHttpManager.postSync(url, params1, true);
        // The transport success flag and a code of 200 must both hold; anything else falls through
        // to null.
        if (pushResult.isSuccess()) {
            if (pushResult.getCode() == 200) {
                return pushResult.getData();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        agoraTokenListener.getAgoraToken(s);
        super.onPostExecute(s);
    }

    public interface AgoraTokenListener {
        void getAgoraToken(String token);
    }
}
