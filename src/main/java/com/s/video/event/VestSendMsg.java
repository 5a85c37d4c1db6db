/*
 * A mutable carrier: the sender fills in the virtual user, the message type and the text through
 * setters, and the party screen reads them back to send. Nothing is required at construction, so
 * any field may still be null when read.
 */
package com.s.video.event;

import com.s.video.entity.MessageType;
import com.s.video.library.entity.BaseUserInfo;

/**
 * A message a virtual party user sends, handed to the party screen to send on the channel.
 */
public class VestSendMsg {

    private BaseUserInfo vestUserInfo;
    private MessageType messageType;
    private String content;

    public BaseUserInfo getVestUserInfo() {
        return vestUserInfo;
    }

    public void setVestUserInfo(BaseUserInfo vestUserInfo) {
        this.vestUserInfo = vestUserInfo;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
