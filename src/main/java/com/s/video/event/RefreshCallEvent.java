/*
 * Mutable holder for a balance and a number of chat seconds; with no constructor, both start at 0
 * until their setters run.
 */
package com.s.video.event;

public class RefreshCallEvent {

    private int balance;
    private int canChatSeconds;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getCanChatSeconds() {
        return canChatSeconds;
    }

    public void setCanChatSeconds(int canChatSeconds) {
        this.canChatSeconds = canChatSeconds;
    }

}
