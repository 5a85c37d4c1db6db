/*
 * Mutable record of one past call or session: an id, the other user, a duration, optional party
 * details, a new-entry flag, a start time and an int status, each exposed through a getter and
 * setter pair.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PartyInfo;

public class VideoRecordInfo {

    private String id;
    private BaseUserInfo userInfo;
    /**
     * Kept as a plain int with no unit conversion or range check in this class.
     */
    private int durationTime;
    private PartyInfo partyInfo;
    private boolean newFlag;
    /**
     * Stored as text; this class does no parsing or format checking of the time.
     */
    private String startTime;
    /**
     * No status values are defined here; callers decide what each number means.
     */
    private int status;

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

    public void setPartyInfo(PartyInfo partyInfo) {
        this.partyInfo = partyInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
