/*
 * Read-only pair of an int code and a user; the code's values are not defined here and both are
 * fixed by the constructor.
 */
package com.s.video.event;

import com.s.video.library.entity.BaseUserInfo;

public class ChannelBaseUser {

    private int code;
    private BaseUserInfo userInfo;

    public ChannelBaseUser(int code, BaseUserInfo userInfo) {
        this.code = code;
        this.userInfo = userInfo;
    }

    public int getCode() {
        return code;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

}
