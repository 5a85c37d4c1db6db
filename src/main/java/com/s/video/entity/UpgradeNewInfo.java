/*
 * The image id is fixed at construction, while both text lines can be replaced later through their
 * setters, so one item can be relabelled in place.
 */
package com.s.video.entity;

/**
 * One VIP benefit of the upgrade banner: an image and two lines of text.
 */
public class UpgradeNewInfo {

    private int imageResId;
    private String tag1;
    private String tag2;

    public UpgradeNewInfo(int imageResId, String tag1, String tag2) {
        this.imageResId = imageResId;
        this.tag1 = tag1;
        this.tag2 = tag2;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }
}
