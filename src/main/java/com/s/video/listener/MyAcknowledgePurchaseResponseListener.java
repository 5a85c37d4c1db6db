/*
 * Wraps an AcknowledgePurchaseResponseListener so that its acknowledgement callback is reposted
 * through UIUtils.INSTANCE.post instead of being called directly.
 */
package com.s.video.listener;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.s.video.utils.UIUtils;

public class MyAcknowledgePurchaseResponseListener implements AcknowledgePurchaseResponseListener {
    private AcknowledgePurchaseResponseListener listener;

    public MyAcknowledgePurchaseResponseListener(AcknowledgePurchaseResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // With no wrapped listener the callback does nothing and nothing is posted.
        if (this.listener != null) {
            UIUtils.INSTANCE.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
        }
    }
}
