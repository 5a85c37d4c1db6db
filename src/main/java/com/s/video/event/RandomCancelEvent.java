/*
 * Carries one user id string, fixed at construction.
 */
package com.s.video.event;

public class RandomCancelEvent {

    private String userId;

    public RandomCancelEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
