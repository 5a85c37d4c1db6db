/*
 * Result of sending a gift: whether it came from the backpack, the chat seconds available, the
 * coins and seconds consumed, a hot value and the GiftInfo that was sent, each with a getter and
 * setter.
 */
package com.s.video.entity;

public class GiftSendOut {
    private boolean packageFlag;//此礼物是否属于用户背包中的礼物，true：是  false：不是
    /**
     * Counted in seconds while consumeCoins counts coins; for example 300 here means five minutes
     * of chat.
     */
    private int canChatSeconds;//可聊天的时长 单位：秒
    private int consumeCoins;//购买的礼物消耗的赞币数
    private int consumeSeconds;//购买的礼物消耗的时长 单位：秒
    /**
     * Null until setGiftInfo runs, so callers must check it before reading its fields.
     */
    private GiftInfo giftInfo;
    //潜力值
    private int partyHotVal;

    public boolean isPackageFlag() {
        return packageFlag;
    }

    public void setPackageFlag(boolean packageFlag) {
        this.packageFlag = packageFlag;
    }

    public int getCanChatSeconds() {
        return canChatSeconds;
    }

    public void setCanChatSeconds(int canChatSeconds) {
        this.canChatSeconds = canChatSeconds;
    }

    public int getConsumeCoins() {
        return consumeCoins;
    }

    public void setConsumeCoins(int consumeCoins) {
        this.consumeCoins = consumeCoins;
    }

    public int getConsumeSeconds() {
        return consumeSeconds;
    }

    public void setConsumeSeconds(int consumeSeconds) {
        this.consumeSeconds = consumeSeconds;
    }

    public int getPartyHotVal() {
        return partyHotVal;
    }

    public void setPartyHotVal(int partyHotVal) {
        this.partyHotVal = partyHotVal;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }
}
