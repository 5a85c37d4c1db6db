/*
 * Parcelable album item holding an image url, its id, a coin price and a lock flag. The parcel
 * holds the BaseInfo part first, then coins, id, url and lockFlag, and the Parcel constructor must
 * read them in the same order writeToParcel writes them. getCropUrl builds a square thumbnail
 * address from url, choosing the format by whether the url contains "amazonaws".
 */
package com.s.video.library.entity;

import android.os.Parcel;

import com.s.video.library.utils.StringUtils;

/**
 *  详情相册
 */
public class AlbumInfo extends BaseInfo {

    private int coins; //收费金币
    private String id;
    private String url;
    private boolean lockFlag;



    /**
     * coins and id stay at 0 and null, and lockFlag stays false.
     */
    public AlbumInfo(String url) {
        this.url = url;
    }

    public AlbumInfo(String url, boolean lockFlag) {
        this.url = url;
        this.lockFlag = lockFlag;
    }

    public AlbumInfo(Parcel in) {
        super(in);
        coins = in.readInt();
        id = in.readString();
        url = in.readString();
        // A byte of 0 reads back as false and any other value as true. writeToParcel writes only 0
        // or 1.
        lockFlag = in.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(coins);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeByte((byte) (lockFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel in) {
            return new AlbumInfo(in);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };


    /**
     * For an amazonaws url, the size is inserted as a path segment before the last one: a url
     * ending in "/b.jpg" with size 200 becomes ".../200x200/b.jpg". Any other non-empty url gets a
     * resize query appended, e.g. "u.jpg?x-oss-process=image/resize,m_fixed,h_200,w_200". An empty
     * url is returned unchanged.
     */
    public String getCropUrl(int size) {
        if (StringUtils.isEmpty(url)) {
            return url;
        } else if (url.contains("amazonaws")) {
            int index = url.lastIndexOf("/");
            String suff = url.substring(index);
            String pre = url.substring(0, index);
            return pre + "/" + size + "x" + size + suff;
        }
        return url + "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;

    }


    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }
}
