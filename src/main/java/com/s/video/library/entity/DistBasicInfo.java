/*
 * Adds account and place fields to BasicInfo and appends them to the same parcel stream, after the
 * BasicInfo fields. Values are set through setters or the sign-in constructor, and getCropUrl
 * reuses the AlbumInfo sizing for the avatar.
 */
package com.s.video.library.entity;

import android.os.Parcel;

/**
 * BasicInfo plus the account and place: openId (the e-mail, phone number or third-party id used
 * to sign in), userId, age and location names. Registration starts from one of these; the fields
 * here are parcelled after the BasicInfo ones.
 */
public class DistBasicInfo extends BasicInfo {

    private String openId;
    private String userId;
    /**
     * 0 until set, and 0 is also what an unset age travels as.
     */
    private int age;
    private String countryName;
    private String stateName;
    private String cityName;
    private String locale;

    public DistBasicInfo() {
    }

    /**
     * Fills only the sign-in type, display name and openId; the other fields stay 0 or null until
     * their setters run.
     */
    public DistBasicInfo(int identityType, String openId, String userName) {
        setIdentityType(identityType);
        setNickName(userName);
        this.openId = openId;
    }

    public DistBasicInfo(Parcel in) {
        // The BasicInfo chain is read first, then these seven fields in the order writeToParcel
        // writes them.
        super(in);
        openId = in.readString();
        userId = in.readString();
        age = in.readInt();
        countryName = in.readString();
        stateName = in.readString();
        cityName = in.readString();
        locale = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(openId);
        dest.writeString(userId);
        dest.writeInt(age);
        dest.writeString(countryName);
        dest.writeString(stateName);
        dest.writeString(cityName);
        dest.writeString(locale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Its own CREATOR, so a parcel written from a DistBasicInfo comes back as one and not as a
     * plain BasicInfo.
     */
    public static final Creator<DistBasicInfo> CREATOR = new Creator<DistBasicInfo>() {
        @Override
        public DistBasicInfo createFromParcel(Parcel in) {
            return new DistBasicInfo(in);
        }

        @Override
        public DistBasicInfo[] newArray(int size) {
            return new DistBasicInfo[size];
        }
    };

    /**
     * The avatar sized like the album pictures, see AlbumInfo.getCropUrl.
     */
    public String getCropUrl(int size) {
        // Wraps the avatar in a new AlbumInfo only to reuse its sizing rule; nothing is stored.
        return new AlbumInfo(getAvatar()).getCropUrl(size);
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
