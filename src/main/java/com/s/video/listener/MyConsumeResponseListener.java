/*
 * Wraps a ConsumeResponseListener and reposts each consume result through UIUtils.INSTANCE.post.
 */
package com.s.video.listener;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.s.video.utils.UIUtils;

public class MyConsumeResponseListener implements ConsumeResponseListener {
    private ConsumeResponseListener listener;

    public MyConsumeResponseListener(ConsumeResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        if (this.listener != null) {
            // The BillingResult and purchase token are both captured and handed on unchanged; a
            // null wrapped listener drops them.
            UIUtils.INSTANCE.post(() -> this.listener.onConsumeResponse(billingResult, purchaseToken));
        }
    }
}
