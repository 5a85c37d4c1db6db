/*
 * Holds two read-only lists. No class here has a setter, so only reflection, such as a JSON
 * parser, fills the fields. A list absent from the data stays null, so callers must check before
 * iterating.
 */
package com.s.video.entity;

import java.util.List;

/**
 * 主播任务中心: the week of daily rewards and the task list.
 */
public class AnchorTaskInfo {

    private List<DayInfo> dayInfoList;
    private List<TaskInfo> taskInfoList;

    public List<DayInfo> getDayInfoList() {
        return dayInfoList;
    }

    public List<TaskInfo> getTaskInfoList() {
        return taskInfoList;
    }

    /**
     * One day's entry; fields missing from the data keep 0 or false.
     */
    public static class DayInfo {
        private int day;
        private int masonry;
        private int receiveState; //1:已领取 2:未完成
        private boolean currentFlag;

        public int getDay() {
            return day;
        }

        public int getMasonry() {
            return masonry;
        }

        public int getReceiveState() {
            return receiveState;
        }

        public boolean isCurrentFlag() {
            return currentFlag;
        }
    }

    /**
     * One task entry; absent numbers read as 0, and an absent description reads as null.
     */
    public static class TaskInfo {
        private int eventType;
        private String description;
        private int aimsNum;
        private int completeNum;

        public int getEventType() {
            return eventType;
        }

        public String getDescription() {
            return description;
        }

        public int getAimsNum() {
            return aimsNum;
        }

        public int getCompleteNum() {
            return completeNum;
        }
    }
}
