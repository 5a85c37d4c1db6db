/*
 * Stand-in for RongCloud IMLib's MessageContent (2.x/4.x API), in-process: the base of message contents.
 * A content travels through the in-process store as encode() bytes and is rebuilt for the receiver by the
 * registered type's (byte[]) constructor; the sender's user info rides along as JSON under "user".
 */
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {

    // transient: kept out of Gson dumps of a content (the app logs contents with Gson).
    private transient UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * @return the user info as {"id", "name", "portrait"}, or null when there is none
     */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            json.putOpt("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null || !json.has("id")) {
            return null;
        }
        String portrait = json.optString("portrait", null);
        return new UserInfo(json.optString("id"), json.optString("name", null),
                portrait == null || portrait.isEmpty() ? null : Uri.parse(portrait));
    }
}
