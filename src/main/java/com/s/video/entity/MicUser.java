/*
 * Pairs a mic slot index with the user in that slot; both are set once in the constructor and have
 * no setters.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;

public class MicUser {
    private int micIndex;
    private BaseUserInfo userInfo;

    public MicUser(int micIndex, BaseUserInfo userInfo) {
        this.micIndex = micIndex;
        this.userInfo = userInfo;
    }

    public int getMicIndex() {
        return micIndex;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }
}
