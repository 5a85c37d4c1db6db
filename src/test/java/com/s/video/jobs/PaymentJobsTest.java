/*
 * Robolectric tests that drive the app's coin and payment screens against a signed-in user on an
 * in-process backend, checking both the backend's balance or VIP state and the app's cached user
 * after each step. Each test prepares backend state, starts a screen through TestHost, taps views
 * or grid items, and for Play purchases installs a PlayStore and settles the purchase through it.
 * A purchase credits coins only when the backend has been told its token or order is paid before
 * the app's server check runs. Helpers share the backend, user and userId fields that setUp fills
 * before every test.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.s.video.bloomer.BusinessNetWebActivity;
import com.s.video.bloomer.CoinsDoingActivity;
import com.s.video.bloomer.FeedBackActivity;
import com.s.video.bloomer.SVipAnniversaryActivity1;
import com.s.video.bloomer.CoinsPlayActivity;
import com.s.video.view.PayProductDialog;
import com.s.video.bloomer.CoinsPlayDialogActivity;
import com.s.video.bloomer.GooglePayNewActivity;
import com.s.video.bloomer.ExchangeCodeActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.MyCoinsActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.ProductOutInfo;
import com.s.video.library.manager.AppUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;
import backend.Payments;

/** Jobs 46–57: coins, the coin store, top-ups, promo packs, VIP, the lucky spin, codes and rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class PaymentJobsTest {
    /**
     * Backend for the current test, replaced in every setUp so no state carries between tests.
     */
    private BackendStandIn backend;
    private JsonObject user;
    private String userId;

    /**
     * Runs before each test: the backend comes first because the sign-in and the userId lookup
     * read from it, and toasts are reset so a test only sees its own messages.
     */
    @Before
    public void setUp() {
        backend = TestHost.prepare();
        Screens.resetToasts();
        user = TestHost.signedIn(backend, "Payer", 1);
        // The userId comes from the sign-in response's userInfo and keys every later backend
        // lookup.
        userId = user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** Stores the backend's present user as the app's cached user (as a whole-user refresh does). */
    private void refreshUser() {
        // Fetches the user JSON from the backend, parses it into the app's user model and caches
        // it; tests call this after editing backend user fields directly so the app sees those
        // values when a screen starts.
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(backend.user(userId).toString()));
    }

    /**
     * Returns the text of the latest toast, or null when none has been shown since the last reset.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** J46: the balance and the coin log; the buy button opens the coin store. */
    @Test
    public void coinBalanceAndLog() {
        // Adds 300 coins logged as "Redeem code" and refreshes the cache, so the screen can show
        // the balance at once while the log entry loads asynchronously.
        Payments.addCoins(backend, userId, 300, "Redeem code");
        refreshUser();
        MyCoinsActivity coins = TestHost.start(MyCoinsActivity.class, new Intent());
        assertEquals("300", ((TextView) coins.findViewById(R.id.activity_my_coins_number_tv)).getText().toString());
        assertTrue(TestHost.waitFor(() -> Screens.text(coins).contains("Redeem code"), 5000));
        assertTrue(Screens.text(coins).contains("+300"));
        coins.findViewById(R.id.activity_my_coins_buy_view).performClick();
        Intent next = TestHost.nextStarted(2000);
        assertEquals(CoinsPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("me_page", next.getStringExtra("entrance"));
    }

    /**
     * Starts the coin store from the "me_page" entrance and waits up to five seconds for a
     * non-empty product grid, failing with "no products" otherwise.
     */
    private GridView openStore(PlayStore store) {
        CoinsPlayActivity play = TestHost.start(CoinsPlayActivity.class, new Intent().putExtra("entrance", "me_page"));
        GridView grid = play.findViewById(R.id.activity_coins_sale_pay_product_gv);
        assertTrue("no products", TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000));
        return grid;
    }

    /**
     * Linear search of the grid's adapter by product id; a missing product fails the test with its
     * id instead of returning an index.
     */
    private static int position(GridView grid, String productId) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (productId.equals(((ProductOutInfo) grid.getAdapter().getItem(i)).getProductId())) {
                return i;
            }
        }
        throw new AssertionError("no product " + productId);
    }

    private static void tap(GridView grid, String productId) {
        int i = position(grid, productId);
        // Builds the item's view with no recycled view and clicks it with the same index as
        // position and id, as a user tap on that grid cell would.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    /** J47: a coin pack bought on Play is credited after the server's order check. */
    @Test
    public void coinStoreBuysCoins() {
        PlayStore store = PlayStore.install(backend);
        GridView grid = openStore(store);
        // Waits for the product list to reach the store before tapping, so the purchase can be
        // launched.
        store.awaitProducts();
        tap(grid, "bloomer_coins_500");
        // The token is marked paid before the purchase completes, so the app's server check finds
        // it paid and credits 500.
        backend.markPaid("play-token-1");
        store.pay("play-token-1");
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 500, 5000));
        assertTrue(TestHost.waitFor(() -> AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getCoins() == 500, 5000));
        // An empty owned set shows the purchase was consumed after crediting.
        assertTrue("consumed", TestHost.waitFor(() -> store.owned.isEmpty(), 5000));
    }

    /** J47 gates: an unpaid Play purchase credits nothing and closes the store; a cancel says so; no Play Store, no purchase. */
    @Test
    public void coinStorePurchaseGates() {
        PlayStore store = PlayStore.install(backend);
        GridView grid = openStore(store);
        CoinsPlayActivity play = (CoinsPlayActivity) grid.getContext();
        store.awaitProducts();
        tap(grid, "bloomer_coins_1000");
        // The first tap is cancelled in Play, which must only show the cancel toast.
        store.cancel();
        assertTrue(TestHost.waitFor(() -> play.getString(R.string.lab_play_cancel).equals(toast()), 5000));
        Screens.pause();
        tap(grid, "bloomer_coins_1000");
        // This token is never marked paid, so the server check (whose call is asserted below)
        // credits nothing in either the backend or the app cache, yet the store still closes.
        store.pay("play-token-unpaid");
        assertTrue(TestHost.waitFor(play::isFinishing, 5000));
        assertNotNull(backend.lastCall("api/pay/coins/android"));
        assertEquals(0, backend.coins(userId));
        assertEquals(0, AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getCoins());
    }

    /** J47 without Play: billing is unavailable, so a paid pack only says there is no payment info. */
    @Test
    public void coinStoreWithoutPlayStore() {
        // No PlayStore is installed here, so billing is unavailable for paid packs.
        GridView grid = openStore(null);
        // Clears any toast shown while the store opened, so the assertion only sees the tap's
        // message.
        Screens.resetToasts();
        tap(grid, "bloomer_coins_500");
        assertEquals(grid.getContext().getString(R.string.lab_not_pay_info), toast());
        assertEquals(0, backend.coins(userId));
    }

    /** J47/J80: the free pack is credited once a day; the ad pack pays after a rewarded video, then cools down. */
    @Test
    public void coinStoreFreeAndAdPacks() {
        GridView grid = openStore(null);
        // The free pack needs no payment; the backend credits 20 and the store closes.
        tap(grid, "bloomer_coins_free_20");
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 20, 5000));
        assertTrue(TestHost.waitFor(((CoinsPlayActivity) grid.getContext())::isFinishing, 5000));

        GridView again = openStore(null);
        // Reopened store must drop the free pack: the check passes only once no item has that id.
        assertTrue(TestHost.waitFor(() -> {
            for (int i = 0; i < again.getAdapter().getCount(); i++) {
                if ("bloomer_coins_free_20".equals(((ProductOutInfo) again.getAdapter().getItem(i)).getProductId())) {
                    return false;
                }
            }
            return true;
        }, 5000));
        Screens.resetToasts();
        // With no rewarded video ready, the ad pack shows the not-available toast and pays
        // nothing.
        tap(again, "bloomer_coins_ads_10");
        assertEquals("VideoAd is not Available", toast());
        RewardedVideoAd.setTestAdReady(true);
        Screens.pause();
        tap(again, "bloomer_coins_ads_10");
        // After a ready ad the balance rises by the pack's 10: 20 + 10 = 30.
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 30, 5000));
        // The ad is ready again, yet the cooldown still refuses the pack and the balance stays at
        // 30.
        RewardedVideoAd.setTestAdReady(true);
        Screens.resetToasts();
        Screens.pause();
        tap(again, "bloomer_coins_ads_10");
        assertEquals("VideoAd is not Available", toast());
        assertEquals(30, backend.coins(userId));
        // Turns the test ad flag back off for later tests.
        RewardedVideoAd.setTestAdReady(false);
    }

    /** J56: a valid code is redeemed once with the server's message; a used or unknown one shows the refusal. */
    @Test
    public void redeemCode() {
        ExchangeCodeActivity exchange = TestHost.start(ExchangeCodeActivity.class, new Intent());
        EditText input = exchange.findViewById(R.id.activity_exchange_code_input_et);
        View confirm = exchange.findViewById(R.id.activity_exchange_code_confirm_bt);
        input.setText("WELCOME100");
        confirm.performClick();
        // First redemption shows the server's message and credits 100.
        assertTrue(TestHost.waitFor(() -> "100 coins added".equals(toast()), 5000));
        assertEquals(100, backend.coins(userId));
        Screens.resetToasts();
        Screens.pause();
        // Same code again: the server refuses with its message and nothing more is credited.
        confirm.performClick();
        assertTrue(TestHost.waitFor(() -> "code already used".equals(toast()), 5000));
        Screens.resetToasts();
        // An empty input shows the local enter-a-code message, and the balance stays at 100.
        input.setText("");
        Screens.pause();
        confirm.performClick();
        assertEquals(exchange.getString(R.string.lab_enter_redemption_code_1), toast());
        assertEquals(100, backend.coins(userId));
    }

    /** J57: coins the server granted are offered on Main and credited by the claim, once. */
    @Test
    public void claimGrantedCoins() {
        // Grants 50 coins on the backend user and refreshes the cache before Main starts, so Main
        // offers them.
        backend.user(userId).getAsJsonObject("attachInfo").addProperty("issuesCoins", 50);
        refreshUser();
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> Screens.dialog(main, "giveCoinsDialog") != null
                && Screens.dialog(main, "giveCoinsDialog").getView() != null, 5000));
        View dialog = Screens.dialog(main, "giveCoinsDialog").getView();
        assertEquals("+50coins", ((TextView) dialog.findViewById(R.id.dialog_give_coins_number_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_give_coins_receive_bt).performClick();
        // The dialog closing marks the claim done; the backend then holds 50 coins and issuesCoins
        // is reset to 0, so the grant cannot be claimed twice.
        assertTrue(TestHost.waitFor(() -> Screens.dialog(main, "giveCoinsDialog") == null, 5000));
        assertEquals(50, backend.coins(userId));
        assertEquals(0, backend.user(userId).getAsJsonObject("attachInfo").get("issuesCoins").getAsInt());
    }

    /**
     * Starts the quick top-up sheet and waits up to five seconds for its product grid to fill,
     * like openStore does for the full store.
     */
    private GridView openQuickTopUp() {
        CoinsPlayDialogActivity quick = TestHost.start(CoinsPlayDialogActivity.class, new Intent());
        GridView grid = quick.findViewById(R.id.activity_coins_play_dialog_product_gv);
        assertTrue(TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000));
        return grid;
    }

    /** J48: the in-call quick top-up buys a pack on Play; coins come after the server's check and the sheet closes. */
    @Test
    public void quickTopUp() {
        PlayStore store = PlayStore.install(backend);
        GridView grid = openQuickTopUp();
        store.awaitProducts();
        tap(grid, "bloomer_coins_3000");
        backend.markPaid("play-token-3000");
        store.pay("play-token-3000");
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 3600, 5000));
        // The sheet's activity finishing shows it closed after the credit.
        assertTrue(TestHost.waitFor(((Activity) grid.getContext())::isFinishing, 5000));
        assertEquals(3600, AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getCoins());
    }

    /** J51: for charge level 3 a failed Play flow offers the alternate payment; its page's order is credited once paid. */
    @Test
    public void alternatePayment() {
        // Charge level 3 is set on the backend and refreshed into the cache before the sheet
        // opens, since it decides whether a failed Play flow offers the alternate payment.
        backend.user(userId).getAsJsonObject("attachInfo").addProperty("chargeLevel", 3);
        refreshUser();
        PlayStore store = PlayStore.install(backend);
        GridView grid = openQuickTopUp();
        CoinsPlayDialogActivity quick = (CoinsPlayDialogActivity) grid.getContext();
        store.awaitProducts();
        tap(grid, "bloomer_coins_3000");
        // Reports the Play flow as failed, which for this charge level brings up the
        // single-payment dialog.
        store.fail(6);
        assertTrue(TestHost.waitFor(() -> Screens.dialog(quick, "singlePaymentDialog") != null
                && Screens.dialog(quick, "singlePaymentDialog").getView() != null, 5000));
        Screens.dialog(quick, "singlePaymentDialog").getView().findViewById(R.id.dialog_single_payment_confirm_view).performClick();
        Intent page = TestHost.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The confirm opens an ACTION_VIEW intent for the backend's payin page; nothing is
        // credited until its orderId is marked paid.
        assertTrue(page.getDataString(), page.getDataString().startsWith(backend.baseUrl() + "api/payin/page"));
        assertEquals(0, backend.coins(userId));
        backend.markPaid(page.getData().getQueryParameter("orderId"));
        // Opening the coin screen after the order is paid shows a "Recharge" entry; the same pack
        // credits 3600 here as through Play in quickTopUp.
        MyCoinsActivity coins = TestHost.start(MyCoinsActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> Screens.text(coins).contains("Recharge"), 5000));
        assertEquals(3600, backend.coins(userId));
    }

    /**
     * The VIP launcher starts an intent that is resolved through the package manager; the test
     * checks it resolves to GooglePayNewActivity, then sets that class on the intent explicitly
     * before starting it.
     */
    private GooglePayNewActivity openVipPage() {
        com.s.video.library.utils.Tools.startPlayVipActivity(0, (java.util.Map<String, String>) null);
        Intent link = TestHost.nextStarted(2000);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(GooglePayNewActivity.class.getName(), target.activityInfo.name);
        GooglePayNewActivity vip = TestHost.start(GooglePayNewActivity.class, link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        return vip;
    }

    /** J52: the VIP page buys the selected plan on Play; VIP is set only after the server's check. */
    @Test
    public void vipSubscription() {
        PlayStore store = PlayStore.install(backend);
        GooglePayNewActivity vip = openVipPage();
        store.awaitProducts();
        // Waits for the plan prices from Play to appear before confirming, so a plan is selected
        // and priced.
        assertTrue("prices from Play", TestHost.waitFor(() -> Screens.text(vip).contains("$9.99"), 5000));
        vip.findViewById(R.id.activity_google_play_confirm_bt).performClick();
        backend.markPaid("play-token-vip");
        JsonObject purchase = store.pay("play-token-vip");
        assertEquals("com_3_m", purchase.get("productId").getAsString());
        assertTrue(TestHost.waitFor(() -> AppUserManager.Instance().vipState() == 1, 5000));
        assertEquals(1, backend.user(userId).getAsJsonObject("userInfo").get("vipState").getAsInt());
        // VIP state 1 in both the app cache and the backend only follows the paid server check,
        // and the Play history marks the purchase acknowledged.
        assertTrue(store.history.get("play-token-vip").get("acknowledged").getAsBoolean());
    }

    /** J52 gate: an unpaid subscription leaves VIP off and closes the page. */
    @Test
    public void vipSubscriptionUnpaid() {
        PlayStore store = PlayStore.install(backend);
        GooglePayNewActivity vip = openVipPage();
        assertTrue(TestHost.waitFor(() -> Screens.text(vip).contains("$9.99"), 5000));
        vip.findViewById(R.id.activity_google_play_confirm_bt).performClick();
        // Unpaid token: the page closes and the cached VIP state stays 0.
        store.pay("play-token-unpaid");
        assertTrue(TestHost.waitFor(vip::isFinishing, 5000));
        assertEquals(0, AppUserManager.Instance().vipState());
    }

    /** J49: the first-recharge pack is bought on Play; once verified its coins are credited and the pack is gone from the offers. */
    @Test
    public void promoPack() {
        PlayStore store = PlayStore.install(backend);
        // The offer is built from the backend's own product JSON, so the activity receives the
        // same fields the server sends.
        ProductOutInfo pack = new com.google.gson.Gson().fromJson(Payments.product(backend, "bloomer_coins_1000"), ProductOutInfo.class);
        Intent offer = new Intent(RuntimeEnvironment.getApplication(), CoinsDoingActivity.class)
                .putExtra("productOutInfo", pack).putExtra("firstGiftPack", true);
        CoinsDoingActivity doing = TestHost.start(CoinsDoingActivity.class, offer);
        store.awaitProducts();
        doing.findViewById(R.id.activity_coins_doing_confirm_bt).performClick();
        backend.markPaid("play-token-first");
        store.pay("play-token-first");
        assertTrue(TestHost.waitFor(doing::isFinishing, 5000));
        assertEquals(1500, backend.coins(userId));
        // The cached showLimitSaleGiftPack flag reads "false" after the purchase, and the reopened
        // store must contain no first-charge product.
        assertEquals("false", com.s.video.library.utils.Tools.getDataParam(
                com.s.video.library.utils.Tools.getCacheKey("showLimitSaleGiftPack"), ""));
        GridView grid = openStore(null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertFalse(((ProductOutInfo) grid.getAdapter().getItem(i)).isFirstChargeFlag());
        }
    }

    /** J50: a pay card in a chat opens the offer's purchase; the coins come after the server's check. */
    @Test
    public void chatCardOffer() {
        PlayServices.install();
        PlayStore store = PlayStore.install(backend);
        com.s.video.library.rong.CustomizeMessageItemProvider cards =
                ((com.s.video.application.BloomerApp) RuntimeEnvironment.getApplication()).getCustomizeMessageItemProvider();
        // Clicks a chat pay card whose JSON names the product and type; the view and other
        // arguments are passed as null.
        cards.onItemClick(null, 0, new com.s.video.library.rong.CustomizeMessage(7,
                "{\"title\":\"Weekend offer\",\"productId\":\"bloomer_coins_500\",\"productType\":3}"), null);
        Intent pay = TestHost.nextStarted(2000);
        assertEquals(PayProductDialog.class.getName(), pay.getComponent().getClassName());
        PayProductDialog dialog = TestHost.start(PayProductDialog.class, pay);
        store.awaitProducts();
        backend.markPaid("play-token-card");
        store.pay("play-token-card");
        assertTrue(TestHost.waitFor(dialog::isFinishing, 5000));
        assertEquals(500, backend.coins(userId));
        // After the paid check the card's 500 coins are credited and the purchase consumed.
        assertTrue(store.owned.isEmpty());
    }

    /** J53: the SVIP trial floater on Main opens the anniversary offer; the trial bought on Play makes SVIP after the check. */
    @Test
    public void svipAnniversaryOffer() {
        backend.user(userId).getAsJsonObject("attachInfo").addProperty("svipFreeDialogEnable", true);
        refreshUser();
        PlayStore store = PlayStore.install(backend);
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        // The floater only shows when svipFreeDialogEnable was set on the user before Main
        // started.
        View floater = main.findViewById(R.id.activity_main_limit_sale_view);
        assertTrue(TestHost.waitFor(floater::isShown, 5000));
        Intent offer = null;
        // Main may start the anniversary offer by itself: started intents are drained until one
        // targets it or none is left, and only then is the floater clicked.
        while ((offer = TestHost.nextStarted(500)) != null && !SVipAnniversaryActivity1.class.getName().equals(offer.getComponent().getClassName())) {
            offer = null;
        }
        if (offer == null) {
            floater.performClick();
            offer = TestHost.nextStarted(2000);
        }
        assertEquals(SVipAnniversaryActivity1.class.getName(), offer.getComponent().getClassName());
        SVipAnniversaryActivity1 svip = TestHost.start(SVipAnniversaryActivity1.class, offer);
        store.awaitProducts();
        // Back must not close the offer page.
        svip.onBackPressed();
        assertFalse(svip.isFinishing());
        svip.findViewById(R.id.activity_svip_anniversary_confirm_bt).performClick();
        backend.markPaid("play-token-svip");
        assertEquals("sub_1_mm", store.pay("play-token-svip").get("productId").getAsString());
        assertTrue(TestHost.waitFor(svip::isFinishing, 5000));
        // The trial product sub_1_mm sets VIP state 2 in both the app cache and the backend.
        assertEquals(2, AppUserManager.Instance().vipState());
        assertEquals(2, backend.user(userId).getAsJsonObject("userInfo").get("vipState").getAsInt());
    }

    /** J54: the lucky-spin page gets the session in its URL; a prize bought through its JS bridge is credited and the page told. */
    @Test
    public void luckySpinPrize() {
        // Enables the turntable and gives the user an award before the store opens, so the spin
        // entry is set up.
        backend.user(userId).getAsJsonObject("attachInfo").addProperty("turntableEnable", true);
        refreshUser();
        Payments.winAward(backend, userId, 1);
        PlayStore store = PlayStore.install(backend);
        CoinsPlayActivity play = TestHost.start(CoinsPlayActivity.class, new Intent());
        View spin = play.findViewById(R.id.activity_coins_play_turntable_content_layout);
        // A non-null tag on the spin view is the sign it is ready to open the page.
        assertTrue(TestHost.waitFor(() -> spin.getTag() != null, 5000));
        // Takes any intent already started so the next wait returns the spin's link.
        TestHost.nextStarted(300);
        spin.performClick();
        Intent link = TestHost.nextStarted(2000);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(BusinessNetWebActivity.class.getName(), target.activityInfo.name);
        BusinessNetWebActivity web = TestHost.start(BusinessNetWebActivity.class, link);
        android.webkit.WebView page = web.findViewById(R.id.activity_web_view);
        android.net.Uri loaded = android.net.Uri.parse(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        // The loaded URL must carry pageType 2, the app's current token and state 0.
        assertEquals("2", loaded.getQueryParameter("pageType"));
        assertEquals(AppUserManager.Instance().getToken(), loaded.getQueryParameter("token"));
        assertEquals("0", loaded.getQueryParameter("state"));
        // The condition is never true, so this only lets the full 300 ms pass before the bridge
        // call.
        TestHost.waitFor(() -> false, 300);

        // Simulates the page's JS bridge asking to exchange a prize for product bloomer_coins_500.
        web.prizeExchange("{\"productId\":\"bloomer_coins_500\",\"type\":3,\"bagId\":\"1\"}");
        store.awaitProducts();
        backend.markPaid("play-token-prize");
        store.pay("play-token-prize");
        // Once the paid check credits 500, the app loads the bridge's exchangeSuccess call into
        // the page, and the backend records the turntable unpacking call.
        assertTrue(TestHost.waitFor(() -> "javascript:jsBridge.exchangeSuccess()".equals(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()), 5000));
        assertEquals(500, backend.coins(userId));
        assertTrue(backend.lastCall("api/pay/turntable/unpacking") != null);
    }

    /** J55: Feedback's restore sends Play's purchase history; a paid purchase the server never credited is credited once. */
    @Test
    public void restorePurchases() {
        PlayStore store = PlayStore.install(backend);
        // A purchase Play reports as owned from earlier, paid on the backend but never credited.
        store.boughtEarlier("bloomer_coins_500", "play-token-lost");
        backend.markPaid("play-token-lost");
        FeedBackActivity feedback = TestHost.start(FeedBackActivity.class, new Intent());
        // Waits the full 500 ms, as the condition is never true, before using the header button.
        TestHost.waitFor(() -> false, 500);
        feedback.findViewById(R.id.header_layout_right_view).performClick();
        // The restore sends Play's history and the server credits the lost purchase: 500 coins and
        // the success toast.
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 500, 5000));
        assertTrue(TestHost.waitFor(() -> feedback.getString(R.string.lab_success).equals(toast()), 5000));
        Screens.resetToasts();
        Screens.pause();
        // A second restore shows some toast but credits nothing more, leaving 500.
        feedback.findViewById(R.id.header_layout_right_view).performClick();
        assertTrue(TestHost.waitFor(() -> toast() != null, 5000));
        assertEquals(500, backend.coins(userId));
    }
}
