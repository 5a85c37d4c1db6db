/*
 * Keeps the ids attached to analytics events and logs events with them. The constructor loads a
 * distinct id and a device id from shared settings, makes and saves a random UUID for any that is
 * missing, and loads the last saved account id. setLoginUserId replaces the account id in memory
 * and in the settings. statisticsEvent builds a JSON record from these ids and the event's
 * properties, and JsBridge feeds events from a WebView page into the same method.
 */
package com.s.video.library.manager;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The app's own event log. It gives the ids sent with requests and sign-ins: a distinct id and a
 * device id, each a UUID made on first use and kept in the app's shared settings, and the account
 * id of the signed-in user. Events are written to the app log with these ids.
 */
public class ThinkingStatisticsManager {

    /**
     * If one of these keys is renamed, existing installs lose the id stored under it.
     */
    private static final String DISTINCT_ID_KEY = "thinkingDistinctId";
    private static final String DEVICE_ID_KEY = "thinkingDeviceId";
    private static final String ACCOUNT_ID_KEY = "thinkingAccountId";

    private static ThinkingStatisticsManager instance;

    private String distinctId;
    private String deviceId;
    private String accountId;

    public static synchronized ThinkingStatisticsManager Instance() {
        if (instance == null) {
            instance = new ThinkingStatisticsManager();
        }
        return instance;
    }

    private ThinkingStatisticsManager() {
        distinctId = getStoredId(DISTINCT_ID_KEY);
        deviceId = getStoredId(DEVICE_ID_KEY);
        // Can be empty until setLoginUserId is called; no UUID is made for it.
        accountId = Tools.getDataParam(ACCOUNT_ID_KEY);
    }

    private String getStoredId(String key) {
        String id = Tools.getDataParam(key);
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // Saved at once, so later starts read back the same id.
            Tools.updateDataSp(key, id);
        }
        return id;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setLoginUserId(String userId) {
        accountId = userId;
        // userId is not checked: whatever is passed is kept and saved.
        Tools.updateDataSp(ACCOUNT_ID_KEY, userId);
    }

    public void statisticsEvent(String eventName, Map<String, Object> eventValue) {
        Map<String, Object> event = new HashMap<>();
        // The record holds the event name, distinctId, accountId and properties; the device id is
        // not part of it.
        event.put("event", eventName);
        event.put("distinctId", distinctId);
        event.put("accountId", accountId);
        event.put("properties", eventValue);
        UIHelper.log("statistics:" + new Gson().toJson(event));
    }

    /**
     * Lets a web page log events through this manager: the page calls
     * thinkingBridge.track(eventName, propertiesJson).
     */
    public void setJsBridge(WebView webView) {
        // WebView makes an added interface available from the next page load. The object is a new
        // JsBridge bound to this manager.
        webView.addJavascriptInterface(new JsBridge(), "thinkingBridge");
    }

    public class JsBridge {

        /**
         * WebView calls this on one of its own background threads, not the main thread.
         */
        @JavascriptInterface
        public void track(String eventName, String propertiesJson) {
            Map<String, Object> properties = new HashMap<>();
            try {
                // Missing or empty JSON gives an event with no properties.
                if (!StringUtils.isEmpty(propertiesJson)) {
                    JSONObject jsonObject = new JSONObject(propertiesJson);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Values keep their org.json types, so nested objects stay JSONObject and
                        // JSON nulls stay JSONObject.NULL.
                        properties.put(key, jsonObject.get(key));
                    }
                }
            } catch (Exception e) {
                // Bad JSON is logged, and the event still goes out with the keys read before the
                // error.
                UIHelper.log("statistics bridge error:" + e.getMessage());
            }
            statisticsEvent(eventName, properties);
        }
    }
}
