/*
 * Read-only limited-time task filled by reflection, and Serializable so it can be put in a Bundle.
 * Absent numbers read as 0, which matches none of the listed receiveState values, and absent flags
 * read as false.
 */
package com.s.video.entity;

import java.io.Serializable;

/**
 * One limited-time task of MotivationalInfo. receiveState 1 = received, 2 = unfinished, 3 = ready
 * to receive.
 */
public class MotivationalTaskInfo implements Serializable {

    private int type;
    private boolean enable;
    private int receiveState;
    private int masonry;
    private int incompleteNum;
    private String title;
    private String subTitle;

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getReceiveState() {
        return receiveState;
    }

    public int getMasonry() {
        return masonry;
    }

    public int getIncompleteNum() {
        return incompleteNum;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
