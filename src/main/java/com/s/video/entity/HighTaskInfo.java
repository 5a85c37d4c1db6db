/*
 * Read-only offerwall task with no setters, so reflection fills it. Absent strings read as null
 * and an absent revenue as 0, so a missing state is never "completed".
 */
package com.s.video.entity;

/**
 * Offerwall task. state is "completed" once the reward was paid.
 */
public class HighTaskInfo {

    private String appName;
    private String description;
    private String icon;
    private String state;
    private int revenue;
    private String trackingURL;

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getState() {
        return state;
    }

    public int getRevenue() {
        return revenue;
    }

    public String getTrackingURL() {
        return trackingURL;
    }
}
