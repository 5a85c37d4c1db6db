/*
 * Mutable registration data that travels between screens as a Parcelable: setters fill it one page
 * at a time, and writeToParcel and the Parcel constructor carry it across in one fixed order.
 * Subclasses continue the same stream, so that order binds them as well.
 */
package com.s.video.library.entity;

import android.os.Parcel;

/**
 * What registration gathers page by page: the sign-in type, name, avatar, gender, position and
 * store. identityType 1 facebook, 2 apple, 3 google, 4 email, 5 sms, 6 fast login. Parcelled
 * after the BaseInfo part; subclasses add their fields after these.
 */
public class BasicInfo extends BaseInfo {

    private int identityType;
    private String nickName;
    private String avatar;
    private int gender;
    private double latitude;
    private double longitude;
    private String shopName;

    /**
     * Every field starts at 0 or null; identityType 0 matches none of the listed sign-in types.
     */
    public BasicInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public BasicInfo(Parcel in) {
        // BaseInfo's fields are read first because writeToParcel writes them first; any change in
        // order here must be made in writeToParcel too, or every later field is read wrong.
        super(in);
        identityType = in.readInt();
        nickName = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        shopName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(identityType);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeInt(gender);
        // Coordinates that were never set travel as 0.0, which reads the same as a real point at
        // latitude 0, longitude 0.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(shopName);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR; each subclass declares its own so that
     * unparcelling gives back the subclass.
     */
    public static final Creator<BasicInfo> CREATOR = new Creator<BasicInfo>() {
        @Override
        public BasicInfo createFromParcel(Parcel in) {
            return new BasicInfo(in);
        }

        @Override
        public BasicInfo[] newArray(int size) {
            return new BasicInfo[size];
        }
    };

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * There is no getter for shopName, so the value leaves this object only through the parcel.
     */
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
