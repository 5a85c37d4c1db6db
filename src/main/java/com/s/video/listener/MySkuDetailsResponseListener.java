/*
 * Wraps a SkuDetailsResponseListener and reposts SKU detail results through UIUtils.INSTANCE.post.
 */
package com.s.video.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.s.video.utils.UIUtils;

import java.util.List;

public class MySkuDetailsResponseListener implements SkuDetailsResponseListener {
    private SkuDetailsResponseListener listener;

    public MySkuDetailsResponseListener(SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetails) {
        // Nothing is posted without a wrapped listener; otherwise the BillingResult and the
        // nullable details list reach it unchanged.
        if (this.listener != null) {
            UIUtils.INSTANCE.post(() -> this.listener.onSkuDetailsResponse(billingResult, skuDetails));
        }
    }
}
