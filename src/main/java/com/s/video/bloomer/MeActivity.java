/*
 * Shows the current user's own profile page (name and age, ID, country, VIP and level marks,
 * coins, and the first private photo and video), plus entries that open other screens. Everything
 * drawn is read from the user info cached in AppUserManager. On create, a full-profile request is
 * sent with the stored token, and findDataCallBack saves the returned info and redraws. onResume
 * redraws from the cache each time the page resumes, and the photo or video preview is redrawn
 * when its edit screen returns RESULT_OK. What is shown depends on the user's state, where 4 and 5
 * are treated as the anchor case, and on gender.
 */
package com.s.video.bloomer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.event.UnReadMsgCount;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.AlbumInfo;
import com.s.video.library.entity.AuditAvatarInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.VideoInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.BadgeView;
import com.s.video.presenter.UserPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.AvatarPerfectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter reports request results back through findDataCallBack, one of the IBaseView
 * methods, and the result tag tells the requests apart.
 */
public class MeActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    private ImageView levelIv;
    private TextView myCoinsTv;
    private TextView newGiftsTv;
    private TextView addressTv;
    private TextView nameAgeTv;
    private ImageView avatarIv;
    private ImageView album1Iv;
    private ImageView album2Iv;
    private ImageView video1Iv;
    private ImageView video2Iv;
    private View myCoinsView;
    private View photoGroupView;
    private View videoGroupView;
    /**
     * The two "more" labels and video1TagIv are shown only when their list has at least one item.
     */
    private View video1MoreTv;
    private View album1MoreTv;
    private ImageView vipFlagIv;
    private ImageView avatarFrameIv;
    private ImageView video1TagIv;
    private TextView cardIdTv;

    private View giftPackageView;
    private View editProfileView;
    private View myLikedView;
    private View msgView;
    private View settingView;
    private View privatePhotosView;
    private View privateVideosView;
    private View feedbackView;
    private View taskView;
    private View anchorsGuidelineView;
    private View upgradeVipView;

    /**
     * Shown, along with earningHistoryTv, only for users in state 4 or 5.
     */
    private View overView;

    /**
     * Set only in initCoverTagView: visible for a state 4 or 5 user who has no cover URL.
     */
    private View toFilledView;

    private TextView earningHistoryTv;
    private View myGiftsView;
    private Button vipJoinBt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarStyle(false);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        // The layout must be set before any view lookup. The request only starts here, and its
        // result arrives later in findDataCallBack, so until then the page shows the cached info.
        super.setContentView(R.layout.activity_me);
        findUserWholeInfo();
        return true;
    }
    /**
     * With an empty token no request is sent, and the page keeps showing whatever info is already
     * cached.
     */
    private void findUserWholeInfo() {
        String token = AppUserManager.Instance().getToken();
        if (StringUtils.isEmpty(token)) {
            return;
        }
        mPresenter.findUserWholeInfo(token);
    }
    @Override
    protected void initViews() {
        anchorsGuidelineView = super.findViewById(R.id.activity_me_anchors_guideline_view);
        earningHistoryTv = super.findViewById(R.id.activity_me_earning_history_view);
        privatePhotosView= super.findViewById(R.id.activity_me_private_photos_view);
        privateVideosView= super.findViewById(R.id.activity_me_private_video_view);

        overView = super.findViewById(R.id.activity_me_anchor_active_overview_view);

        photoGroupView = super.findViewById(R.id.activity_me_private_photos_group);
        videoGroupView =super.findViewById(R.id.activity_me_private_video_group);

        giftPackageView = super.findViewById(R.id.activity_me_gift_package_view);
        editProfileView = super.findViewById(R.id.activity_me_edit_profile_view);
        upgradeVipView = super.findViewById(R.id.activity_me_upgrade_vip_view);
        levelIv = super.findViewById(R.id.activity_me_anchor_active_level_iv);
        toFilledView = super.findViewById(R.id.activity_me_edit_to_filled_iv);
        avatarFrameIv = super.findViewById(R.id.activity_me_avatar_frame_iv);
        video1MoreTv = super.findViewById(R.id.activity_me_video_1_more_tv);
        album1MoreTv = super.findViewById(R.id.activity_me_album_1_more_tv);
        vipFlagIv = super.findViewById(R.id.activity_me_user_vip_flag_iv);
        taskView = super.findViewById(R.id.activity_me_task_center_view);
        myCoinsView = super.findViewById(R.id.activity_me_my_coins_view);
        feedbackView = super.findViewById(R.id.activity_me_feedback_view);
        video1TagIv = super.findViewById(R.id.activity_me_video_1_tag_iv);
        myLikedView = super.findViewById(R.id.activity_me_my_liked_view);
        settingView = super.findViewById(R.id.activity_me_setting_view);
        avatarIv = super.findViewById(R.id.activity_me_user_avatar_iv);
        vipJoinBt = super.findViewById(R.id.activity_me_join_vip_view);
        myGiftsView = super.findViewById(R.id.activity_me_gifts_view);

        nameAgeTv = super.findViewById(R.id.activity_me_name_age_tv);
        addressTv = super.findViewById(R.id.activity_me_location_tv);
        myCoinsTv = super.findViewById(R.id.activity_me_my_coins_tv);
        newGiftsTv = super.findViewById(R.id.activity_me_gifts_tv);
        album1Iv = super.findViewById(R.id.activity_me_album_1_iv);
        album2Iv = super.findViewById(R.id.activity_me_album_2_iv);
        msgView = super.findViewById(R.id.header_layout_msg_view);
        cardIdTv = super.findViewById(R.id.activity_me_card_id_tv);

        video1Iv = super.findViewById(R.id.activity_me_video_1_iv);
        video2Iv = super.findViewById(R.id.activity_me_video_2_iv);

        // The badge is attached to the message entry here. onEventUnReadMsgCount later finds it
        // only by the id set in initUnReadView.
        msgView.startAnimation(super.shakeAnimation(2));
        initUnReadView(msgView);
        // Section visibility for state and gender is decided once, from the cache at this point.
        // Later refreshes in initData and findDataCallBack do not rerun it.
        initTaskCenterView();
    }

    /**
     * The marker is hidden first, so any state other than 4 or 5 always ends hidden. For 4 or 5 it
     * shows only when getCoverUrl is empty, so a user in state 5 with no cover sees it and one
     * with a cover does not.
     */
    private void initCoverTagView() {
        BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        toFilledView.setVisibility(View.GONE);
        String coverUrl = userInfo.getCoverUrl();
        int state = userInfo.getState();
        if (state == 4 || state == 5) {
            toFilledView.setVisibility(StringUtils.isEmpty(coverUrl) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Anchor means state 4 or 5. An anchor loses the coins entry, gets the anchor task icon with a
     * title picked by state 4 versus 5, and sees both photo and video groups. A non-anchor loses
     * the guideline entry, and then gender 1 shows the photo group only, while any other gender
     * hides both groups.
     */
    private void initTaskCenterView() {
        BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        int state = userInfo.getState();
        int gender = userInfo.getGender();

        boolean anchor = state == 4 || state == 5;

        if (anchor) {
            myCoinsView.setVisibility(View.GONE);
            TextView taskTitleTv = super.findViewById(R.id.activity_me_task_center_title_tv);
            taskTitleTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.anchor_me_taskcenter, 0, 0, 0);
            taskTitleTv.setText(state == 4 ? R.string.lab_extra_diamond_task : R.string.lab_party_diamonds_task);
        } else {
            anchorsGuidelineView.setVisibility(View.GONE);
        }
        if (gender == 1 || anchor) {
            photoGroupView.setVisibility(View.VISIBLE);
            videoGroupView.setVisibility(anchor ? View.VISIBLE : View.GONE);
        } else {
            videoGroupView.setVisibility(View.GONE);
            photoGroupView.setVisibility(View.GONE);
        }
    }

    /**
     * No field keeps the badge, so the id set at the end is the only way later code reaches it.
     * setShowNum(false) is set once here, while the text is replaced on every count event.
     */
    private void initUnReadView(View view) {
        BadgeView badgeView = new BadgeView(App.mContext);
        badgeView.setBadgeMargin(0, 5, 5, 0);
        badgeView.setBadgeGravity(Gravity.RIGHT);
        badgeView.setTargetView(view);
        badgeView.setShowNum(false);
        badgeView.setId(R.id.activity_me_unread_view);
    }

    /**
     * If the badge cannot be found by id, the count is neither shown nor stored. Counts above 99
     * are capped for display: 150 shows "99+", and 7 shows "7".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUnReadMsgCount(UnReadMsgCount count) {
        int id = R.id.activity_me_unread_view;
        BadgeView badgeView = super.findViewById(id);
        if (badgeView != null) {
            int uc = count.getUnReadCount();
            // The raw count is stored before capping, so 150 is saved as "150" and
            // initUnreadMsgCount can replay the exact value.
            Tools.updateDataSp("unreadMsgCount", String.valueOf(uc));
            if (uc > 99) {
                badgeView.setTextValue("99+");
            } else {
                badgeView.setTextValue(String.valueOf(uc));
            }
        }
    }

    /**
     * Replays the last stored count through the event handler, so the badge is filled on resume
     * without waiting for a new event. The handler writes the same value back.
     */
    private void initUnreadMsgCount() {
        int time = Tools.getIntData("unreadMsgCount");
        onEventUnReadMsgCount(new UnReadMsgCount(time));
    }

    /**
     * Redrawing on every resume picks up changes saved to the cache by screens opened from this
     * page.
     */
    @Override
    protected void onResume() {
        initData();
        initCoverTagView();
        initUnreadMsgCount();
        super.onResume();
    }

    /**
     * Reads everything from the cached UserDetailInfo and sets each view in place, so calling it
     * again simply overwrites the previous values.
     */
    private void initData() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        BaseUserInfo userInfo = userDetailInfo.getUserInfo();
        int vipState = userInfo.getVipState();

        addressTv.setText(userInfo.getCountryName());
        cardIdTv.setText("ID："+userInfo.getCardId());
        // Only vipState 1 gets the go-for-it label. Any other value, including 2, shows the join
        // label.
        vipJoinBt.setText(vipState == 1 ? R.string.lab_go_for_it : R.string.lab_join);
        // Uses Tools.isAnchor, while the two lines below test state 4 or 5 directly.
        upgradeVipView.setVisibility(Tools.isAnchor() ? View.GONE : View.VISIBLE);
        earningHistoryTv.setVisibility(userInfo.getState() == 4 || userInfo.getState() == 5 ? View.VISIBLE : View.GONE);
        overView.setVisibility(userInfo.getState() == 4 || userInfo.getState() == 5 ? View.VISIBLE : View.GONE);
        // Gender 1 gets the female icon, and every other value, including 0, gets the male icon.
        addressTv.setCompoundDrawablesRelativeWithIntrinsicBounds(userInfo.getGender() == 1 ? R.mipmap.gender_female_all : R.mipmap.gender_male_all, 0, 0, 0);

        // Level 0 maps to S, 1 to A and 2 to B. Any other value, including negative ones or 3 and
        // above, falls through to C.
        levelIv.setImageResource(userInfo.getAnchorLevel() == 0 ? R.mipmap.anchor_level_s
                : userInfo.getAnchorLevel() == 1 ? R.mipmap.anchor_level_a
                : userInfo.getAnchorLevel() == 2 ? R.mipmap.anchor_level_b
                : R.mipmap.anchor_level_c
        );

        initUserAvatar(userInfo.getCropUrl(200), userInfo.getGender(), avatarIv);
        nameAgeTv.setText(getNameAge(userInfo.getNickName(), userInfo.getAge()));
        // 1 shows the VIP mark and 2 the SVIP mark. Any other value sets resource 0, which clears
        // the image.
        vipFlagIv.setImageResource(vipState == 1 ? R.mipmap.icon_me_vip : vipState == 2 ? R.mipmap.icon_me_svip : 0);
        avatarFrameIv.setVisibility(userInfo.isAvatarFrameFlag() ? View.VISIBLE : View.GONE);
        myCoinsTv.setText(String.valueOf(userDetailInfo.getAttachInfo().getCoins()));
        // Passing null clears the label when the new-gift flag is off.
        newGiftsTv.setText(userInfo.isNewGiftFlag() ? UIHelper.getString(R.string.lab_new_gifts) : null);

        initAlbumImage(userDetailInfo.getAlbumInfos());
        initVideoImage(userDetailInfo.getVideoInfos());
    }

    /**
     * Only the first album entry is loaded into album1Iv, and album2Iv becomes the add tile. A
     * null or empty list turns album1Iv into the add tile and clears album2Iv with resource 0.
     */
    private void initAlbumImage(List<AlbumInfo> photoVideoInfoList) {
        if (photoVideoInfoList != null && photoVideoInfoList.size() > 0) {
            initUserAvatar(photoVideoInfoList.get(0).getUrl(), album1Iv);
            album2Iv.setImageResource(R.mipmap.private_photo_add);
            album1MoreTv.setVisibility(View.VISIBLE);
        } else {
            album1Iv.setImageResource(R.mipmap.private_photo_add);
            album1MoreTv.setVisibility(View.GONE);
            album2Iv.setImageResource(0);
        }
    }

    /**
     * Same pattern as initAlbumImage, applied to videos: the first video's frame fills video1Iv
     * and video2Iv becomes the add tile. With no videos, the tag and "more" label are hidden as
     * well.
     */
    private void initVideoImage(ArrayList<VideoInfo> videoVideoInfoList) {
        if (videoVideoInfoList != null && videoVideoInfoList.size() > 0) {
            initUserVideo(videoVideoInfoList.get(0).getUrl(), video1Iv);
            video2Iv.setImageResource(R.mipmap.private_photo_add);
            video1MoreTv.setVisibility(View.VISIBLE);
            video1TagIv.setVisibility(View.VISIBLE);
        } else {
            video1Iv.setImageResource(R.mipmap.private_photo_add);
            video1MoreTv.setVisibility(View.GONE);
            video1TagIv.setVisibility(View.GONE);
            video2Iv.setImageResource(0);
        }
    }

    /**
     * Glide decodes a still frame from the video URL instead of an image.
     */
    private void initUserVideo(String videoUrl, ImageView imageView) {
        CenterCrop centerCrop = new CenterCrop();
        // frameOf takes a time in microseconds, so the frame is taken from the very start of the
        // video.
        RequestOptions frameOf = RequestOptions.frameOf(2);
        RoundedCorners roundedCorners = new RoundedCorners(20);
        // OPTION_CLOSEST asks for the frame nearest that time, not the nearest sync frame.
        frameOf.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        // CenterCrop runs before RoundedCorners, so the 20-pixel corners are cut on the final
        // cropped bounds.
        frameOf.placeholder(R.mipmap.privatephoto_default_corner).transform(centerCrop, roundedCorners);
        Glide.with(App.mContext).load(videoUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(frameOf).into(imageView);
    }

    /**
     * Loads a rounded, center-cropped image for the album preview, with the same placeholder and
     * corner radius as the video preview.
     */
    private void initUserAvatar(String url, ImageView imageView) {
        RoundedCorners roundedCorners = new RoundedCorners(20);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.privatephoto_default_corner).transform(new CenterCrop(), roundedCorners);
        Glide.with(App.mContext)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Loads the profile avatar as a circle. The placeholder depends on gender and comes from
     * Tools.getUserGenderAvatarSvgCircleImg.
     */
    private void initUserAvatar(String url, int gender, ImageView imageView) {
        int resId = Tools.getUserGenderAvatarSvgCircleImg(gender, new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()});
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(resId).transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * Adds the age only when it is above 0: ("Ann", 25) gives "Ann, 25", and ("Ann", 0) gives
     * "Ann".
     */
    private String getNameAge(String name, int age) {
        StringBuffer sb = new StringBuffer(name);
        if (age > 0) {
            sb.append(", " + age);
        }
        return sb.toString();
    }

    /**
     * Each entry gets its own ClickListener, and the target screen is chosen by view id in
     * onDelayClick.
     */
    @Override
    protected void initListener() {
        anchorsGuidelineView.setOnClickListener(new ClickListener());
        giftPackageView.setOnClickListener(new ClickListener());
        privatePhotosView.setOnClickListener(new ClickListener());
        privateVideosView.setOnClickListener(new ClickListener());
        editProfileView.setOnClickListener(new ClickListener());
        feedbackView.setOnClickListener(new ClickListener());
        earningHistoryTv.setOnClickListener(new ClickListener());
        myGiftsView.setOnClickListener(new ClickListener());
        myCoinsView.setOnClickListener(new ClickListener());
        settingView.setOnClickListener(new ClickListener());
        myLikedView.setOnClickListener(new ClickListener());
        vipJoinBt.setOnClickListener(new ClickListener());
        msgView.setOnClickListener(new ClickListener());
        overView.setOnClickListener(new ClickListener());

        taskView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {

        if (v.getId() == R.id.activity_me_edit_profile_view) {//编辑资料
            Intent intent = new Intent(this, EditUserActivity.class);
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_me_private_video_view) {//私密视频
            Intent intent = new Intent(this, EditPrivateVideosActivity.class);
            intent.putExtra("videoInfos", AppUserManager.Instance().getUserDetailInfo().getVideoInfos());
            // Request code 20030 is matched in onActivityResult, which redraws the video preview
            // on RESULT_OK. The cached video list is passed in as the starting content.
            super.startActivityForResult(intent, 20030);
        } else if (v.getId() == R.id.activity_me_private_photos_view) {//私密相册
            Intent intent = new Intent(this, EditPrivatePhotosActivity.class);
            intent.putExtra("albumInfos", AppUserManager.Instance().getUserDetailInfo().getAlbumInfos());
            // Request code 20020 pairs with the photo preview redraw in onActivityResult.
            super.startActivityForResult(intent, 20020);
        } else if (v.getId() == R.id.activity_me_my_coins_view) {//充值中心
            Intent intent = new Intent(this, MyCoinsActivity.class);
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_me_join_vip_view) {//参加VIP会员
            // The entrance value "my_page" goes with the VIP screen request, and the first
            // argument is 0.
            Map<String, String> map = new HashMap<>();
            map.put("entrance", "my_page");
            Tools.startPlayVipActivity(0, map);
        } else if (v.getId() == R.id.activity_me_feedback_view) {//意见反馈
            Intent intent = new Intent(this, FeedBackActivity.class);
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_me_setting_view) {
            Intent intent = new Intent(this, SettingActivity.class);
            super.startActivity(intent);
        } else if (v.getId() == R.id.header_layout_msg_view) {//消息
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("entrance", "message_button");
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_me_my_liked_view) {//我喜欢
            super.startActivity(new Intent(this, MyLikedActivity.class));
        } else if (v.getId() == R.id.activity_me_anchor_active_overview_view) {

            super.startActivity(new Intent(this, OverViewActivity.class));
        } else if (v.getId() == R.id.activity_me_earning_history_view) {
            super.startActivity(new Intent(this, EarningHistoryActivity.class));
            // The statistics event is sent right after the income screen is started, with no extra
            // parameters.
            clickMyIncomeEvent();
        } else if (v.getId() == R.id.activity_me_gifts_view) {
            super.startActivity(new Intent(this, MyGiftsActivity.class));
        } else if (v.getId() == R.id.activity_me_task_center_view) {
            // Anchors and other users open different task screens, chosen at click time by
            // Tools.isAnchor.
            if (Tools.isAnchor()) {
                super.startActivity(new Intent(this, AnchorTaskCenterActivity.class));
            } else {
                super.startActivity(new Intent(this, TaskCenterActivity.class));
            }
        } else if (v.getId() == R.id.activity_me_gift_package_view) {
            super.startActivity(new Intent(this, GiftPackageActivity.class));
        } else if (v.getId() == R.id.activity_me_anchors_guideline_view) {
            super.startActivity(new Intent(this, EducationVideosActivity.class));
        }
    }

    private void clickMyIncomeEvent() {
        Tools.statisticsEvent("Click_My_Income",new HashMap<>());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // For 20010, resultCode is not checked. A share request is sent whenever the cached share
        // coins are above 0. After a successful share, findDataCallBack sets them to 0, so a later
        // 20010 does not send again.
        if (requestCode == 20010) {
            UserDetailInfo userInfo = AppUserManager.Instance().getUserDetailInfo();
            int sc = userInfo.getAttachInfo().getShareCoins();
            if (sc > 0) {
                mPresenter.shareApp(true);
            }
        } else if (requestCode == 20020 && resultCode == Activity.RESULT_OK) {
            // Previews are rebuilt from the cache in AppUserManager, not from the returned Intent.
            initAlbumImage(AppUserManager.Instance().getUserDetailInfo().getAlbumInfos());
        } else if (requestCode == 20030 && resultCode == Activity.RESULT_OK) {
            initVideoImage(AppUserManager.Instance().getUserDetailInfo().getVideoInfos());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, Object flag) {
        if ("findUserWholeInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {

                // The returned data is turned into a UserDetailInfo through AppUserManager. It is
                // saved to the cache only in the branch below.
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
                AuditAvatarInfo auditAvatarInfo = userDetailInfo.getAuditAvatarInfo();
                BaseUserInfo userInfo = userDetailInfo.getUserInfo();
                // An empty user id skips saving and redrawing, but the avatar audit check below
                // still runs.
                if (!StringUtils.isEmpty(userInfo.getUserId())) {

                    avatarFrameIv.setVisibility(userInfo.isAvatarFrameFlag() ? View.VISIBLE : View.GONE);
                    //保存用户信息
                    AppUserManager.Instance().setAppUserInfo(userDetailInfo, flag.toString());
                    initData();
                    initCoverTagView();
                }
                //需要上传头像
                if (auditAvatarInfo.isAuditUnPass()) {
                    // If the avatar audit did not pass, a dialog is added carrying the user's
                    // gender and the audited avatar URL, and it redraws the page through initData
                    // when it reports success.
                    AvatarPerfectDialog dialog = new AvatarPerfectDialog();
                    dialog.setOnOperateListener(new AvatarPerfectDialog.OnOperateListener() {
                        @Override
                        public void onSuccess() {
                            initData();
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putInt("gender", userInfo.getGender());
                    bundle.putString("avatar", auditAvatarInfo.getAvatar());
                    dialog.setArguments(bundle);
                    FragmentManager fragmentManager = super.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(dialog, "avatarPerfectDialog");
                    // commitAllowingStateLoss lets the dialog be added even if this callback
                    // arrives after the activity state was saved, instead of throwing.
                    transaction.commitAllowingStateLoss();
                }
            }

        } else {
            // On success the cached share coins are set to 0 and saved back, so the 20010 branch
            // in onActivityResult will not send another share. On failure a toast is shown from
            // the result, with network_request_failed as the fallback message.
            if (result.isSuccess() && result.getCode() == 200) {
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                userDetailInfo.getAttachInfo().setShareCoins(0);
                UIHelper.showToast(R.string.lab_success);
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }
}
