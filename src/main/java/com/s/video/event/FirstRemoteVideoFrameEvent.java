/*
 * Carries one int uid, fixed at construction.
 */
package com.s.video.event;

public class FirstRemoteVideoFrameEvent {

    private int uid;

    public FirstRemoteVideoFrameEvent(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }
}
