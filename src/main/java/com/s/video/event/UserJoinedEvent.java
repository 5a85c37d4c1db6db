/*
 * Carries one int user id, fixed at construction.
 */
package com.s.video.event;

public class UserJoinedEvent {

    private int uId;

    public UserJoinedEvent(int uId) {
        this.uId = uId;
    }

    public int getuId() {
        return uId;
    }
}
