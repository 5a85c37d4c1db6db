/*
 * Serializable pair of a lottery count, set by the constructor, and an award flag that starts
 * false until setHasAwards is called. The count has no bounds check, so zero or negative values
 * are kept as given.
 */
package com.s.video.entity;

import java.io.Serializable;

public class TurntableOwnerInfo implements Serializable {
    /**是否中奖 true 中奖 false 不中奖*/
    private boolean hasAwards;
    /** 转盘次数*/
    private int lotteryNum;

    public TurntableOwnerInfo(int lotteryNum) {
        this.lotteryNum = lotteryNum;
    }

    public boolean isHasAwards() {
        return hasAwards;
    }

    public void setHasAwards(boolean hasAwards) {
        this.hasAwards = hasAwards;
    }

    public int getLotteryNum() {
        return lotteryNum;
    }

    public void setLotteryNum(int lotteryNum) {
        this.lotteryNum = lotteryNum;
    }
}
