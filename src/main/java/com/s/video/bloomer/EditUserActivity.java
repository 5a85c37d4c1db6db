/*
 * Lets the signed-in user edit their profile: avatar, cover, name, age, location, languages,
 * interests, about text, and their private photos and videos. initViews fills the screen from the
 * cached user detail in AppUserManager, and the values being edited are kept as view tags: the
 * avatar path on editAvatarIv, the cover path on coverView, a LocationInfo on locationTv and
 * MutableArray lists on languageTv and labelsView. Clicks go through onDelayClick, which opens
 * dialogs, pickers or child screens; their results come back through onActivityResult, the
 * listener callbacks and AsyncLocationTask. On confirm, the values are checked, the avatar and
 * cover are uploaded, and the saved fields are sent to UserPresenter. findDataCallBack then merges
 * them into the cache and closes the screen.
 */
package com.s.video.bloomer;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.activity.BasePermissionMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.controls.date.DatePickerDialog;
import com.s.video.library.entity.AlbumInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.DetailOrInterestInfo;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.LocationInfo;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.VideoInfo;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.manager.AppLocationManager;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.SDCard;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.DataSelectDialog;
import com.s.video.library.view.RegionSelectDialog;
import com.s.video.presenter.UserPresenter;
import com.s.video.utils.Tools;
import com.yalantis.ucrop.UCrop;

