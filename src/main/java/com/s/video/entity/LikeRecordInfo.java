/*
 * Read-only like-list entry filled by reflection; an absent user reads as null and an absent
 * status as offline.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;

/**
 * One entry of a like list: the user and whether they are online.
 */
public class LikeRecordInfo {

    private BaseUserInfo userInfo;
    private boolean onlineStatus;

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }
}
