/*
 * Reads and updates the signed-in user's data through the UserDetailInfo held by AppUserManager,
 * and tells the base class that UserDetailInfo is the stored type. Each getter first fetches the
 * stored object and returns a fallback of 0, -1, 2 or null when there is none. Each refresh method
 * changes one field and then stores the whole object again with setUserDetailInfo so the change is
 * kept.
 */
package com.s.video.manager;

import com.s.video.library.entity.AnniversaryConfigInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;

/**
 * 用户信息数据保存.
 */

public class BloomerUserManager extends AppUserManager {

    @Override
    public Class getAppClass() {
        // Tells the base class which type its stored user data has.
        return UserDetailInfo.class;
    }

    @Override
    public int vipState() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        return (userDetailInfo == null) ? 0 : userDetailInfo.getUserInfo().getVipState();
    }

    @Override
    public int getFaceFlag() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        return (userDetailInfo == null) ? 0 : userDetailInfo.getUserInfo().getFaceFlag();
    }

    @Override
    public int getCoins() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        return userDetailInfo == null ? 0 : userDetailInfo.getAttachInfo().getCoins();
    }

    @Override
    public int getUserType() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        // Only getUserType and getUserGender also check for null user info. The other getters
        // expect it to be present whenever the detail object exists.
        return (userDetailInfo == null || userDetailInfo.getUserInfo() == null) ? -1 : userDetailInfo.getUserInfo().getState();
    }

    @Override
    public int getUserGender() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        // With no stored user, the gender is reported as 2.
        return (userDetailInfo == null || userDetailInfo.getUserInfo() == null) ? 2 : userDetailInfo.getUserInfo().getGender();
    }

    @Override
    public String getToken() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        return userDetailInfo == null ? null : userDetailInfo.getToken();
    }

    @Override
    public String getPushToken() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        return userDetailInfo == null ? null : userDetailInfo.getUserInfo().getFcmToken();
    }

    @Override
    public String getUserId() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        return userDetailInfo == null ? null : userDetailInfo.getUserInfo().getUserId();
    }

    @Override
    public String getRyToken() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        return userDetailInfo == null ? null : userDetailInfo.getUserInfo().getRyToken();
    }

    /**
     * 保存用户信息.
     *
     * @param userDetailInfo 用户信息.
     * @param token          用户Token.
     */
    @Override
    public void setAppUserInfo(UserDetailInfo userDetailInfo, String token) {
        // The token is written into the detail object before saving, so getToken later reads it
        // back from there.
        userDetailInfo.setToken(token);
        setUserDetailInfo(userDetailInfo);
    }

    @Override
    public void refreshUserVipState(int vipState) {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        // With no stored details the new value is dropped and nothing is saved.
        if (userDetailInfo != null) {
            userDetailInfo.getUserInfo().setVipState(vipState);
            setUserDetailInfo(userDetailInfo);
        }
    }

    @Override
    public void refreshFcmToken(String fcmToken) {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            userDetailInfo.getUserInfo().setFcmToken(fcmToken);
            setUserDetailInfo(userDetailInfo);
        }
    }

    @Override
    public void refreshCoins(int coins) {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            userDetailInfo.getAttachInfo().setCoins(coins);
            setUserDetailInfo(userDetailInfo);
        }
    }

    @Override
    public void refreshBuyPointProduct() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        if (userDetailInfo != null) {
            AnniversaryConfigInfo anniversaryInfo = userDetailInfo.getAttachInfo().getAnniversaryInfo();
            if (anniversaryInfo != null) {
                // The object is saved even when there is no anniversary info, in which case it is
                // stored unchanged.
                anniversaryInfo.setBuyPointProductFlag(true);
            }
            setUserDetailInfo(userDetailInfo);
        }
    }

    /**
     * VIP过期时间.
     */
    @Override
    public int vipExpire() {
        UserDetailInfo userDetailInfo = getUserDetailInfo();
        // Returns 0 when no user is stored.
        return userDetailInfo != null ? userDetailInfo.getUserInfo().getVipExpire() : 0;
    }
}
