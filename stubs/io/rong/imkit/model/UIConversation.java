/*
 * Stand-in for RongCloud IMKit's UIConversation (2.x/4.x API), in-process: a conversation as a row of the
 * conversation list, with the title and portrait the user-info cache gives for its target.
 */
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

public class UIConversation {

    private final Conversation conversation;
    private final String title;
    private final Uri portraitUri;

    public UIConversation(Conversation conversation, String title, Uri portraitUri) {
        this.conversation = conversation;
        this.title = title;
        this.portraitUri = portraitUri;
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return portraitUri;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public Conversation getConversation() {
        return conversation;
    }
}
