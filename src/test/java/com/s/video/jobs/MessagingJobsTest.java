/*
 * Runs messaging flows for two users in one Robolectric process. Users are created on the backend,
 * a session is set through AppUserManager and the launcher, and messages reach the signed-in user
 * through LocalIMServer as if another user had sent them. Tests then work the conversation list,
 * the chat, the message banners, the recharge prompt and the phrase editor, asserting on visible
 * texts, launched Intents, saved preferences and unread counts. startAppAs must run first, since
 * it sets the session and checks the IM client's current user. Intents the app launches are
 * followed by startResolved, which resolves them through the package manager, so deep links must
 * match a manifest filter.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.s.video.bloomer.AddPhrasesActivity;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.MessageActivity;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.PhrasesListActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.RechargePushActivity;
import com.s.video.fcm.FirebaseMessagingService;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.rong.CustomizeMessage;
import com.s.video.library.utils.Tools;
import com.s.video.rong.ConversationActivity;
import com.s.video.view.PayProductDialog;
import com.s.video.view.floatView.NoticeMessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;
import io.rong.imlib.LocalIMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * Messaging (J32–J35): two app users in one process, as RongCloud and the backend see them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    /**
     * Backend handle that setUp reassigns before every test; users it creates serve as both sides
     * of a conversation.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
    }

    /** J32 + J33 + J34: A writes to B on the chat screen; B, signed in, sees the chat listed with its unread badge, which reading clears. */
    @Test
    public void messageFromAReachesBsConversationListWithUnreadBadge() {
        JsonObject a = backend.createUser("id-ann", 6, "Ann", 2);
        JsonObject b = backend.createUser("id-bob", 6, "Bob", 1);

        // Ann's session comes first, so the message is sent from her side of the IM connection.
        startAppAs(a);
        ConversationActivity chat = openChat(userId(b), "Bob");
        EditText input = chat.findViewById(R.id.rc_edit_text);
        input.setText("Hello Bob");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        // Runs the queued main-thread work of the send, so the list and the cleared input can be
        // checked without waiting.
        ShadowLooper.idleMainLooper();
        assertEquals("", input.getText().toString());
        assertTrue(texts(chat.findViewById(R.id.rc_list)).contains("Hello Bob"));

        // Starting the app as Bob replaces Ann's session; the same process now plays the receiving
        // phone.
        MainActivity main = startAppAs(b);
        TextView badge = main.findViewById(R.id.activity_main_unread_view);
        // The main screen's badge shows Bob's one unread message and is polled because the count
        // arrives asynchronously.
        assertTrue(TestHost.waitFor(() -> "1".equals(badge.getText().toString()), 3000));
        main.findViewById(R.id.header_layout_msg_view).performClick();
        Intent open = TestHost.nextStarted(2000);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity messages = TestHost.start(MessageActivity.class, open);
        // The conversation list is read only once the message screen's content layout is visible.
        assertTrue(TestHost.waitFor(() -> messages.findViewById(R.id.activity_message_turntable_content_layout).getVisibility() == View.VISIBLE, 3000));
        ListView list = messages.findViewById(R.id.conversationlist);
        assertTrue(TestHost.waitFor(() -> texts(list).contains("Ann"), 5000));
        List<String> row = texts(list);
        assertTrue(row.toString(), row.contains("Hello Bob"));
        // The row must show the last message and its unread count, here "1".
        assertTrue(row.toString(), row.contains("1"));

        // Row 0 is drawn through the adapter and clicked, the way a user opens the conversation.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ConversationActivity read = (ConversationActivity) startResolved(TestHost.nextStarted(2000));
        assertTrue(texts(read.findViewById(R.id.rc_list)).contains("Hello Bob"));
        assertTrue(TestHost.waitFor(() -> badge.getVisibility() == View.GONE, 3000));
        // After reading, the saved unread count is "0" and the badge is hidden.
        assertEquals("0", Tools.getDataParam("unreadMsgCount", null));
    }

    /** J33: the server's cards in a chat (match, party invite, liked you, translation, gift, H5, offer) and where a tap leads. */
    @Test
    public void chatShowsCustomCardsAndTheirTapsLeadOn() {
        JsonObject a = backend.createUser("id-ann", 6, "Ann", 2);
        JsonObject b = backend.createUser("id-bob", 6, "Bob", 1);
        String ann = userId(a);
        startAppAs(b);
        JsonObject match = a.getAsJsonObject("userInfo").deepCopy();
        match.addProperty("countryName", "Brazil");
        JsonObject party = new JsonObject();
        party.addProperty("partyId", "p-7");
        party.addProperty("name", "Friday party");
        // Cards of types 1 to 7 are sent from Ann in this order, so in the chat list position 0 is
        // the match card, 1 the party invite, 2 the like, 5 the H5 card and 6 the offer.
        card(ann, 1, match.toString(), null);
        // The party card carries its display text in content and the party data in extra, which
        // the tap later turns into the PartyInfo extra.
        card(ann, 2, "{\"title\":\"Friday party\",\"desc\":\"Join us\"}", party.toString());
        card(ann, 3, "{\"title\":\"Ann\"}", null);
        card(ann, 4, "{\"originalTxt\":\"Ola\",\"translationTxt\":\"Hello\"}", null);
        card(ann, 5, "http://127.0.0.1/gift.png", null);
        card(ann, 6, "{\"title\":\"Spin\",\"message\":\"Win coins\",\"linkUri\":\"http://127.0.0.1/spin\",\"activityName\":\"spin\"}", null);
        card(ann, 7, "{\"message\":\"Coins -50%\",\"productId\":\"bloomer_coins_3000\",\"productType\":3}", null);

        MessageActivity messages = TestHost.start(MessageActivity.class, new Intent());
        ListView conversations = messages.findViewById(R.id.conversationlist);
        ShadowLooper.idleMainLooper();
        // All seven cards come from Ann, so they form one conversation, whose preview is the last
        // card sent, "Coins -50%".
        assertEquals(1, conversations.getAdapter().getCount());
        assertTrue(texts(conversations).toString(), texts(conversations).contains("Coins -50%"));
        View row = conversations.getAdapter().getView(0, null, conversations);
        conversations.performItemClick(row, 0, 0);
        ConversationActivity chat = (ConversationActivity) startResolved(TestHost.nextStarted(2000));
        ListView list = chat.findViewById(io.rong.sight.R.id.rc_list);
        List<String> shown = texts(list);
        for (String text : new String[]{"Ann, 25", "Brazil", "Friday party", "Join us", "Ann has liked you", "Ola", "Hello", "Win coins", "Coins -50%"}) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
        // Opening the chat marks every card read, leaving no unread messages in the IM client.
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());

        // Each tapCard call draws the row anew and taps it, so the match card is tapped twice to
        // check the link path and then its userId.
        assertEquals("/UserDetail/params", tapCard(list, 0).getData().getPath());
        assertEquals(ann, tapCard(list, 0).getData().getQueryParameter("userId"));
        Intent partyOpen = tapCard(list, 1);
        assertEquals(PartyDetailActivity.class.getName(), partyOpen.getComponent().getClassName());
        assertEquals("p-7", ((PartyInfo) partyOpen.getParcelableExtra("partyInfo")).getPartyId());
        assertEquals("/LikedMe/params", tapCard(list, 2).getData().getPath());
        Intent web = tapCard(list, 5);
        assertEquals("/TurntableWeb/params", web.getData().getPath());
        assertTrue(web.getData().getQueryParameter("webInfoJson").contains("http://127.0.0.1/spin"));
        Intent offer = tapCard(list, 6);
        // The offer card opens the pay dialog with its productId as the sku; productType 3 on the
        // card arrives as "inapp".
        assertEquals(PayProductDialog.class.getName(), offer.getComponent().getClassName());
        assertEquals("bloomer_coins_3000", offer.getStringExtra("sku"));
        assertEquals("inapp", offer.getStringExtra("productType"));
    }

    /** J34: a message that comes while B is on the main screen shows a top banner with the sender; a tap opens the chat. */
    @Test
    public void incomingMessageShowsBannerThatOpensTheChat() {
        JsonObject a = backend.createUser("id-ann", 6, "Ann", 2);
        JsonObject b = backend.createUser("id-bob", 6, "Bob", 1);
        MainActivity main = startAppAs(b);
        // Ann's message is injected after Bob's main screen is up, which is the case that shows
        // the in-app banner.
        LocalIMServer.send(userId(a), Conversation.ConversationType.PRIVATE, userId(b), TextMessage.obtain("Are you there?"));
        // The newest dialog must be the notice banner and be showing; the wait lasts up to 5000 ms
        // for asynchronous delivery.
        assertTrue(TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoticeMessageDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog banner = ShadowDialog.getLatestDialog();
        assertEquals("Ann", ((TextView) banner.findViewById(R.id.message_title_tv)).getText().toString());
        assertEquals("Are you there?", ((TextView) banner.findViewById(R.id.message_content_tv)).getText().toString());
        // Receiving the message also updates both the main-screen badge and the saved unread count
        // to "1".
        assertEquals("1", ((TextView) main.findViewById(R.id.activity_main_unread_view)).getText().toString());
        assertEquals("1", Tools.getDataParam("unreadMsgCount", null));

        ((ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The banner's tap opens the chat by a link whose targetId is the sender, Ann.
        Intent open = TestHost.nextStarted(1000);
        assertEquals(userId(a), open.getData().getQueryParameter("targetId"));
        assertTrue(startResolved(open) instanceof ConversationActivity);
        // The banner is dismissed once the chat opens.
        assertTrue(!banner.isShowing());
    }

    /** J34 with the overlay permission: the banner is a window over any screen, and a tap opens the chat. */
    @Test
    public void incomingMessageShowsOverlayBannerWithOverlayPermission() {
        JsonObject a = backend.createUser("id-ann", 6, "Ann", 2);
        JsonObject b = backend.createUser("id-bob", 6, "Bob", 1);
        MainActivity main = startAppAs(b);
        // With overlay permission the banner is added as a window rather than a dialog; the
        // finally block resets the flag so later tests see the default.
        ShadowSettings.setCanDrawOverlays(true);
        try {
            LocalIMServer.send(userId(a), Conversation.ConversationType.PRIVATE, userId(b), TextMessage.obtain("Still up?"));
            WindowManager windows = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
            // The overlay window is found by scanning the window manager's views, and is polled
            // for up to 10000 ms.
            assertTrue(TestHost.waitFor(() -> banner(windows) != null, 10000));
            View banner = banner(windows);
            assertTrue(texts(banner).contains("Still up?"));
            banner.performClick();
            assertEquals(userId(a), TestHost.nextStarted(1000).getData().getQueryParameter("targetId"));
            // After the tap the overlay window must be removed within 3000 ms.
            assertTrue(TestHost.waitFor(() -> banner(windows) == null, 3000));
        } finally {
            ShadowSettings.setCanDrawOverlays(false);
        }
    }

    /** J33: the chat's plugin board offers the photo picker, which opens the system gallery. */
    @Test
    public void imagePluginOpensTheGallery() {
        JsonObject a = backend.createUser("id-ann", 6, "Ann", 2);
        startAppAs(backend.createUser("id-bob", 6, "Bob", 1));
        // Storage permissions are granted first, so the photo plugin starts the picker rather than
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConversationActivity chat = openChat(userId(a), "Ann");
        chat.findViewById(io.rong.sight.R.id.rc_plugin_toggle).performClick();
        ViewGroup board = chat.findViewById(io.rong.sight.R.id.rc_plugin_board);
        assertEquals(View.VISIBLE, board.getVisibility());
        // The plugin board holds exactly one entry, the Photos picker.
        assertEquals(1, board.getChildCount());
        assertEquals("Photos", ((TextView) board.getChildAt(0)).getText().toString());
        board.getChildAt(0).performClick();
        // The picker is started from the chat activity itself, so it is read from that activity's
        // shadow and not through TestHost.
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }

    /** J35: the recharge push's link opens the prompt at once; back does not close it; "send message" opens the chat. */
    @Test
    public void rechargePushPromptOpensChat() {
        JsonObject a = backend.createUser("id-ann", 6, "Ann", 2);
        JsonObject b = backend.createUser("id-bob", 6, "Bob", 1);
        startAppAs(b);
        // The push link carries the sender's id, gender, name and an empty avatar URL as query
        // parameters that the prompt reads.
        Uri link = Uri.parse("bloomer://com.s.video.bloomer/RechargePush/params?userId=" + userId(a)
                + "&gender=2&nickName=Ann&avatarUrl=");
        RemoteMessage push = new RemoteMessage.Builder("app").addData("push_key", "chargePush")
                .addData("push_url", link.toString()).setNotification("Ann", "Say thanks", "Ann").build();
        // The service is created and handed the push directly, as the Firebase library would on
        // delivery.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(push);
        Activity prompt = startResolved(TestHost.nextStarted(1000));
        assertTrue(prompt instanceof RechargePushActivity);
        // Back must leave the prompt open: it is not finishing afterwards.
        prompt.onBackPressed();
        assertTrue(!prompt.isFinishing());
        prompt.findViewById(R.id.activity_recharge_push_send_bt).performClick();
        // The send button closes the prompt and opens a chat titled with the sender's name.
        assertTrue(prompt.isFinishing());
        ConversationActivity chat = (ConversationActivity) startResolved(TestHost.nextStarted(1000));
        assertEquals("Ann", ((TextView) chat.findViewById(R.id.header_layout_content_tv)).getText().toString());
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("Thanks!");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        // The reply reaches Ann as one unread message on her side.
        assertEquals(1, LocalIMServer.getUnreadCount(userId(a)));
    }

    /** J32 rules: the system conversation is pinned on top, users whose name marks them deleted leave the list once their names are known, the SVIP tip shows. */
    @Test
    public void conversationListPinsSystemAndDropsDeletedUsers() {
        // Both names end in a hyphen and digits, but only the first must leave the list, so the
        // deletion rule depends on more than the hyphen.
        JsonObject gone = backend.createUser("id-gone", 6, "Kim-1672531200000", 2);
        JsonObject kept = backend.createUser("id-kept", 6, "Lia-123", 2);
        JsonObject b = backend.createUser("id-bob", 6, "Bob", 1);
        // vipState 2 on Bob's user makes the message screen show the SVIP tip asserted at the end.
        b.getAsJsonObject("userInfo").addProperty("vipState", 2);
        startAppAs(b);
        LocalIMServer.send("bloomer-admin-super20201028", Conversation.ConversationType.SYSTEM, userId(b), TextMessage.obtain("Welcome"));
        LocalIMServer.send(userId(gone), Conversation.ConversationType.PRIVATE, userId(b), TextMessage.obtain("Hi from Kim"));
        LocalIMServer.send(userId(kept), Conversation.ConversationType.PRIVATE, userId(b), TextMessage.obtain("Hi from Lia"));
        // A first message screen loads all names; both must appear before the second screen is
        // checked, as the list drops users only once names are known.
        ListView first = TestHost.start(MessageActivity.class, new Intent()).findViewById(R.id.conversationlist);
        assertTrue(TestHost.waitFor(() -> texts(first).contains("Kim-1672531200000") && texts(first).contains("Lia-123"), 5000));

        MessageActivity messages = TestHost.start(MessageActivity.class, new Intent());
        ShadowLooper.idleMainLooper();
        ListView list = messages.findViewById(R.id.conversationlist);
        List<String> rows = texts(list);
        // The system conversation is pinned at row 0, whose second visible text is its last
        // message, "Welcome".
        assertEquals(rows.toString(), "Welcome", texts(list.getAdapter().getView(0, null, list)).get(1));
        assertTrue(rows.toString(), rows.contains("Hi from Lia"));
        assertTrue(rows.toString(), !rows.contains("Hi from Kim"));
        // Two rows remain, the system conversation and Lia's, after Kim's conversation is dropped.
        assertEquals(2, list.getAdapter().getCount());
        TextView tip = messages.findViewById(R.id.activity_message_tips_tv);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(messages.getString(R.string.lab_message_svip_tips), tip.getText().toString());
    }

    /** J33 quick phrases: the editor (no in-code entry; started as the host would) keeps a phrase of 10–200 characters and removes it; the chat's phrase board sends one. */
    @Test
    public void quickPhrasesAreEditedAndSentFromTheBoard() {
        JsonObject a = backend.createUser("id-ann", 6, "Ann", 2);
        JsonObject b = backend.createUser("id-bob", 6, "Bob", 1);
        startAppAs(b);
        PhrasesListActivity editor = TestHost.start(PhrasesListActivity.class, new Intent());
        ViewGroup rows = editor.findViewById(R.id.activity_phrases_list_content_layout);
        // The editor starts with five rows before any phrase of the user is added.
        assertEquals(5, rows.getChildCount());
        editor.findViewById(R.id.activity_phrases_list_add_view).performClick();
        // Add starts the adder for a result; Robolectric does not deliver results by itself, so
        // receiveResult passes it back below.
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        AddPhrasesActivity adder = TestHost.start(AddPhrasesActivity.class, add.intent);
        EditText content = adder.findViewById(R.id.activity_add_phrases_content_et);
        View confirm = adder.findViewById(R.id.activity_add_phrases_confirm_view);
        // "   short   " is 11 characters but 5 after trimming, and confirm stays disabled, so the
        // 10-character minimum applies to the trimmed text.
        content.setText("   short   ");
        assertTrue(!confirm.isEnabled());
        // This phrase is 25 characters, within the 10–200 range, so confirm becomes enabled.
        content.setText("See you tonight at eight?");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(adder.isFinishing());
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(adder).getResultIntent());
        assertEquals(6, rows.getChildCount());
        assertTrue(texts(rows).contains("See you tonight at eight?"));
        // Added phrases are saved per user as a JSON array under "myPhrasesList_" plus the user
        // id; the five built-in rows are not in it.
        assertEquals("[\"See you tonight at eight?\"]", Tools.getDataParam("myPhrasesList_" + userId(b), null));
        // Row 5 is the phrase just added, after the five fixed rows, and removing it empties the
        // saved array.
        rows.getChildAt(5).findViewById(R.id.common_phrases_item_remove_ib).performClick();
        assertEquals(5, rows.getChildCount());
        assertEquals("[]", Tools.getDataParam("myPhrasesList_" + userId(b), null));

        // Seven saved phrases fill the list, so a new editor hides its add button.
        Tools.updateDataSp("myPhrasesList_" + userId(b), "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]");
        PhrasesListActivity full = TestHost.start(PhrasesListActivity.class, new Intent());
        assertEquals(View.GONE, full.findViewById(R.id.activity_phrases_list_add_view).getVisibility());

        ConversationActivity chat = openChat(userId(a), "Ann");
        chat.findViewById(io.rong.sight.R.id.rc_phrases_toggle).performClick();
        ViewGroup board = chat.findViewById(io.rong.sight.R.id.rc_phrases_board);
        assertEquals(View.VISIBLE, board.getVisibility());
        // The board entry whose text is "Nice to meet you" is clicked; if none matches, nothing is
        // sent and the assertions below fail.
        for (int i = 0; i < board.getChildCount(); i++) {
            if ("Nice to meet you".equals(((TextView) board.getChildAt(i)).getText().toString())) {
                board.getChildAt(i).performClick();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(texts(chat.findViewById(R.id.rc_list)).contains("Nice to meet you"));
        // The phrase reaches Ann as one unread message, the same path as a typed message.
        assertEquals(1, LocalIMServer.getUnreadCount(userId(a)));
    }

    // ---- helpers ----

    /** The overlay banner window, or null. */
    private static View banner(WindowManager windows) {
        // A view counts as the banner only when its window type is the application overlay and it
        // holds the banner's title view, so other windows are skipped.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && view.findViewById(R.id.message_title_tv) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Sends a custom card of the given type to the signed-in user, whose id comes from
     * AppUserManager, so startAppAs must have run first.
     */
    private static void card(String from, int type, String content, String extra) {
        LocalIMServer.send(from, Conversation.ConversationType.PRIVATE, AppUserManager.Instance().getUserId(),
                new CustomizeMessage(type, content, extra));
    }

    /** Taps the card in the chat's row and returns what it opened. */
    private static Intent tapCard(ListView list, int position) {
        // The row is drawn fresh through the adapter, and every visible child of its content
        // container is clicked, so the card's own click handler fires whatever view type it uses.
        View row = list.getAdapter().getView(position, null, list);
        ViewGroup container = row.findViewById(io.rong.sight.R.id.rc_content);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                container.getChildAt(i).performClick();
            }
        }
        Intent opened = TestHost.nextStarted(1000);
        assertNotNull("the card opened nothing", opened);
        return opened;
    }


    /**
     * Reads userInfo.userId from a user JSON built by the backend; a user without it throws.
     */
    static String userId(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** The user's saved session, and the app started from its launcher up to MainActivity. */
    static MainActivity startAppAs(JsonObject user) {
        // The session is parsed from the user's JSON and saved before the launcher runs, so the
        // launcher sees a signed-in user.
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(user.toString()));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TestHost.start(LauncherActivity.class, launch);
        // The launcher may take up to 10000 ms to start its next screen, which must be
        // MainActivity.
        Intent next = TestHost.nextStarted(10000);
        assertNotNull("the launcher opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Confirms the IM client signed in as this user, so messages sent to the user id reach
        // this process.
        assertEquals(userId(user), RongIMClient.getInstance().getCurrentUserId());
        return TestHost.start(MainActivity.class, next);
    }

    /** Opens the chat as a profile does (Tools.startChatActivity), through the deep link's manifest filter. */
    static ConversationActivity openChat(String targetId, String name) {
        // The chat is opened through the same call a profile makes, so the resulting deep link is
        // resolved by its manifest filter.
        com.s.video.utils.Tools.startChatActivity(targetId, null, name, new java.util.HashMap<>());
        return (ConversationActivity) startResolved(TestHost.nextStarted(2000));
    }

    /**
     * Resolves the Intent through the package manager, loads the named activity class and starts
     * it with the original Intent. A missing Intent or an unmatched link fails with a message
     * naming the Intent's data.
     */
    static Activity startResolved(Intent intent) {
        assertNotNull(intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity answers " + intent.getData(), info);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            return TestHost.start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under a view, list rows included (drawn through their adapter). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Collects texts depth first. ListViews are expanded before the visibility check, so their
     * rows count even when the list itself is hidden; other hidden views are skipped with their
     * whole subtree. An EditText is a TextView, so its content is collected too.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
