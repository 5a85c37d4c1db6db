/*
 * Holds the signed-in user for the whole app through a static instance, which the app's subclass
 * sets by being constructed. The stored user is read lazily from shared settings on the first
 * getUserDetailInfo() call, parsed into the subclass's class, and cached behind the loaded flag.
 * setUserDetailInfo and clearUserDetailInfo change the settings and the cache together. The token,
 * counters and refresh methods are left to the subclass.
 */
package com.s.video.library.manager;

import com.google.gson.Gson;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.utils.Constants;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

/**
 * Keeps the signed-in user (UserDetailInfo with its token) as JSON in the app's shared settings
 * under Constants.Cache.USER_INFO_KEY, and in memory once read. The app's subclass, made once at
 * start, becomes the instance that Instance() returns and tells how to read the stored user.
 */
public abstract class AppUserManager {

    /**
     * The last subclass constructed wins; until one is made, Instance() returns null.
     */
    private static AppUserManager instance;

    private UserDetailInfo userDetailInfo;
    /**
     * Tells "not read yet" apart from "read and found nobody", so an empty store is not read again
     * on every call.
     */
    private boolean loaded;

    public static AppUserManager Instance() {
        return instance;
    }

    public AppUserManager() {
        instance = this;
    }

    /**
     * The class the stored JSON is read into.
     */
    public abstract Class getAppClass();

    public abstract int vipState();

    public abstract int getFaceFlag();

    public abstract int getCoins();

    public abstract int getUserType();

    public abstract int getUserGender();

    public abstract String getToken();

    public abstract String getPushToken();

    public abstract String getUserId();

    public abstract String getRyToken();

    public abstract void setAppUserInfo(UserDetailInfo userDetailInfo, String token);

    public abstract void refreshUserVipState(int vipState);

    public abstract void refreshFcmToken(String fcmToken);

    public abstract void refreshCoins(int coins);

    public abstract void refreshBuyPointProduct();

    public abstract int vipExpire();

    /**
     * The stored user, or null when nobody is signed in.
     */
    public synchronized UserDetailInfo getUserDetailInfo() {
        if (!loaded) {
            // Read once per instance; later changes go through the setter and the clear method, so
            // the settings are not read again.
            userDetailInfo = getUserDetailInfo(Tools.getDataParam(Constants.Cache.USER_INFO_KEY));
            loaded = true;
        }
        return userDetailInfo;
    }

    /**
     * Reads a user from JSON without storing it. Empty or unreadable text gives null.
     */
    public UserDetailInfo getUserDetailInfo(String userJson) {
        if (StringUtils.isEmpty(userJson)) {
            return null;
        }
        try {
            // Parsing into getAppClass() keeps the subclass's fields. If that class is not a
            // UserDetailInfo, the cast throws, and the catch turns this into null.
            return (UserDetailInfo) new Gson().fromJson(userJson, getAppClass());
        } catch (Exception e) {
            UIHelper.log("user info parse error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the user, or clears the stored one when given null.
     */
    public synchronized void setUserDetailInfo(UserDetailInfo userDetailInfo) {
        if (userDetailInfo == null) {
            clearUserDetailInfo();
            return;
        }
        // Gson serialises the runtime class, so the subclass's fields are stored too and come back
        // through getAppClass().
        Tools.updateDataSp(Constants.Cache.USER_INFO_KEY, new Gson().toJson(userDetailInfo));
        this.userDetailInfo = userDetailInfo;
        loaded = true;
    }

    public synchronized void clearUserDetailInfo() {
        Tools.removeDataSp(Constants.Cache.USER_INFO_KEY);
        userDetailInfo = null;
        // loaded stays true so that the cleared state is not replaced by a fresh read of the
        // settings.
        loaded = true;
    }
}
