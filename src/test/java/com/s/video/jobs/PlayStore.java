/*
 * Stands in for the Play Store billing service inside Robolectric. install registers a bindable
 * service whose binder is this object, and the billing library's calls then land on the zz
 * methods, which pass them to private helpers working over the owned and history maps. A purchase
 * needs this order: the app's buy request is accepted, which sets buying and buyingType; the app
 * starts its purchase screen; then the test calls pay, cancel or fail to finish that screen with a
 * result. record adds to both maps, consume removes only from owned, and acknowledge marks the
 * entry through history. Product answers come from the backend catalogue through Payments.product.
 */
package com.s.video.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.zzd;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.BackendStandIn;
import backend.Payments;

/**
 * Test host: the Play Store's billing service (com.android.vending) that the served Play Billing
 * 4.0.0 library binds to, installed into Robolectric's package manager. It knows the products of
 * the backend catalogue (coin and VIP products, with their prices) and owns a purchase only when a
 * test's own call pays one on its purchase screen ({@link #pay}); otherwise the buyer cancels.
 * Without {@link #install} there is no Play Store: billing is unavailable.
 */
public final class PlayStore extends Binder implements zzd {
    /**
     * queryLocalInterface compares the caller's descriptor with this value; on a match the library
     * gets this object itself, so its calls run as plain Java calls instead of parceled
     * transactions.
     */
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    /**
     * The component install registers and binds to this store; the library's bind intent resolves
     * to it through the filter added in install.
     */
    private static final ComponentName SERVICE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    /** The action of the Play purchase screen's own intent (the buy intent). */
    private static final String PURCHASE = "com.android.vending.billing.PURCHASE";

    /**
     * Catalogue that product() asks, so only products the backend knows can be queried or bought.
     */
    private final BackendStandIn backend;
    /** Purchases the buyer owns (bought and not consumed), by token: the purchase JSON. */
    public final Map<String, JsonObject> owned = new LinkedHashMap<>();
    /** Every purchase made, by token. */
    public final Map<String, JsonObject> history = new LinkedHashMap<>();
    /** Product queries answered so far. */
    private volatile int queries;
    /** The purchase screen's product and type, from the last buy intent. */
    private String buying;
    /**
     * buying and buyingType are set only when buyIntent accepts a request; pay reads both, and
     * before any accepted request they are null.
     */
    private String buyingType;

    /**
     * Private, so every store comes from install and is already registered for binding.
     */
    private PlayStore(BackendStandIn backend) {
        this.backend = backend;
    }

    /**
     * Takes three steps: add the service component, attach the bind filter to it, and map that
     * component to this binder. With all three, the app's bindService reaches this store; without
     * install, no service matches and billing stays unavailable.
     */
    public static PlayStore install(BackendStandIn backend) {
        PlayStore store = new PlayStore(backend);
        IntentFilter filter = new IntentFilter("com.android.vending.billing.InAppBillingService.BIND");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(SERVICE, filter);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(SERVICE, store);
        return store;
    }

    /**
     * The buyer pays on the Play purchase screen the app opened (the library's ProxyBillingActivity
     * is the next started activity); the purchase gets this token. Returns the purchase.
     */
    public JsonObject pay(String token) {
        // The purchase is recorded before the screen finishes, so owned and history already hold
        // it when the result reaches the app and it queries its purchases.
        JsonObject purchase = record(buying, "subs".equals(buyingType), token);
        Intent data = new Intent();
        // The result carries one purchase JSON and one placeholder signature, at the same index in
        // the two lists.
        data.putExtra("RESPONSE_CODE", 0);
        data.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", list(purchase.toString()));
        data.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", list("signature"));
        finishScreen(Activity.RESULT_OK, data);
        return purchase;
    }

    /** A purchase the buyer made earlier on this account (not through the app's flow now), still owned. */
    public JsonObject boughtEarlier(String sku, String token) {
        // Recorded with subs false, so it is listed for "inapp" queries, and it blocks a new buy
        // of the same sku until it is consumed.
        return record(sku, false, token);
    }

