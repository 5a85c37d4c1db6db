/*
 * Read-only bundle of an int code, a user and a MicUser list, all set by the constructor.
 */
package com.s.video.event;

import com.s.video.entity.MicUser;
import com.s.video.library.entity.BaseUserInfo;

import java.util.List;

public class InviteUserEvent {

    private int code;
    private BaseUserInfo userInfo;
    private List<MicUser> micUsers;

    public InviteUserEvent(int code, BaseUserInfo userInfo, List<MicUser> micUsers) {
        this.code = code;
        this.userInfo = userInfo;
        // The list is stored by reference, so changes to the caller's list stay visible here.
        this.micUsers = micUsers;
    }

    public int getCode() {
        return code;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public List<MicUser> getMicUsers() {
        return micUsers;
    }
}
