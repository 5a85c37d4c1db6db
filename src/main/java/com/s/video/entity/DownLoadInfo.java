/*
 * Describes one download: a target name, a source URL, a file name and a cache name, made
 * Parcelable by extending BaseInfo. writeToParcel writes the parent's data first and then the four
 * strings, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.s.video.entity;

import android.os.Parcel;

import com.s.video.library.entity.BaseInfo;

public class DownLoadInfo extends BaseInfo {

    private String targetName;
    private String targetUrl;
    private String fileName;
    private String cacheName;

    public DownLoadInfo(String targetName, String targetUrl, String fileName, String cacheName) {
        this.targetName = targetName;
        this.targetUrl = targetUrl;
        this.fileName = fileName;
        this.cacheName = cacheName;
    }

    /**
     * Reads must mirror writeToParcel exactly; swapping two reads would silently put one string
     * into the other field.
     */
    public DownLoadInfo(Parcel in) {
        super(in);
        targetName = in.readString();
        targetUrl = in.readString();
        fileName = in.readString();
        cacheName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(targetName);
        dest.writeString(targetUrl);
        dest.writeString(fileName);
        dest.writeString(cacheName);
    }


    /**
     * Used to rebuild instances from a Parcel; each call hands the Parcel to the constructor
     * above, and newArray makes an empty typed array.
     */
    public static final android.os.Parcelable.Creator<DownLoadInfo> CREATOR = new android.os.Parcelable.Creator<DownLoadInfo>() {
        @Override
        public DownLoadInfo createFromParcel(Parcel in) {
            return new DownLoadInfo(in);
        }

        @Override
        public DownLoadInfo[] newArray(int size) {
            return new DownLoadInfo[size];
        }
    };

    public String getTargetName() {
        return targetName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCacheName() {
        return cacheName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
