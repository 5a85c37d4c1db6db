/*
 * Starts from just a channel id; token, uid, caller and the two limits have no setters, so they
 * stay at null, zero or false unless filled from a server reply.
 */
package com.s.video.entity;

/**
 * RTC channel of a random match: the token and uid to join with, whether this side placed the
 * call, and the call limits.
 */
public class RandomChannelInfo {

    private String channelId;
    private String token;
    private int uid;
    private boolean caller;
    /**
     * maxMinutes counts minutes and freeSeconds counts seconds, so convert before comparing them;
     * 2 minutes is 120 seconds.
     */
    private long maxMinutes;
    private long freeSeconds;

    public RandomChannelInfo(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }

    public boolean isCaller() {
        return caller;
    }

    public long getMaxMinutes() {
        return maxMinutes;
    }

    public long getFreeSeconds() {
        return freeSeconds;
    }
}
