/*
 * Extends the shared base user record with a greeting allowance count, a block flag and an online
 * flag. These start at 0 or false, and the inherited fields come from BaseUserInfo.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;

public class RongUserInfo extends BaseUserInfo {
    /** 打招呼 剩余次数*/
    private int remainingNum;
    /** true: 拉黑 false:不拉黑*/
    private boolean blockFlag;
    /** true:用户在线 false: 用户不在线 */
    private boolean onlineStatus;

    public boolean isBlockFlag() {
        return blockFlag;
    }

    public void setBlockFlag(boolean blockFlag) {
        this.blockFlag = blockFlag;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getRemainingNum() {
        return remainingNum;
    }

    public void setRemainingNum(int remainingNum) {
        this.remainingNum = remainingNum;
    }
}
