/*
 * Holds the string constants the app uses to reach its server and to name local data. Most values
 * are relative endpoint paths that start with api/ and have no host and no leading slash, so each
 * is only a path relative to some base address. A few are full http page or media addresses, and
 * there is one device label and one image cache path. The nested Cache class holds storage key
 * names. Every member is a public static final String, so javac copies each value into the classes
 * that read it, and a change here takes effect only in classes compiled again against it.
 */
package com.s.video.library.utils;

/**
 * 接口地址
 */
public class Constants {
  /**
   * The auto_call group spans MSG_REPORT_CHAT_URL, REPORT_UN_REPLY_URL and FAKE_CALL_REPORT_URL.
   * The first two sit under auto_call/message/report and the third under auto_call/reject.
   */
  public static final String MSG_REPORT_CHAT_URL = "api/auto_call/message/report/chat";
  /**
   * CODA_PAMENT_URL sits under api/payin, while PAY_COINS_CHECK_URL further down sits under
   * api/pay. The two paths differ only in that segment, so swapping one for the other still gives
   * a well-formed but different path.
   */
  public static final String CODA_PAMENT_URL = "api/payin/coins/android";
  public static final String REPORT_UN_REPLY_URL = "api/auto_call/message/report/un_reply";
  public static final String QUALITY_USER_URL = "api/user/search/quality/user";
  public static final String DEEP_LINK_PARTY_URL = "api/party/deep_link";
  public static final String FAKE_CALL_REPORT_URL = "api/auto_call/reject/report";
  public static final String HAS_RECEIVE_TASK_URL = "api/party/judge/has_receive_task";
  /**
   * The subscribe path and the two coin paths form one check group. PAY_COINS_ORDERS_CHECK_URL is
   * the PAY_COINS_CHECK_URL path with /compensate appended.
   */
  public static final String PAY_ORDER_CHECK_URL = "api/pay/subscribe/android";
  public static final String PAY_COINS_ORDERS_CHECK_URL = "api/pay/coins/android/compensate";
  public static final String PAY_COINS_CHECK_URL = "api/pay/coins/android";
  /**
   * This is an absolute address, unlike the api/ paths around it. It equals TURNTABLE_ZHUANPAN_URL
   * plus the query pageType=2, so a change to that page's address must be made in both constants.
   */
  public static final String TURNTABLE_PACKAGE_URL = "http://www.promo-site.example/activity/app_mobile/trun?pageType=2";
  public static final String TURNTABLE_UNPACKING_URL = "api/pay/turntable/unpacking";
  public static final String SIGN_UNPACKING_URL = "api/pay/sign/unpacking";
  public static final String UP_INTERACTIVE_URL = "api/party/up/interactive";
  public static final String FIND_BLOCK_USER_URL = "api/setting/lock/paging";
  /**
   * A single path is named for both the block and the unblock action. FIND_BLOCK_USER_URL above
   * reads the same api/setting/lock area with a paging suffix.
   */
  public static final String BLOCK_UNBLOCK_URL = "api/setting/lock";
  public static final String CLAIM_REWARDS_URL = "api/activity/claim/rewards_new";
  public static final String FIND_COINS_LOGS_URL = "api/person/center/find/coin_log";
  public static final String FIND_ME_COINS_URL = "api/person/center/find/coins";
  public static final String FIND_MY_PARTY_URL = "api/party/my";
  public static final String FIND_PRIVILEGE_GIFT_URL = "api/activity/privilege/discount/gift";
  public static final String USE_PRIVILEGE_CARD_URL = "api/activity/privilege/card/use";
  /**
   * The party group runs from here to EDIT_PARTY_HOME_URL. All of it shares the api/party prefix,
   * and PARTY_ADMIN_OPERATE_URL writes where FIND_PARTY_ADMIN_USER_URL reads.
   */
  public static final String PARTY_ADMIN_OPERATE_URL = "api/party/set/admin";
  public static final String FIND_PARTY_ADMIN_USER_URL = "api/party/list/admin";
  public static final String FIND_PARTY_LIST_URL = "api/party/paging";
  public static final String FIND_PARTY_RECOMMEND_URL = "api/party/recommend";
  public static final String PARTY_JUDGE_CLOSE_URL = "api/party/judge/close";
  public static final String TASK_WAIT_RECEIVE_URL = "api/party/task/wait_receive";
  public static final String FIND_PARTY_TASK_URL = "api/party/task/find";
  public static final String REPORT_PARTY_STATUS_URL = "api/party/status";
  public static final String PARTY_INVITE_URL = "api/party/invite";
  public static final String FIND_MY_JOIN_PARTY_HISTORY_URL = "api/party/paging/history";
  public static final String FIND_PARTY_USER_DETAIL_URL = "api/party/single";
  public static final String FIND_PARTY_USER_URL = "api/party/list/user";
  public static final String EDIT_PARTY_HOME_URL = "api/party/upset";
  public static final String SHARE_APP_URL = "api/product/share_app";
  public static final String FIND_PRODUCT_LIST_URL = "api/product/find";
  public static final String FIND_FREE_PRODUCT_URL = "api/product/receive_free";
  /**
   * GIFT_GIVE_URL carries a v2 segment, while SEND_GIFT_URL below is api/gift/give without one.
   * Both are defined, so check which constant a caller reads before changing either path.
   */
  public static final String GIFT_GIVE_URL = "api/gift/v2/give";
  public static final String FIND_USER_DETAIL_URL = "api/user/search/single/user_card";
  public static final String FIND_WAIT_RECEIVE_URL = "api/activity/task_wall/wait_receive";
  /**
   * The match pool join and find paths share api/user/search/match_pool with LEAVE_MATCH_POOL_URL,
   * which is declared further down.
   */
  public static final String FIND_MATCH_POOL_URL = "api/user/search/match_pool/find";
  public static final String JOIN_MATCH_POOL_URL = "api/user/search/match_pool/join";
  public static final String FIND_ACTIVITY_SIGN_URL = "api/activity/v2/sign";
  public static final String REFRESH_HIGH_TASK_URL = "api/zone/task/refresh";
  public static final String FIND_MASONRY_STATISTIC_URL = "api/anchor/masonry_statistic";
  public static final String USER_REGISTER_URL = "api/auth/register";
  public static final String ANCHOR_HIGH_QUALITY_URL = "api/anchor_block/high_quality";
  public static final String ANCHOR_LOW_QUALITY_URL = "api/anchor_block/low_quality";
  public static final String ANCHOR_CALL_LIMIT_URL = "api/anchor_block/call_limit";
  public static final String FIND_SEVEN_SIGN_URL = "api/activity/find_seven_sign";
  public static final String FIND_PRIVILEGE_INFO_URL = "api/activity/privilege/dialog";
  public static final String FIRST_UP_REWARD_COINS_URL = "api/album/first_up_reward_coins";
  public static final String FIND_PAGING_DISCOVER_URL = "api/user/search/paging/discover";
  /**
   * The anchor overview paths differ only in their last segment. FIND_YESTERDAY_OVERVIEW_URL adds
   * a yesterday segment before call.
   */
  public static final String OVER_VIEW_PARTY_URL = "api/anchor/overview/party";
  public static final String OVER_VIEW_CALL_URL = "api/anchor/overview/call";
  public static final String REDEEM_CODE_URL = "api/activity/redeem_code";
  public static final String FIND_YESTERDAY_OVERVIEW_URL = "api/anchor/overview/yesterday/call";
  public static final String FIND_ONLINE_USER_URL = "api/anchor/find_online_user";
  public static final String LEAVE_MATCH_POOL_URL = "api/user/search/match_pool/leave";
  public static final String FIND_USER_CENTER_PACKAGE_URL = "api/gift/find/center/backpack";
  public static final String FIND_USER_GIFT_PACKAGE_URL = "api/gift/find/backpack";
  public static final String SEND_GIFT_URL = "api/gift/give";
  /**
   * SEND_MESSAGE_URL, REGISTER_RONGYUN_USER_URL, FIND_RONG_USER_URL and COMMENT_FILTER_URL all
   * live under api/rongyun. MESSAGE_RECEIVE_URL instead sits under api/message.
   */
  public static final String SEND_MESSAGE_URL = "api/rongyun/message/send";
  public static final String MESSAGE_RECEIVE_URL = "api/message/record";
  public static final String SEARCH_ANCHOR_RANK_URL = "api/anchor/anchor/ranking";
  public static final String PRIVILEGE_SEARCH_URL = "api/activity/privilege/search";
  /**
   * This is the turntable page address with no query string. TURNTABLE_PACKAGE_URL above is the
   * same address plus pageType=2.
   */
  public static final String TURNTABLE_ZHUANPAN_URL = "http://www.promo-site.example/activity/app_mobile/trun";
  public static final String FIND_TURNTABLE_OWNER_URL = "api/activity/turntable/owner/info";
  public static final String USER_UPLOAD_APP_STATE_URL = "api/setting/location/upset";
  public static final String FIND_RECOMMEND_CARD_URL = "api/user/search/recommend_card";
  public static final String USER_CHAT_UPSET_NOFACE_URL = "api/user/chat/upset/nonface";
  /**
   * These are two more absolute pages on the same host and under the same activity/app_mobile path
   * as the turntable pages. Like them, they use plain http.
   */
  public static final String PRIVILEGE_ACTIVITY_URL = "http://www.promo-site.example/activity/app_mobile/privilege";
  public static final String COMPENSATION_PROMOTION_URL = "http://www.promo-site.example/activity/app_mobile/compensate";
  public static final String SEARCH_ONLINE_MATCH_USER_URL = "api/user/search/online_match";
  public static final String REGISTER_RONGYUN_USER_URL = "api/rongyun/register";
  public static final String USER_CHAT_FLAG_UPDATE_URL = "api/contacts/chat/user";
  public static final String USER_REPORT_URL = "api/setting/report";
  public static final String FIND_RONG_USER_URL = "api/rongyun/find";
  public static final String FIND_OLDEST_AWARD_INFO_URL = "api/activity/turntable/find/oldest/awards";
  public static final String ABNORMAL_REMOVE_URL = "api/anchor/abnormal/remove";
  public static final String ABNORMAL_LISTEN_URL = "api/anchor/abnormal/listen";
  public static final String LIVE_VIDEO_RECOMMEND_URL = "api/live/video/recommend";
  public static final String LIVE_VIDEO_CHECK_URL = "api/live/video/check";
  public static final String FIND_CHRISTMAS_GIFT_URL = "api/activity/christmas/gift/info";
  public static final String CHRISTMAS_MASONRY_RECEIVE_URL = "api/activity/christmas/masonry/receive";
  public static final String FIND_THANKSGIVING_LIMIT_URL = "api/product/thanksgiving/pack";
  public static final String LEAVE_GROUP_URL = "api/user/search/group/leave";
  public static final String FIND_ANCHOR_TASK_URL = "api/anchor_task/find";
  public static final String FIND_ANCHOR_TASK_RECEIVE_URL = "api/anchor_task/receive_masonry";
  public static final String REFRESH_CHAT_URL = "api/communication/refresh/chat";
  public static final String DONE_MOTIVATIONAL_URL = "api/anchor_task/motivational/done";
  public static final String FIND_MOTIVATIONAL_URL = "api/anchor_task/motivational/find";
  public static final String UNLOCK_ALBUM_URL = "api/album/unlock";
  public static final String UNLOCK_VIDEO_URL = "api/private/video/unlock";
  /**
   * The policy and terms pages are full addresses on a different host from the activity pages.
   * Unlike the api/ paths, they need no base address.
   */
  public static final String PRIVACY_POLICY_URL = "http://app-site.example/privacy.html";
  public static final String SERVICE_AGREEMENT_URL = "http://app-site.example/terms.html";
  public static final String ADS_RECEIVE_PRODUCT_URL = "api/product/ads_product/receive";
  /**
   * FIND_RTM_TOKEN_URL sits under real_time_message and FIND_RTC_TOKEN_URL under real_time_video.
   * FIND_RTC_TOKEN_URL2 is the video path with a random segment inserted before get.
   */
  public static final String FIND_RTM_TOKEN_URL = "api/communication/real_time_message/token/get";
  public static final String FIND_RTC_TOKEN_URL = "api/communication/real_time_video/token/get";
  public static final String FIND_RTC_TOKEN_URL2 = "api/communication/real_time_video/token/random/get";
  public static final String COMMENT_FILTER_URL = "api/rongyun/message/channel/filter";
  public static final String VIDEO_FILTER_URL = "api/product/video_filter";
  public static final String JUDGE_CALLER_CHAT_V2_URL = "api/communication/v2/judge_caller_chat";
  /**
   * The task wall paths share api/activity/task_wall with FIND_WAIT_RECEIVE_URL, which is declared
   * higher up. GET_HIGH_TASK_URL two lines below belongs instead to api/zone/task, like
   * REFRESH_HIGH_TASK_URL.
   */
  public static final String FIND_TASK_WALL_URL = "api/activity/task_wall/find";
  public static final String GET_TASK_COINS_URL = "api/activity/task_wall/complete";
  public static final String WATCH_ADS_URL = "api/activity/task_wall/watch_ads";
  public static final String WATCH_EDUCATION_VIDEO_URL = "api/activity/task_wall/watch_education_video";
  public static final String GET_HIGH_TASK_URL = "api/zone/task/find/list";
  public static final String SEND_VIDEO_CALL_STATUS_URL = "api/user/search/video_chat";
  public static final String USER_LIKE_CHOOSE_URL = "api/contacts/do_like";
  public static final String FIND_LIKE_PAGING_LIST_URL = "api/contacts/like_paging";
  public static final String FIND_VIDEO_CHAT_LIST_URL = "api/message/vide_chat/paging";
  /**
   * AWS_S3_BASE_URL already ends with a slash. An object key joined to it by plain concatenation
   * should therefore not begin with one, or the result holds a double slash.
   */
  public static final String AWS_S3_BASE_URL = "http://media-bucket.example/public/";
  public static final String SET_USER_AVATAR_URL = "api/album/avatar/upset";
  public static final String FIND_USER_WHOLE_URL = "api/person/center/whole";

