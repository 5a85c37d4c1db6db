/*
 * Wraps a messaging library Message together with a remaining count, a package flag and an offline
 * flag, and decides from them whether the message should be shown.
 */
package com.s.video.event;

import io.rong.imlib.model.Message;

public class ShowMessageEvent {

    Message message;
    int left;
    boolean hasPackage;
    boolean offline;

    public ShowMessageEvent(Message message, int left,boolean hasPackage, boolean offline) {
        this.message = message;
        this.left = left;
        this.hasPackage = hasPackage;
        this.offline = offline;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * True only when left is below 1 and hasPackage is false; for example left=0 without a package
     * gives true, while left=0 with a package, or left=2, gives false.
     */
    public boolean isNeedShow(){
        if (left < 1 && !hasPackage){
            return true;
        }
        return false;
    }

}
