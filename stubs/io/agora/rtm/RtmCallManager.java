/*
 * Stand-in for the Agora RTM SDK (not served): call invitations, in-process only. An invitation reaches the
 * RtmClient of this process logged in as the callee; accept, refuse and cancel reach the other side's
 * RtmCallEventListener. A callee that is not logged in here is offline. Events are posted to the main looper.
 */
package io.agora.rtm;

/**
 * An invitation ends only when the callee accepts or refuses, the caller cancels, or one side is
 * offline. Nothing here times out, so listeners never get the no-response or expiry failures that
 * the real RTM SDK reports for an unanswered invitation.
 */
public class RtmCallManager {
    // Failure codes for onLocalInvitationFailure / onRemoteInvitationFailure.
    private static final int INVITATION_ERR_PEER_OFFLINE = 1;
    private static final int LOCAL_INVITATION_ERR_NOT_LOGGEDIN = 4;
    // Failure codes for the ResultCallback of a call that does not fit the invitation's state.
    private static final int API_ERR_INVALID_ARGUMENT = 1;
    private static final int API_ERR_NOT_STARTED = 2;
    private static final int API_ERR_ALREADY_END = 3;
    private static final int API_ERR_ALREADY_ACCEPT = 4;
    private static final int API_ERR_ALREADY_SENT = 5;

    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (invitation == null) {
                RtmClient.fail(client, callback, API_ERR_INVALID_ARGUMENT);
                return;
            }
            if (invitation.state != LocalInvitation.IDLE) {
                RtmClient.fail(client, callback, API_ERR_ALREADY_SENT);
                return;
            }
            invitation.caller = this;
            RtmClient.succeed(client, callback, null);
            String callerId = client.getUserId();
            RtmClient peer = RtmClient.online(invitation.getCalleeId());
            if (callerId == null || peer == null) {
                invitation.state = LocalInvitation.FAILED;
                int errorCode = callerId == null ? LOCAL_INVITATION_ERR_NOT_LOGGEDIN : INVITATION_ERR_PEER_OFFLINE;
                notifyListener(l -> l.onLocalInvitationFailure(invitation, errorCode));
                return;
            }
            invitation.state = LocalInvitation.RECEIVED_BY_PEER;
            RemoteInvitation remote = new RemoteInvitation(callerId, invitation, peer.getRtmCallManager());
            invitation.remote = remote;
            remote.callee.notifyListener(l -> l.onRemoteInvitationReceived(remote));
            notifyListener(l -> l.onLocalInvitationReceivedByPeer(invitation));
        }
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (invitation == null) {
                RtmClient.fail(client, callback, API_ERR_INVALID_ARGUMENT);
                return;
            }
            if (checkPending(invitation, callback)) {
                invitation.state = LocalInvitation.CANCELED;
                RtmClient.succeed(client, callback, null);
                RemoteInvitation remote = invitation.remote;
                notifyListener(l -> l.onLocalInvitationCanceled(invitation));
                remote.callee.notifyListener(l -> l.onRemoteInvitationCanceled(remote));
            }
        }
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, true, callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, false, callback);
    }

    private void answer(RemoteInvitation remote, boolean accept, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (remote == null) {
                RtmClient.fail(client, callback, API_ERR_INVALID_ARGUMENT);
                return;
            }
            LocalInvitation local = remote.local;
            if (!checkPending(local, callback)) return;
            RtmCallManager caller = local.caller;
            RtmClient.succeed(client, callback, null);
            // The caller logged out (or another client took its user id) since it sent the invitation.
            if (RtmClient.online(remote.getCallerId()) != caller.client) {
                local.state = LocalInvitation.FAILED;
                notifyListener(l -> l.onRemoteInvitationFailure(remote, INVITATION_ERR_PEER_OFFLINE));
                return;
            }
            String response = remote.getResponse();
            local.setResponse(response);
            if (accept) {
                local.state = LocalInvitation.ACCEPTED;
                notifyListener(l -> l.onRemoteInvitationAccepted(remote));
                caller.notifyListener(l -> l.onLocalInvitationAccepted(local, response));
            } else {
                local.state = LocalInvitation.REFUSED;
                notifyListener(l -> l.onRemoteInvitationRefused(remote));
                caller.notifyListener(l -> l.onLocalInvitationRefused(local, response));
            }
        }
    }

    // True if the invitation waits for an answer; else fails the callback. Caller holds the lock.
    private boolean checkPending(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation.state == LocalInvitation.RECEIVED_BY_PEER) return true;
        int errorCode;
        if (invitation.state == LocalInvitation.IDLE) {
            errorCode = API_ERR_NOT_STARTED;
        } else if (invitation.state == LocalInvitation.ACCEPTED) {
            errorCode = API_ERR_ALREADY_ACCEPT;
        } else {
            errorCode = API_ERR_ALREADY_END;
        }
        RtmClient.fail(client, callback, errorCode);
        return false;
    }

    private void notifyListener(Event event) {
        RtmClient.post(client, () -> {
            if (listener != null) event.on(listener);
        });
    }

    private interface Event {
        void on(RtmCallEventListener listener);
    }
}
