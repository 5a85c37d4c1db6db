/*
 * Read-only coin log entry with no setters, so reflection fills it; absent fields read as 0 or
 * null.
 */
package com.s.video.entity;

/**
 * One line of the coin log. timestamp is in milliseconds since the epoch.
 */
public class CoinsLogInfo {

    private int coins;
    private String content;
    private long timestamp;

    public int getCoins() {
        return coins;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
