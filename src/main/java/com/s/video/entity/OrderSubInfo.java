/*
 * Declares only productId, so that is all a reader of this type can take from the purchase.
 */
package com.s.video.entity;

/**
 * Read from a purchase JSON for its product id, which keys the attribution events.
 */
public class OrderSubInfo {

    private String productId;

    public String getProductId() {
        return productId;
    }
}