import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditUserActivity extends BasePermissionMvpActivity<IBaseView, UserPresenter>
        implements IBaseView, DatePickerDialog.OnConfirmListener, AppLocationManager.AppLocationListener {

    /**
     * Detail and interest entries keyed by their code. It is built in initViews, replaced for the
     * interests key when EditInterestsActivity returns, and read again when that screen is
     * reopened.
     */
    private SparseArray<DetailOrInterestInfo> detailOrInterestInfoSparseArray;
    private ImageView album3Iv;
    private ImageView album2Iv;
    private ImageView album1Iv;
    private TextView ageTv;
    private ImageView avatarIv;
    private ImageView video3Iv;
    private ImageView video2Iv;
    private ImageView video1Iv;
    private EditText nameEt;
    private View coverView;
    private TextView aboutMeTv;
    private ImageView coverIv;
    private LabelsView labelsView;
    private ImageView video1TagIv;
    private ImageView video2TagIv;
    private ImageView video3TagIv;
    private TextView languageTv;
    private TextView locationTv;
    private View refreshLView;
    private View privateVideoView;
    private View privatePhotoView;
    private View editLocationView;
    private View videoGroupView;
    private View photoGroupView;
    private View confirmView;
    private ImageView editAvatarIv;
    /**
     * Endless spin on the refresh icon while a location lookup runs; isRunning() doubles as the
     * "lookup in progress" flag that stops repeated requests.
     */
    private ObjectAnimator rotation;

    private void initLoadingLocationAnimation() {
        // Uses 0 to 359 rather than 360, so the last frame is not the same as the first, which
        // would show as a stutter on each repeat.
        rotation = ObjectAnimator.ofFloat(refreshLView, "rotation", 0.0F, 359.0F);
        //设置动画重复次数
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        //设置动画时间
        rotation.setDuration(800);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_user);
        return true;
    }

    /**
     * Indexes the list by getCode(). If two entries share a code, the later one wins. A null list
     * gives an empty array, so later get() calls return null rather than throwing.
     */
    public SparseArray<DetailOrInterestInfo> getDetailInterestSparseArray(List<DetailOrInterestInfo> detailInfoList) {
        SparseArray<DetailOrInterestInfo> infoSparseArray = new SparseArray<>();
        if (detailInfoList != null) {
            for (DetailOrInterestInfo info : detailInfoList) {
                infoSparseArray.put(info.getCode(), info);
            }
        }
        return infoSparseArray;
    }

    @Override
    protected void initViews() {
        videoGroupView = super.findViewById(R.id.activity_edit_user_videos_group);
        photoGroupView = super.findViewById(R.id.activity_edit_user_photos_group);
        editLocationView = super.findViewById(R.id.activity_edit_user_location_edit_tv);
        privateVideoView = super.findViewById(R.id.activity_edit_user_private_video_view);
        privatePhotoView = super.findViewById(R.id.activity_edit_user_private_photo_view);
        refreshLView = super.findViewById(R.id.activity_edit_user_location_refresh_view);
        languageTv = super.findViewById(R.id.activity_edit_user_language_value_tv);
        labelsView = super.findViewById(R.id.user_detail_item_interests_label_view);
        locationTv = super.findViewById(R.id.activity_edit_user_location_value_tv);
        editAvatarIv = super.findViewById(R.id.activity_edit_user_edit_avatar_iv);
        video1TagIv = super.findViewById(R.id.activity_edit_user_video_1_tag_iv);
        video2TagIv = super.findViewById(R.id.activity_edit_user_video_2_tag_iv);
        video3TagIv = super.findViewById(R.id.activity_edit_user_video_3_tag_iv);
        aboutMeTv = super.findViewById(R.id.activity_edit_user_about_value_tv);
        confirmView = super.findViewById(R.id.activity_edit_user_confirm_view);
        coverView = super.findViewById(R.id.activity_edit_user_cover_layout);
        nameEt = super.findViewById(R.id.activity_edit_user_name_value_et);
        album1Iv = super.findViewById(R.id.activity_edit_user_album_1_iv);
        album2Iv = super.findViewById(R.id.activity_edit_user_album_2_iv);
        album3Iv = super.findViewById(R.id.activity_edit_user_album_3_iv);
        video1Iv = super.findViewById(R.id.activity_edit_user_video_1_iv);
        video2Iv = super.findViewById(R.id.activity_edit_user_video_2_iv);
        video3Iv = super.findViewById(R.id.activity_edit_user_video_3_iv);
        avatarIv = super.findViewById(R.id.activity_edit_user_avatar_iv);
        ageTv = super.findViewById(R.id.activity_edit_user_age_value_tv);
        coverIv = super.findViewById(R.id.activity_edit_user_cover_add_iv);
        // Everything below reads the cached detail, so it must be loaded before this screen opens;
        // a null detail or user info would throw here.
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        BaseUserInfo userInfo = userDetailInfo.getUserInfo();
        locationTv.setText(userInfo.getCountryName());
        detailOrInterestInfoSparseArray = getDetailInterestSparseArray(userDetailInfo.getDetailInfoList());
        // May be null when the user has no interests yet; initInterestsView then shows only the
        // "add interests" label.
        DetailOrInterestInfo interestInfo = detailOrInterestInfoSparseArray.get(DataID.SDItemDictionaryTypeINTERESTS.getId());
        // An age of zero or less leaves the field blank, and the confirm step then rejects it as
        // empty.
        if (userInfo.getAge() > 0) {
            ageTv.setText(String.valueOf(userInfo.getAge()));
        }
        initUserAvatar(userInfo.getAvatar(), userInfo.getGender(), avatarIv);
        initUserCover(userInfo.getCoverUrl(), coverIv);
        // Starts the location tag from the stored profile, so saving without touching location
        // resends the same coordinates and names.
        locationTv.setTag(getLocationInfo(userInfo));
        initAlbumImage(userDetailInfo.getAlbumInfos());
        initVideoImage(userDetailInfo.getVideoInfos());
        initLanguageValue(userInfo.getLanguage());
        aboutMeTv.setText(userInfo.getAboutMe());
        nameEt.setText(userInfo.getNickName());
        initInterestsView(interestInfo);
        // Must run before listeners can fire, because both the refresh click and
        // requestLocationData call rotation.isRunning().
        initLoadingLocationAnimation();
        initPhotoVideoView();
    }

    /**
     * The photo group is shown for gender 1 or state 4/5. The cover and video groups are shown
     * only for state 4/5, the same test as anchorFlag. Anyone else sees none of the three.
     */
    private void initPhotoVideoView() {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        boolean video = baseUserInfo.getState() == 4 || baseUserInfo.getState() == 5;
        if (baseUserInfo.getGender() == 1 || video) {
            photoGroupView.setVisibility(View.VISIBLE);
            coverView.setVisibility(video ? View.VISIBLE : View.GONE);
            videoGroupView.setVisibility(video ? View.VISIBLE : View.GONE);
        } else {
            videoGroupView.setVisibility(View.GONE);
            photoGroupView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * True for state 4 or 5. On confirm this makes a cover image required.
     */
    private boolean anchorFlag() {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        return baseUserInfo.getState() == 4 || baseUserInfo.getState() == 5;
    }

    /**
     * Fills up to three video slots in list order and shows the tag icon on each filled slot. The
     * first empty slot gets the "add" image and any later slot is cleared. Example: two videos
     * fill slots 1 and 2 and put "add" in slot 3; one video fills slot 1, puts "add" in slot 2 and
     * clears slot 3. Videos past the third are not shown.
     */
    private void initVideoImage(List<VideoInfo> videoInfoList) {
        if (videoInfoList != null && videoInfoList.size() > 0) {
            if (videoInfoList.size() > 2) {
                initUserVideo(videoInfoList.get(0).getUrl(), video1Iv);
                initUserVideo(videoInfoList.get(1).getUrl(), video2Iv);
                initUserVideo(videoInfoList.get(2).getUrl(), video3Iv);
                video1TagIv.setVisibility(View.VISIBLE);
                video2TagIv.setVisibility(View.VISIBLE);
                video3TagIv.setVisibility(View.VISIBLE);
            } else if (videoInfoList.size() > 1) {
                initUserVideo(videoInfoList.get(0).getUrl(), video1Iv);
                initUserVideo(videoInfoList.get(1).getUrl(), video2Iv);
                video3Iv.setImageResource(R.mipmap.private_photo_add);
                video1TagIv.setVisibility(View.VISIBLE);
                video2TagIv.setVisibility(View.VISIBLE);
                video3TagIv.setVisibility(View.GONE);
            } else {
                initUserVideo(videoInfoList.get(0).getUrl(), video1Iv);
                video2Iv.setImageResource(R.mipmap.private_photo_add);
                video1TagIv.setVisibility(View.VISIBLE);
                video2TagIv.setVisibility(View.GONE);
                video3TagIv.setVisibility(View.GONE);
                // Resource id 0 clears the image, so a slot filled on an earlier call does not
                // keep a stale thumbnail.
                video3Iv.setImageResource(0);
            }
        } else {
            video1Iv.setImageResource(R.mipmap.private_photo_add);
            video1TagIv.setVisibility(View.GONE);
            video2TagIv.setVisibility(View.GONE);
            video3TagIv.setVisibility(View.GONE);
            video2Iv.setImageResource(0);
            video3Iv.setImageResource(0);
        }
    }

    /**
     * An empty URL shows the "add" image and leaves coverView's tag unchanged. Otherwise the image
     * loads fit-centred with rounded corners, and the URL is stored as the tag that confirm reads
     * as the current cover.
     */
    private void initUserCover(String url, ImageView imageView) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.private_photo_add);
        } else {
            // frameOf and FRAME_OPTION only matter when the URL is a video; Glide then decodes the
            // frame closest to that time (the value is in microseconds) instead of failing to
            // decode.
            RequestOptions options = RequestOptions.frameOf(2L);
            RoundedCorners roundedCorners = new RoundedCorners(20);
            options.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
            options.placeholder(R.mipmap.privatephoto_default_corner).transform(new FitCenter(), roundedCorners);
            Glide.with(App.mContext)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(options)
                    .into(imageView);
            coverView.setTag(url);
        }
    }

    /**
     * Loads a video thumbnail centre-cropped with 20px rounded corners. The URL is not checked for
     * emptiness, so a blank one just leaves the placeholder.
     */
    private void initUserVideo(String url, ImageView imageView) {
        CenterCrop centerCrop = new CenterCrop();
        RequestOptions options = RequestOptions.frameOf(2L);
        RoundedCorners roundedCorners = new RoundedCorners(20);
        options.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        options.placeholder(R.mipmap.privatephoto_default_corner).transform(centerCrop, roundedCorners);
        Glide.with(App.mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .apply(options)
                .into(imageView);
    }

    /**
     * Same slot logic as initVideoImage but for three album images and without tag icons. Only the
     * first two albums are ever loaded, so with two or more the third slot always shows "add".
     */
    private void initAlbumImage(List<AlbumInfo> albumInfoList) {
        if (albumInfoList != null && albumInfoList.size() > 0) {
            if (albumInfoList.size() > 1) {
                initUserAvatar(albumInfoList.get(0).getUrl(), album1Iv);
                initUserAvatar(albumInfoList.get(1).getUrl(), album2Iv);
                album3Iv.setImageResource(R.mipmap.private_photo_add);
            } else {
                initUserAvatar(albumInfoList.get(0).getUrl(), album1Iv);
                album2Iv.setImageResource(R.mipmap.private_photo_add);
                album3Iv.setImageResource(0);
            }
        } else {
            album1Iv.setImageResource(R.mipmap.private_photo_add);
            album2Iv.setImageResource(0);
            album3Iv.setImageResource(0);
        }
    }

    /**
     * This two-argument overload draws album images with square rounded corners; the
     * three-argument one below draws the circular avatar and records it.
     */
    private void initUserAvatar(String url, ImageView avatarImageView) {
        RoundedCorners roundedCorners = new RoundedCorners(20);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.privatephoto_default_corner)
                .transform(new CenterCrop(), roundedCorners);
        Glide.with(App.mContext).load(url).apply(options).into(avatarImageView);
    }

    /**
     * Turns the stored comma-separated language ids into display names joined by ", " and keeps
     * the matched list as the tag. getSelectIds turns it back into ids on confirm, and selectData
     * uses it as the preselection.
     */
    private void initLanguageValue(String languageValue) {
        int arrays[] = new int[]{DataID.SDItemDictionaryTypeLANGUAGE.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
        List<MutableArray> dataList = findMutableArray(languageValue, arrays);
        StringBuffer value = new StringBuffer();
        for (int i = 0; i < dataList.size(); i++) {
            String key = dataList.get(i).getKey();
            // A separator goes in only once something has been written, so one language gives "A"
            // and two give "A, B".
            if (!StringUtils.isEmpty(value.toString())) {
                key = ", " + key;
            }
            value.append(key);
        }
        languageTv.setText(value.toString());
        languageTv.setTag(dataList);
    }

    /**
     * 初始化兴趣视图
     */
    private void initInterestsView(DetailOrInterestInfo interestInfo) {
        int dataId = DataID.SDItemDictionaryTypeINTERESTS.getId();
        if (interestInfo == null) {
            List<String> interests = new ArrayList<>();
            interests.add(UIHelper.getString(R.string.lab_add_interests));
            labelsView.setLabels(interests);
        } else {
            int arrays[] = new int[]{dataId, TypeID.SDItemTYPE_INTEREST.getType()};
            List<MutableArray> tagArray = findMutableArray(interestInfo.getValue(), arrays);
            if (tagArray.size() < 2) {
                tagArray.add(new MutableArray(UIHelper.getString(R.string.lab_add_interests)));
            }
            labelsView.setLabels(tagArray, new LabelsView.LabelTextProvider<MutableArray>() {

                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                    return data.getKey();
                }
            });
            // The tag keeps the shown list, including any placeholder entry added above.
            labelsView.setTag(tagArray);
        }
    }

    /**
     * Reads the dictionary for the given ids (type id, category) as JSON rows shaped [name, id,
     * optional code]. It keeps the rows whose id exactly equals a part of value split on ",".
     * Example: value "3,7" keeps the rows with id "3" and "7", in dictionary order. An empty value
     * gives an empty list. Parts are not trimmed, so "3, 7" would match only "3".
     */
    private List<MutableArray> findMutableArray(String value, int[] tianLanguage) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(tianLanguage);
        Type typeOfSrc = new TypeToken<List<List<String>>>() {
        }.getType();
        // Throws if the dictionary entry is missing or its JSON is not a list of string lists;
        // each row needs at least two items.
        List<List<String>> dataList = new Gson().fromJson(keyValue.getValue(), typeOfSrc);
        List<MutableArray> languageArray = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            List<String> values = dataList.get(i);
            String id = values.get(1);
            String key = values.get(0);
            String languageCode = values.size() > 2 ? values.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, languageCode);
            if (!StringUtils.isEmpty(value)) {
                String[] languages = value.split(",");
                // Each matching part adds the row once, so an id repeated in value adds the same
                // row twice.
                for (String language : languages) {
                    if (id.equals(language)) {
                        languageArray.add(mutableArray);
                    }
                }
            }
        }
        return languageArray;
    }

    /**
     * Copies the stored place names and coordinates into the LocationInfo kept as locationTv's
     * tag, which confirm reads back.
     */
    private LocationInfo getLocationInfo(BaseUserInfo baseUserInfo) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setCityName(baseUserInfo.getCityName());
        locationInfo.setStateName(baseUserInfo.getStateName());
        locationInfo.setCountryName(baseUserInfo.getCountryName());
        locationInfo.setLongitude(baseUserInfo.getLongitude());
        locationInfo.setLatitude(baseUserInfo.getLatitude());
        return locationInfo;
    }

    /**
     * Loads the avatar as a circle, with a gender-based placeholder while it loads or if it fails.
     * It also stores the original URL (not the resized one) as editAvatarIv's tag; confirm
     * requires that tag and uploads it.
     */
    private void initUserAvatar(String avatar, int sex, ImageView avatarImageView) {
        // 性别分组
        int dataTypeId = DataID.SDItemDictionaryTypeGENDER.getId();
        int typeId = TypeID.SDItemTYPE_DETAIL.getType();
        int genderDrawable = Tools.getUserGenderAvatarSvgCircleImg(sex, new int[]{dataTypeId, typeId});
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(genderDrawable)
                .transform(new CenterCrop(), new CircleCrop());
        String url = getCropUrl(200, avatar);
        Glide.with(App.mContext).load(url).apply(requestOptions).into(avatarImageView);
        editAvatarIv.setTag(avatar);
    }

    /**
     * Builds a resized image URL. When the URL contains "amazonaws", a WxW folder goes before the
     * file name: with wh 200, a URL ending in /a/b.jpg becomes one ending in /a/200x200/b.jpg. Any
     * other URL gets "?x-oss-process=image/resize,m_fixed,h_200,w_200" appended. An empty or null
     * URL is returned unchanged.
     */
    public String getCropUrl(int wh, String imgHead) {
        String imgUrl = imgHead;
        if (!StringUtils.isEmpty(imgUrl)) {
            if (imgUrl.contains("amazonaws")) {
                int index = imgUrl.lastIndexOf("/");
                // imgType keeps the leading slash, so the rebuilt path has exactly one slash on
                // each side of the size folder.
                String imgType = imgUrl.substring(index);
                imgUrl = imgUrl.substring(0, index);
                imgUrl = imgUrl + "/" + wh + "x" + wh + imgType + "";
            } else {
                imgUrl = imgUrl + "?x-oss-process=image/resize,m_fixed,h_" + wh + ",w_" + wh;
            }
        }
        return imgUrl;
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListener() {
        // Each tappable view gets its own ClickListener. onDelayClick below tells them apart by
        // view id, so an id added here needs a matching branch there.
        editLocationView.setOnClickListener(new ClickListener());
        privatePhotoView.setOnClickListener(new ClickListener());
        privateVideoView.setOnClickListener(new ClickListener());
        refreshLView.setOnClickListener(new ClickListener());
        editAvatarIv.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
        languageTv.setOnClickListener(new ClickListener());
        labelsView.setOnClickListener(new ClickListener());
        aboutMeTv.setOnClickListener(new ClickListener());
        coverIv.setOnClickListener(new ClickListener());
        ageTv.setOnClickListener(new ClickListener());
    }

    /**
     * 点击处理
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_edit_user_cover_add_iv) {
            // Tag 1 picks a cover image and tag 2 an avatar; showResourceSelectDialog maps them to
            // request codes 50020 and 50030.
            showResourceSelectDialog(1);
        } else if (v.getId() == R.id.activity_edit_user_edit_avatar_iv) {
            showResourceSelectDialog(2);
        } else if (v.getId() == R.id.activity_edit_user_age_value_tv) {
            // Opens the birthday picker on today's date shifted back by the minimum age, so it
            // starts at the youngest allowed birth date. The month is stored 1-based, while
            // Calendar counts it from 0.
            DatePickerDialog datePickerDialog = new DatePickerDialog();
            datePickerDialog.setOnConfirmListener(this);
            Calendar calendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            int minAge = UIHelper.getInteger(R.integer.min_age);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - minAge);
            currentCalendar.setTime(calendar.getTime());
            Bundle bundle = new Bundle();
            bundle.putInt("year", currentCalendar.get(Calendar.YEAR));
            bundle.putInt("month", currentCalendar.get(Calendar.MONTH) + 1);
            bundle.putInt("dayOfMonth", currentCalendar.get(Calendar.DAY_OF_MONTH));
            bundle.putString("headerTitle", UIHelper.getString(R.string.lab_my_birthday));
            datePickerDialog.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(datePickerDialog, "datePickerDialog");
            // Allowing state loss keeps the commit from throwing when the click lands after the
            // activity has saved its state; the dialog may then simply not show.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.activity_edit_user_location_refresh_view) {
            // Ignores taps while a lookup is running, so only one geocoding task runs at a time.
            if (rotation.isRunning()) {
                return;
            }
            requestLocationData();
        } else if (v.getId() == R.id.user_detail_item_interests_label_view) {
            int dataID = DataID.SDItemDictionaryTypeINTERESTS.getId();
            DetailOrInterestInfo interestInfo = detailOrInterestInfoSparseArray.get(dataID);
            Intent intent = new Intent(EditUserActivity.this, EditInterestsActivity.class);
            // The sparse array entry can be null; the interests screen receives it as is. Its
            // result comes back under 20010.
            intent.putExtra("detailOrInterestInfo", interestInfo);
            super.startActivityForResult(intent, 20010);
        } else if (v.getId() == R.id.activity_edit_user_language_value_tv) {
            // Multiple choice, no reset; selectData replaces languageTv's text and tag when the
            // dialog confirms.
            selectData(languageTv, R.string.lab_my_language_title, DataID.SDItemDictionaryTypeLANGUAGE.getId(), true, false);
        } else if (v.getId() == R.id.activity_edit_user_private_photo_view) {

            Intent intent = new Intent(EditUserActivity.this, EditPrivatePhotosActivity.class);
            // The photo and video screens get the cached lists, and on return this screen reloads
            // from the cache. The child screens must therefore update AppUserManager themselves
            // for changes to show here.
            intent.putExtra("albumInfos", AppUserManager.Instance().getUserDetailInfo().getAlbumInfos());
            super.startActivityForResult(intent, 20020);
        } else if (v.getId() == R.id.activity_edit_user_private_video_view) {
            Intent intent = new Intent(EditUserActivity.this, EditPrivateVideosActivity.class);
            intent.putExtra("videoInfos", AppUserManager.Instance().getUserDetailInfo().getVideoInfos());
            super.startActivityForResult(intent, 20040);
        } else if (v.getId() == R.id.activity_edit_user_about_value_tv) {
            Intent intent = new Intent(EditUserActivity.this, EditAboutActivity.class);
            intent.putExtra("aboutMe", aboutMeTv.getText().toString());
            super.startActivityForResult(intent, 20030);
        } else if (v.getId() == R.id.activity_edit_user_confirm_view) {
            // Checks run in this order: avatar, name, age, then the cover (only when anchorFlag is
            // true). Only the first problem is toasted.
            String ageValue = ageTv.getText().toString();
            String nameValue = nameEt.getText().toString();
            String url = (String) editAvatarIv.getTag();
            if (StringUtils.isEmpty(url)) {
                UIHelper.showToast(R.string.lab_upload_cover_image);
            } else if (StringUtils.isEmpty(nameValue)) {
                UIHelper.showToast(R.string.lab_name_cannot_be_empty);
            } else if (StringUtils.isEmpty(ageValue)) {
                UIHelper.showToast(R.string.lab_age_cannot_be_empty);
            } else {
                String coverUrl = (String) coverView.getTag();
                if (anchorFlag()) {
                    if (StringUtils.isEmpty(coverUrl)) {
                        UIHelper.showToast(R.string.lab_please_upload_cover_image_title);
                        return;
                    }
                }
                BaseUserInfo baseUserInfo = new BaseUserInfo();
                // ageTv only ever holds digits written by this class, so parsing is expected to
                // succeed.
                baseUserInfo.setAge(Integer.valueOf(ageValue));
                baseUserInfo.setNickName(nameValue);
                LocationInfo locationInfo = (LocationInfo) locationTv.getTag();
                // If the tag is not a LocationInfo the cast throws. If it is null, the location
                // fields stay unset on the request.
                if(locationInfo != null){
                    baseUserInfo.setCountryName(locationInfo.getCountryName());
                    baseUserInfo.setStateName(locationInfo.getStateName());
                    baseUserInfo.setCityName(locationInfo.getCityName());
                    baseUserInfo.setLongitude(locationInfo.getLongitude());
                    baseUserInfo.setLatitude(locationInfo.getLatitude());
                }
                // The cast relies on the tag being a List<MutableArray>, as both initLanguageValue
                // and the selectData callback store.
                baseUserInfo.setLanguage(getSelectIds((List<MutableArray>) languageTv.getTag()));
                baseUserInfo.setAboutMe(aboutMeTv.getText().toString());
                // Fields not set here, such as gender, are left at BaseUserInfo's defaults in the
                // request. getCacheUserDetail later copies only the fields listed there.
                submitData(baseUserInfo, url, coverUrl);
            }
        } else if (v.getId() == R.id.activity_edit_user_location_edit_tv) {
             BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
            int vipState = userInfo.getVipState();
            // Picking a region by hand is allowed only for state 4/5 or vipState 1/2; everyone
            // else is sent to the VIP purchase screen with an "edit_location" event.
            if(userInfo.getState() == 4 || userInfo.getState() == 5 || vipState == 1 || vipState == 2) {
                RegionSelectDialog regionSelectDialog = new RegionSelectDialog();
                regionSelectDialog.setRegionSelectListener(new RegionSelectDialog.OnRegionSelectListener() {

                    @Override
                    public void regionSelect(KeyValue country, KeyValue state, KeyValue city) {
                        String countryValue = country!=null?country.getValue():null;
                        String stateValue  = state != null?state.getValue():null;
                        String cityValue = city!=null?city.getValue():null;
                        // A region picked here has no coordinates; the LocationInfo carries only
                        // names. The label shows the country only, and each missing level becomes
                        // null.
                        LocationInfo locationInfo = new LocationInfo(cityValue, stateValue, countryValue);
                        locationTv.setTag(locationInfo);
                        locationTv.setText(countryValue);
                    }
                });
                FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(regionSelectDialog, "regionSelectDialog");
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                Map<String, String> eventValues = new HashMap<>();
                eventValues.put("entrance", "edit_location");
                Tools.startPlayVipActivity(0, eventValues);
            }
        }
    }

    /**
     * Uploads the avatar path at index 0 and, when present, the cover path at index 1, keeping a
     * progress dialog up. When every index has called back, the results are passed on to avatarUrl
     * on the UI thread.
     */
    private void submitData(final BaseUserInfo baseUserInfo, String url, String coverUrl) {
        final List<String> resourcePaths = new ArrayList<>();
        resourcePaths.add(url);
        if (!StringUtils.isEmpty(coverUrl)) {
            resourcePaths.add(coverUrl);
        }
        // Keyed by upload index. SparseArray sorts by key, so valueAt(0) is always the avatar
        // result, whatever order the callbacks arrive in.
        SparseArray imgNetWorkUrls = new SparseArray<String>();
        super.showDialog(false);
        new AwsUploadUtils() {

            @Override
            public void uploadCallback(String networkBaseUrl, int index) {
                // Callbacks may arrive on different threads; locking the map makes the put and the
                // size check together atomic, so the finish step is posted once.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(index, networkBaseUrl);
                    // Completion is counted by distinct indexes. A callback repeated for the same
                    // index overwrites its entry and does not advance the count.
                    if (imgNetWorkUrls.size() == resourcePaths.size()) {
                        EditUserActivity.this.mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                EditUserActivity.this.dismissDialog();
                                List<String> feedImgUrls = new ArrayList<>();
                                // Empty results are dropped here, so a failed upload makes the
                                // list shorter than resourcePaths and avatarUrl reports failure.
                                for (int i = 0; i < imgNetWorkUrls.size(); i++) {
                                    String imgNetWorkUrl = (String) imgNetWorkUrls.valueAt(i);
                                    if (!StringUtils.isEmpty(imgNetWorkUrl)) {
                                        feedImgUrls.add(imgNetWorkUrl);
                                    }
                                }
                                EditUserActivity.this.avatarUrl(feedImgUrls, baseUserInfo, resourcePaths.size());
                            }
                        });
                    }
                }
            }
        }.uploadImgPaths(resourcePaths);
    }

    /**
     * Saves only when every upload produced a URL. Index 0 becomes the avatar and, with two
     * uploads, index 1 the cover. Otherwise it shows the retry toast and sends nothing. The
     * presenter's reply arrives in findDataCallBack.
     */
    private void avatarUrl(List<String> url, BaseUserInfo baseUserInfo, int number) {
        if(url.size() == number) {
            baseUserInfo.setAvatar(url.get(0));
            if(url.size() == 2) {
                baseUserInfo.setCoverUrl(url.get(1));
            }
            mPresenter.saveUserBasicInfo(baseUserInfo, true);
        } else {
            UIHelper.showToast(R.string.lab_upload_failed_try_again);
        }
    }

    /**
     * Joins the non-empty ids with commas and skips entries without an id. Example: ids "3", ""
     * and "7" give "3,7". A null or empty list gives "".
     */
    private String getSelectIds(List<MutableArray> languageTvTag) {
        StringBuffer ids = new StringBuffer();
        if (languageTvTag != null && languageTvTag.size() > 0) {
            for (MutableArray mutableArray : languageTvTag) {
                if (StringUtils.isEmpty(mutableArray.getId())) {
                    continue;
                }
                ids.append(StringUtils.isEmpty(ids.toString()) ? mutableArray.getId() : "," + mutableArray.getId());
            }
        }
        return ids.toString();
    }

    @Override
    public void requestLocationData() {
        final String permissions[] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            requestPermission(10030);
        } else {
            if (!UIHelper.isLocationEnabled(App.mContext)) {
                goToStartLocation();
            } else {
                if (rotation.isRunning()) {
                    return;
                }
                rotation.start();
                AppLocationManager locationManager = AppLocationManager.Instance();
                Location location = locationManager.getLastKnownLocation();
                if (location == null) {
                    locationManager.setLocationListener(this);
                    locationManager.startLocation();
                } else {
                    onLocationChanged(location);
                }
            }
        }
    }

    /**
     * Clears the listener first, so only the first fix is handled. A null fix stops the spinner
     * and goes through the same denial path as a refused permission.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppLocationManager.Instance().setLocationListener(null);
        if (location == null) {
            rotation.cancel();
            onRationaleDenied(10030);
        } else {
            new AsyncLocationTask().execute(location);
        }
    }

    /**
     * Reverse-geocodes one fix off the main thread into country, admin area and locality, keeping
     * the fix's coordinates. It uses the first of up to 10 results, and onPostExecute applies it
     * to locationTv.
     */
    public class AsyncLocationTask extends AsyncTask<Location, Integer, LocationInfo> {

        @Override
        protected LocationInfo doInBackground(Location... locations) {
            try {
                Location location = locations[0];
                // Locale.US keeps the stored place names in English whatever the device language.
                Geocoder geocoder = new Geocoder(App.mContext, Locale.US);
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String countryName = address.getCountryName();
                    String stateValue = address.getAdminArea();
                    String cityValue = address.getLocality();
                    return new LocationInfo(stateValue, cityValue, countryName, location.getLongitude(), location.getLatitude());
                }
            } catch (Exception e) {
                UIHelper.log(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(LocationInfo info) {
            // Stops the spinner in every case, so a later refresh tap is accepted again.
            rotation.cancel();
            if (info == null) {
                onRationaleDenied(10030);
            } else {
                locationTv.setText(info.getCountryName());
                locationTv.setTag(info);
            }
            super.onPostExecute(info);
        }
    }

    /**
     * Asks the user to turn on location. Confirm opens the system location settings only if an
     * activity can handle that intent, under request code 10030. Cancel goes to
     * onRationaleDenied(10030).
     */
    private void goToStartLocation() {
        AlertDialog.Builder dlgDelete = new AlertDialog.Builder(this);
        dlgDelete.setMessage(R.string.location_open_gps_tips);
        dlgDelete.setPositiveButton(R.string.lab_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageManager packageManager = App.mContext.getPackageManager();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (list != null && list.size() > 0) {
                            startActivityForResult(intent, 10030);
                        }
                    }
                });

        dlgDelete.setNegativeButton(R.string.lab_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRationaleDenied(10030);
                    }
                });
        // Showing a dialog on a finishing activity can throw, so it is skipped then.
        if (!isFinishing()) {
            dlgDelete.show();
        }
    }

    @Override
    public void showResourceSelectDialog(Object tag) {
        super.showResourceSelectDialog(tag);
        String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            requestPermission(10020);
        } else if ("1".equals(tag.toString())) {
            //图片选择
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(false)
                    .forResult(50020);
        } else if ("2".equals(tag.toString())) {
            //图片选择
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(false)
                    .forResult(50030);
        }
    }

    /**
     * 处理返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cover is cropped at 2:3, capped at 500x750; the avatar branch below crops 1:1,
        // capped at 500x500. From Android Q the selector's copied path is used instead of the raw
        // path.
        if (requestCode == 50020 && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia localMedia = selectList.get(0);
                String url = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        localMedia.getAndroidQToPath() : localMedia.getPath();
                Uri uri = Uri.fromFile(new File(url));
                uCropImage(uri, 2, 3, 500, 750, requestCode);
            }
        } else if (requestCode == 50030 && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia localMedia = selectList.get(0);
                String url = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        localMedia.getAndroidQToPath() : localMedia.getPath();
                Uri uri = Uri.fromFile(new File(url));
                uCropImage(uri, 1, 1, 500, 500, requestCode);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Throwable cropError = UCrop.getError(data);
            UIHelper.showToast(cropError.getMessage());
        } else if (requestCode == 20010 && resultCode == RESULT_OK) {
            DetailOrInterestInfo interestInfo = data.getParcelableExtra("detailOrInterestInfo");
            // Stores the returned info so that reopening the interests screen starts from the
            // edited values rather than the original ones.
            detailOrInterestInfoSparseArray.put(DataID.SDItemDictionaryTypeINTERESTS.getId(), interestInfo);
            initInterestsView(interestInfo);
        } else if (requestCode == 20020 && resultCode == RESULT_OK) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            initAlbumImage(userDetailInfo.getAlbumInfos());
        } else if (requestCode == 20030 && resultCode == RESULT_OK) {
            String aboutMe = data.getStringExtra("aboutMe");
            aboutMeTv.setText(aboutMe);
        } else if (requestCode == 20040 && resultCode == RESULT_OK) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            initVideoImage(userDetailInfo.getVideoInfos());
        } else if (resultCode == RESULT_OK) {
            // 裁剪请求码为原请求码乘以 69
            int select_imagen_type = requestCode / 69;
            if (select_imagen_type == 50020) {
                Uri resultUri = UCrop.getOutput(data);
                loadCoverImage(resultUri);
            } else if (select_imagen_type == 50030) {
                Uri resultUri = UCrop.getOutput(data);
                loadImage(resultUri);
            }
        }
        // Passed on to the base class after handling, so its own request codes, such as the
        // 10020/10030 permission flows, still get the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uri 裁剪
     */
    private void uCropImage(Uri cropImageUri, int aspectWidth, int aspectHeight, int maxWidth, int maxHeight, int requestCode) {
        //启动裁剪
        Uri destinationUri = getOutPutUri();
        // Writes the crop to a new file from getOutPutUri and returns under requestCode * 69.
        // onActivityResult undoes this to tell cover crops from avatar crops.
        UCrop.of(cropImageUri, destinationUri)
                .withAspectRatio(aspectWidth, aspectHeight)
                .withMaxResultSize(maxWidth, maxHeight)
                .start(this, requestCode * 69);
    }

    /**
     * 输出URi
     */
    private Uri getOutPutUri() {
        File imgFile;
        // From Android R the shared Pictures folder is used; earlier versions use the app's
        // SD-card cache path. Both get a bloomer/img subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            imgFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            imgFile = new File(SDCard.getCachePath());
        }
        // A leading slash in a child name does not make it absolute here: File joins it under the
        // parent directory.
        imgFile = new File(imgFile, "/bloomer/img/");
        if (!imgFile.exists()) {
            //创建文件夹
            imgFile.mkdirs();
        }
        //创建文件
        File file = new File(imgFile, SDCard.getImageName());
        return Uri.fromFile(file);
    }

    /**
     * 加载图片
     */
    private void loadImage(Uri resultUri) {
        // A path that cannot be resolved is ignored, which keeps the previous avatar tag and
        // image.
        String url = Tools.getPathForUri(resultUri);
        if (!StringUtils.isEmpty(url)) {
            // Replacing the tag with a local file path makes confirm upload this new crop instead
            // of the old avatar URL.
            editAvatarIv.setTag(url);
            BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
            // 性别分组
            int dataTypeId = DataID.SDItemDictionaryTypeGENDER.getId();
            int typeId = TypeID.SDItemTYPE_DETAIL.getType();
            int gender = userInfo.getGender();
            int genderDrawable = Tools.getUserGenderAvatarSvgCircleImg(gender, new int[]{dataTypeId, typeId});
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(genderDrawable)
                    .transform(new CircleCrop());
            // CircleCrop alone, without CenterCrop, because the crop is already square.
            Glide.with(App.mContext).load(url).apply(requestOptions).into(avatarIv);
        }
    }

    private void loadCoverImage(Uri resultUri) {
        String url = Tools.getPathForUri(resultUri);
        if (!StringUtils.isEmpty(url)) {
            RequestOptions options = RequestOptions.frameOf(2L);
            RoundedCorners roundedCorners = new RoundedCorners(20);
            options.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
            options.placeholder(R.mipmap.privatephoto_default_corner).transform(new FitCenter(), roundedCorners);
            Glide.with(App.mContext)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(options)
                    .into(coverIv);
            // From here confirm uploads this local file as the cover.
            coverView.setTag(url);
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    /**
     * 保存基本资料的回调
     */
    @Override
    public void findDataCallBack(Result result, Object requestValue) {
        if (result.isSuccess() && result.getCode() == 200) {
            // requestValue is assumed to be the BaseUserInfo passed to saveUserBasicInfo; any
            // other type makes this cast throw.
            UserDetailInfo userDetailInfo = getCacheUserDetail((BaseUserInfo)requestValue);
            AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Copies only the fields this screen edits onto the cached user info and leaves the rest of
     * the detail as it was. The cover URL is copied even when no cover was uploaded, so the cached
     * value then takes whatever the request held.
     */
    private UserDetailInfo getCacheUserDetail(BaseUserInfo requestUserInfo) {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        BaseUserInfo userInfo = userDetailInfo.getUserInfo();
        userInfo.setAvatar(requestUserInfo.getAvatar());
        userInfo.setAge(requestUserInfo.getAge());
        userInfo.setNickName(requestUserInfo.getNickName());
        userInfo.setLongitude(requestUserInfo.getLongitude());
        userInfo.setLatitude(requestUserInfo.getLatitude());
        userInfo.setCountryName(requestUserInfo.getCountryName());
        userInfo.setStateName(requestUserInfo.getStateName());
        userInfo.setCityName(requestUserInfo.getCityName());
        userInfo.setAboutMe(requestUserInfo.getAboutMe());
        userInfo.setLanguage(requestUserInfo.getLanguage());
        userInfo.setCoverUrl(requestUserInfo.getCoverUrl());
        return userDetailInfo;
    }

    @Override
    public void getValue(int year, int month, int dayOfMonth) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append((month) < 10 ? ("0" + month) : (month)).append("-");
        stringBuilder.append(dayOfMonth < 10 ? ("0" + dayOfMonth) : (dayOfMonth)).append("-");
        stringBuilder.append(year);
        int age = Tools.getAgeByBirth(stringBuilder.toString());
        ageTv.setText(String.valueOf(age));
    }

    /**
     * 选择数据
     */
    private void selectData(TextView textView, int headerResourceId, int typeId, boolean multiple, boolean reset) {
        int arrays[] = new int[]{typeId, TypeID.SDItemTYPE_DETAIL.getType()};
        KeyValue keyValue = AppDataManager.Instance().findDataById(arrays);
        Type typeOfSrc = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> dataList = new Gson().fromJson(keyValue.getValue(), typeOfSrc);
        Map<String, MutableArray> languageMap = new LinkedHashMap<>();
        for (int i = 0; i < dataList.size(); i++) {
            List<String> languageValues = dataList.get(i);
            String languageId = languageValues.get(1);
            String languageKey = languageValues.get(0);
            String languageCode = languageValues.size() > 2 ? languageValues.get(2) : null;
            // Keyed by display name in a LinkedHashMap: dictionary order is kept, and a repeated
            // name keeps its first position but takes the last row's id and code.
            languageMap.put(languageKey, new MutableArray(languageId, languageKey, languageCode));
        }
        DataSelectDialog selectDialog = new DataSelectDialog();
        List<MutableArray> selectDataList = new ArrayList<>(languageMap.values());
        // The tag must be an ArrayList or null; a null tag passes a null preselection.
        ArrayList<MutableArray> languageTvTag = (ArrayList<MutableArray>) textView.getTag();
        selectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {

            @Override
            public void getValue(List<MutableArray> values) {
                // Joined with ", " the same way as initLanguageValue, so the text looks the same
                // whether it came from the cache or from this dialog.
                StringBuffer languageValue = new StringBuffer();
                for (MutableArray mutableArray : values) {
                    languageValue.append(StringUtils.isEmpty(languageValue.toString())
                            ? mutableArray.getKey() : ", " + mutableArray.getKey());
                }
                textView.setText(languageValue.toString());
                textView.setTag(values);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", reset);
        bundle.putBoolean("isMultiple", multiple);
        bundle.putParcelableArrayList("allData", (ArrayList<? extends Parcelable>) selectDataList);
        bundle.putParcelableArrayList("selectData", languageTvTag);
        bundle.putString("headerTitle", UIHelper.getString(headerResourceId));
        selectDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(selectDialog, "dataSelectDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

}
