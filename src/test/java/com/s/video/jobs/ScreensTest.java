/*
 * Starts every listed activity in turn with the intent its callers give and checks that each view
 * id its code looks up is present once it is up. SCREENS pairs a class name under com.s.video with
 * a space-separated list of id names. For each pair, the test loads the class, requires a manifest
 * entry, puts the signed-in user back, builds the activity through setup with intentFor's intent
 * and looks up each id by name. Failures are gathered, each with where pointing at the first app
 * frame of the root cause. One assertion reports them all after a final wait that lets late
 * backend answers fail too.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.s.video.entity.RandomUserInfo;
import com.s.video.entity.SendGiftInfo;
import com.s.video.entity.UserPreviewInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.DetailOrInterestInfo;
import com.s.video.library.entity.DistBasicInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.PromotionInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.entity.ProductOutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/**
 * Issue 12: every activity of the manifest starts, with the extras or URI its callers give and a
 * signed-in user, and shows every view its code looks up (ids per screen below, from its code).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * One shared parser for the inline JSON below, whose unquoted keys and single quotes Gson's
     * default lenient reader accepts.
     */
    private static final Gson GSON = new Gson();

    /** Class under com.s.video, and the ids its code finds in its content view. */
    private static final String[][] SCREENS = {
            {"bloomer.AccountLockActivity", "activity_account_lock_contact_bt"},
            {"bloomer.ActiveUserNewActivity", "activity_active_user_new_pager_view activity_active_user_new_tab_view header_layout_msg_view activity_me_unread_view"},
            {"bloomer.AddPhrasesActivity", "activity_add_phrases_confirm_view activity_add_phrases_min_length_tv activity_add_phrases_content_et"},
            {"bloomer.AnchorBackgroundDialog", "dialog_anchor_background_confirm_bt"},
            {"bloomer.AnchorDoingActivity", "activity_anchor_doing_content_layout"},
            {"bloomer.AnchorTaskCenterActivity", "activity_anchor_task_center_week_content_layout activity_anchor_task_center_list_layout activity_anchor_task_center_week_confirm_bt activity_anchor_task_center_scroll_view header_layout_right_tv"},
            {"bloomer.BlockedMembersActivity", "general_refresh_content_view"},
            {"bloomer.BusinessNetWebActivity", "header_layout_content_tv activity_web_view_pb activity_web_view"},
            {"bloomer.CardVideoCallActivity", "activity_card_video_call_name_age_tv activity_card_video_call_animation_iv activity_card_video_call_party_layout activity_card_video_call_title_tv activity_card_video_call_start_view activity_card_video_call_hot_tv activity_card_video_call_user_avatar_iv activity_card_video_call_skip_view"},
            {"bloomer.CoinsDoingActivity", "activity_coins_doing_bg_layout activity_coins_doing_cancel_ib activity_coins_doing_confirm_bt activity_coins_doing_promotion_tv activity_coins_doing_down_time_tv"},
            {"bloomer.CoinsPlayActivity", "activity_coins_play_turntable_content_layout activity_coins_play_svip_banner_view activity_coins_sale_pay_product_gv activity_coins_sale_pay_number_tv activity_coins_play_turntable_title_tv activity_coins_play_turntable_rotate_iv"},
            {"bloomer.CoinsPlayDialogActivity", "activity_coins_play_dialog_lottie_view activity_coins_play_dialog_empty_view activity_coins_play_dialog_product_gv"},
            {"bloomer.CoinsSaleActivity", "activity_coins_sale_down_time_tv activity_coins_sale_content_layout activity_coins_sale_money_layout activity_coins_sale_empty_view activity_coins_sale_top_iv activity_coins_sale_title_tv activity_coins_sale_get_coins_bt activity_coins_sale_original_tv activity_coins_sale_discount_tv activity_coins_sale_coins_tv"},
            {"bloomer.DeleteAccountActivity", "activity_delete_account_content_view activity_delete_account_submit_view"},
            {"bloomer.DiscoverNewActivity", "activity_active_user_new_pager_view activity_active_user_new_tab_view header_layout_msg_view activity_me_unread_view"},
            {"bloomer.EarningHistoryActivity", "activity_me_earning_history_today_tv activity_me_earning_history_total_tv activity_me_earning_history_available_tv general_refresh_content_view"},
            {"bloomer.EditAboutActivity", "activity_edit_about_confirm_view activity_edit_about_min_length_tv activity_edit_about_content_et"},
            {"bloomer.EditInterestsActivity", "activity_edit_interests_label_view activity_edit_interests_confirm_view"},
            {"bloomer.EditPartyActivity", "activity_edit_party_cover_ib activity_edit_part_submit_view activity_edit_party_cover_iv activity_edit_part_title_et activity_edit_party_tags_tv activity_edit_part_desc_et"},
            {"bloomer.EditPrivatePhotosActivity", "activity_edit_private_photos_submit_view activity_edit_private_photos_banner_iv activity_edit_private_photos_gv"},
            {"bloomer.EditPrivateVideosActivity", "activity_edit_private_videos_submit_view activity_edit_private_videos_banner_iv activity_edit_private_videos_gv header_layout_right_view"},
            {"bloomer.EditTextActivity", "activity_edit_text_content_et header_layout_content_tv"},
            {"bloomer.EditUserActivity", "activity_edit_user_videos_group activity_edit_user_photos_group activity_edit_user_location_edit_tv activity_edit_user_private_video_view activity_edit_user_private_photo_view activity_edit_user_location_refresh_view activity_edit_user_language_value_tv user_detail_item_interests_label_view activity_edit_user_location_value_tv activity_edit_user_edit_avatar_iv activity_edit_user_video_1_tag_iv activity_edit_user_video_2_tag_iv activity_edit_user_video_3_tag_iv activity_edit_user_about_value_tv activity_edit_user_confirm_view activity_edit_user_cover_layout activity_edit_user_name_value_et activity_edit_user_album_1_iv activity_edit_user_album_2_iv activity_edit_user_album_3_iv activity_edit_user_video_1_iv activity_edit_user_video_2_iv activity_edit_user_video_3_iv activity_edit_user_avatar_iv activity_edit_user_age_value_tv activity_edit_user_cover_add_iv"},
            {"bloomer.EducationVideosActivity", "activity_education_videos_grid_view"},
            {"bloomer.ExchangeCodeActivity", "activity_exchange_code_confirm_bt activity_exchange_code_input_et"},
            {"bloomer.FeedBackActivity", "activity_feedback_photo_iv activity_feedback_content_et activity_feedback_confirm_view header_layout_right_view rvQuestion"},
            {"bloomer.FreeCallInviteActivity", "activity_free_call_invite_age_gender_tv activity_free_call_invite_confirm_ib activity_free_call_invite_avatar_iv activity_free_call_invite_close_ib activity_free_call_invite_name_tv"},
            {"bloomer.GiftPackageActivity", "activity_gift_package_grid_view"},
            {"bloomer.GiftPlayActivity", "activity_gift_play_svg_iv"},
            {"bloomer.GiftPlayNewActivity", "activity_gift_play_svg_iv"},
            {"bloomer.GooglePayActivity", "activity_google_play_close_view activity_google_play_buy_view"},
            {"bloomer.GooglePayNewActivity", "activity_google_play_vip_cb activity_google_play_rg activity_google_play_svip_cb activity_google_play_banner_view activity_google_play_content_layout activity_google_play_close_view activity_google_play_confirm_bt"},
            {"bloomer.HighLevelTaskActivity", "general_refresh_content_view header_layout_right_view"},
            {"bloomer.LauncherActivity", ""},
            {"bloomer.LeadCommentActivity", "activity_lead_comment_cancel_bt activity_lead_comment_go_bt2 activity_lead_comment_go_bt1"},
            {"bloomer.LikedMeActivity", "activity_liked_me_show_more_view general_refresh_content_view"},
            {"bloomer.MainActivity", "activity_main_turntable_content_layout activity_main_ordinary_sale_iv activity_main_bottom_banner_iv activity_main_limit_sale_view activity_main_video_chat_view activity_main_limit_sale_tv activity_main_limit_sale_iv activity_main_edit_user_view activity_main_filter_gender_view activity_main_filter_area_view activity_main_vip_flag_iv header_layout_msg_layout header_layout_msg_view activity_main_party_view activity_main_start_view header_layout_coins_view activity_main_avatar_iv header_layout_content_tv header_layout_vip_view activity_main_unread_view activity_main_turntable_title_tv activity_main_turntable_rotate_iv"},
            {"bloomer.MeActivity", "activity_me_anchors_guideline_view activity_me_earning_history_view activity_me_private_photos_view activity_me_private_video_view activity_me_anchor_active_overview_view activity_me_private_photos_group activity_me_private_video_group activity_me_gift_package_view activity_me_edit_profile_view activity_me_upgrade_vip_view activity_me_anchor_active_level_iv activity_me_edit_to_filled_iv activity_me_avatar_frame_iv activity_me_video_1_more_tv activity_me_album_1_more_tv activity_me_user_vip_flag_iv activity_me_task_center_view activity_me_my_coins_view activity_me_feedback_view activity_me_video_1_tag_iv activity_me_my_liked_view activity_me_setting_view activity_me_user_avatar_iv activity_me_join_vip_view activity_me_gifts_view activity_me_name_age_tv activity_me_location_tv activity_me_my_coins_tv activity_me_gifts_tv activity_me_album_1_iv activity_me_album_2_iv header_layout_msg_view activity_me_card_id_tv activity_me_video_1_iv activity_me_video_2_iv activity_me_task_center_title_tv"},
            {"bloomer.MessageActivity", "activity_message_turntable_content_layout activity_message_video_call_view activity_message_liked_me_view activity_message_missed_view activity_message_tips_tv activity_message_turntable_title_tv"},
            {"bloomer.MyCoinsActivity", "general_refresh_content_view activity_my_coins_number_tv activity_my_coins_buy_view"},
            {"bloomer.MyGiftsActivity", "activity_my_gifts_banner_view activity_my_gifts_pager_view activity_my_gifts_tab_view"},
            {"bloomer.MyJoinPartyActivity", "general_refresh_content_view"},
            {"bloomer.MyLikedActivity", "general_refresh_content_view"},
            {"bloomer.OldCoinsSaleActivity", "activity_old_coins_sale_number_free_tv activity_old_coins_sale_number_view activity_old_coins_sale_number_tv activity_old_coins_sale_close_view activity_old_coins_sale_give_price_tv activity_old_coins_sale_coins_tv activity_old_coins_sale_price_tv activity_old_coins_sale_time_tv activity_old_coins_sale_confirm_view"},
            {"bloomer.OverViewActivity", "activity_anchor_over_pager_view activity_anchor_over_tab_view"},
            {"bloomer.PartyDetailActivity", "activity_party_detail_content_layout activity_party_detail_user_group_layout activity_party_detail_recommend_gift_view activity_party_detail_homeowner_waver_iv activity_party_detail_flow_anima_view activity_party_detail_kaizaijie_ib activity_party_detail_lucky_bag_ib activity_party_detail_anchorpk_ib activity_party_detail_main_avatar_iv activity_party_detail_send_content_tv activity_party_detail_user_count_tv activity_party_detail_msg_view activity_party_detail_main_name_tv activity_party_detail_send_gift_ib activity_party_detail_tags_tv activity_party_detail_title_tv activity_party_detail_id_tv activity_party_detail_msg_lv activity_party_detail_exit_ib activity_party_detail_task_tv activity_party_detail_task_view activity_party_detail_task_ib activity_party_detail_hot_tv"},
            {"bloomer.PartyHomeActivity", "general_refresh_content_view activity_party_home_task_ib header_layout_right_view"},
            {"bloomer.PhrasesListActivity", "activity_phrases_list_content_layout activity_phrases_list_add_view"},
            {"bloomer.PrivilegeUserActivity", "general_refresh_content_view header_layout_content_tv"},
            {"bloomer.PushVideoCallActivity", "activity_push_video_call_call_view activity_push_video_call_paid_desc_tv activity_push_video_call_avatar_iv activity_push_video_call_decline_view activity_push_video_call_name_age_tv"},
            {"bloomer.RandomInvitationActivity", "activity_random_invitation_a_tv activity_random_invitation_tips_tv activity_random_invitation_push_view activity_random_invitation_video_view activity_random_invitation_down_time_tv activity_random_invitation_recommend_iv activity_random_invitation_send_gifts_view activity_random_invitation_switch_camera_view activity_random_invitation_small_remote_view activity_random_invitation_small_local_view activity_random_invitation_small_name_age_tv activity_random_invitation_small_country_tv activity_random_invitation_small_avatar_iv activity_random_invitation_close_view activity_random_invitation_turn_on_view activity_random_invitation_small_coins_tv"},
            {"bloomer.RandomVideoActivity", "activity_random_video_banner_view"},
            {"bloomer.RechargePushActivity", "activity_recharge_push_avatar_iv activity_recharge_push_close_ib activity_recharge_push_send_bt"},
            {"bloomer.RegisterActivity", ""},
            {"bloomer.RemoteInvitationActivity", "activity_remote_invitation_msg_content_tv christmas_popup_item_ask_gift_tv christmas_popup_item_pro_bar christmas_popup_item_pro_view christmas_popup_item_pro_tv activity_remote_invitation_christmas_view activity_remote_invitation_pro_content_view activity_remote_invitation_like_ib activity_remote_invitation_call_view activity_remote_invitation_push_view activity_remote_invitation_video_view activity_remote_invitation_down_time_tv activity_remote_invitation_avatar_iv activity_remote_invitation_decline_view activity_remote_invitation_name_age_tv activity_remote_invitation_recommend_iv activity_remote_invitation_send_gifts_view activity_remote_invitation_recommend_gift_view activity_remote_invitation_switch_camera_view activity_remote_invitation_small_remote_view activity_remote_invitation_small_local_view activity_remote_invitation_small_name_age_tv activity_remote_invitation_small_country_tv activity_remote_invitation_small_avatar_iv activity_remote_invitation_vip_falg_iv activity_remote_invitation_close_view activity_remote_invitation_report_view activity_remote_invitation_turn_on_view activity_remote_invitation_small_coins_tv activity_remote_invitation_progress_2_tv activity_remote_invitation_progress_3_tv activity_remote_invitation_progress_4_tv activity_remote_invitation_interlude_1_tv activity_remote_invitation_masonry_anim_iv activity_remote_invitation_anchor_pro_view activity_remote_invitation_translation_cb activity_remote_invitation_send_msg_ib activity_remote_invitation_msg_list"},
            {"bloomer.ReportActivity", "activity_report_confirm_view activity_report_add_photo_iv activity_report_content_tv activity_report_name_tv"},
            {"bloomer.RevenueActivity", "activity_revenue_pager_view activity_revenue_tab_view"},
            {"bloomer.SVipAnniversaryActivity1", "activity_svip_anniversary_banner_view activity_svip_anniversary_show_more_bt activity_svip_anniversary_confirm_bt activity_svip_anniversary_close_ib activity_svip_anniversary_price_tv activity_svip_anniversary_price_tv2"},
            {"bloomer.SVipAnniversaryActivity2", "activity_svip_anniversary_confirm_bt activity_svip_anniversary_cancel_bt activity_svip_anniversary_close_ib activity_svip_anniversary_price_tv activity_svip_anniversary_price_tv2"},
            {"bloomer.SVipAnniversaryActivity3", "activity_svip_anniversary_every_month_tv activity_svip_anniversary_banner_view activity_svip_anniversary_show_more_bt activity_svip_anniversary_confirm_bt activity_svip_anniversary_close_ib activity_svip_anniversary_price_tv"},
            {"bloomer.SVipAnniversaryActivity4", "activity_svip_anniversary_every_month_tv activity_svip_anniversary_confirm_bt activity_svip_anniversary_cancel_bt activity_svip_anniversary_close_ib activity_svip_anniversary_price_tv google_play_svip_item_mean_price_tv google_play_svip_item_price_tv google_play_svip_item_mo_tv"},
            {"bloomer.SettingActivity", "activity_setting_delete_account_view activity_setting_exchange_code_view activity_setting_blocked_user_view activity_setting_privacy_policy_view activity_setting_turn_on_check_view activity_setting_terms_service_view activity_setting_sign_out_view activity_setting_version_tv activity_setting_turn_on_cb"},
            {"bloomer.SplashActivity", "activity_splash_video_view activity_splash_phone_login_bt activity_splash_tourists_login_bt activity_splash_user_agreement_tv activity_splash_google_login_bt activity_splash_vest_login_view activity_splash_email_login_bt activity_splash_fb_login_bt"},
            {"bloomer.StartVideoCallActivity", "christmas_popup_item_ask_gift_tv christmas_popup_item_pro_bar christmas_popup_item_pro_view christmas_popup_item_pro_tv activity_start_video_call_christmas_view activity_start_video_call_video_success_view activity_start_video_call_switch_camera_view activity_start_video_call_recommend_gift_view activity_start_video_call_pro_content_view activity_start_video_call_send_gifts_view activity_start_video_call_remote_view activity_start_video_call_local_view activity_start_video_call_recommend_iv activity_start_video_call_close_view activity_start_video_call_name_age_tv activity_start_video_call_decline_view activity_start_video_call_progress_bar activity_start_video_call_country_tv activity_start_video_call_paid_desc_tv activity_start_video_call_down_time_tv activity_start_video_call_turn_on_view activity_start_video_call_avatar_iv activity_start_video_call_like_ib activity_start_video_call_report_view activity_start_video_call_vip_flag_iv activity_start_video_call_progress_tv activity_start_video_call_coins_tv activity_start_video_call_progress_2_tv activity_start_video_call_progress_3_tv activity_start_video_call_progress_4_tv activity_start_video_call_interlude_1_tv activity_start_video_call_masonry_anim_iv activity_start_video_call_anchor_pro_view activity_start_video_call_translation_cb activity_start_video_call_msg_content_tv activity_start_video_call_send_msg_ib activity_start_video_call_msg_list"},
            {"bloomer.TaskCenterActivity", "activity_task_center_high_view activity_tas_center_content_layout header_layout_content_tv header_layout_right_tv"},
            {"bloomer.UpdateLinkActivity", "activity_update_link_save_bt header_layout_content_tv activity_update_link_url_et"},
            {"bloomer.UserDetailActivity", "activity_user_detail_operate_view activity_user_detail_scroll_view activity_user_detail_more_ib discover_item_interest_labels_view discover_item_language_labels_view discover_item_private_video_view discover_item_private_photo_view discover_item_online_status_tv discover_item_coins_minutes_tv discover_item_videos_count_tv discover_item_photos_count_tv discover_item_interest_view discover_item_language_view discover_item_location_tv discover_item_video_view discover_item_about_me_tv discover_item_name_age_tv discover_item_album_view discover_item_avatar_iv discover_item_great_view discover_item_state_view discover_item_msg_view discover_item_animation_iv"},
            {"bloomer.VestLoginActivity", "header_layout_content_tv activity_vest_login_view activity_vest_login_id_et"},
            {"bloomer.VideoCallListActivity", "header_layout_content_tv general_refresh_content_view"},
            {"bloomer.VideoPlayActivity", "activity_video_play_delete_view activity_video_play_close_view activity_video_play_jzvd_view"},
            {"bloomer.VideoWaterfallsActivity", "video_refresh_content_view header_layout_right_view"},
            {"library.activity.NativeResourceCheckActivity", ""},
            {"rong.ConversationActivity", "header_layout_content_tv"},
            {"view.PayProductDialog", "dialog_loading_lottie_view"},    };

    /**
     * Each screen's work sits in its own try block, so a crash, a missing class or a missing
     * manifest entry becomes one failure line while the loop goes on.
     */
    @Test
    public void everyScreenStartsAndShowsTheViewsItsCodeLooksUp() throws Exception {
        BackendStandIn backend = TestHost.prepare();
        JsonObject me = TestHost.signedIn(backend, "Mia", 1);
        // frames do not move the clock on their own: a screen's endless like-animation timer
        // (PartyDetailActivity) would otherwise keep the looper busy forever
        ShadowChoreographer.setPaused(true);
        // Every media source reports a 30000 ms duration with no preparation delay, so screens
        // that play video can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Named "rose" to match the svgaName extra that intentFor gives GiftPlayNewActivity.
        File svga = new File(RuntimeEnvironment.getApplication().getCacheDir(), "svga/rose.svga");
        // The svga folder is created first, since writing fails without its parent.
        svga.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(svga)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Leo's profile, with avatar and countryName added, feeds randomUser, the ReportActivity
        // user and the RemoteInvitation userJson, so these screens see a full profile.
        JsonObject other = backend.createUser("id-Leo", 6, "Leo", 2).getAsJsonObject("userInfo");
        other.addProperty("avatar", "http://media.test/leo.jpg");
        other.addProperty("countryName", "Spain");
        List<String> failures = new ArrayList<>();
        // Screens run in table order on the same application, so state one leaves behind can reach
        // the next. This is why the stored user is put back before each build.
        for (String[] screen : SCREENS) {
            String name = screen[0];
            try {
                // A class that does not exist or is not an Activity throws here, and the catch
                // below records it.
                Class<? extends Activity> type = Class.forName("com.s.video." + name).asSubclass(Activity.class);
                // declared in the manifest (Robolectric would start an undeclared one too)
                RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                        new ComponentName(RuntimeEnvironment.getApplication(), type), 0);
                // a screen before may have signed out (the splash screen clears the stored user)
                AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(me.toString()));
                // setup runs create, start, postCreate, resume and visible, so the views the code
                // looks up on start exist once it returns.
                Activity activity = Robolectric.buildActivity(type, intentFor(name, other)).setup().get();
                // PayProductDialog alone may already be finishing after setup; for every other
                // screen this is a failure.
                if (activity.isFinishing() && !name.equals("view.PayProductDialog")) {
                    failures.add(name + ": finished at once");
                }
                // Runs the tasks the screen posted during start, so views that posted work adds
                // are in place before the lookup.
                ShadowLooper.idleMainLooper();
                // An empty id list, as for LauncherActivity, splits into one empty string, which
                // the check below skips.
                for (String id : screen[1].split(" ")) {
                    if (id.isEmpty()) {
                        continue;
                    }
                    // getIdentifier returns 0 when no id of this name exists in the app's package,
                    // so a renamed id shows up as a failure here.
                    int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
                    if (res == 0 || activity.findViewById(res) == null) {
                        failures.add(name + ": no view " + id);
                    }
                }
            } catch (Throwable e) {
                // The failure line holds the exception and where's app frame, for example
                // "bloomer.X: java.lang.NullPointerException at com.s.video....".
                failures.add(name + ": " + e + " at " + where(e));
            }
        }
        try {
            // the last screens' backend answers arrive on the main thread after their start
            TestHost.waitFor(() -> false, 1500);
        } catch (Throwable e) {
            failures.add("a late answer: " + e + " at " + where(e));
        }
        // The message starts with the count, then lists one failure per line.
        assertTrue(failures.size() + " failures:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Follows getCause to the innermost exception and returns its first stack frame in a
     * com.s.video class. When that exception is not e itself, its description is added in
     * brackets. Otherwise it returns the top frame, or "?" for an empty stack.
     */
    private static String where(Throwable e) {
        Throwable root = e;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        for (StackTraceElement el : root.getStackTrace()) {
            if (el.getClassName().startsWith("com.s.video")) {
                return el.toString() + (root != e ? " (" + root + ")" : "");
            }
        }
        return root.getStackTrace().length > 0 ? root.getStackTrace()[0].toString() : "?";
    }

    /** The intent each screen's callers start it with (extras, or the deep link it reads). */
    private static Intent intentFor(String name, JsonObject other) {
        String userId = other.get("userId").getAsString();
        Intent intent = new Intent();
        switch (name) {
            case "bloomer.ActiveUserNewActivity":
            case "bloomer.DiscoverNewActivity":
                // Both list screens are given the same entrance value, "home".
                return intent.putExtra("entrance", "home");
            case "bloomer.MessageActivity":
                return intent.putExtra("entrance", "message_button");
            case "bloomer.CoinsPlayActivity":
                return intent.putExtra("entrance", "home_page");
            case "bloomer.HighLevelTaskActivity":
                return intent.putExtra("entrance", "task_center");
            case "bloomer.SVipAnniversaryActivity1":
            case "bloomer.SVipAnniversaryActivity2":
                return intent.putExtra("entrance", "home");
            case "bloomer.CardVideoCallActivity":
                // The card call screen gets both a random user and an empty JSON body.
                return intent.putExtra("randomUserInfo", randomUser(other)).putExtra("bodyJson", "{}");
            case "bloomer.RandomInvitationActivity":
                return intent.putExtra("randomUserInfo", randomUser(other));
            case "bloomer.RandomVideoActivity":
                // The preview carries a single image URL.
                return intent.putExtra("bodyJson", "{}").putExtra("userPreviewInfo", new UserPreviewInfo(new String[]{"http://media.test/a.jpg"}));
            case "bloomer.CoinsDoingActivity":
                return intent.putExtra("productOutInfo", product()).putExtra("firstGiftPack", true);
            case "bloomer.CoinsSaleActivity":
                // downTime is put as an int, 15.
                return intent.putExtra("isNewUser", true).putExtra("productOutInfo", product()).putExtra("downTime", 15);
            case "bloomer.OldCoinsSaleActivity":
                return intent.putExtra("promotionInfo", GSON.fromJson(
                        "{coins:100,giveAwayCoins:20,price:'$0.99',giveAwayPrice:'$1.99',productId:'coins_100',timeRangeStr:'1h'}",
                        PromotionInfo.class));
            case "bloomer.DeleteAccountActivity":
                // The parsed array is wrapped in an ArrayList because putParcelableArrayListExtra
                // takes that type.
                return intent.putParcelableArrayListExtra("deleteReasons", new ArrayList<>(java.util.Arrays.asList(
                        GSON.fromJson("[{id:1,name:'Too busy'}]", com.s.video.entity.DeleteReason[].class))));
            case "bloomer.EditAboutActivity":
                return intent.putExtra("aboutMe", "Hello");
            case "bloomer.EditInterestsActivity":
                return intent.putExtra("detailOrInterestInfo", GSON.fromJson("{code:1,value:'1,2'}", DetailOrInterestInfo.class));
            case "bloomer.EditPartyActivity":
            case "bloomer.PartyDetailActivity":
                // Both party screens get the same party, founded by Leo.
                return intent.putExtra("partyInfo", party(userId));
            case "bloomer.EditPrivatePhotosActivity":
                // Empty lists: these edit screens start with nothing added yet.
                return intent.putParcelableArrayListExtra("albumInfos", new ArrayList<>());
            case "bloomer.EditPrivateVideosActivity":
                return intent.putParcelableArrayListExtra("videoInfos", new ArrayList<>());
            case "bloomer.EducationVideosActivity":
                return intent.putExtra("checkVideoFlag", true);
            case "bloomer.GiftPlayActivity":
                return intent.putExtra("sendGiftInfo", GSON.fromJson("{code:1}", SendGiftInfo.class));
            case "bloomer.GiftPlayNewActivity":
                return intent.putExtra("svgaName", "rose");
            case "bloomer.PrivilegeUserActivity":
                return intent.putExtra("type", 1);
            case "bloomer.RegisterActivity":
                return intent.putExtra("basicInfo", new DistBasicInfo(6, "device-1", "Mia"));
            case "bloomer.ReportActivity":
                // Leo's profile JsonObject is mapped field by field onto BaseUserInfo.
                return intent.putExtra("baseUserInfo", GSON.fromJson(other, BaseUserInfo.class));
            case "bloomer.VideoCallListActivity":
                return intent.putExtra("title", "Video call").putExtra("type", 1);
            case "bloomer.VideoPlayActivity":
                return intent.putExtra("videoUri", "http://media.test/v.mp4").putExtra("isUpload", true);
            case "library.activity.NativeResourceCheckActivity":
                return intent.putStringArrayListExtra("resourceUris", new ArrayList<>(java.util.Collections.singletonList("http://media.test/a.jpg")));
            case "view.PayProductDialog":
                // PayProductDialog gets a product id, a product type and an entrance.
                return intent.putExtra("sku", "coins_100").putExtra("productType", "inapp").putExtra("entrance", "in_app_event");
            case "bloomer.StartVideoCallActivity":
                // The call link, built from Leo's id and profile values.
                return view(link("VideoCall").appendQueryParameter("userId", userId).appendQueryParameter("avatarUrl", "http://media.test/leo.jpg")
                        .appendQueryParameter("nickName", "Leo").appendQueryParameter("callPath", "12").appendQueryParameter("userType", "0")
                        .appendQueryParameter("vipState", "0").appendQueryParameter("gender", "2").appendQueryParameter("countryName", "Spain")
                        .appendQueryParameter("age", "25"));
            case "bloomer.RemoteInvitationActivity":
                return view(link("RemoteInvitation").appendQueryParameter("callerId", userId)
                        .appendQueryParameter("userJson", other.toString()).appendQueryParameter("channelId", "channel-1"));
            case "bloomer.UserDetailActivity":
                return view(link("UserDetail").appendQueryParameter("userId", userId).appendQueryParameter("callPath", "12")
                        .appendQueryParameter("entrance", "discover").appendQueryParameter("nickName", "Leo"));
            case "bloomer.BusinessNetWebActivity":
                // The web info travels as JSON in a query parameter, not as a parcelable extra.
                return view(link("TurntableWeb").appendQueryParameter("webInfoJson", "{name:'Spin',webUrl:'http://127.0.0.1:1/spin'}"));
            case "bloomer.GooglePayNewActivity":
                return view(link("GooglePlay").appendQueryParameter("position", "0").appendQueryParameter("entrance", "me"));
            case "bloomer.PushVideoCallActivity":
            case "bloomer.FreeCallInviteActivity":
            case "bloomer.RechargePushActivity":
                // The nested conditional picks the path from the name's end, so
                // PushVideoCallActivity gets "PushCall", FreeCallInviteActivity gets
                // "FreeFakeCall" and RechargePushActivity gets "RechargePush". All three get the
                // same parameters, with callPath "106".
                return view(link(name.endsWith("PushVideoCallActivity") ? "PushCall"
                        : name.endsWith("FreeCallInviteActivity") ? "FreeFakeCall" : "RechargePush")
                        .appendQueryParameter("userId", userId).appendQueryParameter("avatarUrl", "http://media.test/leo.jpg")
                        .appendQueryParameter("nickName", "Leo").appendQueryParameter("age", "25").appendQueryParameter("gender", "2")
                        .appendQueryParameter("countryName", "Spain").appendQueryParameter("callPath", "106"));
            case "bloomer.LikedMeActivity":
                return view(link("LikedMe"));
            case "bloomer.PartyHomeActivity":
                // This link uses the host "party", not the process name, so it does not go through
                // link.
                return view(Uri.parse("bloomer://party").buildUpon().appendPath("list").appendPath("params"));
            case "rong.ConversationActivity":
                // The chat link uses the rong scheme with the package name as host, the
                // conversation/private path, and the title and targetId parameters.
                return view(Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()).buildUpon()
                        .appendPath("conversation").appendPath("private").appendQueryParameter("title", "Leo")
                        .appendQueryParameter("targetId", userId));
            default:
                return intent;
        }
    }

    private static Uri.Builder link(String path) {
        return Uri.parse("bloomer://" + RuntimeEnvironment.getApplication().getApplicationInfo().processName).buildUpon()
                .appendPath(path).appendPath("params");
    }

    /**
     * No NEW_TASK flag: the intent goes straight to buildActivity and is never passed to
     * startActivity.
     */
    private static Intent view(Uri.Builder uri) {
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }

    /**
     * A coins product shared by the two sale screens that take productOutInfo.
     */
    private static ProductOutInfo product() {
        return GSON.fromJson("{originCoins:100,promotionCoins:50,originalPrice:'$1.99',productId:'coins_100',minuteCount:10}",
                ProductOutInfo.class);
    }

    /**
     * A party with every field the two party screens receive, founded by the given user id.
     */
    private static PartyInfo party(String founder) {
        return GSON.fromJson("{partyId:'p1',roomId:1,name:'Party',description:'Hi',founder:'" + founder + "',tag:1}", PartyInfo.class);
    }

    /**
     * Wraps Leo's profile under "userInfo" with a channel id and a match log id. Gson then maps
     * these names onto RandomUserInfo's fields.
     */
    private static RandomUserInfo randomUser(JsonObject other) {
        JsonObject random = new JsonObject();
        random.add("userInfo", other);
        random.addProperty("channelId", "channel-1");
        random.addProperty("randomMatchLogId", "m1");
        return GSON.fromJson(random, RandomUserInfo.class);
    }
}
