/*
 * Serializable holder for an online time in seconds and a list of timed tasks. The setter stores
 * the caller's list reference and the getter returns it, null until setTaskList runs, and
 * serializing needs every list element to be Serializable too.
 */
package com.s.video.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MotivationalInfo implements Serializable {
    /**在线时长(秒) */
    private int onlineSeconds;
    /** 限时任务 */
    private ArrayList<MotivationalTaskInfo> taskList;

    public int getOnlineSeconds() {
        return onlineSeconds;
    }

    public void setOnlineSeconds(int onlineSeconds) {
        this.onlineSeconds = onlineSeconds;
    }

    public ArrayList<MotivationalTaskInfo> getTaskList() {
        return taskList;
    }

    public void setTaskList(ArrayList<MotivationalTaskInfo> taskList) {
        this.taskList = taskList;
    }
}
