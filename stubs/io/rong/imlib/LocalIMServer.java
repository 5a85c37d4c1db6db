/*
 * Stand-in only (no such class in RongCloud IMLib): the in-process IM server behind the RongCloud stand-in.
 * It keeps, per user, the message history, the conversation list (unread count, pinned, removed) and the
 * messages not yet handed to that user's receive listener. Contents travel as their encode() bytes and are
 * rebuilt for the receiver by the registered type (RongIM.registerMessageType). The app's one RongIMClient
 * session is the connected user; the server tells it when that user's store changes. The app's backend
 * stand-in can send server-side messages (system notices, "say hi") with send(...).
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalIMServer {

    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static final Map<String, Inbox> INBOXES = new HashMap<>();
    private static int nextMessageId = 1;
    private static long lastSentTime;

    static {
        registerType(TextMessage.class);
        registerType(ImageMessage.class);
    }

    private LocalIMServer() {
    }

    /**
     * Sends a message from senderUserId to targetId, as the server would for a server-side send: both users'
     * stores get their copy and a connected target's receive listener is called.
     *
     * @return the sender's copy
     * @throws IllegalArgumentException if the content's type is not registered
     */
    public static Message send(String senderUserId, Conversation.ConversationType type, String targetId,
                               MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        attach(message);
        dispatch(message);
        return message;
    }

    /** The user's history with one conversation, oldest first. */
    public static List<Message> getMessages(String userId, Conversation.ConversationType type, String targetId) {
        synchronized (LocalIMServer.class) {
            List<Message> result = new ArrayList<>();
            Inbox inbox = INBOXES.get(userId);
            if (inbox != null) {
                for (Message message : inbox.history) {
                    if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                        result.add(message);
                    }
                }
            }
            return result;
        }
    }

    /** The user's conversation list: pinned first, then newest first. */
    public static List<Conversation> getConversations(String userId) {
        synchronized (LocalIMServer.class) {
            List<ConversationState> states = new ArrayList<>();
            Inbox inbox = INBOXES.get(userId);
            if (inbox != null) {
                for (ConversationState state : inbox.conversations.values()) {
                    if (!state.removed && state.latest != null) {
                        states.add(state);
                    }
                }
            }
            Collections.sort(states, new Comparator<ConversationState>() {
                @Override
                public int compare(ConversationState a, ConversationState b) {
                    if (a.top != b.top) {
                        return a.top ? -1 : 1;
                    }
                    return Long.compare(b.latest.getSentTime(), a.latest.getSentTime());
                }
            });
            List<Conversation> result = new ArrayList<>();
            for (ConversationState state : states) {
                result.add(new Conversation(state.type, state.targetId, state.unread, state.top, state.latest));
            }
            return result;
        }
    }

    /** Unread messages of the user in conversations of the given types (all types when none are given). */
    public static int getUnreadCount(String userId, Conversation.ConversationType... types) {
        synchronized (LocalIMServer.class) {
            List<Conversation.ConversationType> wanted = types == null ? Collections.<Conversation.ConversationType>emptyList() : Arrays.asList(types);
            int count = 0;
            Inbox inbox = INBOXES.get(userId);
            if (inbox != null) {
                for (ConversationState state : inbox.conversations.values()) {
                    if (!state.removed && (wanted.isEmpty() || wanted.contains(state.type))) {
                        count += state.unread;
                    }
                }
            }
            return count;
        }
    }

    /** Forgets all users' messages and conversations (registered types stay). */
    public static void reset() {
        synchronized (LocalIMServer.class) {
            INBOXES.clear();
        }
    }

    static void registerType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no (byte[]) constructor", e);
        }
        synchronized (LocalIMServer.class) {
            TYPES.put(tag.value(), type);
        }
    }

    static boolean isRegistered(MessageContent content) {
        if (content == null) {
            return false;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        synchronized (LocalIMServer.class) {
            return tag != null && TYPES.get(tag.value()) == content.getClass();
        }
    }

    /**
     * Puts the outgoing message (its sender already set) into the sender's history and fills in its id,
     * direction, time and object name.
     */
    static void attach(Message message) {
        MessageContent content = message.getContent();
        if (!isRegistered(content)) {
            throw new IllegalArgumentException("message type not registered: "
                    + (content == null ? null : content.getClass().getName()));
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        synchronized (LocalIMServer.class) {
            message.setMessageId(nextMessageId++);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setObjectName(tag.value());
            lastSentTime = Math.max(System.currentTimeMillis(), lastSentTime + 1);
            message.setSentTime(lastSentTime);
            if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
                Inbox inbox = inbox(message.getSenderUserId());
                inbox.history.add(message);
                inbox.conversation(message.getConversationType(), message.getTargetId()).update(message);
            }
        }
        RongIMClient.getInstance().onStoreChanged(message.getSenderUserId(), false);
    }

    /**
     * Hands an attached message to its target: the content is rebuilt from its bytes, stored in the target's
     * history (counted as unread if its tag says so) and queued for the target's receive listener.
     */
    static void dispatch(Message sent) {
        String receiverId = sent.getTargetId();
        Message received = new Message();
        received.setConversationType(sent.getConversationType());
        received.setTargetId(sent.getSenderUserId());
        received.setSenderUserId(sent.getSenderUserId());
        received.setMessageDirection(Message.MessageDirection.RECEIVE);
        received.setObjectName(sent.getObjectName());
        received.setSentTime(sent.getSentTime());
        received.setContent(decode(sent.getObjectName(), sent.getContent().encode()));
        int flag = received.getContent().getClass().getAnnotation(MessageTag.class).flag();
        synchronized (LocalIMServer.class) {
            received.setMessageId(nextMessageId++);
            Inbox inbox = inbox(receiverId);
            if ((flag & MessageTag.ISPERSISTED) != 0) {
                inbox.history.add(received);
                ConversationState state = inbox.conversation(received.getConversationType(), received.getTargetId());
                state.update(received);
                if ((flag & MessageTag.ISCOUNTED) != 0) {
                    state.unread++;
                }
                inbox.undelivered.add(received);
            } else if (receiverId.equals(RongIMClient.getInstance().getCurrentUserId())) {
                // Not kept: only a connected receiver sees it.
                inbox.undelivered.add(received);
            }
        }
        RongIMClient.getInstance().onStoreChanged(receiverId, true);
    }

    static List<Message> takeUndelivered(String userId) {
        synchronized (LocalIMServer.class) {
            Inbox inbox = INBOXES.get(userId);
            if (inbox == null || inbox.undelivered.isEmpty()) {
                return Collections.emptyList();
            }
            List<Message> result = new ArrayList<>(inbox.undelivered);
            inbox.undelivered.clear();
            return result;
        }
    }

    /** @return true if the conversation had unread messages */
    static boolean clearUnread(String userId, Conversation.ConversationType type, String targetId) {
        synchronized (LocalIMServer.class) {
            Inbox inbox = INBOXES.get(userId);
            ConversationState state = inbox == null ? null : inbox.conversations.get(key(type, targetId));
            if (state == null || state.unread == 0) {
                return false;
            }
            state.unread = 0;
            return true;
        }
    }

    static void setTop(String userId, Conversation.ConversationType type, String targetId, boolean top) {
        synchronized (LocalIMServer.class) {
            inbox(userId).conversation(type, targetId).top = top;
        }
    }

    /**
     * Takes the conversation off the user's list (its history stays); a new message brings it back.
     *
     * @return true if the conversation was listed
     */
    static boolean removeConversation(String userId, Conversation.ConversationType type, String targetId) {
        synchronized (LocalIMServer.class) {
            Inbox inbox = INBOXES.get(userId);
            ConversationState state = inbox == null ? null : inbox.conversations.get(key(type, targetId));
            if (state == null || state.removed || state.latest == null) {
                return false;
            }
            state.removed = true;
            state.unread = 0;
            return true;
        }
    }

    private static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (LocalIMServer.class) {
            type = TYPES.get(objectName);
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getConstructor(byte[].class);
            return constructor.newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot decode " + objectName, e);
        }
    }

    private static Inbox inbox(String userId) {
        Inbox inbox = INBOXES.get(userId);
        if (inbox == null) {
            inbox = new Inbox();
            INBOXES.put(userId, inbox);
        }
        return inbox;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    private static final class Inbox {
        final List<Message> history = new ArrayList<>();
        final Map<String, ConversationState> conversations = new LinkedHashMap<>();
        final List<Message> undelivered = new ArrayList<>();

        ConversationState conversation(Conversation.ConversationType type, String targetId) {
            String key = key(type, targetId);
            ConversationState state = conversations.get(key);
            if (state == null) {
                state = new ConversationState(type, targetId);
                conversations.put(key, state);
            }
            return state;
        }
    }

    private static final class ConversationState {
        final Conversation.ConversationType type;
        final String targetId;
        int unread;
        boolean top;
        boolean removed;
        Message latest;

        ConversationState(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        void update(Message message) {
            latest = message;
            removed = false;
        }
    }
}
