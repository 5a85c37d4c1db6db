/*
 * Describes a purchasable product and crosses Android component boundaries as a Parcelable. The
 * public constructor sets only the base coin amount and the product id; every other field comes
 * from a setter or from a Parcel. writeToParcel and the Parcel constructor handle the fields in
 * one fixed sequence, and CREATOR connects them so the platform can rebuild instances. getCoins
 * derives the delivered total by adding the promotion amount to the base amount.
 */
package com.s.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductOutInfo implements Parcelable {
    /** 原价 */
    private int originCoins;
    /** 优惠价 */
    private int promotionCoins;
    /** 原价价格 */
    private String originalPrice;
    /** 商品id */
    private String productId;
    /** 排序 */
    private int sort;
    /** 充值弹框显示的icon */
    private int iconName;
    /** 充值弹框类型 */
    private int chargeDialogType;
    /** 广告解锁模式 true:显示广告解锁/false:不显示广告解锁 */
    private boolean freeFlag;
    /** 完成视频个数 */
    private int completeCount;
    /** 观看广告解锁模式下 视频次数总共 */
    private int totalAdsCount;
    /** 是否是首次购买, true,表示首充 false,表示不是首充*/
    private boolean firstChargeFlag;
    /** 是否限时折扣, true,表示限时折扣 false,表示不是限时折扣*/
    private boolean limitTimeFlag;
    /** 限时有效分钟数 */
    private int minuteCount;
    /** 标签 */
    private String tag;
    /** 感恩节活动标签 */
    private boolean thanksgivingTag;

    /**
     * The coins argument goes into originCoins and promotionCoins stays 0, so getCoins first
     * returns coins unchanged.
     */
    public ProductOutInfo(int coins, String productId) {
        this.originCoins = coins;
        this.productId = productId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write sequence is the wire format: the Parcel constructor reads by position, so a
        // new field has to be added at the matching place in both methods.
        parcel.writeInt(this.originCoins);
        parcel.writeInt(this.promotionCoins);
        parcel.writeInt(this.sort);
        parcel.writeInt(this.iconName);
        parcel.writeInt(this.chargeDialogType);
        // Booleans are written as ints, 1 for true and 0 for false.
        parcel.writeInt(this.freeFlag ? 1 : 0);
        parcel.writeString(this.originalPrice);
        parcel.writeString(this.productId);
        parcel.writeInt(this.completeCount);
        parcel.writeInt(this.totalAdsCount);
        parcel.writeInt(this.firstChargeFlag ? 1 : 0);
        parcel.writeInt(this.limitTimeFlag ? 1 : 0);
        parcel.writeInt(this.thanksgivingTag ? 1 : 0);
        parcel.writeInt(this.minuteCount);
        // tag is written last; originalPrice, productId and tag may be null, and writeString
        // accepts null.
        parcel.writeString(this.tag);
    }

    /**
     * Restores the fields in the sequence writeToParcel wrote them; the platform reaches this
     * through CREATOR.createFromParcel.
     */
    protected ProductOutInfo(Parcel in) {
        this.originCoins = in.readInt();
        this.promotionCoins = in.readInt();
        this.sort = in.readInt();
        this.iconName = in.readInt();
        this.chargeDialogType = in.readInt();
        this.freeFlag = in.readByte() != 0;
        this.originalPrice = in.readString();
        this.productId = in.readString();
        this.completeCount = in.readInt();
        this.totalAdsCount = in.readInt();
        this.firstChargeFlag = in.readByte() != 0;
        this.limitTimeFlag = in.readByte() != 0;
        this.thanksgivingTag = in.readByte() != 0;
        this.minuteCount = in.readInt();
        this.tag = in.readString();
    }

    /**
     * The static field must be named CREATOR, because readParcelable finds it by that name, for
     * example when RandomUserInfo reads its product.
     */
    public static final Creator<ProductOutInfo> CREATOR = new Creator<ProductOutInfo>() {
        @Override
        public ProductOutInfo createFromParcel(Parcel parcel) {
            return new ProductOutInfo(parcel);
        }

        @Override
        public ProductOutInfo[] newArray(int i) {
            // Returns an array of nulls of the requested length, for the caller to fill.
            return new ProductOutInfo[i];
        }
    };

    public int getOriginCoins() {
        return originCoins;
    }

    public void setOriginCoins(int originCoins) {
        this.originCoins = originCoins;
    }

    public int getPromotionCoins() {
        return promotionCoins;
    }

    public void setPromotionCoins(int promotionCoins) {
        this.promotionCoins = promotionCoins;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }

    public boolean isFreeFlag() {
        return freeFlag;
    }

    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getTotalAdsCount() {
        return totalAdsCount;
    }

    public void setTotalAdsCount(int totalAdsCount) {
        this.totalAdsCount = totalAdsCount;
    }

    public boolean isFirstChargeFlag() {
        return firstChargeFlag;
    }

    public void setFirstChargeFlag(boolean firstChargeFlag) {
        this.firstChargeFlag = firstChargeFlag;
    }

    public int getChargeDialogType() {
        return chargeDialogType;
    }

    public void setChargeDialogType(int chargeDialogType) {
        this.chargeDialogType = chargeDialogType;
    }

    /**
     * The total is base plus promotion: for example, originCoins 100 and promotionCoins 20 give
     * 120. Neither value is checked, so a negative promotion lowers the total.
     */
    public int getCoins(){
        return originCoins + promotionCoins;
    }

    public boolean isLimitTimeFlag() {
        return limitTimeFlag;
    }

    public void setLimitTimeFlag(boolean limitTimeFlag) {
        this.limitTimeFlag = limitTimeFlag;
    }

    public int getMinuteCount() {
        return minuteCount;
    }

    public void setMinuteCount(int minuteCount) {
        this.minuteCount = minuteCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isThanksgivingTag() {
        return thanksgivingTag;
    }

    public void setThanksgivingTag(boolean thanksgivingTag) {
        this.thanksgivingTag = thanksgivingTag;
    }
}
