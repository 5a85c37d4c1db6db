/*
 * Describes a gift to send. Six constructors fill different subsets of the fields and choose
 * source and type, and there are no accessors, so every value is fixed at construction.
 */
package com.s.video.entity;

public class GiftGive {
    /**
     * Stays 1 unless a constructor overrides it. The (type, code, userId, channelId) form sets 3,
     * the (type, userId, code) and (type, userId, channelId, code) forms set 2, and the three
     * backpack forms keep 1.
     */
    int source = 1;
    String userId;
    String channelId;
    int code;//商品code
    int type;
    boolean backpack;
    boolean allFlag;


    /**
     * The argument order differs from the other forms: code comes before userId here.
     */
    public GiftGive(int type, int code, String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
        this.source = 3;
        this.code = code;
        this.type = type;
    }


    public GiftGive(int type, String userId, int code) {
        this.userId = userId;
        this.code = code;
        this.type = type;
        this.source = 2;
    }


    public GiftGive(int type, String userId, String channelId, int code) {
        this.userId = userId;
        this.channelId = channelId;
        this.code = code;
        this.type = type;
        this.source = 2;
    }


    public GiftGive(int type, String userId, String channelId, int code, boolean backpack) {
        this.userId = userId;
        this.channelId = channelId;
        this.backpack = backpack;
        this.allFlag = false;
        this.code = code;
        this.type = type;

    }


    public GiftGive(String userId, String channelId, int code, boolean backpack) {
        this.userId = userId;
        this.channelId = channelId;
        this.backpack = backpack;
        this.code = code;
        this.type = 3;
    }

    /**
     * Leaves userId null and fixes type at 3.
     */
    public GiftGive(String channelId, boolean allFlag, int code, boolean backpack) {
        this.channelId = channelId;
        this.backpack = backpack;
        this.allFlag = allFlag;
        this.code = code;
        this.type = 3;
    }

}
