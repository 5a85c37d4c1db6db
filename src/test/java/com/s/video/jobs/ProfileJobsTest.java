/*
 * Robolectric tests drive the profile screens against the test backend. Each test seeds users,
 * coins and media through the backend, starts activities or deep links, and clicks views and
 * dialog fragments. It then checks what the screens show and which API calls and stored fields the
 * backend recorded. The backend object comes from TestHost.prepare in setUp, and most steps poll
 * with TestHost.waitFor because the screens load their data asynchronously. Activity results are
 * not passed between screens automatically, so tests that use them hand each child's result back
 * with receiveResult.
 */
package com.s.video.jobs;

import static com.s.video.jobs.JobViews.dialog;
import static com.s.video.jobs.JobViews.id;
import static com.s.video.jobs.JobViews.open;
import static com.s.video.jobs.JobViews.pause;
import static com.s.video.jobs.JobViews.signedIn;
import static com.s.video.jobs.JobViews.started;
import static com.s.video.jobs.JobViews.tap;
import static com.s.video.jobs.JobViews.target;
import static com.s.video.jobs.JobViews.waitText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.s.video.bloomer.CoinsPlayActivity;
import com.s.video.bloomer.DiscoverNewActivity;
import com.s.video.bloomer.LikedMeActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.MeActivity;
import com.s.video.bloomer.MyLikedActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.EditAboutActivity;
import com.s.video.bloomer.EditInterestsActivity;
import com.s.video.bloomer.EditPrivatePhotosActivity;
import com.s.video.bloomer.EditPrivateVideosActivity;
import com.s.video.bloomer.EditUserActivity;
import com.s.video.bloomer.UserDetailActivity;
import com.s.video.library.activity.NativeResourceCheckActivity;
import com.s.video.library.manager.AppUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

