/*
 * Holds an RTC token string together with a channel id; both stay null until their setters are
 * called.
 */
package com.s.video.entity;

public class PartyTokenInfo {

    private String rtcToken;
    private String channelId;

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
