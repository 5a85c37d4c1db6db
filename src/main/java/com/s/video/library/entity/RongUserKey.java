/*
 * Wraps one user id string, set by the constructor and read through getUserId.
 */
package com.s.video.library.entity;

public class RongUserKey {
    private String userId;

    public RongUserKey(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
