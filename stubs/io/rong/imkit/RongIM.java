/*
 * Stand-in for RongCloud IMKit's RongIM (2.x/4.x API), in-process: the kit's entry point. It keeps what the
 * app registers (message types, templates, user-info provider, listeners) and passes the session calls to
 * RongIMClient, whose messages live in the in-process LocalIMServer; unread observers are told the connected
 * user's unread total whenever it changes.
 */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static ConversationListBehaviorListener conversationListBehaviorListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<UnreadObserverEntry> unreadObservers = new CopyOnWriteArrayList<>();
    // Kept only: the stand-in's plain message list has no new-message or unread bubbles to switch.
    private boolean newComingMessageIcon;
    private boolean unreadMessageIcon;

    private RongIM() {
        RongIMClient.getInstance().addStoreObserver(new RongIMClient.StoreObserver() {
            @Override
            public void onStoreChanged() {
                for (UnreadObserverEntry entry : unreadObservers) {
                    entry.report();
                }
            }
        });
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /** Ends the session. */
    public void logout() {
        RongIMClient.getInstance().logout();
    }

    /** Ends the session. */
    public void disconnect() {
        // Same as logout here, while in IMKit disconnect keeps push notifications coming and
        // logout stops them.
        RongIMClient.getInstance().disconnect();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void enableNewComingMessageIcon(boolean enable) {
        newComingMessageIcon = enable;
    }

    public void enableUnreadMessageIcon(boolean enable) {
        unreadMessageIcon = enable;
    }

    /**
     * The observer is told the connected user's unread total in conversations of the given types (all when
     * none are given) now and on every change, on the main thread.
     */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        UnreadObserverEntry entry = new UnreadObserverEntry(observer, types);
        unreadObservers.add(entry);
        entry.report();
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    private final class UnreadObserverEntry {
        final IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;
        Integer lastCount;

        UnreadObserverEntry(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types;
        }

        void report() {
            final int count = RongIMClient.getInstance().getTotalUnreadCount(types);
            synchronized (this) {
                if (lastCount != null && lastCount == count) {
                    return;
                }
                lastCount = count;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                observer.onCountChanged(count);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onCountChanged(count);
                    }
                });
            }
        }
    }
}
