/*
 * Parcelable video entry; the id, url and audit flag are fixed once built, and only the lock flag
 * can change later.
 */
package com.s.video.library.entity;

import android.os.Parcel;

/**
 * A private video. auditFlag is set while the video waits for review; a locked video must be
 * unlocked with coins before it plays.
 */
public class VideoInfo extends BaseInfo {

    private String id;
    private String url;
    private boolean auditFlag;
    private boolean lockFlag;

    /**
     * id stays null and lockFlag false here; both are filled only through the parcel constructor
     * or, for the lock, setLockFlag.
     */
    public VideoInfo(boolean auditFlag, String url) {
        this.auditFlag = auditFlag;
        this.url = url;
    }

    public VideoInfo(Parcel in) {
        super(in);
        id = in.readString();
        url = in.readString();
        // Booleans travel as single bytes because Parcel has only had writeBoolean since API 29;
        // any value other than 0 reads as true.
        auditFlag = in.readByte() != 0;
        lockFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseInfo's part is written first, then the four fields in the order the Parcel
        // constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeByte((byte) (auditFlag ? 1 : 0));
        dest.writeByte((byte) (lockFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAuditFlag() {
        return auditFlag;
    }

    public boolean isLockFlag() {
        return lockFlag;
    }

    /**
     * The only setter, so the lock state is the one field that can change after construction.
     */
    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }
}
