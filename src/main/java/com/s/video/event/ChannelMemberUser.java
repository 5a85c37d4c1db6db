/*
 * Read-only pair of an int code and a user id string, both fixed by the constructor.
 */
package com.s.video.event;

public class ChannelMemberUser {

    private int code;
    private String userId;

    public ChannelMemberUser(int code, String userId) {
        this.code = code;
        this.userId = userId;
    }

    public int getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }
}
