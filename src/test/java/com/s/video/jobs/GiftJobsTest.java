package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.s.video.bloomer.CoinsPlayDialogActivity;
import com.s.video.bloomer.GiftPackageActivity;
import com.s.video.bloomer.GiftPlayActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.MyGiftsActivity;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.DownLoadInfo;
import com.s.video.entity.SendGiftInfo;
import com.s.video.jobs.Devices.Device;
import com.s.video.manager.GiftsManager;
import com.s.video.service.CacheDataService;
import com.s.video.utils.Tools;
import com.s.video.view.GiftsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/**
 * Gifts (J42–J44) in a party room with two phones, the catalogue and the animation cache.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
    private BackendStandIn backend;
    private JsonObject guestUser;
    private Device host;
    private Device guest;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Devices.install();
    }

    @After
    public void tearDown() {
        Devices.uninstall();
    }

    /** J43: MainActivity fetches the catalogue and the cache service downloads every animation once. */
    @Test
    public void catalogueAndAnimationPreCache() {
        Device user = Devices.start(backend, backend.createUser("id-max", 6, "Max", 2));
        Devices.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(TestHost.waitFor(() -> Devices.called(backend, "api/gift/list", user), 5000));
        assertTrue(TestHost.waitFor(() -> GiftsManager.Instance().getGiftInfos().size() == 3, 3000));
        // one download request a gift; the test host keeps each request's Intent by reference, so the
        // requests read back as the last one (a phone hands each to the service as it was sent)
        int downloads = 0;
        Intent request = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && CacheDataService.class.getName().equals(started.getComponent().getClassName())) {
                downloads++;
                request = started;
            }
        }
        assertEquals(6, downloads);
        Robolectric.buildIntentService(CacheDataService.class, request).create().startCommand(0, 1);
        String url = ((DownLoadInfo) request.getParcelableExtra("downLoadInfo")).getTargetUrl();
        assertTrue(url.startsWith(backend.baseUrl() + "files/gift/"));
        File cached = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "svga"), Tools.md5(url) + ".svga");
        assertTrue(TestHost.waitFor(cached::isFile, 5000));
    }

    /** J42: the gift screen whose animation is not in the cache closes instead of staying over the app. */
    @Test
    public void giftScreenWithoutItsAnimationCloses() {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), GiftPlayActivity.class)
                .putExtra("sendGiftInfo", new Gson().fromJson("{code:2}", SendGiftInfo.class));
        Activity screen = TestHost.start(GiftPlayActivity.class, play);
        assertTrue(TestHost.waitFor(screen::isFinishing, 3000));
    }

    /**
     * J42 + J44: in the host's room the guest meets the SVIP gate and the coin gate, gives a rose,
     * earns one with the 10-minute mic task, sees it in the backpack and gives it from there; both
     * see the gifts in My gifts.
     */
    @Test
    public void giftGatesBackpackAndMyGifts() throws Exception {
        PartyDetailActivity room = guestInHostsRoom();

        // on the mic (20 coins) for 10 minutes: the mic task is done
        room.findViewById(R.id.activity_party_detail_kick_1_layout).performClick();
        PartyJobsTest.clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(TestHost.waitFor(() -> backend.coins(PartyJobsTest.id(guestUser)) == 20, 3000));
        Devices.idleFor(10, TimeUnit.MINUTES);
        assertTrue(TestHost.waitFor(() -> Devices.called(backend, "api/party/task/wait_receive", guest), 3000));

        // SVIP gift without SVIP: the VIP page, nothing given
        GiftsDialog gifts = openGifts(room);
        Devices.viewWithText(gifts.getView().findViewById(R.id.dialog_gifts_grid_view), "Crown").performClick();
        Intent vip = TestHost.nextStarted(2000);
        assertTrue(vip.getData().getPath().startsWith("/GooglePlay"));
        assertEquals(0, Devices.count(backend, "api/gift/v2/give"));
        // 50 coins with 20: the coin dialog, coins kept
        View grid = gifts.getView().findViewById(R.id.dialog_gifts_grid_view);
        Devices.tapAgain(Devices.viewWithText(grid, "Kiss"));
        assertNotNull(Devices.started(CoinsPlayDialogActivity.class, 3000));
        // only the tapped gift stays selected
        assertFalse(Devices.viewWithText(grid, "Crown").isSelected());
        assertEquals(20, backend.coins(PartyJobsTest.id(guestUser)));
        // a rose for 10
        gifts = openGifts(room);
        Devices.viewWithText(gifts.getView().findViewById(R.id.dialog_gifts_grid_view), "Rose").performClick();
        assertTrue(TestHost.waitFor(() -> backend.coins(PartyJobsTest.id(guestUser)) == 10, 3000));

        // the mic task's reward: a rose in the backpack
        Devices.tapAgain(room.findViewById(R.id.activity_party_detail_task_ib));
        assertTrue(TestHost.waitFor(() -> Devices.dialog(room, "partyTaskDialog") != null
                && Devices.viewWithText(Devices.dialog(room, "partyTaskDialog").getView(), "Receive") != null, 3000));
        Devices.viewWithText(Devices.dialog(room, "partyTaskDialog").getView(), "Receive").performClick();
        assertTrue(TestHost.waitFor(() -> Devices.dialog(room, "taskSuccessDialog") != null, 3000));
        // the reward dialog shows the rose's price
        TextView rewardCoins = Devices.dialog(room, "taskSuccessDialog").getView().findViewById(R.id.dialog_task_success_coins_tv);
        assertEquals("10", rewardCoins.getText().toString());
        Activity backpack = Devices.open(GiftPackageActivity.class, new Intent(RuntimeEnvironment.getApplication(), GiftPackageActivity.class));
        assertTrue(TestHost.waitFor(() -> Devices.texts(backpack.findViewById(R.id.activity_gift_package_grid_view)).contains("X 1"), 3000));
        backpack.finish();

        // given from the backpack: no coins
        gifts = openGifts(room);
        gifts.getView().findViewById(R.id.dialog_gifts_radio_bt2).performClick();
        GiftsDialog fromBackpack = gifts;
        assertTrue(TestHost.waitFor(() -> Devices.viewWithText(fromBackpack.getView().findViewById(R.id.dialog_gifts_grid_view), "Rose") != null, 3000));
        Devices.viewWithText(gifts.getView().findViewById(R.id.dialog_gifts_grid_view), "Rose").performClick();
        assertTrue(TestHost.waitFor(() -> Devices.count(backend, "api/gift/v2/give") == 3, 3000));
        assertTrue(backend.lastCall("api/gift/v2/give").body.getAsJsonObject().get("backpack").getAsBoolean());
        Devices.settle();
        assertEquals(10, backend.coins(PartyJobsTest.id(guestUser)));

        // My gifts: sent on the guest's phone, received on the host's
        Activity sent = Devices.open(MyGiftsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyGiftsActivity.class));
        assertTrue(TestHost.waitFor(() -> Devices.texts(sent.findViewById(R.id.activity_my_gifts_pager_view)).contains("To Hana: Rose"), 3000));
        Devices.use(host);
        Activity received = Devices.open(MyGiftsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyGiftsActivity.class));
        assertTrue(TestHost.waitFor(() -> Devices.texts(received.findViewById(R.id.activity_my_gifts_pager_view)).contains("From Gus: Rose"), 3000));
    }

    /** J42: the gift dialog recommends the first catalogue gift to a guest; sending it pays its coins. */
    @Test
    public void recommendedGiftIsPaidWithCoins() throws Exception {
        PartyDetailActivity room = guestInHostsRoom();

        View recommend = openGifts(room).getView().findViewById(R.id.dialog_gifts_recommend_content_layout);
        assertTrue(TestHost.waitFor(() -> recommend.getVisibility() == View.VISIBLE, 5000));
        Devices.tapAgain(recommend.findViewById(R.id.dialog_gifts_recommend_send_bt));
        assertTrue(TestHost.waitFor(() -> backend.coins(PartyJobsTest.id(guestUser)) == 30, 3000));
        assertFalse(backend.lastCall("api/gift/v2/give").body.getAsJsonObject().get("backpack").getAsBoolean());
    }

    /** Hana opens her room and Gus, with 40 coins, enters it; the room as Gus's phone shows it. */
    private PartyDetailActivity guestInHostsRoom() throws Exception {
        JsonObject hostUser = backend.createUser("id-hana", 6, "Hana", 1);
        guestUser = backend.createUser("id-gus", 6, "Gus", 2);
        backend.setCoins(PartyJobsTest.id(guestUser), 40);
        host = Devices.start(backend, hostUser);
        PartyJobsTest.createParty(host, "Hana's room", "Come and sing");
        PartyJobsTest.enterParty(host, "Hana's room");
        guest = Devices.start(backend, guestUser);
        return PartyJobsTest.enterParty(guest, "Hana's room");
    }

    private static GiftsDialog openGifts(PartyDetailActivity room) {
        Devices.tapAgain(room.findViewById(R.id.activity_party_detail_send_gift_ib));
        assertTrue(TestHost.waitFor(() -> {
            GiftsDialog dialog = Devices.dialog(room, "giftsDialog");
            return dialog != null && dialog.getView() != null
                    && Devices.viewWithText(dialog.getView().findViewById(R.id.dialog_gifts_grid_view), "Rose") != null;
        }, 3000));
        return Devices.dialog(room, "giftsDialog");
    }
}
