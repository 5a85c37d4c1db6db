/*
 * A Serializable holder for a renewal dialog's free coin count and svip-only flag, each with a
 * getter and a setter. The two default to 0 and false.
 */
package com.s.video.library.entity;

import java.io.Serializable;

public class VipRenewInfo implements Serializable{
    //免费的金币
    private int coins;
    //是否必须svip才能看
    private boolean svipFlag;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean isSvipFlag() {
        return svipFlag;
    }

    public void setSvipFlag(boolean svipFlag) {
        this.svipFlag = svipFlag;
    }
}
