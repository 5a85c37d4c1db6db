/*
 * Pairs two CallStatisticInfo values, one for today and one for the week, through plain accessors;
 * both stay null until their setters run.
 */
package com.s.video.entity;

public class UserStatisticInfo {

    private CallStatisticInfo todayInfo;
    private CallStatisticInfo weekInfo;

    public CallStatisticInfo getTodayInfo() {
        return todayInfo;
    }

    public void setTodayInfo(CallStatisticInfo todayInfo) {
        this.todayInfo = todayInfo;
    }

    public CallStatisticInfo getWeekInfo() {
        return weekInfo;
    }

    public void setWeekInfo(CallStatisticInfo weekInfo) {
        this.weekInfo = weekInfo;
    }
}
