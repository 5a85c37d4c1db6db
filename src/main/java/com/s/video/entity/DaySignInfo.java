/*
 * Serializable entry for one sign-in day: the day number, a coin amount, a sign flag, a reward
 * type and optional award details.
 */
package com.s.video.entity;

import java.io.Serializable;

public class DaySignInfo implements Serializable {

    private int day;
    private int coins;
    /**
     * An int flag rather than a boolean; this class does not restrict which values it may take.
     */
    private int signFlag;
    /**
     * Starts at 1 when never set, unlike the other numeric fields, which start at 0.
     */
    private int rewardsType = 1;
    private SignAwardsInfo awardsInfo;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(int signFlag) {
        this.signFlag = signFlag;
    }

    public int getRewardsType() {
        return rewardsType;
    }

    public void setRewardsType(int rewardsType) {
        this.rewardsType = rewardsType;
    }

    public SignAwardsInfo getAwardsInfo() {
        return awardsInfo;
    }

    public void setAwardsInfo(SignAwardsInfo awardsInfo) {
        this.awardsInfo = awardsInfo;
    }
}
