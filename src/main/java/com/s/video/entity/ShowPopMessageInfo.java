/*
 * Bundles a Rong IM UserInfo, a conversation type and a styled Spannable summary. The constructor
 * sets all three together, and the setters can replace them one at a time.
 */
package com.s.video.entity;

import android.text.Spannable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ShowPopMessageInfo {

    UserInfo userInfo;

    Conversation.ConversationType conversationType;

    /**
     * A Spannable keeps text styling spans that a plain String would drop. The fields are
     * package-private, so code in the same package can also read them without the getters.
     */
    Spannable ContentSummary;

    public ShowPopMessageInfo(UserInfo userFormOut, Conversation.ConversationType privateType, Spannable content) {
            userInfo=userFormOut;
            conversationType = privateType;
            ContentSummary=content;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public Spannable getContentSummary() {
        return ContentSummary;
    }

    public void setContentSummary(Spannable contentSummary) {
        ContentSummary = contentSummary;
    }
}
