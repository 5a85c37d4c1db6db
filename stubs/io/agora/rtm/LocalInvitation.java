/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: a call invitation on the caller's side, made by
 * RtmCallManager.createLocalInvitation.
 */
package io.agora.rtm;

public class LocalInvitation {
    // Progress of the invitation, shared with its RemoteInvitation. Guarded by RtmClient.class.
    static final int IDLE = 0;
    static final int RECEIVED_BY_PEER = 1;
    static final int ACCEPTED = 2;
    static final int REFUSED = 3;
    static final int CANCELED = 4;
    static final int FAILED = 5;

    private final String calleeId;
    private String channelId;
    private String content;
    private String response;
    int state = IDLE;
    RtmCallManager caller;
    RemoteInvitation remote;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Package-private here, unlike the SDK's LocalInvitation, whose getContent is public.
     */
    String getContent() {
        return content;
    }

    // The callee's response, set when it accepts or refuses.
    public String getResponse() {
        return response;
    }

    void setResponse(String response) {
        this.response = response;
    }
}
