/*
 * Party message record built by one of three constructors: type and text only, with a sender
 * added, or the full gift form with gift, sender, receiver and receive time. There are no setters,
 * so any field a constructor skips stays null or 0 for the life of the object.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;

public class PartyMsgInfo {
    private int type;
    private String content;
    private GiftInfo giftInfo;
    private BaseUserInfo sendUser;
    private BaseUserInfo receiveUser;
    /**
     * Only the six-argument constructor sets this; the other two leave it at 0, so a gift time of
     * 0 means the message was built without gift data.
     */
    private long giftReceiveTime;

    public PartyMsgInfo(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public PartyMsgInfo(int type, String content, BaseUserInfo sendUser) {
        this.type = type;
        this.content = content;
        this.sendUser = sendUser;
    }

    public PartyMsgInfo(int type, String content, GiftInfo giftInfo, BaseUserInfo sendUser
            , BaseUserInfo receiveUser, long giftReceiveTime) {
        this.type = type;
        this.content = content;
        this.giftInfo = giftInfo;
        this.sendUser = sendUser;
        this.receiveUser = receiveUser;
        this.giftReceiveTime = giftReceiveTime;
    }

    public BaseUserInfo getSendUser() {
        return sendUser;
    }

    public BaseUserInfo getReceiveUser() {
        return receiveUser;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public long getGiftReceiveTime() {
        return giftReceiveTime;
    }


}