/** J15, J16, J18, J20–J22: another user's profile, unlocking, likes, the Me page, editing the profile, private photos and videos. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Reassigned before every test, so each test works with whatever TestHost.prepare returned for
     * it.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
        // Runs before every test so that later toast checks with ShadowToast.getTextOfLatestToast
        // can be read against this test's clicks.
        JobViews.freshToasts();
    }

    /**
     * Builds the UserDetail deep link by plain string concatenation, so the id is put into the
     * query without URL encoding.
     */
    private static Intent userDetail(String userId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("bloomer://com.s.video.bloomer/UserDetail/params?userId=" + userId));
    }

    /**
     * Appends an object of the form {id, url} to the user's array named by kind, such as
     * albumInfos or videoInfos. The array must already exist on the user; otherwise getAsJsonArray
     * yields null and add fails.
     */
    private static void photo(JsonObject user, String kind, String itemId, String url) {
        JsonObject item = new JsonObject();
        item.addProperty("id", itemId);
        item.addProperty("url", url);
        JsonArray items = user.getAsJsonArray(kind);
        items.add(item);
    }

    /** J15, J18: tapping a user in the discover list opens the profile (with the user's languages); its like button likes the user (then in my likes) and unlikes. */
    @Test
    public void profileFromDiscoverAndLike() throws Exception {
        JsonObject me = signedIn(backend, "Alice", 2, 0, 0);
        JsonObject bella = backend.createUser("id-bella", 6, "Bella", 1);
        // The language list "1,3" is what the profile is later expected to render, including
        // "Português".
        bella.getAsJsonObject("userInfo").addProperty("language", "1,3");
        DiscoverNewActivity discover = TestHost.start(DiscoverNewActivity.class, new Intent());
        tap(waitText(discover.getWindow().getDecorView(), "Bella, 25"));
        // The tap is checked through the intent it started, and that intent is then opened, so the
        // profile is reached the same way the discover list reaches it.
        Intent link = started(UserDetailActivity.class);
        UserDetailActivity detail = open(link);
        waitText(detail.getWindow().getDecorView(), "Bella, 25");
        waitText(detail.getWindow().getDecorView(), "Português");
        detail.findViewById(R.id.discover_item_great_view).performClick();
        // The like is only checked as a recorded do_like call; the list page below confirms the
        // backend kept it.
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/contacts/do_like") != null, 5000));
        // The lambda never returns true, so this call only gives pending work up to 300 ms before
        // the list opens; its result is ignored.
        TestHost.waitFor(() -> false, 300);
        MyLikedActivity liked = TestHost.start(MyLikedActivity.class, new Intent());
        waitText(liked.getWindow().getDecorView(), "Bella, 25");

        pause();
        detail.findViewById(R.id.discover_item_great_view).performClick();
        // The second click on the same button must send likeFlag "false", which shows that it
        // toggles the like off.
        assertTrue(TestHost.waitFor(() -> "false".equals(backend.lastCall("api/contacts/do_like").param("likeFlag")), 5000));
        tap(waitText(liked.getWindow().getDecorView(), "Call"));
        // The liked list stays usable after the unlike, and its Call button is expected to reach
        // judge_caller_chat.
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/communication/v2/judge_caller_chat") != null, 5000));
    }

    /** J15: the profile of a user whose saved details hold no interests entry is drawn whole, down to her photos. */
    @Test
    public void profileWithoutInterestsShowsItsPhotos() throws Exception {
        signedIn(backend, "Alice", 2, 0, 0);
        JsonObject bella = backend.createUser("id-bella", 6, "Bella", 1);
        JsonObject languages = new JsonObject();
        languages.addProperty("code", 3);
        languages.addProperty("value", "1");
        // The only detail entry added has code 3. The edit test saves interests under code 7, so
        // Bella has no interests entry here. This relies on createUser providing a detailInfoList
        // array.
        bella.getAsJsonArray("detailInfoList").add(languages);
        photo(bella, "albumInfos", "p1", "http://127.0.0.1:9/p1.jpg");
        UserDetailActivity detail = open(userDetail(id(bella)));
        ViewGroup album = detail.findViewById(R.id.discover_item_private_photo_view);
        // With one album photo the photo view is expected to hold two children, and the photo
        // itself sits at index 1, as the unlock test reads it.
        assertTrue(TestHost.waitFor(() -> album.getChildCount() == 2, 5000));
    }

    /** J16: a locked photo (10 coins) or video (30): without enough coins the coin store opens; with enough it unlocks, the price is paid and the photo opens. */
    @Test
    public void unlockPrivatePhotoForCoins() throws Exception {
        JsonObject me = signedIn(backend, "Alice", 2, 0, 0);
        JsonObject bella = backend.createUser("id-bella", 6, "Bella", 1);
        photo(bella, "albumInfos", "p1", "http://127.0.0.1:9/p1.jpg");
        photo(bella, "videoInfos", "v1", "http://127.0.0.1:9/v1.mp4");
        UserDetailActivity detail = open(userDetail(id(bella)));
        ViewGroup album = detail.findViewById(R.id.discover_item_private_photo_view);
        assertTrue(TestHost.waitFor(() -> album.getChildCount() == 2, 5000));
        View item = album.getChildAt(1);
        assertEquals("10", ((TextView) item.findViewById(R.id.private_photo_item_coins_tv)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.private_photo_item_lock_view).getVisibility());
        item.performClick();
        // The dialog is looked up by its fragment tag; the same dialog instance is reused for the
        // second confirm after coins are added.
        DialogFragment unlock = dialog(detail, "viewPhotoDialog");
        unlock.getView().findViewById(R.id.dialog_view_photo_confirm_view).performClick();
        // Alice starts with no coins set by this test, so confirming the 10-coin unlock is
        // expected to open the coin store instead of paying.
        assertEquals(CoinsPlayActivity.class.getName(), target(started(CoinsPlayActivity.class)));

        backend.setCoins(id(me), 25);
        pause();
        unlock.getView().findViewById(R.id.dialog_view_photo_confirm_view).performClick();
        // The unlock is considered done when the lock overlay on the same item view is gone.
        assertTrue(TestHost.waitFor(() -> item.findViewById(R.id.private_photo_item_lock_view).getVisibility() == View.GONE, 5000));
        assertEquals(15, backend.coins(id(me)));
        pause();
        item.performClick();
        // Once unlocked, tapping the photo opens the resource viewer with the photo's URL as the
        // first entry of resourceUris.
        assertEquals("http://127.0.0.1:9/p1.jpg", started(NativeResourceCheckActivity.class).getStringArrayListExtra("resourceUris").get(0));

        View video = ((ViewGroup) detail.findViewById(R.id.discover_item_private_video_view)).getChildAt(1);
        assertEquals("30", ((TextView) video.findViewById(R.id.private_video_item_coins_tv)).getText().toString());
        video.performClick();
        DialogFragment unlockVideo = dialog(detail, "viewVideoDialog");
        unlockVideo.getView().findViewById(R.id.dialog_view_video_confirm_view).performClick();
        // The video costs 30 and only 15 coins are left, so the coin store opens again. The
        // unchanged balance of 15 below shows that nothing was charged.
        assertEquals(CoinsPlayActivity.class.getName(), target(started(CoinsPlayActivity.class)));
        assertEquals(15, backend.coins(id(me)));
    }

    /** J18: who liked me: non-VIP taps and "show more" open the VIP page; a VIP's tap opens the liker's profile. */
    @Test
    public void likedMeNeedsVip() throws Exception {
        JsonObject alice = JobViews.user(backend, "Alice", 2, 0, 0);
        // Order matters here. Bella is stored before the like is sent from Alice's profile, and
        // Alice is stored afterwards. Alice's liked-me list is then expected to show Bella.
        JobViews.store(backend.createUser("id-bella", 6, "Bella", 1));
        UserDetailActivity detail = open(userDetail(id(alice)));
        waitText(detail.getWindow().getDecorView(), "Alice, 25");
        detail.findViewById(R.id.discover_item_great_view).performClick();
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/contacts/do_like") != null, 5000));

        JobViews.store(alice);
        Intent likedMe = new Intent(Intent.ACTION_VIEW, Uri.parse("bloomer://com.s.video.bloomer/LikedMe/params"));
        LikedMeActivity list = open(likedMe);
        tap(waitText(list.getWindow().getDecorView(), "Bella, 25"));
        // For a user without VIP, both the tap on a liker and the show-more view start an intent
        // whose data contains who_likes_me.
        assertTrue(TestHost.nextStarted(2000).getData().toString().contains("who_likes_me"));
        list.findViewById(R.id.activity_liked_me_show_more_view).performClick();
        assertTrue(TestHost.nextStarted(2000).getData().toString().contains("who_likes_me"));

        // Only vipState changes between the two list openings, so the different behaviour below
        // comes from that field alone.
        alice.getAsJsonObject("userInfo").addProperty("vipState", 1);
        JobViews.store(alice);
        LikedMeActivity vipList = open(likedMe);
        // For VIP the show-more view is hidden, and tapping the liker opens her profile directly.
        assertEquals(View.GONE, vipList.findViewById(R.id.activity_liked_me_show_more_view).getVisibility());
        tap(waitText(vipList.getWindow().getDecorView(), "Bella, 25"));
        assertEquals(UserDetailActivity.class.getName(), target(started(UserDetailActivity.class)));
    }

    /** J20: the Me page is redrawn with the backend's answer when the coins changed since sign-in. */
    @Test
    public void mePageRedrawsWithTheBackendsCoins() throws Exception {
        JsonObject me = signedIn(backend, "Alice", 2, 0, 0);
        // The coins are changed after sign-in, so the 42 shown proves the page used the backend's
        // value and not the signed-in copy.
        backend.setCoins(id(me), 42);
        MeActivity mePage = TestHost.start(MeActivity.class, new Intent());
        waitText(mePage.getWindow().getDecorView(), "42");
    }

    /** J20: the Me page shows the user from the backend; an avatar that failed review asks for a new one, which is uploaded and submitted. */
    @Test
    public void mePageAndAvatarResubmission() throws Exception {
        JsonObject me = signedIn(backend, "Alice", 2, 0, 0);
        backend.setCoins(id(me), 42);
        JsonObject audit = new JsonObject();
        audit.addProperty("auditUnPass", true);
        // An audit entry with auditUnPass true is attached before any screen loads. It is expected
        // to make the Me page show avatarPerfectDialog.
        me.add("auditAvatarInfo", audit);
        // Granting the storage permission through the Robolectric shadow lets the picture picker
        // flow continue without a runtime permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.activity_main_edit_user_view).performClick();
        // The intent started by MainActivity's edit-user view is reused to start MeActivity, so
        // the page receives the same extras as in the app.
        MeActivity mePage = TestHost.start(MeActivity.class, started(MeActivity.class));
        // The label uses a full-width colon, and waitText must match it character for character.
        waitText(mePage.getWindow().getDecorView(), "ID：" + id(me));
        waitText(mePage.getWindow().getDecorView(), "42");

        DialogFragment avatar = dialog(mePage, "avatarPerfectDialog");
        avatar.getView().findViewById(R.id.dialog_avatar_perfect_confirm_view).performClick();
        // The resource picker is a child dialog of the avatar dialog, so it is found inside that
        // fragment and not in the activity.
        DialogFragment select = (DialogFragment) JobViews.childDialog(avatar, "resourceSelectDialog");
        select.getView().findViewById(R.id.dialog_resource_select_lib_view).performClick();
        JobViews.pickPicture(mePage);
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/album/avatar/upset") != null, 5000));
        // The uploaded avatar URL is read from the "param" field of the upset call. The app's
        // cached user and the backend's stored user must both end up with this same value.
        String url = backend.lastCall("api/album/avatar/upset").param("param");
        assertTrue(url, url.startsWith("http"));
        assertTrue(TestHost.waitFor(() -> url.equals(AppUserManager.Instance().getUserDetailInfo().getUserInfo().getAvatar()), 5000));
        assertEquals(url, backend.user(id(me)).getAsJsonObject("userInfo").get("avatar").getAsString());
    }

    /** J21: Me → edit profile: a new nickname and about text are saved to the backend and kept by the app. */
    @Test
    public void editProfileSavesNameAndAbout() throws Exception {
        JsonObject me = signedIn(backend, "Alice", 2, 0, 0);
        // An avatar is stored first because, as the rules test shows, saving without one is
        // refused with the upload-cover toast.
        me.getAsJsonObject("userInfo").addProperty("avatar", "http://127.0.0.1:9/alice.jpg");
        JobViews.store(me);
        MeActivity mePage = TestHost.start(MeActivity.class, new Intent());
        mePage.findViewById(R.id.activity_me_edit_profile_view).performClick();
        EditUserActivity edit = TestHost.start(EditUserActivity.class, started(EditUserActivity.class));
        ((EditText) edit.findViewById(R.id.activity_edit_user_name_value_et)).setText("Alicia");
        edit.findViewById(R.id.activity_edit_user_about_value_tv).performClick();
        // Robolectric records the request, and the same request intent is later passed to
        // receiveResult so EditUserActivity can match it.
        ShadowActivity.IntentForResult aboutRequest = shadowOf(edit).getNextStartedActivityForResult();
        EditAboutActivity about = TestHost.start(EditAboutActivity.class, aboutRequest.intent);
        ((EditText) about.findViewById(R.id.activity_edit_about_content_et)).setText("I like long walks and music");
        about.findViewById(R.id.activity_edit_about_confirm_view).performClick();
        // The about screen's result code and intent are delivered back by hand, since Robolectric
        // does not route results between activities.
        shadowOf(edit).receiveResult(aboutRequest.intent, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());

        edit.findViewById(R.id.activity_edit_user_language_value_tv).performClick();
        DialogFragment languages = dialog(edit, "dataSelectDialog");
        ((ListView) languages.getView().findViewById(R.id.dialog_data_select_list_view)).setItemChecked(1, true);
        languages.getView().findViewById(R.id.dialog_data_select_confirm_bt).performClick();
        assertEquals("Español", ((TextView) edit.findViewById(R.id.activity_edit_user_language_value_tv)).getText().toString());

        edit.findViewById(R.id.user_detail_item_interests_label_view).performClick();
        ShadowActivity.IntentForResult interestsRequest = shadowOf(edit).getNextStartedActivityForResult();
        EditInterestsActivity interests = TestHost.start(EditInterestsActivity.class, interestsRequest.intent);
        ViewGroup labels = interests.findViewById(R.id.activity_edit_interests_label_view);
        // Label positions 0 and 2 are expected to be saved as the code-7 detail entry with value
        // "1,3".
        labels.getChildAt(0).performClick();
        labels.getChildAt(2).performClick();
        interests.findViewById(R.id.activity_edit_interests_confirm_view).performClick();
        // The result is only read after the screen starts finishing, so the result intent has been
        // set by then.
        assertTrue(TestHost.waitFor(interests::isFinishing, 5000));
        shadowOf(edit).receiveResult(interestsRequest.intent, shadowOf(interests).getResultCode(), shadowOf(interests).getResultIntent());
        pause();
        edit.findViewById(R.id.activity_edit_user_confirm_view).performClick();
        // Saving finishes the edit screen. The backend's user and the app's cached nickname are
        // both checked afterwards.
        assertTrue(TestHost.waitFor(edit::isFinishing, 5000));
        JsonObject saved = backend.user(id(me)).getAsJsonObject("userInfo");
        assertEquals("Alicia", saved.get("nickName").getAsString());
        assertEquals("I like long walks and music", saved.get("aboutMe").getAsString());
        assertEquals("2", saved.get("language").getAsString());
        JsonObject detail = backend.user(id(me)).getAsJsonArray("detailInfoList").get(0).getAsJsonObject();
        assertEquals(7, detail.get("code").getAsInt());
        assertEquals("1,3", detail.get("value").getAsString());
        assertEquals("Alicia", AppUserManager.Instance().getUserDetailInfo().getUserInfo().getNickName());
    }

    /** J21 rules: without an avatar or a name nothing is saved; choosing a location by hand needs VIP (or an anchor), then country, state and city are saved. */
    @Test
    public void editProfileRulesAndLocationGate() {
        signedIn(backend, "Alice", 2, 0, 0);
        EditUserActivity edit = TestHost.start(EditUserActivity.class, new Intent());
        // Alice has no avatar, so confirming shows the upload-cover toast before the name is
        // checked.
        edit.findViewById(R.id.activity_edit_user_confirm_view).performClick();
        assertEquals(edit.getString(R.string.lab_upload_cover_image), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.activity_edit_user_location_edit_tv).performClick();
        // Without VIP, tapping the location opens an edit_location link instead of the region
        // dialog.
        assertTrue(TestHost.nextStarted(2000).getData().toString().contains("edit_location"));

        JsonObject vip = signedIn(backend, "Vera", 1, 0, 1);
        vip.getAsJsonObject("userInfo").addProperty("avatar", "http://127.0.0.1:9/vera.jpg");
        JobViews.store(vip);
        EditUserActivity vipEdit = TestHost.start(EditUserActivity.class, new Intent());
        ((EditText) vipEdit.findViewById(R.id.activity_edit_user_name_value_et)).setText("");
        JobViews.freshToasts();
        vipEdit.findViewById(R.id.activity_edit_user_confirm_view).performClick();
        assertEquals(edit.getString(R.string.lab_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        vipEdit.findViewById(R.id.activity_edit_user_location_edit_tv).performClick();
        DialogFragment region = dialog(vipEdit, "regionSelectDialog");
        ListView places = region.getView().findViewById(R.id.dialog_region_select_list_view);
        // Each click picks one level (country, then state, then city). Idling the main looper
        // before every click lets the list show the next level's entries before the next position
        // is clicked.
        for (int position : new int[] {1, 0, 0}) {
            ShadowLooper.idleMainLooper();
            places.performItemClick(null, position, 0);
        }
        region.getView().findViewById(R.id.dialog_region_select_confirm_bt).performClick();
        assertEquals("Brazil", ((TextView) vipEdit.findViewById(R.id.activity_edit_user_location_value_tv)).getText().toString());
        // Picking a region only updates the label; nothing is sent to base_info until confirm is
        // pressed with a valid name.
        assertEquals(null, backend.lastCall("api/person/center/set/base_info"));
        ((EditText) vipEdit.findViewById(R.id.activity_edit_user_name_value_et)).setText("Vera");
        pause();
        vipEdit.findViewById(R.id.activity_edit_user_confirm_view).performClick();
        assertTrue(TestHost.waitFor(vipEdit::isFinishing, 5000));
        JsonObject saved = backend.user(id(vip)).getAsJsonObject("userInfo");
        // The three saved name fields are joined with "/" so one assertion checks country, state
        // and city together.
        assertEquals("Brazil/São Paulo/Campinas", saved.get("countryName").getAsString() + "/"
                + saved.get("stateName").getAsString() + "/" + saved.get("cityName").getAsString());
    }

    /** J22: Me → private photos: a picked photo is uploaded and saved as the user's private album. */
    @Test
    public void privatePhotosAreUploadedAndSaved() throws Exception {
        JsonObject me = signedIn(backend, "Alice", 2, 0, 0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeActivity mePage = TestHost.start(MeActivity.class, new Intent());
        mePage.findViewById(R.id.activity_me_private_photos_view).performClick();
        EditPrivatePhotosActivity photos = TestHost.start(EditPrivatePhotosActivity.class, started(EditPrivatePhotosActivity.class));
        GridView grid = photos.findViewById(R.id.activity_edit_private_photos_gv);
        // The last grid cell is clicked, and the adapter count is expected to grow to 2 after one
        // picture is picked.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        JobViews.pickPicture(photos);
        assertTrue(TestHost.waitFor(() -> grid.getAdapter().getCount() == 2, 3000));
        photos.findViewById(R.id.activity_edit_private_photos_submit_view).performClick();
        // Submitting is expected to save the album to the backend by the time the gotItDialog is
        // shown. Its confirm button then finishes the screen.
        DialogFragment gotIt = dialog(photos, "gotItDialog");
        JsonArray album = backend.user(id(me)).getAsJsonArray("albumInfos");
        assertEquals(1, album.size());
        assertTrue(album.get(0).getAsJsonObject().get("url").getAsString().startsWith("http"));
        gotIt.getView().findViewById(R.id.dialog_i_got_it_confirm_bt).performClick();
        assertTrue(photos.isFinishing());
    }

    /** J22 gate: an anchor with fewer than two private videos is sent from home to upload them, cannot go back, and cannot submit fewer. */
    @Test
    public void anchorMustUploadTwoPrivateVideos() {
        signedIn(backend, "Anna", 1, 4, 0);
        TestHost.start(MainActivity.class, new Intent());
        // Only starting MainActivity, with no clicks, must start the private-videos screen with
        // checkVideoFlag set to true.
        Intent forced = started(EditPrivateVideosActivity.class);
        assertTrue(forced.getBooleanExtra("checkVideoFlag", false));
        EditPrivateVideosActivity videos = TestHost.start(EditPrivateVideosActivity.class, forced);
        videos.onBackPressed();
        // With the flag set, a back press must leave the screen open.
        assertFalse(videos.isFinishing());
        videos.findViewById(R.id.activity_edit_private_videos_submit_view).performClick();
        TestHost.waitFor(() -> false, 300);
        // Submitting with fewer than two videos must not reach batch/up_set. The 300 ms wait above
        // gives any asynchronous call time to appear first.
        assertEquals(null, backend.lastCall("api/private/video/batch/up_set"));
    }
}
