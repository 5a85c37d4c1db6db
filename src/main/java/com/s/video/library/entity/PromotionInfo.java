/*
 * A Parcelable record of a coin offer: base coins, bonus coins, a free flag, two price strings, a
 * product id and a time-range text, layered on top of BaseInfo's own parcelled fields. The Parcel
 * constructor and writeToParcel both hand the parcel to BaseInfo first. Then they handle these
 * seven fields in one matching order.
 */
package com.s.video.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PromotionInfo extends BaseInfo {

    private int coins;
    private int giveAwayCoins;
    private boolean freeFlag; // 参加赠送活动是否免费
    private String giveAwayPrice;
    private String price;
    private String productId;
    private String timeRangeStr;

    /**
     * The only constructor takes a Parcel. super(in) must run first because BaseInfo's values come
     * before these in the stream.
     */
    public PromotionInfo(Parcel in) {
        super(in);
        this.coins = in.readInt();
        this.giveAwayCoins = in.readInt();
        // freeFlag travels as one byte, 1 for true and 0 for false, matching writeByte in
        // writeToParcel.
        this.freeFlag = in.readByte() != 0;
        this.giveAwayPrice = in.readString();
        this.price = in.readString();
        this.productId = in.readString();
        this.timeRangeStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must come first for the same reason: the superclass layout leads the stream.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.coins);
        dest.writeInt(this.giveAwayCoins);
        dest.writeByte(this.freeFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.giveAwayPrice);
        dest.writeString(this.price);
        dest.writeString(this.productId);
        dest.writeString(this.timeRangeStr);
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean isFreeFlag() {
        return freeFlag;
    }

    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }

    public int getGiveAwayCoins() {
        return giveAwayCoins;
    }

    public void setGiveAwayCoins(int giveAwayCoins) {
        this.giveAwayCoins = giveAwayCoins;
    }

    public String getGiveAwayPrice() {
        return giveAwayPrice;
    }

    public void setGiveAwayPrice(String giveAwayPrice) {
        this.giveAwayPrice = giveAwayPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTimeRangeStr() {
        return timeRangeStr;
    }

    public void setTimeRangeStr(String timeRangeStr) {
        this.timeRangeStr = timeRangeStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declaring CREATOR on this class makes Android build a PromotionInfo, not a BaseInfo, when it
     * unparcels a value written from this type.
     */
    public static final Parcelable.Creator<PromotionInfo> CREATOR = new Parcelable.Creator<PromotionInfo>() {
        @Override
        public PromotionInfo createFromParcel(Parcel source) {
            return new PromotionInfo(source);
        }

        @Override
        public PromotionInfo[] newArray(int size) {
            return new PromotionInfo[size];
        }
    };
}
