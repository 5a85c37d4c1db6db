/*
 * Stand-in for RongCloud IMLib's Conversation (2.x/4.x API), in-process: one row of the connected user's
 * conversation list in the in-process store (type, target, unread count, pinned, latest message).
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    /**
     * Only four types here; RongCloud's ConversationType also has GROUP, CHATROOM and other
     * values, each with a numeric value besides its name.
     */
    public enum ConversationType {
        PRIVATE,
        SYSTEM,
        PUBLIC_SERVICE,
        APP_PUBLIC_SERVICE;

        /** The lower-case name used in rong:// URIs, e.g. "private", "app_public_service". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final int unreadMessageCount;
    private final boolean top;
    private final Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId, int unreadMessageCount, boolean top,
                        Message latestMessage) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.unreadMessageCount = unreadMessageCount;
        this.top = top;
        this.latestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public boolean isTop() {
        return top;
    }

    /** @return the newest message of the conversation, or null when it has none */
    public Message getLatestMessage() {
        return latestMessage;
    }
}
