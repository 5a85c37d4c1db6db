/*
 * Holds a numeric sign flag, coded as listed in the field comment, and a daily sign id string;
 * they start at 0 and null until set.
 */
package com.s.video.entity;

public class SignResultInfo {

    /** 1.正常签到 2.异常订单 3.无效订单 */
    private int signFlag;

    /** 订单id */
    private String signDailyId;

    public int getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(int signFlag) {
        this.signFlag = signFlag;
    }

    public String getSignDailyId() {
        return signDailyId;
    }

    public void setSignDailyId(String signDailyId) {
        this.signDailyId = signDailyId;
    }
}
