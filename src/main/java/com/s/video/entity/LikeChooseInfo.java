/*
 * Records one user id with a like flag and makes it Parcelable so it can pass through a Parcel;
 * toString prints both values.
 */
package com.s.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeChooseInfo implements  Parcelable {


    private String userId;
    private boolean likeFlag;

    public LikeChooseInfo(String userId, boolean likeFlag) {
        this.userId = userId;
        this.likeFlag = likeFlag;
    }

    @Override
    public String toString() {
        return "userId=" + userId + "--likeFlag=" + likeFlag;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        // The flag travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.likeFlag ? (byte) 1 : (byte) 0);
    }


    /**
     * Reads in the same order writeToParcel writes, the string first and then the byte, so both
     * methods must change together.
     */
    protected LikeChooseInfo(Parcel in) {
        this.userId = in.readString();
        this.likeFlag = in.readByte() != 0;
    }

    public static final Creator<LikeChooseInfo> CREATOR = new Creator<LikeChooseInfo>() {
        @Override
        public LikeChooseInfo createFromParcel(Parcel source) {
            return new LikeChooseInfo(source);
        }

        @Override
        public LikeChooseInfo[] newArray(int size) {
            return new LikeChooseInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
