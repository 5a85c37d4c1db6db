/*
 * Empty Parcelable root for the entity classes. It writes and reads nothing, so a subclass that
 * calls super first adds no bytes ahead of its own fields.
 */
package com.s.video.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseInfo implements Parcelable {

    public BaseInfo() {
    }

    public BaseInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Recreates a plain BaseInfo only. Each subclass declares its own CREATOR so that its own type
     * comes back.
     */
    public static final Creator<BaseInfo> CREATOR = new Creator<BaseInfo>() {
        @Override
        public BaseInfo createFromParcel(Parcel in) {
            return new BaseInfo(in);
        }

        @Override
        public BaseInfo[] newArray(int size) {
            return new BaseInfo[size];
        }
    };
}
