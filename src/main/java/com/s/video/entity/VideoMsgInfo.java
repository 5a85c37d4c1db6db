/*
 * Extends MessageData with an original text, a translated text and a system flag.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;

public class VideoMsgInfo extends MessageData {

    private String originalTxt;
    private String translationTxt;
    private boolean isSystemMsg;

    /**
     * Builds a user message with both texts; isSystemMsg is left false by this path.
     */
    public VideoMsgInfo(String content, BaseUserInfo userInfo, MessageType messageType, String originalTxt, String translationTxt) {
        super(content, userInfo, messageType);
        this.translationTxt = translationTxt;
        this.originalTxt = originalTxt;
    }

    /**
     * Passes null content and a null user to MessageData with type Message, so readers must not
     * assume a sender; translationTxt stays null and the flag is taken from the argument rather
     * than forced true.
     */
    public VideoMsgInfo(boolean isSystemMsg, String originalTxt) {
        super(null, null, MessageType.Message);
        this.isSystemMsg = isSystemMsg;
        this.originalTxt = originalTxt;
    }

    public boolean isSystemMsg() {
        return isSystemMsg;
    }

    public void setSystemMsg(boolean systemMsg) {
        isSystemMsg = systemMsg;
    }

    public String getOriginalTxt() {
        return originalTxt;
    }

    public void setOriginalTxt(String originalTxt) {
        this.originalTxt = originalTxt;
    }

    public String getTranslationTxt() {
        return translationTxt;
    }

    public void setTranslationTxt(String translationTxt) {
        this.translationTxt = translationTxt;
    }
}
