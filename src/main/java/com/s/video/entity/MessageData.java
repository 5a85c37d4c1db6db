/*
 * Carries one channel message. The constructor fixes the channel, the sender and the numeric
 * message kind, while content, gift and the mic user list are filled in later through setters and
 * stay null until then.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;

import java.util.List;

public class MessageData {
    /**
     * Kept as the MessageType id rather than the enum itself, so getMessageType returns, for
     * example, 6 for SendGift.
     */
    private int messageType;
    private BaseUserInfo userInfo;
    private String content;
    private String channelId;
    private GiftInfo gift;
    private List<MicUser> micUsers;

    public MessageData(String channelId, BaseUserInfo userInfo, MessageType messageType) {
        this.channelId = channelId;
        this.userInfo = userInfo;
        // Calling getId here means a null messageType throws NullPointerException during
        // construction.
        this.messageType = messageType.getId();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMicUsers(List<MicUser> micUsers) {
        this.micUsers = micUsers;
    }

    public List<MicUser> getMicUsers() {
        return micUsers;
    }

    public int getMessageType() {
        return messageType;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public String getContent() {
        return content;
    }

    public void setGift(GiftInfo gift) {
        this.gift = gift;
    }

    public GiftInfo getGift() {
        return gift;
    }

    public String getChannelId() {
        return channelId;
    }
}
