/*
 * Holds the route path strings used to open screens and one dialog by path; each value is a
 * slash-separated group and name, all under "/app/" except the network resource check, which sits
 * under "/lib/".
 */
package com.s.video.library.utils;

public class RouteConstants {
    public static final String SplashActivity = "/app/SplashActivity";
    public static final String MainActivity = "/app/MainActivity";
    public static final String GiftPlayActivity = "/app/GiftPlayActivity";
    public static final String PartyDetailActivity = "/app/PartyDetailActivity";
    public static final String LauncherActivity = "/app/LauncherActivity";
    public static final String AnchorBackgroundDialog = "/app/AnchorBackgroundDialog";
    public static final String LeadCommentActivity = "/app/LeadCommentActivity";
    public static final String AccountLockActivity = "/app/AccountLockActivity";
    public static final String FreeCallInviteActivity = "/app/FreeCallInviteActivity";
    public static final String NetWorkResourceCheckActivity = "/lib/NetWorkResourceCheckActivity";
    public static final String UploadAvatarActivity = "/app/UploadAvatarActivity";
    public static final String PayProductActivity = "/app/PayProductActivity";
    /**
     * The value ends in "1" while the constant name does not, so callers must use this constant
     * rather than build the path from the name.
     */
    public static final String SVipAnniversaryActivity = "/app/SVipAnniversaryActivity1";

}
