/*
 * Carries one unread-message count, fixed at construction.
 */
package com.s.video.event;

public class UnReadMsgCount {

    private int unReadCount;

    public UnReadMsgCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getUnReadCount() {
        return unReadCount;
    }
}
