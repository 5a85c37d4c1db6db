/*
 * Carries an int code, a list of MicUser entries and optionally the user involved.
 */
package com.s.video.event;

import com.s.video.entity.MicUser;
import com.s.video.library.entity.BaseUserInfo;

import java.util.List;

public class ChannelMicUser {

    private int code;
    private List<MicUser> micUsers;
    private BaseUserInfo userInfo;

    /**
     * userInfo stays null with this constructor, so code reading getUserInfo has to handle null.
     */
    public ChannelMicUser(int code, List<MicUser> micUser) {
        this.code = code;
        this.micUsers = micUser;
    }

    public ChannelMicUser(int code, BaseUserInfo userInfo, List<MicUser> micUser) {
        this.code = code;
        this.userInfo = userInfo;
        // The list reference is kept as given, so it is shared with the caller.
        this.micUsers = micUser;
    }

    public int getCode() {
        return code;
    }

    public List<MicUser> getMicUsers() {
        return micUsers;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }
}
