/*
 * Read-only, serializable banner description, so an instance can be passed whole in an Intent
 * extra or a Bundle; every field is only read through its getter.
 */
package com.s.video.library.entity;

import java.io.Serializable;

/**
 * Activity banner. showPosition and dialogPosition list the screens ("1" = home) where it shows
 * as a banner or a dialog; start and end times are in milliseconds. A non-zero bannerResId is a
 * local image that takes the place of imageUrl.
 */
public class BannerInfo implements Serializable {

    private int type;
    private String name;
    private String title;
    /**
     * Android never hands out 0 as a resource id, so 0 here can only mean there is no local image.
     */
    private int bannerResId;
    private String imageUrl;
    private String dialogUrl;
    private String topPageUrl;
    private String forwardAddress;
    /**
     * Kept as one string, so finding a screen code such as "1" in it is left to the caller.
     */
    private String showPosition;
    private String dialogPosition;
    /**
     * A time that was never filled stays 0, the Unix epoch, so a missing end time reads as already
     * past.
     */
    private long startDateTime;
    private long endDateTime;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getBannerResId() {
        return bannerResId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDialogUrl() {
        return dialogUrl;
    }

    public String getTopPageUrl() {
        return topPageUrl;
    }

    public String getForwardAddress() {
        return forwardAddress;
    }

    public String getShowPosition() {
        return showPosition;
    }

    public String getDialogPosition() {
        return dialogPosition;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }
}
