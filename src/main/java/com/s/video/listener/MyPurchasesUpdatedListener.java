/*
 * Wraps a PurchasesUpdatedListener and reposts each purchase update through UIUtils.INSTANCE.post.
 */
package com.s.video.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.UIUtils;

import java.util.List;

public class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {
    private PurchasesUpdatedListener listener;

    public MyPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // The null check runs inside the posted task, so an update with no listener is still
        // posted and ends in a toast rather than being dropped.
        UIUtils.INSTANCE.post(() -> {

            if (listener != null) {

                // purchases may be null and is forwarded unchanged.
                listener.onPurchasesUpdated(billingResult, purchases);
            } else {

                UIHelper.showToast("Listener is null");
            }
        });
    }
}
