/*
 * Holds one recommendation card: flags for hot, online and liked, a user record, album, video and
 * detail lists, a status code and party info. Every field has a plain getter and setter, and the
 * lists are kept by reference. Nothing is filled in until a setter runs, so lists and objects
 * start null rather than empty.
 */
package com.s.video.entity;

import com.s.video.library.entity.AlbumInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.DetailOrInterestInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.VideoInfo;

import java.util.ArrayList;

public class RecommendCardInfo {
    /** true:是热门女生 false:不是热门女生*/
    private boolean hotFlag;
    /** true:在线 false:不在线 */
    private boolean onlineStatus;
    /** 用户的基本信息 */
    private BaseUserInfo userInfo;
    /** 相册 */
    private ArrayList<AlbumInfo> albumInfos;
    /**
     * 视频信息
     */
    private ArrayList<VideoInfo> videoInfos;

    /** 用户信息详情 */
    private ArrayList<DetailOrInterestInfo> detailInfoList;
    /** 是否收藏 true: 是 false:否 */
    private boolean likeFlag;
    /** 在线语音状态，1：拒接，2：通话中，3：未接, 4:通话结束*/
    private int status;
    /** 派对信息 */
    private PartyInfo partyInfo;

    public boolean isHotFlag() {
        return hotFlag;
    }

    public void setHotFlag(boolean hotFlag) {
        this.hotFlag = hotFlag;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ArrayList<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show through
     * getAlbumInfos.
     */
    public void setAlbumInfos(ArrayList<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    public ArrayList<DetailOrInterestInfo> getDetailInfoList() {
        return detailInfoList;
    }

    public void setDetailInfoList(ArrayList<DetailOrInterestInfo> detailInfoList) {
        this.detailInfoList = detailInfoList;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    /**
     * Returns the raw code on the scale given in the field comment, 1 to 4. The default 0, seen
     * before any set, falls outside that scale.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

    public void setPartyInfo(PartyInfo partyInfo) {
        this.partyInfo = partyInfo;
    }

    public ArrayList<VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(ArrayList<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }

}
