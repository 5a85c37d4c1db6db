/*
 * Built with the sender id and msgType, then given the gift fields through setters before sending,
 * and read back through getters on arrival; channelId can be set but has no getter in this type,
 * so it is read only after serialization. Serializable lets the message be passed on as an extra.
 */
package com.s.video.entity;

import java.io.Serializable;

/**
 * Peer message sent over RTM as JSON. msgType 1 is a gift to play (code, svgUrl), msgType 2 a
 * cancelled random match (see AgroaMsg). msgSendGiftFlag marks a gift sent from a message card.
 */
public class SendGiftInfo implements Serializable {

    private String userId;
    private int msgType;
    private String channelId;
    private int code;
    private String svgUrl;
    /**
     * False unless setMsgSendGiftFlag(true) is called, so gifts sent from anywhere but a message
     * card stay unmarked.
     */
    private boolean msgSendGiftFlag;

    public SendGiftInfo(String userId, int msgType) {
        this.userId = userId;
        this.msgType = msgType;
    }

    public String getUserId() {
        return userId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSvgUrl() {
        return svgUrl;
    }

    public void setSvgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
    }

    public boolean isMsgSendGiftFlag() {
        return msgSendGiftFlag;
    }

    public void setMsgSendGiftFlag(boolean msgSendGiftFlag) {
        this.msgSendGiftFlag = msgSendGiftFlag;
    }
}