    private JsonObject record(String sku, boolean subs, String token) {
        JsonObject purchase = new JsonObject();
        // The orderId is random per record. The token is the key in both maps, so reusing a token
        // replaces the earlier purchase.
        purchase.addProperty("orderId", "GPA." + UUID.randomUUID());
        purchase.addProperty("packageName", RuntimeEnvironment.getApplication().getPackageName());
        purchase.addProperty("productId", sku);
        purchase.addProperty("purchaseTime", System.currentTimeMillis());
        purchase.addProperty("purchaseState", 0);
        purchase.addProperty("purchaseToken", token);
        purchase.addProperty("acknowledged", false);
        // autoRenewing doubles as the type mark: purchases() lists an entry for "subs" queries
        // only when it is true, and for any other type only when it is false.
        purchase.addProperty("autoRenewing", subs);
        owned.put(token, purchase);
        history.put(token, purchase);
        return purchase;
    }

    /** The buyer leaves the Play purchase screen without paying. */
    public void cancel() {
        // A canceled screen result that carries response code 1.
        finishScreen(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
    }

    /** The purchase screen fails with a billing error code (e.g. 6 ERROR). */
    public void fail(int code) {
        // The screen itself returns RESULT_OK; only the RESPONSE_CODE extra carries the failure.
        finishScreen(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", code));
    }

    /**
     * Takes the next started activity, waiting up to 5000 for it. Intents with the PURCHASE action
     * are skipped, each following one awaited for up to 1000, because these are the screen intents
     * launched from BUY_INTENT rather than the proxy. Anything other than ProxyBillingActivity
     * fails the test.
     */
    private void finishScreen(int resultCode, Intent data) {
        Intent proxy = TestHost.nextStarted(5000);
        while (proxy != null && PURCHASE.equals(proxy.getAction())) {
            proxy = TestHost.nextStarted(1000);
        }
        if (proxy == null || proxy.getComponent() == null
                || !ProxyBillingActivity.class.getName().equals(proxy.getComponent().getClassName())) {
            throw new AssertionError("the app opened no Play purchase screen: " + proxy);
        }
        // The proxy is created with the intent the app started it with. The screen's result is
        // then handed to its onActivityResult, called reflectively with request code 100,
        // resultCode and data.
        ProxyBillingActivity screen = Robolectric.buildActivity(ProxyBillingActivity.class, proxy).create().get();
        ReflectionHelpers.callInstanceMethod(ProxyBillingActivity.class, screen, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 100),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        // The condition never holds, so this waits out the full 300, giving the library's callback
        // time to reach the app.
        TestHost.waitFor(() -> false, 300);
    }

    /**
     * Returns null for a sku the catalogue lacks: skuDetails then leaves the sku out, and
     * buyIntent answers code 4.
     */
    private JsonObject product(String sku) {
        return Payments.product(backend, sku);
    }

    /** Waits until the app's product query was answered and its answer delivered to the app. */
    public void awaitProducts() {
        // Only checks that queries is above zero, so after an earlier query it returns at once.
        // The extra 300 wait covers delivery of the answer to the app.
        if (!TestHost.waitFor(() -> queries > 0, 5000)) {
            throw new AssertionError("the app queried no products");
        }
        TestHost.waitFor(() -> false, 300);
    }

    private Bundle skuDetails(String type, Bundle skus) {
        // Counted before the answer is built, so awaitProducts can see the count early; its
        // trailing wait is what covers the return.
        queries++;
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            JsonObject product = product(sku);
            // A product with originCoins is answered only for "inapp" queries, and one without it
            // only for any other type. For example, a coin product asked for under "subs" gives
            // false == false? No: has is true and the type test is false, so true == false fails
            // and the product is left out.
            if (product != null && product.has("originCoins") == "inapp".equals(type)) {
                // Products without originalPrice are priced "$9.99".
                String price = product.has("originalPrice") ? product.get("originalPrice").getAsString() : "$9.99";
                JsonObject json = new JsonObject();
                json.addProperty("productId", sku);
                json.addProperty("type", type);
                json.addProperty("price", price);
                // The first character is dropped as the currency sign: "$9.99" gives 9.99 ×
                // 1000000, rounded to 9990000 micros. A price not shaped as one sign followed by a
                // number throws NumberFormatException here.
                json.addProperty("price_amount_micros", Math.round(Double.parseDouble(price.substring(1)) * 1000000));
                json.addProperty("price_currency_code", "USD");
                json.addProperty("title", sku);
                json.addProperty("description", sku);
                json.addProperty("skuDetailsToken", "details-" + sku);
                details.add(json.toString());
            }
        }
        Bundle bundle = code(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * Checks run in order: an unknown sku answers code 4, then any owned purchase with the same
     * productId answers code 7. Neither case sets buying, so a later pay would not use that sku.
     */
    private Bundle buyIntent(String sku, String type) {
        if (product(sku) == null) {
            return code(4);
        }
        // Only owned is searched, so once a purchase is consumed the same sku can be bought again.
        for (JsonObject purchase : owned.values()) {
            if (sku.equals(purchase.get("productId").getAsString())) {
                return code(7);
            }
        }
        buying = sku;
        buyingType = type;
        Bundle bundle = code(0);
        // The screen intent carries the PURCHASE action, which finishScreen skips while looking
        // for the proxy.
        Intent screen = new Intent(PURCHASE).setPackage("com.android.vending");
        // The PendingIntent wrapping the screen intent is what the library starts.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * all picks history, which still holds consumed purchases; otherwise only owned purchases are
     * listed. The three lists stay index-aligned, with one entry per matching purchase.
     */
    private Bundle purchases(String type, boolean all) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JsonObject purchase : (all ? history : owned).values()) {
            boolean subs = purchase.get("autoRenewing").getAsBoolean();
            if (subs == "subs".equals(type)) {
                skus.add(purchase.get("productId").getAsString());
                data.add(purchase.toString());
                signatures.add("signature");
            }
        }
        Bundle bundle = code(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private Bundle consume(String token) {
        // Removes the purchase from owned only, so it stays in history. An unknown or already
        // consumed token answers code 8.
        return code(owned.remove(token) != null ? 0 : 8);
    }

    private Bundle acknowledge(String token) {
        // Looks the purchase up in history, so even a consumed purchase can be acknowledged.
        // record put the same JsonObject into both maps, so the owned entry shows acknowledged
        // too.
        JsonObject purchase = history.get(token);
        if (purchase == null) {
            return code(8);
        }
        purchase.addProperty("acknowledged", true);
        return code(0);
    }

    /**
     * Every helper's answer starts from this Bundle holding only RESPONSE_CODE.
     */
    private static Bundle code(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static ArrayList<String> list(String value) {
        ArrayList<String> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    // ---- the billing service's calls (IInAppBillingService, as the 4.0.0 library names them) ----

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Any other descriptor gets null.
        return DESCRIPTOR.equals(descriptor) ? this : null;
    }

    @Override
    public android.os.IBinder asBinder() {
        // The store is its own binder, which is what install maps the service component to.
        return this;
    }

    /** consumePurchase */
    @Override
    public int zza(int api, String pkg, String token) {
        return consume(token).getInt("RESPONSE_CODE");
    }

    /** isBillingSupported */
    @Override
    public int zzb(int api, String pkg, String type) {
        // Answers 0 for every type, so billing counts as supported whenever the service is bound.
        return 0;
    }

    /** isBillingSupportedExtraParams */
    @Override
    public int zzc(int api, String pkg, String type, Bundle extras) {
        // Answers 0 regardless of type and extras, like zzb.
        return 0;
    }

    /** acknowledgePurchaseExtraParams */
    @Override
    public Bundle zzd(int api, String pkg, String token, Bundle extras) {
        return acknowledge(token);
    }

    /** consumePurchaseExtraParams */
    @Override
    public Bundle zze(int api, String pkg, String token, Bundle extras) {
        return consume(token);
    }

    /** getBuyIntent */
    @Override
    public Bundle zzf(int api, String pkg, String sku, String type, String payload) {
        return buyIntent(sku, type);
    }

    /** getBuyIntentExtraParams */
    @Override
    public Bundle zzg(int api, String pkg, String sku, String type, String payload, Bundle extras) {
        return buyIntent(sku, type);
    }

    /** getPurchaseHistory */
    @Override
    public Bundle zzh(int api, String pkg, String type, String continuation, Bundle extras) {
        return purchases(type, true);
    }

    /** getPurchases */
    @Override
    public Bundle zzi(int api, String pkg, String type, String continuation) {
        return purchases(type, false);
    }

    /** getPurchasesExtraParams */
    @Override
    public Bundle zzj(int api, String pkg, String type, String continuation, Bundle extras) {
        return purchases(type, false);
    }

    /** getSkuDetails */
    @Override
    public Bundle zzk(int api, String pkg, String type, Bundle skus) {
        return skuDetails(type, skus);
    }

    /** getSkuDetailsExtraParams */
    @Override
    public Bundle zzl(int api, String pkg, String type, Bundle skus, Bundle extras) {
        return skuDetails(type, skus);
    }

    /** price change / subscription management: not offered */
    @Override
    public Bundle zzm(int api, String pkg, String sku, String type, Bundle extras) {
        // Every call answers code 3, and no screen is ever offered.
        return code(3);
    }
}
