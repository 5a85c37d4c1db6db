/*
 * Bundles the per-user settings carried as attachInfo inside UserDetailInfo: dialog and entry
 * switches, coin amounts and unlock prices, dialing and call-delay timings, banners, education
 * entries, and nested anniversary and VIP renewal data. It has no logic beyond plain getters and
 * setters, except that the turntable switch falls back to true when unset. Getters hand back the
 * stored lists and objects themselves.
 */
package com.s.video.library.entity;

import java.util.List;

public class UserAttachInfo {
    /**
     * This field is boxed, so it stays null when never set and getActivityRechargeTag then returns
     * null. Unboxing that into an int throws NullPointerException.
     */
    private Integer activityRechargeTag;//-1 充值成功弹二次充值弹窗
    private boolean lockFlag; // 用户注册后1天内，锁屏时弹出高价值订单的弹窗
    /**
     * Boxed so that unset (null) can be told apart from false; getTurntableEnable reads unset as
     * true.
     */
    private Boolean turntableEnable; // 转盘入口展示
    private boolean adsDialogEnable; // 广告入口展示
    private boolean svipFreeDialogEnable; // 是否显示续费svip pop
    private AnniversaryConfigInfo anniversaryInfo; // Anniversary 活动信息

    private int unLockAlbumCoins; // 视频通话解锁专辑的金币
    private int unlockVideoCoins; // 解锁视频的金币
    /**
     * Null until set; no empty list is created here.
     */
    private List<EducationalInfo> educationInfoList;

    private boolean partyVestFlag;  //是否在禁止机器人进房间的配置表内
    private int vestDelay;          // 机器人接通电话的延迟时间

    /**
     * 用户当前的免费金币
     */
    private int coins;
    /**
     * 联系主播折扣
     */
    private int rebate;
    /**
     * 分享可获得金币
     */
    private int shareCoins;
    /**
     * 通话金币
     */
    private int freeCoins;

    /**
     * This is a long, like answerVideoChatCoins and issuesCoins, unlike the int coin fields such
     * as coins and freeCoins. Values above Integer.MAX_VALUE fit here but not there.
     */
    private long videoChatCoins; //短视频聊天用的

    private long answerVideoChatCoins;

    // 两次拨号之间的间隔时间，单位秒
    private int breakPeriodTime;

    private int chargeLevel;

    /**
     * Null until setBannerList stores a list; the getter returns that same list object.
     */
    private List<BannerInfo> bannerList;

    /**
     * The explicit false matches Java's default for boolean, so it changes nothing at
     * construction.
     */
    private boolean chargeFlag = false; // 用户是否充值过

    private VipRenewInfo vipRenewInfo; // vip续费弹窗

    private long issuesCoins; // 用户举报反馈获取的金币

    private int anchorLimitSeconds; //默认的拨号时间

    private String issuesGiftSvgUrl; // 反馈成功弹窗的SVG地址

    public Integer getActivityRechargeTag() {
        return activityRechargeTag;
    }

    /**
     * Passing null clears the tag back to the unset state.
     */
    public void setActivityRechargeTag(Integer activityRechargeTag) {
        this.activityRechargeTag = activityRechargeTag;
    }

    public boolean isLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    /**
     * A null turntableEnable reads as true, so the entry shows unless the value was set false.
     * Null gives true, Boolean.TRUE gives true, and Boolean.FALSE gives false.
     */
    public boolean getTurntableEnable() {
        return turntableEnable == null ? true : turntableEnable;
    }

    /**
     * Accepts null, which restores the default-true reading.
     */
    public void setTurntableEnable(Boolean turntableEnable) {
        this.turntableEnable = turntableEnable;
    }

    public boolean isAdsDialogEnable() {
        return adsDialogEnable;
    }

    public void setAdsDialogEnable(boolean adsDialogEnable) {
        this.adsDialogEnable = adsDialogEnable;
    }

    public AnniversaryConfigInfo getAnniversaryInfo() {
        return anniversaryInfo;
    }

    public void setAnniversaryInfo(AnniversaryConfigInfo anniversaryInfo) {
        this.anniversaryInfo = anniversaryInfo;
    }

