/*
 * Holds a chat flag, an integer unChatType and a BaseUserInfo, each with plain accessors and no
 * link between them in this class.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;

public class JudgeCallerInfo {
    private boolean chatFlag;
    private int unChatType;
    /**
     * Null until setUserInfo is called.
     */
    private BaseUserInfo userInfo;

    public int getUnChatType() {
        return unChatType;
    }

    public void setUnChatType(int unChatType) {
        this.unChatType = unChatType;
    }



    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
