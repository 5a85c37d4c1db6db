/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, not served): in-process only. The clients logged in in this process
 * are the whole system: peer messages, call invitations (RtmCallManager) and channels (RtmChannel) go between them;
 * a user id that is not logged in here is offline. Nothing goes over a network and the token is not checked.
 * Callbacks are posted to the main looper.
 */
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtm.jni.LOGIN_ERR_CODE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class RtmClient {
    // Connection states and reasons for RtmClientListener.onConnectionStateChanged.
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_ABORTED = 5;
    private static final int REASON_LOGIN = 1;
    private static final int REASON_LOGIN_SUCCESS = 2;
    private static final int REASON_LOGOUT = 6;
    private static final int REASON_REMOTE_LOGIN = 8;
    // Failure codes of sendMessageToPeer and logout.
    private static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
    private static final int PEER_MESSAGE_ERR_CACHED_BY_SERVER = 4;
    static final int ERR_NOT_LOGGED_IN = 102;

    // User id -> the client logged in with it.
    private static final Map<String, RtmClient> sOnline = new HashMap<>();
    // User id -> {sender id, text} of the offline messages kept for it.
    private static final Map<String, List<String[]>> sOfflineMessages = new HashMap<>();

    private final Context context;
    private final String appId;
    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    private String userId;
    private String logFile;

    private RtmClient(Context context, String appId, RtmClientListener listener) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(context, appId, listener);
    }

    public void setLogFile(String logFile) {
        // Only stores the path, which nothing here reads, while the Agora SDK writes its log to
        // this file.
        this.logFile = logFile;
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        return new RtmChannel(this, channelId, channelListener);
    }

    /**
     * Logs in as userId. Another client of this process logged in with the same id is logged out (aborted).
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        RtmClient replaced;
        List<String[]> offline;
        // Login happens only inside this process and the token is ignored, while the Agora SDK
        // signs in to Agora's servers, which check the token there.
        synchronized (RtmClient.class) {
            if (userId == null || userId.isEmpty()) {
                fail(this, callback, LOGIN_ERR_CODE.LOGIN_ERR_INVALID_ARGUMENT.swigValue());
                return;
            }
            if (this.userId != null) {
                fail(this, callback, LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGGED_IN.swigValue());
                return;
            }
            replaced = sOnline.put(userId, this);
            if (replaced != null) {
                replaced.dropSession();
            }
            this.userId = userId;
            offline = sOfflineMessages.remove(userId);
        }
        if (replaced != null) {
            replaced.notifyState(STATE_ABORTED, REASON_REMOTE_LOGIN);
        }
        notifyState(STATE_CONNECTING, REASON_LOGIN);
        notifyState(STATE_CONNECTED, REASON_LOGIN_SUCCESS);
        succeed(this, callback, null);
        if (offline != null) {
            for (String[] message : offline) {
                deliverPeerMessage(message[0], message[1]);
            }
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(this, callback, ERR_NOT_LOGGED_IN);
                return;
            }
            sOnline.remove(userId);
            dropSession();
        }
        notifyState(STATE_DISCONNECTED, REASON_LOGOUT);
        succeed(this, callback, null);
    }

    /**
     * Delivers the message to the client logged in as peerId. A peer that is not logged in gets nothing, unless
     * options.enableOfflineMessaging: then the message waits for its login (and the callback says it was cached).
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        String text = message == null ? null : message.getText();
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(this, callback, ERR_NOT_LOGGED_IN);
                return;
            }
            // Only clients logged in within this process are found, while in the Agora SDK the
            // peer may be on any device and is reached through Agora's servers.
            RtmClient peer = sOnline.get(peerId);
            if (peer == null) {
                if (options != null && options.enableOfflineMessaging && peerId != null) {
                    List<String[]> kept = sOfflineMessages.get(peerId);
                    if (kept == null) {
                        kept = new ArrayList<>();
                        sOfflineMessages.put(peerId, kept);
                    }
                    kept.add(new String[]{userId, text});
                    fail(this, callback, PEER_MESSAGE_ERR_CACHED_BY_SERVER);
                } else {
                    fail(this, callback, PEER_MESSAGE_ERR_PEER_UNREACHABLE);
                }
                return;
            }
            peer.deliverPeerMessage(userId, text);
        }
        succeed(this, callback, null);
    }

    private void deliverPeerMessage(String fromId, String text) {
        RtmMessage received = new RtmMessage();
        received.setText(text);
        post(this, () -> {
            if (listener != null) listener.onMessageReceived(received, fromId);
        });
    }

    private void notifyState(int state, int reason) {
        post(this, () -> {
            if (listener != null) listener.onConnectionStateChanged(state, reason);
        });
    }

    // Ends this client's session: it is offline and leaves its channels. Caller holds the lock.
    private void dropSession() {
        userId = null;
        RtmChannel.leaveAll(this);
    }

    String getUserId() {
        return userId;
    }

    // The client logged in as userId, or null. Caller holds the lock.
    static RtmClient online(String userId) {
        return userId == null ? null : sOnline.get(userId);
    }

    /**
     * Runs each event of a client, the way its process would. A test that keeps the app users of several devices in
     * one process sets this to make the owner's device current while its event runs; by default it just runs it.
     */
    public static BiConsumer<RtmClient, Runnable> dispatcher = (owner, event) -> event.run();

    // Posts an event of the owner client (its listener's or one of its callbacks).
    static void post(RtmClient owner, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> dispatcher.accept(owner, runnable));
    }

    static <T> void succeed(RtmClient owner, ResultCallback<T> callback, T value) {
        if (callback == null) return;
        post(owner, () -> callback.onSuccess(value));
    }

    static void fail(RtmClient owner, ResultCallback<?> callback, int errorCode) {
        if (callback == null) return;
        ErrorInfo errorInfo = new ErrorInfo(errorCode);
        post(owner, () -> callback.onFailure(errorInfo));
    }
}
