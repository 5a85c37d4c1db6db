/*
 * Bundles five independent privilege flags, each a boolean with a plain getter and setter. All of
 * them default to false, and nothing ties the card flags to enable or to the unlock flags.
 */
package com.s.video.entity;

public class PrivilegeInfo {
    /** 是否开启特权 */
    private boolean enable;
    /** 心动女生是否解锁 */
    private boolean hostGirlUnlockStatus;
    /** 新人女生是否解锁 */
    private boolean newGirlUnlockStatus;
    /** 是否持有优先遇见心动女生卡 */
    private boolean hasHotGirlCard;
    /** 是否持有优先遇见新生女生卡 */
    private boolean hasNewGirlCard;


    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isHostGirlUnlockStatus() {
        return hostGirlUnlockStatus;
    }

    public void setHostGirlUnlockStatus(boolean hostGirlUnlockStatus) {
        this.hostGirlUnlockStatus = hostGirlUnlockStatus;
    }

    public boolean isNewGirlUnlockStatus() {
        return newGirlUnlockStatus;
    }

    public void setNewGirlUnlockStatus(boolean newGirlUnlockStatus) {
        this.newGirlUnlockStatus = newGirlUnlockStatus;
    }

    /**
     * This card flag and the one read by isHasNewGirlCard are stored separately, so a user may
     * hold both cards, either one or neither.
     */
    public boolean isHasHotGirlCard() {
        return hasHotGirlCard;
    }

    public void setHasHotGirlCard(boolean hasHotGirlCard) {
        this.hasHotGirlCard = hasHotGirlCard;
    }

    public boolean isHasNewGirlCard() {
        return hasNewGirlCard;
    }

    public void setHasNewGirlCard(boolean hasNewGirlCard) {
        this.hasNewGirlCard = hasNewGirlCard;
    }
}
