/*
 * Holds two display flags, one for home and one for party. The setters take showHome and showParty
 * and write the isShow fields, and both flags default to false.
 */
package com.s.video.entity;

public class SmashEggInfo {
    /** 首页砸金蛋 true-展示 false-不展示 */
    private boolean isShowHome;
    /** 派对砸金蛋 true-展示 false-不展示 */
    private boolean isShowParty;

    public boolean isShowHome() {
        return isShowHome;
    }

    public void setShowHome(boolean showHome) {
        isShowHome = showHome;
    }

    public boolean isShowParty() {
        return isShowParty;
    }

    public void setShowParty(boolean showParty) {
        isShowParty = showParty;
    }
}
