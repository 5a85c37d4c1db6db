/*
 * Serializable reward entry with two ways to build it: an amount-based reward, or a gift reward
 * that leaves rewardNum at 0. Neither constructor sets doneFlag, so it starts false until
 * setDoneFlag changes it.
 */
package com.s.video.entity;

import java.io.Serializable;

public class ReceivedTask implements Serializable {

    /**任务奖励数量 */
    private int rewardNum;
    /**任务奖励类型 1-金币/2-星星*/
    private int rewardType;
    /** 任务奖励完成标志 true 完成 false 未完成*/
    private boolean doneFlag;
    /** 礼物信息 */
    private GiftInfo giftInfo;

    public ReceivedTask(int rewardNum, int rewardType) {
        this.rewardNum = rewardNum;
        this.rewardType = rewardType;
    }

    /**
     * A gift reward carries no numeric amount here, so getRewardNum reads 0 unless setRewardNum is
     * called later.
     */
    public ReceivedTask(GiftInfo giftInfo, int rewardType) {
        this.rewardType = rewardType;
        this.giftInfo = giftInfo;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public boolean isDoneFlag() {
        return doneFlag;
    }

    public void setDoneFlag(boolean doneFlag) {
        this.doneFlag = doneFlag;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }
}
