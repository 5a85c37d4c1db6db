/*
 * Carries one int uid, fixed at construction.
 */
package com.s.video.event;

public class UserOfflineEvent {

    private int uid;

    public UserOfflineEvent(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }
}
