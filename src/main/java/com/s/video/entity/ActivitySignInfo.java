/*
 * Serializable sign-in data made of a list of per-day entries and an enable flag.
 */
package com.s.video.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivitySignInfo implements Serializable {

    /**
     * Null until the setter runs; the setter keeps the list it is given, so later changes to that
     * list show through the getter.
     */
    private ArrayList<DaySignInfo> daySignInfoList;
    private boolean enable;

    public ArrayList<DaySignInfo> getDaySignInfoList() {
        return daySignInfoList;
    }

    public void setDaySignInfoList(ArrayList<DaySignInfo> daySignInfoList) {
        this.daySignInfoList = daySignInfoList;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
