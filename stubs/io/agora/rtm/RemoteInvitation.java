/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: a call invitation on the callee's side, as
 * RtmCallEventListener.onRemoteInvitationReceived hands it over.
 */
package io.agora.rtm;

public class RemoteInvitation {
    private final String callerId;
    private final String channelId;
    private final String content;
    private String response;
    final LocalInvitation local;
    final RtmCallManager callee;

    RemoteInvitation(String callerId, LocalInvitation local, RtmCallManager callee) {
        this.callerId = callerId;
        this.channelId = local.getChannelId();
        this.content = local.getContent();
        this.local = local;
        this.callee = callee;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getContent() {
        return content;
    }

    // Sent back to the caller with accept or refuse.
    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Package-private here, unlike the SDK's RemoteInvitation, whose getResponse is public. The
     * caller side reads the response through LocalInvitation.getResponse instead.
     */
    String getResponse() {
        return response;
    }
}
