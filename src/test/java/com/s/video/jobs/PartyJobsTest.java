package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.s.video.bloomer.EditPartyActivity;
import com.s.video.bloomer.GiftPlayNewActivity;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.PartyHomeActivity;
import com.s.video.bloomer.R;
import com.s.video.jobs.Devices.Device;
import com.s.video.view.GiftsDialog;
import com.s.video.view.InputMethodDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendStandIn;

/**
 * Parties (J36–J41) through the app's own screens, with two phones in one room.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest {
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Devices.install();
        Devices.seedPartyTags();
    }

    @After
    public void tearDown() {
        Devices.uninstall();
    }

    /** Main: a guest in the host's room sends a message and a gift; the host sees both. */
    @Test
    public void guestsMessageAndGiftReachTheHostInTheRoom() throws Exception {
        JsonObject hostUser = backend.createUser("id-hana", 6, "Hana", 1);
        JsonObject guestUser = backend.createUser("id-gus", 6, "Gus", 2);
        backend.setCoins(id(guestUser), 100);

        Device host = Devices.start(backend, hostUser);
        createParty(host, "Hana's room", "Come and sing");
        PartyDetailActivity hostRoom = enterParty(host, "Hana's room");

        Device guest = Devices.start(backend, guestUser);
        PartyDetailActivity guestRoom = enterParty(guest, "Hana's room");

        // the guest writes in the room
        guestRoom.findViewById(R.id.activity_party_detail_send_content_tv).performClick();
        Devices.settle();
        InputMethodDialog input = Devices.dialog(guestRoom, "inputMethodDialog");
        ((EditText) input.getView().findViewById(R.id.input_method_dialog_content_tv)).setText("Hello Hana");
        input.getView().findViewById(R.id.input_method_dialog_send_ib).performClick();
        Devices.settle();
        assertTrue(TestHost.waitFor(() -> roomTexts(hostRoom).contains("Hello Hana"), 3000));

        // the guest gives the host a rose (10 coins)
        Devices.use(guest);
        guestRoom.findViewById(R.id.activity_party_detail_send_gift_ib).performClick();
        assertTrue(TestHost.waitFor(() -> Devices.dialog(guestRoom, "giftsDialog") != null, 3000));
        GiftsDialog gifts = Devices.dialog(guestRoom, "giftsDialog");
        assertTrue(TestHost.waitFor(() -> Devices.viewWithText(gifts.getView(), "Rose") != null, 3000));
        Devices.viewWithText(gifts.getView().findViewById(R.id.dialog_gifts_grid_view), "Rose").performClick();
        assertTrue(TestHost.waitFor(() -> backend.coins(id(guestUser)) == 90, 3000));
        String sent = RuntimeEnvironment.getApplication().getString(R.string.lab_send_user_gift, "Hana");
        assertTrue(TestHost.waitFor(() -> roomTexts(hostRoom).contains(sent), 3000));
        // the host's phone plays the gift's animation, downloaded into its gift cache
        Intent play = Devices.started(GiftPlayNewActivity.class, 5000);
        assertNotNull(play);
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "svga/" + play.getStringExtra("svgaName") + ".svga").isFile());
        assertTrue(roomTexts(guestRoom).contains(sent));
    }

    // ---- helpers ----

    static String id(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    static List<String> roomTexts(PartyDetailActivity room) {
        return Devices.texts(room.findViewById(R.id.activity_party_detail_msg_lv));
    }

    /** The party list as MainActivity's side icon opens it (bloomer://party/list/params). */
    static PartyHomeActivity openPartyHome(BackendStandIn backend) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bloomer://party/list/params"));
        PartyHomeActivity home = (PartyHomeActivity) Devices.openResolved(intent);
        Devices.settle();
        return home;
    }

    /** The user creates (or edits) the party from the list's header button, with a cover picked and cropped. */
    static void createParty(Device device, String title, String description) throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        PartyHomeActivity home = openPartyHome(backend);
        home.findViewById(R.id.header_layout_right_view).performClick();
        Intent edit = Devices.started(EditPartyActivity.class, 3000);
        assertNotNull(edit);
        EditPartyActivity editor = (EditPartyActivity) Devices.open(EditPartyActivity.class, edit);
        pickCover(editor);
        ((EditText) editor.findViewById(R.id.activity_edit_part_title_et)).setText(title);
        ((EditText) editor.findViewById(R.id.activity_edit_part_desc_et)).setText(description);
        editor.findViewById(R.id.activity_edit_part_submit_view).performClick();
        assertTrue(TestHost.waitFor(editor::isFinishing, 5000));
        home.finish();
    }

    /** Cover button → the system picker (answered with a picture) → crop screen → cover. */
    static void pickCover(Activity editor) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.activity_edit_party_cover_ib).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity cropper = org.robolectric.Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(crop.getComponent().getClassName()), crop).setup().get();
        TestHost.waitFor(cropper::isFinishing, 3000);
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Opens the party from the list, as a tap on its row does. */
    static PartyDetailActivity enterParty(Device device, String name) {
        BackendStandIn backend = BackendStandIn.start();
        PartyHomeActivity home = openPartyHome(backend);
        assertTrue(TestHost.waitFor(() -> Devices.viewWithText(home.findViewById(R.id.general_refresh_content_view), name) != null, 3000));
        View row = Devices.viewWithText(home.findViewById(R.id.general_refresh_content_view), name);
        row.performClick();
        Intent open = Devices.started(PartyDetailActivity.class, 3000);
        assertNotNull(open);
        PartyDetailActivity room = (PartyDetailActivity) Devices.open(PartyDetailActivity.class, open);
        assertTrue(TestHost.waitFor(() -> Devices.called(backend, "api/party/list/user", device), 5000));
        Devices.settle();
        return room;
    }
}
