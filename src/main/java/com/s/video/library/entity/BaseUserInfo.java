/*
 * Parcelable user profile that extends DistBasicInfo with presence, membership, verification and
 * chat fields. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * starting with the DistBasicInfo part through super. Booleans travel as single bytes and
 * partyInfo as a nested Parcelable. Three fields, isUseCallCard, callPath and messageFlag, are not
 * written to the Parcel, so after a round trip they come back as false, 0 and false. The remaining
 * members are direct getters and setters with no checks.
 */
package com.s.video.library.entity;

import android.os.Parcel;

public class BaseUserInfo extends DistBasicInfo {
    private int vipExpire;
    private int status; //0:空闲 1:忙碌 2:call in 3:call out 4:call
    private int state; //0:下线 1:在线
    private int faceFlag; //是否真人认证
    private int vipState; //是否是会员
    private boolean avatarFrameFlag;
    private boolean chatFlag; //是否可以发消息
    private boolean newGiftFlag;  //是否有新礼物
    private boolean richUser;  //是否为富豪
    private boolean likeFlag;  //是否是超级喜欢
    private boolean adminFlag;  //boolean是否是管理员
    private String fcmToken;
    private String language;
    private String aboutMe;   //认证介绍
    private String ryToken;
    private int anchorLevel;
    private int coinsMinutes;
    private String createdAt;
    private long cardId;
    private String chatUrl;
    private String coverUrl;   //封面
    private boolean isUseCallCard;
    private int callPath;//数据来源 0:不需要回调，1:热聊, 2:附近3:推荐4:最近
    private PartyInfo partyInfo;
    private boolean messageFlag;

    /**
     * Sets the user id, avatar and nickname through the DistBasicInfo setters. Every other field
     * keeps its default.
     */
    public BaseUserInfo(int state, String userID, String userName, String avatar) {
        this.state = state;
        setUserId(userID);
        setAvatar(avatar);
        setNickName(userName);
    }

    public BaseUserInfo() {
    }

    /**
     * Reads the fields exactly in the order writeToParcel writes them. fcmToken sits between
     * faceFlag and vipState, which is not declaration order. Adding a field means putting it at
     * the same position in both methods, or every later read shifts.
     */
    public BaseUserInfo(Parcel in) {
        super(in);
        vipExpire = in.readInt();
        status = in.readInt();
        state = in.readInt();
        faceFlag = in.readInt();
        fcmToken = in.readString();
        vipState = in.readInt();
        // Any non-zero byte reads back as true. writeToParcel writes only 0 or 1.
        avatarFrameFlag = in.readByte() != 0;
        chatFlag = in.readByte() != 0;
        newGiftFlag = in.readByte() != 0;
        richUser = in.readByte() != 0;
        likeFlag = in.readByte() != 0;
        adminFlag = in.readByte() != 0;
        language = in.readString();
        aboutMe = in.readString();
        ryToken = in.readString();
        anchorLevel = in.readInt();
        coinsMinutes = in.readInt();
        createdAt = in.readString();
        // cardId is the only long, so readLong here must pair with writeLong on the writing side.
        cardId = in.readLong();
        chatUrl = in.readString();
        coverUrl = in.readString();
        // PartyInfo's class loader is passed so the nested object can be rebuilt. A null written
        // by writeParcelable reads back as null.
        partyInfo = in.readParcelable(PartyInfo.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super writes the DistBasicInfo part first, which the Parcel constructor reads back
        // through super(in) before these fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(vipExpire);
        dest.writeInt(status);
        dest.writeInt(state);
        dest.writeInt(faceFlag);
        dest.writeString(fcmToken);
        dest.writeInt(vipState);
        dest.writeByte((byte) (avatarFrameFlag ? 1 : 0));
        dest.writeByte((byte) (chatFlag ? 1 : 0));
        dest.writeByte((byte) (newGiftFlag ? 1 : 0));
        dest.writeByte((byte) (richUser ? 1 : 0));
        dest.writeByte((byte) (likeFlag ? 1 : 0));
        dest.writeByte((byte) (adminFlag ? 1 : 0));
        dest.writeString(language);
        dest.writeString(aboutMe);
        dest.writeString(ryToken);
        dest.writeInt(anchorLevel);
        dest.writeInt(coinsMinutes);
        dest.writeString(createdAt);
        dest.writeLong(cardId);
        dest.writeString(chatUrl);
        dest.writeString(coverUrl);
        // The incoming flags are passed on to the nested PartyInfo.
        dest.writeParcelable(partyInfo, flags);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted. The field comment lists only 0 and 1.
     */
    public void setState(int state) {
        this.state = state;
    }


    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public int getFaceFlag() {
        return faceFlag;
    }

    public void setFaceFlag(int faceFlag) {
        this.faceFlag = faceFlag;
    }

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }


    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }


    public int getAnchorLevel() {
        return anchorLevel;
    }

    public void setAnchorLevel(int anchorLevel) {
        this.anchorLevel = anchorLevel;
    }

    public int getCoinsMinutes() {
        return coinsMinutes;
    }

    public void setCoinsMinutes(int coinsMinutes) {
        this.coinsMinutes = coinsMinutes;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
    }



    public boolean isNewGiftFlag() {
        return newGiftFlag;
    }

    public void setNewGiftFlag(boolean newGiftFlag) {
        this.newGiftFlag = newGiftFlag;
    }

    public boolean isRichUser() {
        return richUser;
    }

    public void setRichUser(boolean richUser) {
        this.richUser = richUser;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores the raw int code listed on the field, with no range check.
     */
    public void setStatus(int status) {
        this.status = status;
    }


    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }


    /**
     * Recreates a BaseUserInfo and not a subclass, so subclasses need their own CREATOR.
     */
    public static final Creator<BaseUserInfo> CREATOR = new Creator<BaseUserInfo>() {
        @Override
        public BaseUserInfo createFromParcel(Parcel in) {
            return new BaseUserInfo(in);
        }

        @Override
        public BaseUserInfo[] newArray(int size) {
            return new BaseUserInfo[size];
        }
    };

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

    public void setPartyInfo(PartyInfo partyInfo) {
        this.partyInfo = partyInfo;
    }


    public boolean isAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(boolean adminFlag) {
        this.adminFlag = adminFlag;
    }

    public int getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(int vipExpire) {
        this.vipExpire = vipExpire;
    }

    public boolean isUseCallCard() {
        return isUseCallCard;
    }

    /**
     * The setter drops the "is" prefix that the field and getter use. The value set here does not
     * survive parcelling.
     */
    public void setUseCallCard(boolean useCallCard) {
        isUseCallCard = useCallCard;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getCallPath() {
        return callPath;
    }

    public void setCallPath(int callPath) {
        this.callPath = callPath;
    }

    public boolean isMessageFlag() {
        return messageFlag;
    }

    public void setMessageFlag(boolean messageFlag) {
        this.messageFlag = messageFlag;
    }

    public boolean isAvatarFrameFlag() {
        return avatarFrameFlag;
    }

    public void setAvatarFrameFlag(boolean avatarFrameFlag) {
        this.avatarFrameFlag = avatarFrameFlag;
    }
}
