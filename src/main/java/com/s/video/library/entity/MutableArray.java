/*
 * Parcelable record of three strings: id, key and dictionary. The constructors let a caller set
 * key alone, id and key, or all three, leaving the rest null. After the BaseInfo part, the parcel
 * holds id, key and dictionary, and the Parcel constructor reads them in that order.
 */
package com.s.video.library.entity;

import android.os.Parcel;

public class MutableArray extends BaseInfo {

    private String id;
    private String key;
    private String dictionary;

    /**
     * id and dictionary stay null.
     */
    public MutableArray(String key) {
        this.key = key;
    }

    public MutableArray(String id, String key) {
        this.id = id;
        this.key = key;
    }


    public MutableArray(String id, String key, String dictionary) {
        this.id = id;
        this.key = key;
        this.dictionary = dictionary;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }


    public MutableArray(Parcel in) {
        super(in);
        id = in.readString();
        key = in.readString();
        dictionary = in.readString();
    }

    /**
     * Null strings are allowed: writeString records the null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(dictionary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Recreates a MutableArray through the Parcel constructor, so the read order there must match
     * this class's writeToParcel.
     */
    public static final Creator<MutableArray> CREATOR = new Creator<MutableArray>() {
        @Override
        public MutableArray createFromParcel(Parcel in) {
            return new MutableArray(in);
        }

        @Override
        public MutableArray[] newArray(int size) {
            return new MutableArray[size];
        }
    };
}
