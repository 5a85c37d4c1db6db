/*
 * A read-only reply; coins holds the balance reported after the unlock, with no setter to change
 * it.
 */
package com.s.video.entity;

/**
 * Result of unlocking a private photo or video: success and the coins left.
 */
public class UnLockPrivateInfo {

    private boolean success;
    private int coins;

    public boolean isSuccess() {
        return success;
    }

    public int getCoins() {
        return coins;
    }
}
