/*
 * Wraps a PurchaseHistoryResponseListener and reposts purchase-history results through
 * UIUtils.INSTANCE.post, skipping them when no listener was given.
 */
package com.s.video.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.s.video.utils.UIUtils;

import java.util.List;

public class MyPurchaseHistoryResponseListener implements PurchaseHistoryResponseListener {
    private PurchaseHistoryResponseListener listener;

    public MyPurchaseHistoryResponseListener(PurchaseHistoryResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecords) {
        if (this.listener != null) {
            // The record list is nullable and passed through as it is, so the wrapped listener
            // must handle a null list as well as an empty one.
            UIUtils.INSTANCE.post(() -> this.listener.onPurchaseHistoryResponse(billingResult, purchaseHistoryRecords));
        }
    }
}
