/*
 * Shows one matched random user as a card, with their avatar, name and age, VIP and gender icons,
 * or the party they founded, and lets the viewer either start a call or skip. Start opens the
 * party screen, or sends a low-coin viewer into a coin or offer flow through the presenter, or
 * goes through requestCallPermission, which builds a deep-link URI and hands off to the call
 * screen. Skip advances persistent counters and, depending on them, shows a gender filter dialog,
 * an interstitial ad or an offline dialog, or just finishes. Presenter responses return through
 * findDataCallBack, which branches on the result tag, and the ad listener is registered in
 * initListener and removed in onDestroy.
 */
package com.s.video.bloomer;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavio.sdk.interstitial.InterstitialAd;
import com.mitavio.sdk.interstitial.InterstitialAdListener;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.entity.FilterParam;
import com.s.video.entity.ProductOutInfo;
import com.s.video.entity.RandomUserInfo;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.FirstCoinsBuyDialog;
import com.s.video.view.GenderFilterDialog;
import com.s.video.view.GoddessOfflineDialog;
import com.s.video.view.ThanksgivingDialog2;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CardVideoCallActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView, BaseActivity.OnBackListener {

    private ImageView avatarIv;
    private ImageView startView;
    private TextView partyHotTv;
    private ImageView partyHotIv;
    private TextView partyTitleTv;
    private View partyView;
    private View skipView;
    /**
     * Read from the intent in initViews and dereferenced there right away, in onBackPressed and in
     * both click branches, so the extra must be present.
     */
    private RandomUserInfo randomUserInfo;
    /**
     * The match filter as JSON. It is parsed into FilterParam on every skip and every analytics
     * event, sent back in the gender-filter result intent, and passed on as the filterParamJson
     * query parameter.
     */
    private String bodyJson;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_card_video_call);
        // Lets the base activity's back handling reach backOperate, so the "return" analytics
        // event is logged.
        onBackListener = this;
        return true;
    }

    @Override
    protected void initViews() {
        bodyJson = super.getIntent().getStringExtra("bodyJson");
        randomUserInfo = super.getIntent().getParcelableExtra("randomUserInfo");
        TextView nameAgeTv = super.findViewById(R.id.activity_card_video_call_name_age_tv);
        partyHotIv = super.findViewById(R.id.activity_card_video_call_animation_iv);
        partyView = super.findViewById(R.id.activity_card_video_call_party_layout);
        partyTitleTv = super.findViewById(R.id.activity_card_video_call_title_tv);
        startView = super.findViewById(R.id.activity_card_video_call_start_view);
        partyHotTv = super.findViewById(R.id.activity_card_video_call_hot_tv);
        // Party founders get the party name, its hot value, a running animation and the join-party
        // button, and the name/age line is hidden.
        if (randomUserInfo.isFounderInParty()) {
            PartyInfo partyInfo = randomUserInfo.getPartyInfo();
            int partyHot = partyInfo.getHotValue();
            partyTitleTv.setText(partyInfo.getName());
            partyHotTv.setText(String.valueOf(partyHot));
            // The cast requires the layout's image to be an AnimationDrawable; it is started only
            // when not already running.
            AnimationDrawable animationDrawable = (AnimationDrawable) partyHotIv.getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            startView.setImageResource(R.mipmap.random_joinparty_bg);
            nameAgeTv.setVisibility(View.GONE);
        } else {
            // Button image by free coins: 50 gives videocart_btn3, 10 gives videocart_btn2, and
            // any other amount, for example 0 or 20, gives videocart_btn4.
            startView.setImageResource(randomUserInfo.getFreeCoins() == 50 ? R.mipmap.videocart_btn3 : (randomUserInfo.getFreeCoins() == 10 ? R.mipmap.videocart_btn2 : R.mipmap.videocart_btn4));
            partyView.setVisibility(View.GONE);
        }
        avatarIv = super.findViewById(R.id.activity_card_video_call_user_avatar_iv);
        skipView = super.findViewById(R.id.activity_card_video_call_skip_view);
        BaseUserInfo baseUserInfo = randomUserInfo.getUserInfo();
        // The cover image is preferred, and the avatar is used only when the cover URL is empty.
        String imgUrl = StringUtils.isEmpty(baseUserInfo.getCoverUrl()) ? baseUserInfo.getAvatar() : baseUserInfo.getCoverUrl();
        nameAgeTv.setText(getNameAge(baseUserInfo.getNickName(), baseUserInfo.getAge()));
        initUserAvatar(imgUrl, baseUserInfo.getGender(), avatarIv);
        // VIP state 1 maps to the vip2 icon and 2 to the svip icon; any other state leaves 0,
        // meaning no end drawable.
        int vipDrawableId = 0;
        if (baseUserInfo.getVipState() == 1){
            vipDrawableId = R.mipmap.icon_home_vip2;
        } else if (baseUserInfo.getVipState() == 2){
            vipDrawableId = R.mipmap.icon_home_svip;
        }
        // Only genders 1 and 2 set compound drawables, so for any other gender the VIP icon is not
        // shown either.
        if (baseUserInfo.getGender() == 1) {
            nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.gender_female_all, 0, vipDrawableId, 0);
        } else if (baseUserInfo.getGender() == 2) {
            nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.gender_male_all, 0, vipDrawableId, 0);
        }
    }

    /**
     * Builds "nickname, age", for example "Anna" and 23 give "Anna, 23"; an age of 0 or less gives
     * just the nickname.
     */
    private String getNameAge(String nickName, int age) {
        StringBuffer sb = new StringBuffer(nickName);
        if (age > 0) {
            sb.append(", " + age);
        }
        return sb.toString();
    }

    private void initUserAvatar(String imgUrl, int gender, ImageView avatarIv) {
        // The placeholder is picked by Tools from the gender; loading with the application context
        // ties the Glide request to the application's lifecycle, not to this activity's.
        int defaultImgRes = Tools.getUserGenderAvatarBigImg(gender, new int[] {DataID.SDItemDictionaryTypeGENDER.getId(),TypeID.SDItemTYPE_DETAIL.getType()});
        RequestOptions options = new RequestOptions().placeholder(defaultImgRes).transform(new CenterCrop());
        Glide.with(App.mContext).load(imgUrl).apply(options).into(avatarIv);
    }

    @Override
    protected void initListener() {
        // Clicks on both views are handled in onDelayClick; the start button's listener is built
        // with 2000 and the skip listener with its default.
        startView.setOnClickListener(new BaseActivity.ClickListener(2000));
        skipView.setOnClickListener(new BaseActivity.ClickListener());
        initAdListener();
    }

    private void initAdListener() {
        // The listener is set on the SDK's static API, which is why onDestroy removes it again.
        InterstitialAd.setAdListener(interstitialAdListener);
    }

    private void showInterstitialAd() {
        // An ad is shown only when the "Call_Skip" scene is not capped and an ad is ready;
        // otherwise the activity finishes at once, so this path ends in either an ad or a finish.
        if (!InterstitialAd.isSceneCapped("Call_Skip") && InterstitialAd.isReady()){
            InterstitialAd.showAd("Call_Skip");
        } else {
            super.finish();
        }
    }

    /**
     * Show failures finish the activity. A close finishes it too, except while the
     * "showUserCardAd" flag is unset: the flag is then set and the VIP screen opens with 3 while
     * this activity stays open, so that detour happens at most once.
     */
    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialAdAvailabilityChanged(boolean isAvailable) {
            UIHelper.log("InterstitialAd-->检查广告可用:" + isAvailable);
        }

        @Override
        public void onInterstitialAdShowed(Scene scene) {
            UIHelper.log("InterstitialAd-->广告展示");
        }

        @Override
        public void onInterstitialAdShowFailed(Scene scene, Error error) {
            UIHelper.log("InterstitialAd-->广告展示失败");
            finish();
        }

        @Override
        public void onInterstitialAdClosed(Scene scene) {
            UIHelper.log("InterstitialAd-->广告关闭");
            if (!Tools.getBooleanData("showUserCardAd")) {
                Tools.updateDataSp("showUserCardAd", "true");
                Tools.startPlayVipActivity(3, CardVideoCallActivity.this);
            } else {
                finish();
            }
        }

        @Override
        public void onInterstitialAdClicked(Scene scene) {
            UIHelper.log("InterstitialAd-->广告点击");
        }
    };

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_card_video_call_skip_view) {
            clickMatchSuccessPageEvent(randomUserInfo.getUserInfo(), "skip");
            // The filter is parsed fresh here because the gender dialog below may change it and
            // send it back.
            FilterParam filterParam = new Gson().fromJson(bodyJson, FilterParam.class);

            BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
            int gender = userInfo.getGender();
            boolean isAnchor = false;
            int type = userInfo.getState();
            // User states 4 and 5 count as anchor mode; anchors do not advance call_skip_count on
            // skip, so usCount stays 0 for them.
            if (type == 4 || type == 5) {//用户是否主播模式
                isAnchor = true;
            }

            // Every skip advances skip_count_filter. cacheKeyData stores the new value before
            // returning it, so a counter that was at 0 reads 1 on this skip.
            int randomFilterCount = cacheKeyData("skip_count_filter");
            int usCount = 0;
            if (!isAnchor) {
                usCount = cacheKeyData("call_skip_count");
            }
            // For a male viewer (gender 2) with no gender filter, the third counted skip shows the
            // gender dialog, and earlier skips just finish. The counter is not reset, so the
            // dialog appears only at exactly 3, and from 4 on the code falls through.
            if (gender == 2 && filterParam.getGender() == null) {
                if (randomFilterCount == 3) {
                    GenderFilterDialog genderFilterDialog = new GenderFilterDialog();
                    genderFilterDialog.setOnOperateListener(new GenderFilterDialog.OnOperateListener() {
                        @Override
                        public void success(int data) {
                            // The chosen gender is written into the filter and returned with
                            // result code -1 (RESULT_OK) so the caller can rerun the match with
                            // it.
                            filterParam.setGender(data);
                            Intent intent = new Intent();
                            intent.putExtra("bodyJson", new Gson().toJson(filterParam));
                            setResult(-1, intent);
                            finish();
                        }

                        @Override
                        public void cancel() {
                            finish();
                        }
                    });
                    FragmentTransaction fm = super.getSupportFragmentManager().beginTransaction();
                    fm.add(genderFilterDialog, "genderFilterDialog");
                    fm.commitAllowingStateLoss();
                    return;
                } else if (randomFilterCount < 3) {
                    super.finish();
                    return;
                }
            }
            // Non-VIP viewers get an ad on every third skip (3, 6, 9...). For a male viewer
            // without a filter, count 3 is taken by the dialog above, so his ads start at 6. This
            // check runs before the offline check, so when both apply the ad wins and
            // call_skip_count is not reset.
            if (randomFilterCount % 3 == 0 && userInfo.getVipState() == 0) {
                showInterstitialAd();
                return;
            }
            // call_skip_count is also advanced by each call in requestCallPermission for
            // non-anchors, so for example three calls and two skips reach 5. The counter is reset
            // to "0" before the non-cancelable dialog opens, and its button finishes the activity.
            if (usCount >= 5) {
                Tools.updateDataSp(Tools.getCacheKey("call_skip_count"), "0");
                GoddessOfflineDialog goddessOfflineDialog = new GoddessOfflineDialog();
                goddessOfflineDialog.setOnClickListener(new GoddessOfflineDialog.OnClickListener() {
                    @Override
                    public void onClick(boolean isOk) {
                        finish();
                    }
                });
                FragmentTransaction fm = super.getSupportFragmentManager().beginTransaction();
                fm.add(goddessOfflineDialog, "goddessOfflineDialog");
                goddessOfflineDialog.setCancelable(false);
                fm.commitAllowingStateLoss();
                return;
            }
            super.finish();
        } else if (view.getId() == R.id.activity_card_video_call_start_view) {
            BaseUserInfo baseUserInfo = randomUserInfo.getUserInfo();
            clickMatchSuccessPageEvent(baseUserInfo, "call");
            // Founders open the party detail screen with their party info; this card stays open
            // behind it.
            if (randomUserInfo.isFounderInParty()) {
                Intent intent = new Intent(App.mContext, PartyDetailActivity.class);
                intent.putExtra("partyInfo", randomUserInfo.getPartyInfo());
                startActivity(intent);
            } else {
                // When the user type is 0 and randomUserInfo reports fewer than 10 coins, the call
                // is replaced by an offer flow: the Thanksgiving offer if it is due, the coins
                // screen if both gift-pack flags are already set, and otherwise a product lookup
                // handled in findDataCallBack.
                if (AppUserManager.Instance().getUserType() == 0) {
                    if (randomUserInfo.getCoins() < 10) {
                        boolean showFirstGiftPack = Tools.getBooleanData(Tools.getCacheKey("showFirstGiftPack"), false);
                        boolean showLimitSalePack = Tools.getBooleanData(Tools.getCacheKey("showLimitSaleGiftPack"), false);
                        if (!showDownTimeThanksgiving()) {
                            startThanksgivingLimited();
                        } else if (showFirstGiftPack && showLimitSalePack) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("baseUserInfo", baseUserInfo);
                            bundle.putString("entrance", "match_call");
                            Tools.startPlayCoinsActivity(bundle);
                        } else {
                            mPresenter.findProductInfos(true);
                        }
                        return;
                    }
                }
                requestCallPermission(randomUserInfo);
            }
        }
    }

    private void startThanksgivingLimited() {
        // The flag is written right after the request is sent, so showDownTimeThanksgiving returns
        // true from then on and the offer is requested once.
        String cacheKey = Tools.getCacheKey("firstThanksgivingCoinsSale");
        mPresenter.thanksgivingLimited(true);
        Tools.updateDataSp(cacheKey, "true");
    }

    /**
     * Returns false, meaning the offer is due, only when getThanksgivingCoins is set and
     * firstThanksgivingCoinsSale is not; in every other case it returns true.
     */
    private boolean showDownTimeThanksgiving() {
        boolean getSuccessThanksgivingCoins = Tools.getBooleanData(Tools.getCacheKey("getThanksgivingCoins"), false);
        if (getSuccessThanksgivingCoins) {
            return Tools.getBooleanData(Tools.getCacheKey("firstThanksgivingCoinsSale"), false);
        }
        return true;
    }

    /**
     * Read, add one, write back as a string, return the new value: a stored 2 becomes "3" and the
     * method returns 3.
     */
    private int cacheKeyData(String dataKey) {
        String key = Tools.getCacheKey(dataKey);
        int count = Tools.getIntData(key) + 1;
        Tools.updateDataSp(key, String.valueOf(count));
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10021 with RESULT_OK shows FirstCoinsBuyDialog once, with its flag stored before
        // the commit. Request 10022 finishes this screen whatever the result code. The super call
        // runs in every case.
        if (requestCode == 10021 && resultCode == -1) {
            String key = Tools.getCacheKey("firstShowCoinsBuy");
            if (!Tools.getBooleanData(key)) {
                FirstCoinsBuyDialog firstCoinsBuyDialog = new FirstCoinsBuyDialog();
                FragmentTransaction fm = super.getSupportFragmentManager().beginTransaction();
                fm.add(firstCoinsBuyDialog, "firstShowCoinsBuy");
                Tools.updateDataSp(key, "true");
                fm.commitAllowingStateLoss();
            }
        } else if (requestCode == 10022) {
            super.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestCallPermission(Object data) {
        // The base call runs first. If camera, audio or storage permission is missing, permission
        // is requested and the call goes no further on this invocation.
        super.requestCallPermission(data);
        RandomUserInfo randomUserInfo = (RandomUserInfo) data;
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
            return;
        }
        if (randomUserInfo == null) {
            return;
        }
        // The call counter is advanced before the in-call check below, so it goes up even when an
        // ongoing call makes this method return early.
        if (!Tools.isAnchor()) {
            cacheKeyData("call_skip_count");
        } else {
            cacheKeyData("anchor_call_skip_count");
        }

        BaseUserInfo baseUserInfo = randomUserInfo.getUserInfo();
        String randomUserJson = new Gson().toJson(randomUserInfo);

        AgoraEngineManager agoraEngineManager = AgoraEngineManager.Instance();
        if (agoraEngineManager.getGlobalUtils().isCalling()) {
            return;
        }
        Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                .buildUpon()
                .appendPath("VideoCall")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("userId", baseUserInfo.getUserId())
                .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                .appendQueryParameter("nickName", baseUserInfo.getNickName())
                .appendQueryParameter("callPath", "11")
                .appendQueryParameter("filterParamJson", bodyJson)
                .appendQueryParameter("randomUserJson", randomUserJson)
                .appendQueryParameter("userType", String.valueOf(baseUserInfo.getState()))
                .appendQueryParameter("randomMatchLogId", randomUserInfo.getRandomMatchLogId())
                .appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()))
                .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        super.startActivity(intent);
        // Finishing after the hand-off keeps the card from staying under the call screen.
        super.finish();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object request) {
        // The Thanksgiving response is handled first whatever its outcome: on success with code
        // 200 the dialog is committed at once, and a failure returns with no toast.
        if ("thanksgivingLimited".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                ProductOutInfo productOutInfo = new Gson().fromJson(result.getData(), ProductOutInfo.class);
                if (productOutInfo == null) {
                    return;
                }
                ThanksgivingDialog2 dialog = new ThanksgivingDialog2();
                Bundle bundle = new Bundle();
                bundle.putParcelable("productOutInfo", productOutInfo);
                dialog.setArguments(bundle);
                FragmentTransaction fm = super.getSupportFragmentManager().beginTransaction();
                fm.add(dialog, "thanksgivingDialog");
                fm.commitNowAllowingStateLoss();
            }
            return;
        }
        if (result.isSuccess() && result.getCode() == 200) {
            if ("findProductInfos".equals(result.getTag())) {
                List<ProductOutInfo> productInfoList = new Gson().fromJson(result.getData(), new TypeToken<List<ProductOutInfo>>() {
                }.getType());
                ProductOutInfo productOutInfo = null;
                // The first product that is first-charge, limited-time or "bloomer_coins_1000" is
                // taken. If none matches, the loop leaves the last item, for example C out of [A,
                // B, C], so the else branch below runs only for an empty list.
                for (int i = 0; i < productInfoList.size(); i++) {
                    productOutInfo = productInfoList.get(i);
                    if (productOutInfo.isFirstChargeFlag() || productOutInfo.isLimitTimeFlag() || "bloomer_coins_1000".equals(productOutInfo.getProductId())) {
                        break;
                    }
                }
                if (productOutInfo != null) {
                    Intent intent = new Intent(App.mContext, CoinsDoingActivity.class);
                    intent.putExtra("productOutInfo", productOutInfo);
                    intent.putExtra("firstGiftPack", true);
                    super.startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("baseUserInfo", randomUserInfo.getUserInfo());
                    bundle.putString("entrance", "match_call");
                    Tools.startPlayCoinsActivity(bundle);
                }
            }
        } else {
            // Any failed response other than the Thanksgiving one shows the network-failure toast.
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before teardown stops the static SDK from calling back into this
        // finished activity.
        InterstitialAd.removeAdListener(interstitialAdListener);
        super.onDestroy();
    }

    @Override
    public void backOperate() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The "return" event is logged before the default back handling closes the screen.
        clickMatchSuccessPageEvent(randomUserInfo.getUserInfo(), "return");
        super.onBackPressed();
    }

    private void clickMatchSuccessPageEvent(BaseUserInfo userInfo, String action) {
        // If bodyJson does not parse to an object, the preferred gender and region fields are left
        // out of the event.
        FilterParam filterParam = new Gson().fromJson(bodyJson, FilterParam.class);
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        if (filterParam != null) {
            // A null filter gender maps to "both", 1 to "female", 2 to "male", and any other value
            // to "Goddess".
            map.put("preferred_gender", filterParam.getGender() == null ? "both" : (filterParam.getGender() == 1 ? "female" : (filterParam.getGender() == 2 ? "male" : "Goddess")));
            map.put("preferred_region", filterParam.isLocationFlag() ? "local" : "global");
        }
        int state = userInfo.getState();
        // States 4 and 5 report "anchor", state 1 reports "sockpuppet", and every other state
        // reports "normal_user".
        map.put("object_identity", state == 4 || state == 5 ? "anchor" : (state == 1 ? "sockpuppet" : "normal_user"));
        map.put("object_name", userInfo.getNickName());
        map.put("object_id", userInfo.getUserId());
        Tools.statisticsEvent("Match_Success_Page_Interactive", map);
    }

}
