/*
 * One day's reward, Serializable so it can be handed between screens; every field but signDailyId
 * keeps what it was given on arrival, and signDailyId alone can be set in code to tie the reward
 * to its sign-in day.
 */
package com.s.video.entity;

import java.io.Serializable;

/**
 * Reward of one sign-in day: coins, VIP or SVIP days, a gift icon, or a product to buy
 * (type 3 in-app, 4 subscription).
 */
public class SignAwardsInfo implements Serializable {

    private int type;
    private int coins;
    private int vipDays;
    private int svipDays;
    private String icon;
    private String productId;
    private String signDailyId;

    public int getType() {
        return type;
    }

    public int getCoins() {
        return coins;
    }

    public int getVipDays() {
        return vipDays;
    }

    public int getSvipDays() {
        return svipDays;
    }

    public String getIcon() {
        return icon;
    }

    public String getProductId() {
        return productId;
    }

    public String getSignDailyId() {
        return signDailyId;
    }

    public void setSignDailyId(String signDailyId) {
        this.signDailyId = signDailyId;
    }
}
