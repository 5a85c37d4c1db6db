/*
 * Mirrors one Play product listing; only the id, display price, micros and currency are read
 * through getters, while the other fields matter only for the JSON round trip.
 */
package com.s.video.entity;

/**
 * Read from SkuDetails.getOriginalJson() and later turned back into a SkuDetails from its own
 * JSON, so the fields keep the names of that JSON and carry what a purchase flow needs.
 */
public class PayNewInfo {

    private String productId;
    private String type;
    private String title;
    private String description;
    private String price;
    /**
     * Price in millionths of the currency unit, so 4.99 arrives as 4990000; divide by 1,000,000
     * for the amount.
     */
    private long price_amount_micros;
    private String price_currency_code;
    private String subscriptionPeriod;
    private String skuDetailsToken;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }
}
