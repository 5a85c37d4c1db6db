package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.s.video.bloomer.CoinsPlayActivity;
import com.s.video.bloomer.MyCoinsActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.ProductOutInfo;
import com.s.video.library.manager.AppUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;
import backend.Payments;

/** Jobs 46–57: coins, the coin store, top-ups, promo packs, VIP, the lucky spin, codes and rewards. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private BackendStandIn backend;
    private JsonObject user;
    private String userId;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
        Screens.resetToasts();
        user = TestHost.signedIn(backend, "Payer", 1);
        userId = user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** Stores the backend's present user as the app's cached user (as a whole-user refresh does). */
    private void refreshUser() {
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(backend.user(userId).toString()));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** J46: the balance and the coin log; the buy button opens the coin store. */
    @Test
    public void coinBalanceAndLog() {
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

    private GridView openStore(PlayStore store) {
        CoinsPlayActivity play = TestHost.start(CoinsPlayActivity.class, new Intent().putExtra("entrance", "me_page"));
        GridView grid = play.findViewById(R.id.activity_coins_sale_pay_product_gv);
        assertTrue("no products", TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000));
        return grid;
    }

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
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    /** J47: a coin pack bought on Play is credited after the server's order check. */
    @Test
    public void coinStoreBuysCoins() {
        PlayStore store = PlayStore.install(backend);
        GridView grid = openStore(store);
        assertTrue("prices from Play", TestHost.waitFor(() ->
                "$4.99".equals(((ProductOutInfo) grid.getAdapter().getItem(position(grid, "bloomer_coins_500"))).getOriginalPrice()), 5000));
        tap(grid, "bloomer_coins_500");
        backend.markPaid("play-token-1");
        store.pay("play-token-1");
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 500, 5000));
        assertTrue(TestHost.waitFor(() -> AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getCoins() == 500, 5000));
        assertTrue("consumed", TestHost.waitFor(() -> store.owned.isEmpty(), 5000));
    }
}