  /**
   * Several person center paths write user data: batch interests here, base info and location
   * below. FIND_USER_WHOLE_URL reads from the same api/person/center area.
   */
  public static final String SAVE_USER_INTERESTS_URL = "api/person/center/batch_set/person_detail";
  public static final String FIND_MASONRY_URL = "api/anchor/v2/paging/masonry";
  public static final String FIND_CHAT_STATISTIC_URL = "api/anchor/v2/chat_statistic";

  /**
   * The private video and private photo saves are both batch up_set calls. The photo path sits
   * under api/album with a v2 segment, and the video path sits under api/private.
   */
  public static final String SAVE_PRIVATE_VIDEOS_URL = "api/private/video/batch/up_set";

  public static final String SAVE_USER_BASIC_URL = "api/person/center/set/base_info";
  public static final String SAVE_PRIVATE_PHOTOS_URL = "api/album/v2/private_photo/batch/up_set";

  public static final String UPLOAD_FCM_TOKEN_URL = "api/person/center/push/update";

  /**
   * FIRE_BASE_LOGIN_URL is the plain api/auth/login path. VEST_LOGIN_URL and SEND_EMAIL_CODE_URL
   * sit beside it under api/auth, and USER_REGISTER_URL is declared higher up.
   */
  public static final String FIRE_BASE_LOGIN_URL = "api/auth/login";
  public static final String SEND_EMAIL_CODE_URL = "api/auth/code-send-validate";
  public static final String VEST_LOGIN_URL = "api/auth/vest_login";
  public static final String FIND_MY_GIFTS_URL = "api/gift/paging";
  public static final String FIND_CALL_CARD_URL = "api/gift/find/callcard";
  public static final String FIND_GIFTS_URL = "api/gift/list";
  /**
   * FIND_OSS_BUCKET_URL is the only path here under api/config.
   */
  public static final String FIND_OSS_BUCKET_URL = "api/config/oss/get";

