/*
 * Wraps a BillingClientStateListener and forwards both its setup-finished and service-disconnected
 * callbacks by posting them through UIUtils.INSTANCE.post.
 */
package com.s.video.listener;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.s.video.utils.UIUtils;

public class MyBillingClientStateListener implements BillingClientStateListener {
    private BillingClientStateListener listener;

    public MyBillingClientStateListener(BillingClientStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // With no wrapped listener, both callbacks are dropped without posting.
        if (this.listener != null) {
            UIUtils.INSTANCE.post(() -> this.listener.onBillingServiceDisconnected());
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (this.listener != null) {
            // The lambda captures the BillingResult and passes it on unchanged when the posted
            // task runs.
            UIUtils.INSTANCE.post(() -> this.listener.onBillingSetupFinished(billingResult));
        }
    }
}
