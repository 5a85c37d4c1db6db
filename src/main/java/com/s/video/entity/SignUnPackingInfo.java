/*
 * Pairs a purchase token string with a DaySignInfo. Both are fixed at construction and have no
 * setters, so a different pairing needs a new instance.
 */
package com.s.video.entity;

public class SignUnPackingInfo {

    private String purchaseToken;
    private DaySignInfo daySignInfo;

    public SignUnPackingInfo(String purchaseToken, DaySignInfo daySignInfo) {
        this.purchaseToken = purchaseToken;
        this.daySignInfo = daySignInfo;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public DaySignInfo getDaySignInfo() {
        return daySignInfo;
    }
}
