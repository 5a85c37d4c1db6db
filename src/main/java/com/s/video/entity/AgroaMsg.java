/*
 * Carries a user id and a message type; its fields have no getters, so only field-based
 * serialization reads them.
 */
package com.s.video.entity;

/**
 * Peer message sent over RTM as JSON. The receiver reads it as a SendGiftInfo, so the field names
 * userId and msgType must match that class; msgType 2 tells the peer that a random match was
 * cancelled.
 */
public class AgroaMsg {

    private String userId;
    private int msgType;

    public AgroaMsg(String userId, int msgType) {
        this.userId = userId;
        this.msgType = msgType;
    }
}