  public static final String UPDATE_USER_LOCATION_URL = "api/person/center/set/location";
  /**
   * DEVICE_TYPE is not a path, though it sits among the endpoint constants. Joining it to a base
   * address would not give an endpoint.
   */
  public static final String DEVICE_TYPE = "Android";
  public static final String FEED_BACK_URL = "api/setting/set/feed_back"; //意见反馈
  public static final String CHECK_VERSION_URL = "api/setting/app/check/update";

  /**
   * Deleting an account and fetching its text use separate paths. The text path adds v2 and
   * content segments under api/setting.
   */
  public static final String DELETE_ACCOUNT_URL = "api/setting/cancellation_account";
  public static final String FIND_DELETE_ACCOUNT_TXT_URL = "api/setting/v2/content/cancellation_account";
  public static final String QUERY_ANCHOR_COUNTRY_URL = "api/user/search/anchor/country";
  public static final String QUERY_ANCHOR_LANGUAGE_URL = "api/user/search/anchor/language";
  public static final String QUERY_FEEDBACK_QUESTION_URL = "api/setting/feedback/question/list";

  /**
   * CACHE_IMG_PATH starts and ends with a slash. It is therefore a fragment to append to a storage
   * root, and a file name can follow it directly.
   */
  public static final String CACHE_IMG_PATH = "/appdata/img/";

  /**
   * Cache groups key names for stored values rather than URLs. Changing any key's string makes
   * values already saved under the old name unreachable through the new one.
   */
  public static class Cache {
    /**
     * These three keys cover ad bookkeeping: received ads, the last ad show time and the last ad
     * product show time. They are separate keys, so each time is kept on its own.
     */
    public static final String RECEIVED_ADS_KEY = "receivedAds";
    public static final String LAST_ADS_SHOW_TIME_KEY = "lastAdsShowTime";
    public static final String LAST_ADS_PRODUCT_SHOW_TIME_KEY = "lastAdsProductShowTime";
    /**
     * USER_INFO_KEY and UNREAD_MSG_COUNT name the stored user record and the unread message count.
     */
    public static final String USER_INFO_KEY = "userInfo";
    public static final String UNREAD_MSG_COUNT = "unreadMsgCount";
  }
}
