/*
 * Holds a user record with paid and free coin counts, channel and match ids, an optional product
 * and party details, and is passed between Android components as a Parcelable. The public
 * constructor sets only the new-user flag; everything else comes from setters or from a Parcel.
 * writeToParcel writes the scalar fields first and the three nested Parcelable objects last, and
 * the Parcel constructor reads them back in that same sequence.
 */
package com.s.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.UserDetailInfo;

public class RandomUserInfo implements Parcelable {
    /** 用户信息 */
    private BaseUserInfo userInfo;
    /** 付费货币 */
    private int coins;
    /** 免费货币 */
    private int freeCoins;
    /** 新人用户标识 */
    private boolean newUser;
    /** 聊天室id */
    private String channelId;
    /** 视频匹配唯一标识 */
    private String randomMatchLogId;
    /**
     * 商品
     */
    private ProductOutInfo product;
    /**
     * 在线状态 true 在线 false 不在线
     */
    private boolean onlineStatus;

    /** 是否私密派对
     *true:私密派对 false:非私密派对
     */
    private boolean founderInParty;
    /**
     * 派对信息
     */
    private PartyInfo partyInfo;

    /**
     * Every other field keeps its default: numbers 0, flags false and references null.
     */
    public RandomUserInfo(boolean newUser) {
        this.newUser = newUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The sequence matters because the Parcel constructor reads by position, so any new field
        // needs the same slot on both sides.
        parcel.writeInt(this.coins);
        parcel.writeInt(this.freeCoins);
        parcel.writeString(this.channelId);
        parcel.writeString(this.randomMatchLogId);
        parcel.writeInt(this.newUser ? 1 : 0);
        parcel.writeInt(this.onlineStatus ? 1 : 0);
        parcel.writeInt(this.founderInParty ? 1 : 0);
        // writeParcelable records each object's class name before its fields and writes a null
        // marker for a null reference, so product, userInfo and partyInfo may each be null here.
        parcel.writeParcelable(this.product, i);
        parcel.writeParcelable(this.userInfo, i);
        parcel.writeParcelable(this.partyInfo, i);
    }


    /**
     * Reached through CREATOR.createFromParcel, this follows writeToParcel step for step.
     */
    protected RandomUserInfo(Parcel in) {
        this.coins = in.readInt();
        this.freeCoins = in.readInt();
        this.channelId = in.readString();
        this.randomMatchLogId = in.readString();
        this.newUser = in.readByte() != 0;
        this.onlineStatus = in.readByte() != 0;
        this.founderInParty = in.readByte() != 0;
        // Each nested object is read with a class loader so the Parcel can load the class recorded
        // by writeParcelable and find its CREATOR.
        this.product = in.readParcelable(ProductOutInfo.class.getClassLoader());
        this.userInfo = in.readParcelable(UserDetailInfo.class.getClassLoader());
        this.partyInfo = in.readParcelable(PartyInfo.class.getClassLoader());
    }

    /**
     * Lets the platform rebuild RandomUserInfo instances from a Parcel; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<RandomUserInfo> CREATOR = new Creator<RandomUserInfo>() {
        @Override
        public RandomUserInfo createFromParcel(Parcel parcel) {
            return new RandomUserInfo(parcel);
        }

        @Override
        public RandomUserInfo[] newArray(int i) {
            return new RandomUserInfo[i];
        }
    };

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getFreeCoins() {
        return freeCoins;
    }

    public void setFreeCoins(int freeCoins) {
        this.freeCoins = freeCoins;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ProductOutInfo getProduct() {
        return product;
    }

    public void setProduct(ProductOutInfo product) {
        this.product = product;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public boolean isFounderInParty() {
        return founderInParty;
    }

    public void setFounderInParty(boolean founderInParty) {
        this.founderInParty = founderInParty;
    }

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

    public void setPartyInfo(PartyInfo partyInfo) {
        this.partyInfo = partyInfo;
    }

    public String getRandomMatchLogId() {
        return randomMatchLogId;
    }

    public void setRandomMatchLogId(String randomMatchLogId) {
        this.randomMatchLogId = randomMatchLogId;
    }
}
