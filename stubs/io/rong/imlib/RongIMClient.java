/*
 * Stand-in for RongCloud IMLib's RongIMClient (2.x/4.x API), in-process: the app's one IM session. connect
 * accepts a token issued by TokenRegistry and makes its user the connected one (a new connect replaces the
 * previous session); messages go through LocalIMServer; messages for the connected user reach the receive
 * listener (those that arrived while the user was not connected are handed over, as offline, right after
 * the connect callback). Callbacks run on the calling thread.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final int VIDEO_LIMIT_SECONDS = 300;

    private static OnReceiveMessageWrapperListener onReceiveMessageListener;

    private String appKey;
    private volatile String currentUserId;
    private boolean pushContentShowStatus;
    private final List<StoreObserver> storeObservers = new CopyOnWriteArrayList<>();

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        INSTANCE.appKey = appKey;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        LocalIMServer.registerType(type);
    }

    public static void connect(String token, ConnectCallback callback) {
        if (INSTANCE.appKey == null) {
            throw new IllegalStateException("RongIM.init was not called");
        }
        String userId = TokenRegistry.userIdOf(token);
        if (userId == null) {
            if (callback != null) {
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }
            return;
        }
        INSTANCE.currentUserId = userId;
        if (callback != null) {
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            callback.onSuccess(userId);
        }
        INSTANCE.deliver(userId, true);
        INSTANCE.notifyStoreObservers();
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        onReceiveMessageListener = listener;
    }

    /** @return the connected user, or null when no session is open */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        if (currentUserId != null) {
            currentUserId = null;
            notifyStoreObservers();
        }
    }

    public void logout() {
        // Here logout does the same as disconnect. In RongCloud, logout also stops push
        // notifications, while disconnect keeps receiving them.
        disconnect();
    }

    public void setPushContentShowStatus(boolean status, OperationCallback callback) {
        pushContentShowStatus = status;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean getPushContentShowStatus() {
        return pushContentShowStatus;
    }

    /** Longest video, in seconds, that the media picker offers. */
    public int getVideoLimitTime() {
        return VIDEO_LIMIT_SECONDS;
    }

    /**
     * Sends as the connected user: onAttached once the message is in the sender's history, onSuccess once
     * it is in the target's inbox.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        String userId = currentUserId;
        ErrorCode error = null;
        if (userId == null) {
            error = ErrorCode.NOT_CONNECTED;
        } else if (message == null || message.getTargetId() == null || message.getConversationType() == null) {
            error = ErrorCode.PARAMETER_ERROR;
        } else if (!LocalIMServer.isRegistered(message.getContent())) {
            error = ErrorCode.MESSAGE_TYPE_NOT_REGISTERED;
        }
        if (error != null) {
            if (callback != null) {
                callback.onError(message, error);
            }
            return;
        }
        message.setSenderUserId(userId);
        LocalIMServer.attach(message);
        if (callback != null) {
            callback.onAttached(message);
        }
        LocalIMServer.dispatch(message);
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        String userId = currentUserId;
        if (userId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else {
            callback.onSuccess(LocalIMServer.getConversations(userId));
        }
    }

    /** The connected user's conversations (empty when no session is open). */
    public List<Conversation> getConversationList() {
        String userId = currentUserId;
        return userId == null ? new java.util.ArrayList<Conversation>() : LocalIMServer.getConversations(userId);
    }

    /** The connected user's history with one conversation, oldest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        String userId = currentUserId;
        return userId == null ? new java.util.ArrayList<Message>() : LocalIMServer.getMessages(userId, type, targetId);
    }

    public int getTotalUnreadCount(Conversation.ConversationType... types) {
        String userId = currentUserId;
        return userId == null ? 0 : LocalIMServer.getUnreadCount(userId, types);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        String userId = currentUserId;
        if (userId != null && LocalIMServer.clearUnread(userId, type, targetId)) {
            notifyStoreObservers();
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        String userId = currentUserId;
        if (userId == null) {
            if (callback != null) {
                callback.onError(ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        LocalIMServer.setTop(userId, type, targetId, isTop);
        notifyStoreObservers();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        String userId = currentUserId;
        if (userId == null) {
            if (callback != null) {
                callback.onError(ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        boolean removed = LocalIMServer.removeConversation(userId, type, targetId);
        if (removed) {
            notifyStoreObservers();
        }
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    /** Kit-side hook: told whenever the connected user's store or the session changes. */
    public void addStoreObserver(StoreObserver observer) {
        storeObservers.add(observer);
    }

    public void removeStoreObserver(StoreObserver observer) {
        storeObservers.remove(observer);
    }

    /** Tells the store observers to redraw (e.g. after user infos changed). */
    public void notifyStoreObservers() {
        for (StoreObserver observer : storeObservers) {
            observer.onStoreChanged();
        }
    }

    void onStoreChanged(String userId, boolean incoming) {
        if (userId == null || !userId.equals(currentUserId)) {
            return;
        }
        if (incoming) {
            deliver(userId, false);
        }
        notifyStoreObservers();
    }

    private void deliver(String userId, boolean offline) {
        List<Message> messages = LocalIMServer.takeUndelivered(userId);
        OnReceiveMessageWrapperListener listener = onReceiveMessageListener;
        for (int i = 0; i < messages.size(); i++) {
            if (listener != null) {
                listener.onReceived(messages.get(i), messages.size() - 1 - i, false, offline);
            }
        }
    }

    public interface StoreObserver {
        void onStoreChanged();
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * @param left       messages still to come in this batch
         * @param hasPackage always false here (no server-side packages)
         * @param offline    true for messages that arrived while the user was not connected
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(1);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS,
        DATABASE_OPEN_ERROR
    }

    public enum ErrorCode {
        NOT_CONNECTED("not connected"),
        PARAMETER_ERROR("parameter error"),
        MESSAGE_TYPE_NOT_REGISTERED("message type not registered");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
