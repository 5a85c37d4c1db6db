/*
 * Describes one recommended video entry: its id, a like flag, an online flag, a URL, the owning
 * user and an int type.
 */
package com.s.video.entity;

import com.s.video.library.entity.BaseUserInfo;

public class VideoCommendInfo {

    private String videoId;
    private boolean likeFlag;
    private boolean onlineStatus;
    private String url;
    private BaseUserInfo userInfo;
    private int type;

    /**
     * type can only be given here and has no setter, so it is fixed for the object's life; every
     * other field starts unset (null or false) and is filled afterwards through setters.
     */
    public VideoCommendInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
