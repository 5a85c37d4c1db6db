/*
 * Aggregates what is held for one user: the base profile, the UserAttachInfo settings, the album,
 * detail and video lists, a token, an optional PromotionInfo offer, avatar-audit data and a
 * holiday coin reward. Every accessor stores or returns the reference itself, so a list fetched
 * here and then modified changes this object.
 */
package com.s.video.library.entity;

import java.util.ArrayList;

public class UserDetailInfo {
    private BaseUserInfo userInfo;
    private UserAttachInfo attachInfo;
    /**
     * The three lists are typed as ArrayList, not List, so their setters only accept that concrete
     * class. They stay null until set.
     */
    private ArrayList<AlbumInfo> albumInfos; // 专辑图片
    private ArrayList<DetailOrInterestInfo> detailInfoList;//基础资料
    private ArrayList<VideoInfo> videoInfos;

    private String token; // token信息

    /**
     * Stays null until setPromotionInfo runs, so readers need a null check.
     */
    private PromotionInfo promotionInfo; // 限时赠送

    private AuditAvatarInfo auditAvatarInfo; //审核中的头像信息[滑动提示框信息]

    /**
     * A plain int, so it reads 0 when never set, not null.
     */
    private int thanksgivingCoins; // 感恩节奖励的金币

    public ArrayList<VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(ArrayList<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Null until set, like every object field here.
     */
    public UserAttachInfo getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(UserAttachInfo attachInfo) {
        this.attachInfo = attachInfo;
    }

    public ArrayList<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    public void setAlbumInfos(ArrayList<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    public ArrayList<DetailOrInterestInfo> getDetailInfoList() {
        return detailInfoList;
    }

    public void setDetailInfoList(ArrayList<DetailOrInterestInfo> detailInfoList) {
        this.detailInfoList = detailInfoList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PromotionInfo getPromotionInfo() {
        return promotionInfo;
    }

    public void setPromotionInfo(PromotionInfo promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    public AuditAvatarInfo getAuditAvatarInfo() {
        return auditAvatarInfo;
    }

    public void setAuditAvatarInfo(AuditAvatarInfo auditAvatarInfo) {
        this.auditAvatarInfo = auditAvatarInfo;
    }

    public int getThanksgivingCoins() {
        return thanksgivingCoins;
    }

    public void setThanksgivingCoins(int thanksgivingCoins) {
        this.thanksgivingCoins = thanksgivingCoins;
    }
}
