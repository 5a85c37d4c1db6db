/*
 * Parcelable code and text pair for one profile field, set once in the constructor and then only
 * read; its two fields are written after BaseInfo's part.
 */
package com.s.video.library.entity;

import android.os.Parcel;

/**
 * One profile detail or the interests, by dictionary code; value holds the chosen text
 * (interests comma separated).
 */
public class DetailOrInterestInfo extends BaseInfo {

    private int code;
    private String value;

    /**
     * Only this class's fields are set; the BaseInfo part holds whatever its no-argument
     * constructor gives it.
     */
    public DetailOrInterestInfo(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public DetailOrInterestInfo(Parcel in) {
        // BaseInfo's part comes first, then code and value, as in writeToParcel; swapping two
        // reads would shift every later field.
        super(in);
        code = in.readInt();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(code);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetailOrInterestInfo> CREATOR = new Creator<DetailOrInterestInfo>() {
        @Override
        public DetailOrInterestInfo createFromParcel(Parcel in) {
            return new DetailOrInterestInfo(in);
        }

        @Override
        public DetailOrInterestInfo[] newArray(int size) {
            return new DetailOrInterestInfo[size];
        }
    };

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