    public int getUnLockAlbumCoins() {
        return unLockAlbumCoins;
    }

    public void setUnLockAlbumCoins(int unLockAlbumCoins) {
        this.unLockAlbumCoins = unLockAlbumCoins;
    }

    public int getUnlockVideoCoins() {
        return unlockVideoCoins;
    }

    public void setUnlockVideoCoins(int unlockVideoCoins) {
        this.unlockVideoCoins = unlockVideoCoins;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object's data.
     */
    public List<EducationalInfo> getEducationInfoList() {
        return educationInfoList;
    }

    public void setEducationInfoList(List<EducationalInfo> educationInfoList) {
        this.educationInfoList = educationInfoList;
    }

    public boolean isPartyVestFlag() {
        return partyVestFlag;
    }

    public void setPartyVestFlag(boolean partyVestFlag) {
        this.partyVestFlag = partyVestFlag;
    }

    public int getVestDelay() {
        return vestDelay;
    }

    public void setVestDelay(int vestDelay) {
        this.vestDelay = vestDelay;
    }

    /**
     * coins is kept apart from freeCoins and shareCoins. Each has its own setter, and none is
     * derived from another.
     */
    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getRebate() {
        return rebate;
    }

    public void setRebate(int rebate) {
        this.rebate = rebate;
    }

    public int getShareCoins() {
        return shareCoins;
    }

    public void setShareCoins(int shareCoins) {
        this.shareCoins = shareCoins;
    }

    public int getFreeCoins() {
        return freeCoins;
    }

    public void setFreeCoins(int freeCoins) {
        this.freeCoins = freeCoins;
    }

    /**
     * The getter and setter keep the long type, so callers assigning the value to an int need a
     * cast that can truncate.
     */
    public long getVideoChatCoins() {
        return videoChatCoins;
    }

    public void setVideoChatCoins(long videoChatCoins) {
        this.videoChatCoins = videoChatCoins;
    }

    public long getAnswerVideoChatCoins() {
        return answerVideoChatCoins;
    }

    public void setAnswerVideoChatCoins(long answerVideoChatCoins) {
        this.answerVideoChatCoins = answerVideoChatCoins;
    }

    /**
     * The value is in seconds and stays 0 when never set.
     */
    public int getBreakPeriodTime() {
        return breakPeriodTime;
    }

    public void setBreakPeriodTime(int breakPeriodTime) {
        this.breakPeriodTime = breakPeriodTime;
    }

    public int getChargeLevel() {
        return chargeLevel;
    }

    public void setChargeLevel(int chargeLevel) {
        this.chargeLevel = chargeLevel;
    }

    public List<BannerInfo> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerInfo> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Reports false until setChargeFlag(true) runs.
     */
    public boolean isChargeFlag() {
        return chargeFlag;
    }

    public void setChargeFlag(boolean chargeFlag) {
        this.chargeFlag = chargeFlag;
    }

    public VipRenewInfo getVipRenewInfo() {
        return vipRenewInfo;
    }

    public void setVipRenewInfo(VipRenewInfo vipRenewInfo) {
        this.vipRenewInfo = vipRenewInfo;
    }

    public long getIssuesCoins() {
        return issuesCoins;
    }

    public void setIssuesCoins(long issuesCoins) {
        this.issuesCoins = issuesCoins;
    }

    public int getAnchorLimitSeconds() {
        return anchorLimitSeconds;
    }

    public void setAnchorLimitSeconds(int anchorLimitSeconds) {
        this.anchorLimitSeconds = anchorLimitSeconds;
    }

    public String getIssuesGiftSvgUrl() {
        return issuesGiftSvgUrl;
    }

    public void setIssuesGiftSvgUrl(String issuesGiftSvgUrl) {
        this.issuesGiftSvgUrl = issuesGiftSvgUrl;
    }

    public boolean isSvipFreeDialogEnable() {
        return svipFreeDialogEnable;
    }

    public void setSvipFreeDialogEnable(boolean svipFreeDialogEnable) {
        this.svipFreeDialogEnable = svipFreeDialogEnable;
    }
}
