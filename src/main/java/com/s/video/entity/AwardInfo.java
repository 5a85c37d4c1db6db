/*
 * Holds a prize's id, type, icon and product id, read-only and filled by reflection; being
 * Serializable lets it be put in a Bundle.
 */
package com.s.video.entity;

import java.io.Serializable;

/**
 * Turntable prize offered for purchase. Passed to AlertLotteryDialog1 with putSerializable.
 */
public class AwardInfo implements Serializable {

    private int id;
    private int type; //3:内购商品 其它:订阅
    private String icon;
    private String productId;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getProductId() {
        return productId;
    }
}
