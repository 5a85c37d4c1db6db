/*
 * Carries the RTC state and reason codes as given; neither has a getter, so subscribers can only
 * react to the event itself.
 */
package com.s.video.event;

/**
 * Posted when the RTC connection drops without the user leaving the channel.
 */
public class ConnectionDisconnected {

    private int state;
    private int reason;

    public ConnectionDisconnected(int state, int reason) {
        this.state = state;
        this.reason = reason;
    }
}
