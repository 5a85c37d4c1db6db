/*
 * Carries one party room's display and state data, such as name, description, cover url, hot
 * value, ids, founder and flags, across Android components in a Parcel. writeToParcel flattens the
 * fields, and the Parcel constructor, reached through CREATOR, rebuilds them in the same sequence,
 * since a Parcel stores no field names. getCropUrl derives the address of a square resized image
 * from url.
 */
package com.s.video.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.s.video.library.utils.StringUtils;

public class PartyInfo implements Parcelable {
    private int tag;
    private String url;
    private String name;
    private String description;
    private int hotValue;
    private String partyId;
    private boolean systemFlag; //是否为系统开启派对
    private boolean myRoomFlag; // 是否有自己的房间
    private String founder;  //派对的创始人
    private boolean onlineFlag;
    private int roomId;   //派对房间id


    /**
     * Sets only tag; every other field keeps its Java default (0, null or false) until a setter
     * fills it.
     */
    public PartyInfo(int tag) {
        this.tag = tag;
    }

    public PartyInfo(int tag, String name, String description) {
        this.tag = tag;
        this.name = name;
        this.description = description;
    }

    public PartyInfo(String name, int hotValue) {
        this.name = name;
        this.hotValue = hotValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the layout the Parcel constructor reads back, so adding or moving a
        // field means changing both methods together.
        dest.writeInt(this.tag);
        dest.writeInt(this.roomId);
        dest.writeInt(this.hotValue);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.founder);
        dest.writeString(this.description);
        dest.writeString(this.partyId);
        dest.writeInt(this.systemFlag ? 1 : 0);
        dest.writeInt(this.myRoomFlag ? 1 : 0);
        dest.writeInt(this.onlineFlag ? 1 : 0);
    }

    /**
     * Each read takes the next value from the Parcel, so the statement order here must follow
     * writeToParcel.
     */
    protected PartyInfo(Parcel in) {
        this.tag = in.readInt();
        this.roomId = in.readInt();
        this.hotValue = in.readInt();
        this.url = in.readString();
        this.name = in.readString();
        this.founder = in.readString();
        this.description = in.readString();
        this.partyId = in.readString();
        this.systemFlag = in.readByte() != 0;
        this.myRoomFlag = in.readByte() != 0;
        this.onlineFlag = in.readByte() != 0;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns url unchanged when StringUtils.isEmpty(url) holds. Otherwise the size goes into the
     * address in one of two forms, chosen by whether url contains "amazonaws".
     */
    public String getCropUrl(int size) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        if (url.contains("amazonaws")) {
            // The size segment goes before the last path part. For "amazonaws/p/a.jpg" with size
            // 200, pic is "/a.jpg", head is "amazonaws/p", and the result is
            // "amazonaws/p/200x200/a.jpg".
            int lastIndex = url.lastIndexOf("/");
            String pic = url.substring(lastIndex);
            String head = url.substring(0, lastIndex);
            return head + "/" + size + "x" + size + pic;
        }
        // Any other url gets a resize query appended. Size 200 gives url +
        // "?x-oss-process=image/resize,m_fixed,h_200,w_200", with the same value used for height
        // and width.
        return url + "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHotValue() {
        return hotValue;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public boolean isSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(boolean systemFlag) {
        this.systemFlag = systemFlag;
    }

    public boolean isMyRoomFlag() {
        return myRoomFlag;
    }

    public void setMyRoomFlag(boolean myRoomFlag) {
        this.myRoomFlag = myRoomFlag;
    }

    public String getFounder() {
        return founder;
    }

    public void setFounder(String founder) {
        this.founder = founder;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public boolean isOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(boolean onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when unparceling. newArray returns a
     * null-filled array of the requested length.
     */
    public static final Parcelable.Creator<PartyInfo> CREATOR = new Parcelable.Creator<PartyInfo>() {
        @Override
        public PartyInfo createFromParcel(Parcel source) {
            return new PartyInfo(source);
        }

        @Override
        public PartyInfo[] newArray(int size) {
            return new PartyInfo[size];
        }
    };
}
