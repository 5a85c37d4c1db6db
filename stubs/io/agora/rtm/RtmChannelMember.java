/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: a user in a channel.
 */
package io.agora.rtm;

/**
 * Has no channel id, unlike Agora's class, which also gives getChannelId.
 */
public class RtmChannelMember {
    private final String userId;

    RtmChannelMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
