/*
 * Drives party rooms through the app's own screens under Robolectric, with several signed-in
 * Device objects sharing one process. setUp grants media permissions and installs Devices, and
 * tearDown uninstalls it; Devices.start signs a user in, and Devices.use picks the device that
 * acts next. createParty and enterParty reach the rooms through the party list opened by deep
 * link, while timers are advanced with Devices.idleFor. Outcomes are checked through backend state
 * (coins, lastCall, called), through texts read from the room, and through the latest AlertDialog
 * via clickAlert and alertShows.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.s.video.bloomer.CoinsPlayDialogActivity;
import com.s.video.bloomer.EditPartyActivity;
import com.s.video.bloomer.GiftPlayNewActivity;
import com.s.video.bloomer.MyJoinPartyActivity;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.PartyHomeActivity;
import com.s.video.bloomer.R;
import com.s.video.jobs.Devices.Device;
import com.s.video.library.entity.PartyInfo;
import com.s.video.view.GiftsDialog;
import com.s.video.view.InputMethodDialog;
import com.s.video.view.UserIntroDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
        // Camera, audio and storage permissions are granted up front, before any room or cover
        // picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Must be paired with the uninstall in tearDown, which runs after every test.
        Devices.install();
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
        // The guest starts with 100 coins, so the 10-coin rose should leave 90.
        backend.setCoins(id(guestUser), 100);

        Device host = Devices.start(backend, hostUser);
        createParty(host, "Hana's room", "Come and sing");
        // The host enters the room first, so the party is listed and live when the guest looks for
        // it.
        PartyDetailActivity hostRoom = enterParty(host, "Hana's room");

        Device guest = Devices.start(backend, guestUser);
        PartyDetailActivity guestRoom = enterParty(guest, "Hana's room");

        // the guest writes in the room
        guestRoom.findViewById(R.id.activity_party_detail_send_content_tv).performClick();
        // Settling lets the input dialog attach before it is looked up by its tag.
        Devices.settle();
        InputMethodDialog input = Devices.dialog(guestRoom, "inputMethodDialog");
        ((EditText) input.getView().findViewById(R.id.input_method_dialog_content_tv)).setText("Hello Hana");
        input.getView().findViewById(R.id.input_method_dialog_send_ib).performClick();
        Devices.settle();
        // The guest's line has to appear in the host's message list within 3000 ms.
        assertTrue(TestHost.waitFor(() -> roomTexts(hostRoom).contains("Hello Hana"), 3000));

        // the guest gives the host a rose (10 coins)
        Devices.use(guest);
        guestRoom.findViewById(R.id.activity_party_detail_send_gift_ib).performClick();
        assertTrue(TestHost.waitFor(() -> Devices.dialog(guestRoom, "giftsDialog") != null, 3000));
        GiftsDialog gifts = Devices.dialog(guestRoom, "giftsDialog");
        assertTrue(TestHost.waitFor(() -> Devices.viewWithText(gifts.getView(), "Rose") != null, 3000));
        // The click is limited to the gift grid, so a "Rose" label elsewhere in the dialog is not
        // the one tapped.
        Devices.viewWithText(gifts.getView().findViewById(R.id.dialog_gifts_grid_view), "Rose").performClick();
        // 100 - 10 = 90 shows the backend charged the rose.
        assertTrue(TestHost.waitFor(() -> backend.coins(id(guestUser)) == 90, 3000));
        // The room announcement is the app's format string filled with the recipient's name.
        String sent = RuntimeEnvironment.getApplication().getString(R.string.lab_send_user_gift, "Hana");
        assertTrue(TestHost.waitFor(() -> roomTexts(hostRoom).contains(sent), 3000));
        // the host's phone plays the gift's animation, downloaded into its gift cache
        Intent play = Devices.started(GiftPlayNewActivity.class, 5000);
        assertNotNull(play);
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "svga/" + play.getStringExtra("svgaName") + ".svga").isFile());
        // The sender's own room shows the same announcement.
        assertTrue(roomTexts(guestRoom).contains(sent));
    }

    /** J36: the list shows the host's room; my joined parties recommends it, then lists it once joined; sourceType=1 opens it. */
    @Test
    public void partyListMyJoinedPartiesAndDeepLinkedRoom() throws Exception {
        JsonObject hostUser = backend.createUser("id-hana", 6, "Hana", 1);
        JsonObject guestUser = backend.createUser("id-gus", 6, "Gus", 2);
        Device host = Devices.start(backend, hostUser);
        createParty(host, "Hana's room", "Come and sing");
        enterParty(host, "Hana's room");

        Device guest = Devices.start(backend, guestUser);
        // The joined-parties screen is opened directly and must list the host's room before the
        // guest has joined it.
        Activity joined = Devices.open(MyJoinPartyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyJoinPartyActivity.class));
        assertTrue(TestHost.waitFor(() -> Devices.texts(joined.findViewById(R.id.general_refresh_content_view)).contains("Hana's room"), 3000));
        // Before joining, the guest's device has to fetch recommendations from
        // api/party/recommend.
        assertTrue(Devices.called(backend, "api/party/recommend", guest));

        // With sourceType=1, the party list link must lead straight into a party's detail screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bloomer://party/list/params?sourceType=1"));
        Devices.openResolved(link);
        Intent open = Devices.started(PartyDetailActivity.class, 3000);
        assertNotNull(open);
        assertEquals("Hana's room", ((PartyInfo) open.getParcelableExtra("partyInfo")).getName());

        // The guest joins and then leaves through the exit button and its confirm dialog; once
        // left, the room must appear in the history.
        PartyDetailActivity room = enterParty(guest, "Hana's room");
        room.findViewById(R.id.activity_party_detail_exit_ib).performClick();
        Devices.settle();
        Devices.dialog(room, "exitPartyDialog").getView().findViewById(R.id.dialog_exit_party_confirm_view).performClick();
        assertTrue(room.isFinishing());
        Activity history = Devices.open(MyJoinPartyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyJoinPartyActivity.class));
        assertTrue(TestHost.waitFor(() -> Devices.texts(history.findViewById(R.id.general_refresh_content_view)).contains("Hana's room"), 3000));
    }

    /** J37: a male non-VIP user gets the VIP page; the host's saved party comes back to edit, cover uploaded. */
    @Test
    public void vipGateThenCreateAndEditMyParty() throws Exception {
        Devices.start(backend, backend.createUser("id-max", 6, "Max", 2));
        PartyHomeActivity home = openPartyHome(backend);
        home.findViewById(R.id.header_layout_right_view).performClick();
        Intent vip = TestHost.nextStarted(2000);
        // The header button sends this user to a page whose path starts with /GooglePlay, and
        // api/party/my is never called.
        assertTrue(vip.getData().getPath().startsWith("/GooglePlay"));
        assertEquals(0, Devices.count(backend, "api/party/my"));

        Device host = Devices.start(backend, backend.createUser("id-hana", 6, "Hana", 1));
        createParty(host, "Hana's room", "Come and sing");
        // The body of the last api/party/upset call holds the cover URL that was saved.
        JsonObject saved = backend.lastCall("api/party/upset").body.getAsJsonObject();
        String cover = saved.get("url").getAsString();
        // The cover URL starts with the S3 base, and the rest of it names the uploaded file under
        // filesDir/amplify-storage.
        assertTrue(cover, cover.startsWith(com.s.video.library.utils.Constants.AWS_S3_BASE_URL));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "amplify-storage/"
                + cover.substring(com.s.video.library.utils.Constants.AWS_S3_BASE_URL.length())).isFile());

        // Now that a party exists, the header button opens the editor filled with the saved title.
        PartyHomeActivity list = openPartyHome(backend);
        list.findViewById(R.id.header_layout_right_view).performClick();
        Intent edit = Devices.started(EditPartyActivity.class, 3000);
        EditPartyActivity editor = (EditPartyActivity) Devices.open(EditPartyActivity.class, edit);
        EditText title = editor.findViewById(R.id.activity_edit_part_title_et);
        assertEquals("Hana's room", title.getText().toString());
        title.setText("Hana sings");
        editor.findViewById(R.id.activity_edit_part_submit_view).performClick();
        assertTrue(TestHost.waitFor(editor::isFinishing, 5000));
        PartyHomeActivity after = openPartyHome(backend);
        assertTrue(TestHost.waitFor(() -> Devices.texts(after.findViewById(R.id.general_refresh_content_view)).contains("Hana sings"), 3000));
        // After the edit, the saved cover URL is unchanged, so the same cover is kept.
        assertEquals(cover, backend.lastCall("api/party/upset").body.getAsJsonObject().get("url").getAsString());
    }

    /** J38 + J39: paid mic seat, mic down, admin set by the host, invite to the mic, member list, hot value. */
    @Test
    public void micSeatsAdminInviteMembersAndHotValue() throws Exception {
        JsonObject hostUser = backend.createUser("id-hana", 6, "Hana", 1);
        JsonObject guestUser = backend.createUser("id-gus", 6, "Gus", 2);
        // 30 coins pay for one 20-coin seat and leave 10, which is too little for a second seat.
        backend.setCoins(id(guestUser), 30);
        Device host = Devices.start(backend, hostUser);
        createParty(host, "Hana's room", "Come and sing");
        PartyDetailActivity hostRoom = enterParty(host, "Hana's room");
        Device guest = Devices.start(backend, guestUser);
        PartyDetailActivity guestRoom = enterParty(guest, "Hana's room");

        // a paid seat: 20 coins
        guestRoom.findViewById(R.id.activity_party_detail_kick_1_layout).performClick();
        // In these prompts the confirming choice is the negative button, as the checks after each
        // click show.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(TestHost.waitFor(() -> backend.coins(id(guestUser)) == 10, 3000));
        assertTrue(TestHost.waitFor(() -> Devices.texts(hostRoom.findViewById(R.id.activity_party_detail_kick_1_layout)).contains("Gus"), 3000));
        // mic down
        Devices.use(guest);
        // Tapping the guest's own occupied seat again brings up the mic-down prompt.
        Devices.tapAgain(guestRoom.findViewById(R.id.activity_party_detail_kick_1_layout));
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        // Once the guest leaves it, the seat shows its label "1" again.
        assertTrue(TestHost.waitFor(() -> Devices.texts(hostRoom.findViewById(R.id.activity_party_detail_kick_1_layout)).contains("1"), 3000));
        // not enough coins for another seat: the coin store
        Devices.use(guest);
        guestRoom.findViewById(R.id.activity_party_detail_kick_2_layout).performClick();
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        // The failed seat opens the coin store, and the balance stays at 10.
        assertNotNull(Devices.started(CoinsPlayDialogActivity.class, 3000));
        assertEquals(10, backend.coins(id(guestUser)));

        // the host makes the guest an admin
        Devices.use(host);
        // Member avatars are found by the tag "member_avatar_" plus the user id.
        hostRoom.findViewById(R.id.activity_party_detail_user_group_layout).findViewWithTag("member_avatar_" + id(guestUser)).performClick();
        assertTrue(TestHost.waitFor(() -> Devices.dialog(hostRoom, "userIntroDialog") != null, 3000));
        UserIntroDialog intro = Devices.dialog(hostRoom, "userIntroDialog");
        intro.getView().findViewById(R.id.dialog_user_intro_set_admin_tv).performClick();
        // The admin notice is formatted with the host's name and shown on the guest's side, where
        // the guest accepts it.
        String admin = RuntimeEnvironment.getApplication().getString(R.string.lab_you_are_administrator, "Hana");
        assertTrue(TestHost.waitFor(() -> alertShows(admin), 3000));
        Devices.use(guest);
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        // the member list: online users and admins
        Devices.use(host);
        hostRoom.findViewById(R.id.activity_party_detail_user_count_tv).performClick();
        assertTrue(TestHost.waitFor(() -> Devices.dialog(hostRoom, "partyMembersDialog") != null, 3000));
        View members = Devices.dialog(hostRoom, "partyMembersDialog").getView();
        // Both counts are expected to be 2, as the host and the guest are both in the room.
        assertTrue(TestHost.waitFor(() -> Devices.texts(members).contains("Admins (2)"), 3000));
        assertTrue(Devices.texts(members).contains("Online (2)"));
        // an invitation to the mic: as an admin the guest takes the seat free
        Devices.tapAgain(hostRoom.findViewById(R.id.activity_party_detail_user_group_layout).findViewWithTag("member_avatar_" + id(guestUser)));
        // The wait covers both the dialog and its view, since the dialog is reopened here.
        assertTrue(TestHost.waitFor(() -> Devices.dialog(hostRoom, "userIntroDialog") != null
                && Devices.dialog(hostRoom, "userIntroDialog").getView() != null, 3000));
        Devices.dialog(hostRoom, "userIntroDialog").getView().findViewById(R.id.dialog_user_intro_invite_mic_tv).performClick();
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        String invited = RuntimeEnvironment.getApplication().getString(R.string.lab_invite_mic_receive, "Hana");
        assertTrue(TestHost.waitFor(() -> alertShows(invited), 3000));
        Devices.use(guest);
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(TestHost.waitFor(() -> Devices.texts(hostRoom.findViewById(R.id.activity_party_detail_kick_1_layout)).contains("Gus"), 3000));
        // An admin takes the invited seat free, so the balance is still 10.
        assertEquals(10, backend.coins(id(guestUser)));

        // hot value: the host reports the room's activity every 30 s; both rooms show it
        Devices.use(host);
        // 31 s passes the 30 s reporting interval once.
        Devices.idleFor(31, TimeUnit.SECONDS);
        assertTrue(TestHost.waitFor(() -> Devices.called(backend, "api/party/up/interactive", host), 3000));
        // The interactiveNum the host reported must be shown as the hot value in both rooms.
        String hot = backend.lastCall("api/party/up/interactive").body.getAsJsonObject().get("interactiveNum").getAsString();
        assertTrue(TestHost.waitFor(() -> hot.equals(((TextView) guestRoom.findViewById(R.id.activity_party_detail_hot_tv)).getText().toString()), 3000));
        assertEquals(hot, ((TextView) hostRoom.findViewById(R.id.activity_party_detail_hot_tv)).getText().toString());
    }

    /** J38 + J40: the host alone: after 15 min the still-here check and the stay task; claim; no answer closes the room. */
    @Test
    public void stillHereCheckPartyTaskAndClosingTheRoom() throws Exception {
        JsonObject hostUser = backend.createUser("id-hana", 6, "Hana", 1);
        Device host = Devices.start(backend, hostUser);
        createParty(host, "Hana's room", "Come and sing");
        PartyDetailActivity room = enterParty(host, "Hana's room");

        // 15 minutes alone in the room trigger the still-here question.
        Devices.idleFor(15, TimeUnit.MINUTES);
        String still = RuntimeEnvironment.getApplication().getString(R.string.lab_have_great_time_here);
        assertTrue(TestHost.waitFor(() -> alertShows(still), 3000));
        // Answering with the positive button starts the stay task, and the client then calls
        // api/party/task/wait_receive.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestHost.waitFor(() -> Devices.called(backend, "api/party/task/wait_receive", host), 3000));

        room.findViewById(R.id.activity_party_detail_task_ib).performClick();
        assertTrue(TestHost.waitFor(() -> Devices.dialog(room, "partyTaskDialog") != null
                && Devices.viewWithText(Devices.dialog(room, "partyTaskDialog").getView(), "Receive") != null, 3000));
        Devices.viewWithText(Devices.dialog(room, "partyTaskDialog").getView(), "Receive").performClick();
        assertTrue(TestHost.waitFor(() -> Devices.dialog(room, "taskSuccessDialog") != null, 3000));
        // Claiming the task leaves the host with 10 coins.
        assertEquals(10, backend.coins(id(hostUser)));

        // asked again, no answer within 60 s: the room closes
        Devices.idleFor(15, TimeUnit.MINUTES);
        // After the question repeats at the next 15 minutes, 61 s passes without an answer, which
        // is beyond the 60 s window.
        Devices.idleFor(61, TimeUnit.SECONDS);
        // The latest alert is still the unanswered question, which shows it was never dismissed.
        assertTrue(still.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(TestHost.waitFor(room::isFinishing, 3000));
        // Closing the room sends a final api/party/status call whose type is "6".
        assertEquals("6", backend.lastCall("api/party/status").body.getAsJsonObject().get("type").getAsString());

        // the host has gone: a guest can't join
        Device guest = Devices.start(backend, backend.createUser("id-gus", 6, "Gus", 2));
        // A PartyInfo is built by hand from the closed party's id and founder, so the guest can
        // open the room directly.
        PartyInfo party = new PartyInfo(1, "Hana's room", "Come and sing");
        party.setPartyId(backend.lastCall("api/party/status").body.getAsJsonObject().get("partyId").getAsString());
        party.setFounder(id(hostUser));
        PartyDetailActivity late = (PartyDetailActivity) Devices.open(PartyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyDetailActivity.class).putExtra("partyInfo", party));
        // Opening the closed room shows the exit dialog instead of letting the guest join.
        assertTrue(TestHost.waitFor(() -> Devices.dialog(late, "exitPartyDialog") != null, 3000));
    }

    /** J41: robots the backend gives a host with partyVestFlag come into the room and talk. */
    @Test
    public void robotParticipantsJoinAndTalk() throws Exception {
        JsonObject hostUser = backend.createUser("id-hana", 6, "Hana", 1);
        // Both flags are set on the host's attachInfo before sign-in, so the session carries them.
        hostUser.getAsJsonObject("attachInfo").addProperty("partyVestFlag", true);
        hostUser.getAsJsonObject("attachInfo").addProperty("vestDelay", 5);
        // The two extra users are expected to be the robots placed in the room.
        backend.createUser("id-r1", 6, "Robin", 2);
        backend.createUser("id-r2", 6, "Rory", 2);
        Device host = Devices.start(backend, hostUser);
        createParty(host, "Hana's room", "Come and sing");
        PartyDetailActivity room = enterParty(host, "Hana's room");
        Devices.idleFor(61, TimeUnit.SECONDS);
        // After 61 s, the count "3" means the host plus both robots.
        assertTrue(TestHost.waitFor(() -> "3".equals(((TextView) room.findViewById(R.id.activity_party_detail_user_count_tv)).getText().toString()), 3000));
        // Another 11 s gives the robots time to post, and their lines start with the name followed
        // by a colon.
        Devices.idleFor(11, TimeUnit.SECONDS);
        List<String> texts = roomTexts(room);
        assertTrue(texts.toString(), texts.contains("Robin:") || texts.contains("Rory:"));
    }

    // ---- helpers ----

    static boolean alertShows(String message) {
        // True only if the most recent AlertDialog is showing and has exactly this message;
        // contentEquals compares against the CharSequence the shadow returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && message.contentEquals(shadowOf(dialog).getMessage());
    }

    static void clickAlert(int button) {
        // Settling before the click lets a pending alert appear, and settling after it lets its
        // handler finish; with no alert at all, the assertion fails.
        Devices.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        Devices.settle();
    }

    /**
     * Reads userInfo.userId, the same way the messaging tests do.
     */
    static String id(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    static List<String> roomTexts(PartyDetailActivity room) {
        // Texts from the room's message list, read row by row through Devices.texts.
        return Devices.texts(room.findViewById(R.id.activity_party_detail_msg_lv));
    }

    /** The party list as MainActivity's side icon opens it (bloomer://party/list/params). */
    static PartyHomeActivity openPartyHome(BackendStandIn backend) {
        // The same deep link that MainActivity's side icon uses, resolved and started through the
        // manifest.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bloomer://party/list/params"));
        PartyHomeActivity home = (PartyHomeActivity) Devices.openResolved(intent);
        Devices.settle();
        return home;
    }

    /** The user creates (or edits) the party from the list's header button, with a cover picked and cropped. */
    static void createParty(Device device, String title, String description) throws Exception {
        // Gets the backend through BackendStandIn.start() in order to open the list.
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
        // The editor finishes once the party is saved; the list is then finished, so later calls
        // open a fresh one.
        assertTrue(TestHost.waitFor(editor::isFinishing, 5000));
        home.finish();
    }

    /** Cover button → the system picker (answered with a picture) → crop screen → cover. */
    static void pickCover(Activity editor) throws Exception {
        // A 600×400 PNG is written to the cache dir to act as the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.activity_edit_party_cover_ib).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker is answered with the file URI, and the editor then starts a crop screen for a
        // result.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The crop activity named by the Intent is built and set up, and its result code and
        // Intent are passed back to the editor.
        Activity cropper = org.robolectric.Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(crop.getComponent().getClassName()), crop).setup().get();
        TestHost.waitFor(cropper::isFinishing, 3000);
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Opens the party from the list, as a tap on its row does. */
    static PartyDetailActivity enterParty(Device device, String name) {
        BackendStandIn backend = BackendStandIn.start();
        PartyHomeActivity home = openPartyHome(backend);
        // Waits until the list shows the party's row, since the list loads asynchronously.
        assertTrue(TestHost.waitFor(() -> Devices.viewWithText(home.findViewById(R.id.general_refresh_content_view), name) != null, 3000));
        View row = Devices.viewWithText(home.findViewById(R.id.general_refresh_content_view), name);
        row.performClick();
        Intent open = Devices.started(PartyDetailActivity.class, 3000);
        assertNotNull(open);
        PartyDetailActivity room = (PartyDetailActivity) Devices.open(PartyDetailActivity.class, open);
        // Returns only after this device has called api/party/list/user, so the room's member list
        // has been fetched.
        assertTrue(TestHost.waitFor(() -> Devices.called(backend, "api/party/list/user", device), 5000));
        Devices.settle();
        return room;
    }
}
