/*
 * Event carrying the channel id of a call that ended before it was answered; the id is fixed at
 * construction.
 */
package com.s.video.library.event;

/**
 * Posted when an outgoing call ends before it is answered (refused, canceled or failed), with
 * the call's channel id.
 */
public class RemoveCallEvent {

    private String channelId;

    public RemoveCallEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
