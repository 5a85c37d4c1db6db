/*
 * Only svipDialogFlag can be set in code; every other field keeps what the purchase JSON gave it
 * and has no getter.
 */
package com.s.video.entity;

/**
 * A Google Play purchase JSON re-sent to the subscription check with svipDialogFlag added. Only
 * the fields declared here are sent, so they keep the names of that JSON.
 */
public class PurchaseInfo {

    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;
    private String purchaseToken;
    private int quantity;
    private boolean autoRenewing;
    private boolean acknowledged;
    private String obfuscatedAccountId;
    /**
     * Not a field of the purchase JSON; false unless setSvipDialogFlag is called.
     */
    private boolean svipDialogFlag;

    public void setSvipDialogFlag(boolean svipDialogFlag) {
        this.svipDialogFlag = svipDialogFlag;
    }
}
