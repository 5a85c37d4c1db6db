/*
 * A persisted, counted custom chat message whose body is a JSON object with the keys content,
 * customType, extra and an optional user. encode writes that object as UTF-8 bytes and the
 * byte-array constructor reads it back. writeToParcel and the Parcel constructor carry the same
 * four values in one fixed order. Parse and write errors are logged, not thrown, so a bad payload
 * yields a message holding only the fields read before the failure.
 */
package com.s.video.library.rong;

import android.os.Parcel;
import android.os.Parcelable;

import com.s.video.library.utils.UIHelper;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云自定义消息
 */
@MessageTag(value = "bloomer:custom", flag = MessageTag.ISPERSISTED|MessageTag.ISCOUNTED)
public class CustomizeMessage extends MessageContent {

    /***消息体统一JSON格式
     * {"content":"具体内容"，"customType":1, "extra":"附加建议不放"}
     *
     * customType 消息种类
     * 1: 配对成功
     * 3: xx 喜欢了你
     * 5: 对方给你礼物
     * 6: 营销栏通知， title，imgUrl，lineurl
     ***/
    private int customType;
    /**
     * Often a JSON string itself, which the item provider parses differently for each customType.
     */
    private String content;
    /**
     * Protected so subclasses can reach it; the two-argument constructor leaves it null.
     */
    protected String extra;

    public CustomizeMessage(int customType, String json) {
        this.customType = customType;
        this.content = json;
    }

    public CustomizeMessage(int customType, String json, String extra) {
        this.customType = customType;
        this.content = json;
        this.extra = extra;
    }

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Each key is read only when it is present, so missing keys keep Java defaults: null strings
     * and customType 0. For {"content":"x","customType":6}, extra stays null and no user info is
     * set.
     */
    public CustomizeMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            UIHelper.log("融云自定义消息读取错误：" + e1.getMessage());
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content"))
                content = jsonObj.optString("content");
            if (jsonObj.has("customType"))
                customType = jsonObj.optInt("customType");
            if (jsonObj.has("extra"))
                extra = jsonObj.optString("extra");
            // The nested user object is turned into UserInfo by the base class helper.
            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
        } catch (JSONException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Keys match the ones the byte-array constructor reads back.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("content", content);
            jsonObj.put("customType", customType);
            // JSONObject.put with a null value removes the key, so a null extra (or content) is
            // left out of the output rather than written as null.
            jsonObj.put("extra", extra);
            // User info is added only when the base class holds one.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }
        // Reached only when the UTF-8 encoding step throws.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor: content, customType,
        // extra, then user info.
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, customType);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {

        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };

    /**
     * Reads the values in the same order that writeToParcel wrote them.
     */
    public CustomizeMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        customType = ParcelUtils.readIntFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
}
