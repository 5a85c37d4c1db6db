/*
 * A party task held as received: there are no setters or constructor arguments, so nothing in this
 * type can change eventType, rewardsType, type or the texts, and callers interpret the codes.
 */
package com.s.video.entity;

/**
 * Party task. rewardsType 1 = coins, 3 = gift; type 1/2/3 is the task's progress state.
 */
public class PartyTaskInfo {

    private int eventType;
    private int rewardsType;
    private int type;
    private String title;
    private String content;

    public int getEventType() {
        return eventType;
    }

    public int getRewardsType() {
        return rewardsType;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
