/*
 * Read-only set of three strings, a content text, a caller id and a channel id, all fixed by the
 * constructor.
 */
package com.s.video.event;

public class RemoteInvitationAcceptedEvent {

    private String content;
    private String callerId;
    private String channelId;

    public RemoteInvitationAcceptedEvent(String content, String callerId, String channelId) {
        this.content = content;
        this.callerId = callerId;
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getChannelId() {
        return channelId;
    }
}
