/*
 * Holds a single drawable resource id, with no way to set it in code.
 */
package com.s.video.entity;

/**
 * A privilege banner image given by resource id.
 */
public class PrivilegeBannerInfo {

    private int resId;

    public int getResId() {
        return resId;
    }
}
