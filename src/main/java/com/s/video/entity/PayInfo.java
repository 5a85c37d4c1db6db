/*
 * Wraps a billing SkuDetails object together with an extra long price field. The constructor sets
 * only the SkuDetails, so the extra price stays 0 until setPrice_amount_micros_subs is called.
 */
package com.s.video.entity;

import com.android.billingclient.api.SkuDetails;

public class PayInfo {
    private SkuDetails skuDetails;
    private long price_amount_micros_subs;

    public PayInfo(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public long getPrice_amount_micros_subs() {
        return price_amount_micros_subs;
    }

    public void setPrice_amount_micros_subs(long price_amount_micros_subs) {
        this.price_amount_micros_subs = price_amount_micros_subs;
    }
}
