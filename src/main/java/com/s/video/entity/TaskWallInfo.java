/*
 * A read-only task row: the target aimsNum, the progress completeNum, the coin reward and the
 * numShowFLag switch all keep what they were given on arrival, with no setters.
 */
package com.s.video.entity;

/**
 * One free task of the task center. status is true once its reward was taken.
 */
public class TaskWallInfo {

    private int eventType;
    private String title;
    private String content;
    private String description;
    private int coins;
    private int aimsNum;
    /**
     * Progress reads as completeNum of aimsNum, for example 2 of 5; this type neither clamps nor
     * compares the two.
     */
    private int completeNum;
    private boolean numShowFLag;
    private boolean status;

    public int getEventType() {
        return eventType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public int getCoins() {
        return coins;
    }

    public int getAimsNum() {
        return aimsNum;
    }

    public int getCompleteNum() {
        return completeNum;
    }

    public boolean isNumShowFLag() {
        return numShowFLag;
    }

    public boolean isStatus() {
        return status;
    }
}
