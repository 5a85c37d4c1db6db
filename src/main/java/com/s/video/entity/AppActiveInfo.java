/*
 * Groups the sign-in state with a list of task wall entries, both plain references that are set
 * and read through accessors.
 */
package com.s.video.entity;

import java.util.List;

/**
 * 签到 + 任务
 */
public class AppActiveInfo {
    private ActivitySignInfo signInfo;
    private List<TaskWallInfo> taskWallInfo;

    public ActivitySignInfo getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(ActivitySignInfo signInfo) {
        this.signInfo = signInfo;
    }

    public List<TaskWallInfo> getTaskWallInfo() {
        return taskWallInfo;
    }

    public void setTaskWallInfo(List<TaskWallInfo> taskWallInfo) {
        this.taskWallInfo = taskWallInfo;
    }
}
