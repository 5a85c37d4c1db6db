/*
 * Holds one gift history entry; getIconUrl keeps no sized URL but wraps url in a new GiftInfo on
 * every call, so sizing always follows GiftInfo.
 */
package com.s.video.entity;

/**
 * A gift received or sent, as listed in the gift history.
 */
public class MyGiftInfo {

    private String url;
    private String description;
    private String timestamp;

    /**
     * Same sizing rule as GiftInfo.getIconUrl.
     */
    public String getIconUrl(int size) {
        return new GiftInfo(url).getIconUrl(size);
    }

    public String getDescription() {
        return description;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
