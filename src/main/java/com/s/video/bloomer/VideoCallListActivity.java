/*
 * Shows a paged list of video-call records and turns a chosen record into an outgoing video call.
 * The intent's type extra picks the list kind, the empty-state text and icon, and the callPath
 * sent with the call. Refresh and load-more both ask the presenter for a page, and every presenter
 * reply comes back to findDataCallBack, which branches on the result tag. For a non-anchor caller
 * the call first passes a call-card check and then a coin check, and may detour to a Thanksgiving
 * offer, a product page or the coin store. Only after that does requestCallPermission launch the
 * call through a deep link.
 */
package com.s.video.bloomer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.VideoCallAdapter;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.entity.JudgeCallerInfo;
import com.s.video.entity.PageParam;
import com.s.video.entity.ProductOutInfo;
import com.s.video.entity.VideoRecordInfo;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.CallCardUseDialog;
import com.s.video.view.ThanksgivingDialog2;
import com.s.video.view.UserRecommendDialog;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class VideoCallListActivity extends
        BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    /**
     * Paged list view that owns the adapter and the page state; each findVideoChat reply is fed
     * back into it.
     */
    private GeneralRefreshView generalRefreshView;
    /**
     * List kind from the intent, defaulting to 1. A value of 1 selects the lab_try_make_video_call
     * empty state and callPath "5"; any other value selects the missed-calls empty state and
     * callPath "3".
     */
    private int type;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_call_list);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        // Read before the adapter is built, because the adapter, every page request and the call
        // deep link all depend on it.
        type = getIntent().getIntExtra("type", 1);
        TextView title = findViewById(R.id.header_layout_content_tv);
        title.setText(getIntent().getStringExtra("title"));
        VideoCallAdapter adapter = new VideoCallAdapter(this, type);
        generalRefreshView = findViewById(R.id.general_refresh_content_view);
        generalRefreshView.setBaseAdapter(adapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
        if (type == 1) {
            generalRefreshView.setEmptyDesc(UIHelper.getString(R.string.lab_try_make_video_call));
            generalRefreshView.setEmptyIcon(R.mipmap.default_videocall_img);
        } else {
            generalRefreshView.setEmptyDesc(UIHelper.getString(R.string.lab_awesome_missed_calls));
            generalRefreshView.setEmptyIcon(R.mipmap.default_missedcall_img);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public void onRefresh(int page, int number) {
        // Refresh and load-more send the same request and differ only in the page numbers supplied
        // by the refresh view. The reply arrives in findDataCallBack under the findVideoChat tag.
        mPresenter.findVideoChat(new PageParam(page, number), type, false);
    }

    @Override
    public void onLoadMore(int page, int number) {
        mPresenter.findVideoChat(new PageParam(page, number), type, false);
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Reply to startThanksgivingLimited. On success the offer product is parsed and shown as a
        // dialog; a failed request or a null parse shows nothing.
        if ("thanksgivingLimited".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                ProductOutInfo productOutInfo = new Gson().fromJson(result.getData(), ProductOutInfo.class);
                if (productOutInfo == null)
                    return;
                ThanksgivingDialog2 thanksgivingDialog = new ThanksgivingDialog2();
                Bundle bundle = new Bundle();
                bundle.putParcelable("productOutInfo", productOutInfo);
                thanksgivingDialog.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(thanksgivingDialog, "thanksgivingDialog");
                // Commits at once and tolerates state loss, so the dialog is still added if the
                // activity has already saved its state.
                transaction.commitNowAllowingStateLoss();
            }
        } else if ("findVideoChat".equals(result.getTag())) {
            // Called before the success check so that the refresh or load-more indicator stops on
            // failures too.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                // This local type is the Gson target and shadows the list-kind field, but only
                // inside this branch.
                Type type = new TypeToken<PageDates<VideoRecordInfo>>() {
                }.getType();
                PageDates<VideoRecordInfo> videoRecordInfoPageDates = new Gson().fromJson(result.getData(), type);
                generalRefreshView.setRecyclerData(videoRecordInfoPageDates);
            }
        } else if ("judgeCallerChat".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                JudgeCallerInfo judgeCallerInfo = new Gson().fromJson(result.getData(), JudgeCallerInfo.class);
                BaseUserInfo baseUserInfo = (BaseUserInfo) tag;
                if (judgeCallerInfo.isChatFlag()) {
                    mPresenter.findCallCard(baseUserInfo, true);
                } else {
                    if (judgeCallerInfo.getUnChatType() == 1) {
                        boolean showFirstGiftPack = Tools.getBooleanData(Tools.getCacheKey("showFirstGiftPack"), false);
                        boolean showLimitSaleGiftPack = Tools.getBooleanData(Tools.getCacheKey("showLimitSaleGiftPack"), false);
                        // Offer order: first the one-time Thanksgiving sale when
                        // showDownTimeThanksgiving reports it is still due, then the coin store
                        // when both gift-pack flags are set, otherwise a product lookup that is
                        // handled under findProductInfos.
                        if (!showDownTimeThanksgiving()) {
                            startThanksgivingLimited();
                        } else if (showFirstGiftPack && showLimitSaleGiftPack) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("baseUserInfo", baseUserInfo);
                            bundle.putString("entrance", "video_call_record");
                            Tools.startPlayCoinsActivity(bundle);
                        } else {
                            mPresenter.findProductInfos(true);
                        }
                    } else {
                        if (judgeCallerInfo.getUserInfo() != null) {
                            UserRecommendDialog userRecommendDialog = new UserRecommendDialog();
                            userRecommendDialog.setOnCallNowListener(new UserRecommendDialog.OnCallNowListener() {
                                @Override
                                public void onCallNow() {
                                    // Runs the call-card check for the recommended user from the
                                    // reply, not for the original callee.
                                    mPresenter.findCallCard(judgeCallerInfo.getUserInfo(), true);
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putString("nickName", baseUserInfo.getNickName());
                            bundle.putParcelable("userInfo", judgeCallerInfo.getUserInfo());
                            userRecommendDialog.setArguments(bundle);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.add(userRecommendDialog, "userRecommendDialog");
                            transaction.commitAllowingStateLoss();
                        } else {
                            UIHelper.showToast(UIHelper.getString(R.string.lab_other_party_busy));
                        }
                    }
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findCallCard".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The reply body is the remaining call-card count; a non-numeric body throws
                // NumberFormatException here.
                int callCardNumber = Integer.parseInt(result.getData());
                BaseUserInfo baseUserInfo1 = (BaseUserInfo) tag;
                // With cards left, the user chooses in the dialog. With no cards and fewer than
                // 100 coins, the user is sent to an offer or the coin store; with 100 or more
                // coins the call goes ahead directly.
                if (callCardNumber > 0) {
                    showCallCard(baseUserInfo1);
                } else {
                    if (AppUserManager.Instance().getCoins() < 100) {
                        if (!showDownTimeThanksgiving()) {
                            startThanksgivingLimited();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("baseUserInfo", baseUserInfo1);
                            bundle.putString("entrance", "video_call_record");
                            Tools.startPlayCoinsActivity(bundle);
                        }
                    } else {
                        requestCallPermission(baseUserInfo1);
                    }
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findProductInfos".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                List<ProductOutInfo> productInfoList = new Gson().fromJson(result.getData(), type);
                // The loop stops at the first product that has the first-charge flag, the
                // limit-time flag or that product id. If none matches, the variable keeps the last
                // product, so the else branch runs only for an empty list.
                ProductOutInfo ospDialogInfo = null;
                for (int i = 0; i < productInfoList.size(); i++) {
                    ospDialogInfo = productInfoList.get(i);
                    if (ospDialogInfo.isFirstChargeFlag() || ospDialogInfo.isLimitTimeFlag()
                            || "bloomer_coins_1000".equals(ospDialogInfo.getProductId())) {
                        break;
                    }
                }
                if (ospDialogInfo != null) {
                    Intent intent = new Intent(this, CoinsDoingActivity.class);
                    intent.putExtra("productOutInfo", ospDialogInfo);
                    intent.putExtra("firstGiftPack", true);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("entrance", "other");
                    Tools.startPlayCoinsActivity(bundle);
                }

            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Requests the Thanksgiving offer and immediately stores firstThanksgivingCoinsSale as true,
     * whatever the reply turns out to be. After that, showDownTimeThanksgiving returns true, so
     * this path runs only once per cache key.
     */
    private void startThanksgivingLimited() {
        String key = Tools.getCacheKey("firstThanksgivingCoinsSale");
        mPresenter.thanksgivingLimited(true);
        // 更新数据
        Tools.updateDataSp(key, "true");
    }

    /**
     * Returns true when the getThanksgivingCoins flag is unset; when it is set, returns the
     * firstThanksgivingCoinsSale flag. Example: got-coins true and sale false gives false, so
     * callers start the limited offer.
     */
    private boolean showDownTimeThanksgiving() {
        boolean showThanks = true;
        String key = Tools.getCacheKey("getThanksgivingCoins");
        boolean getCoinFlag = Tools.getBooleanData(key, false);
        if (getCoinFlag) {
            String key2 = Tools.getCacheKey("firstThanksgivingCoinsSale");
            showThanks = Tools.getBooleanData(key2, false);
        }
        return showThanks;
    }

    /**
     * Dialog in which the user picks a card or coins. The choice is stored on the user object and
     * later sent as isUseCallCard in the deep link.
     */
    private void showCallCard(final BaseUserInfo baseUserInfo1) {
        CallCardUseDialog callCardUseDialog = new CallCardUseDialog();
        callCardUseDialog.setCallCardListener(new CallCardUseDialog.CallCardListener() {
            @Override
            public void callCardType(boolean useCallCard) {
                baseUserInfo1.setUseCallCard(useCallCard);
                boolean isNoCall = !useCallCard;
                if (isNoCall) {
                    int coinNumber = AppUserManager.Instance().getCoins();
                    boolean isFirstChargeFlag = Tools.getBooleanData(Tools.getCacheKey("showFirstGiftPack"), false);
                    // Declining the card with fewer than 100 coins routes into the offer chain.
                    // Here an unset showFirstGiftPack flag triggers the product lookup, while a
                    // set flag opens the coin store; reaching the return skips the call.
                    if (coinNumber < 100) {
                        if (!showDownTimeThanksgiving()) {
                            startThanksgivingLimited();
                        } else if (!isFirstChargeFlag) {
                            mPresenter.findProductInfos(true);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("baseUserInfo", baseUserInfo1);
                            bundle.putString("entrance", "video_call_record");
                            Tools.startPlayCoinsActivity(bundle);
                        }
                        return;
                    }
                }
                requestCallPermission(baseUserInfo1);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(callCardUseDialog, "callCardUseDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Entry point for calling a list entry. Anchors skip the card and coin checks and go straight
     * to the permission step.
     */
    public void startVideoCall(BaseUserInfo baseUserInfo) {
        if (Tools.isAnchor()) {
            requestCallPermission(baseUserInfo);
        } else {
            mPresenter.findCallCard(baseUserInfo, true);
        }
    }

    @Override
    public void requestCallPermission(Object tag) {
        // The base class runs first with the same tag. The tag must be a BaseUserInfo or null,
        // since it is cast just below.
        super.requestCallPermission(tag);
        BaseUserInfo baseUserInfo = (BaseUserInfo) tag;
        // All three permissions must be held; if any is missing, a request is made and no call
        // starts on this pass.
        String[] PERMISSION = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean ok = UIHelper.isHasPermission(App.mContext, PERMISSION);
        if (!ok) {
            requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            if (baseUserInfo != null) {
                // Returns early while a call is already running, so a repeated tap cannot open a
                // second call screen.
                boolean isCalling = AgoraEngineManager.Instance().getGlobalUtils().isCalling();
                if (isCalling) {
                    return;
                }
                Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                        .buildUpon().appendPath("VideoCall");
                String callPath = type == 1 ? "5" : "3";
                builder.appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", baseUserInfo.getUserId())
                        .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                        .appendQueryParameter("nickName", baseUserInfo.getNickName())
                        .appendQueryParameter("callPath", callPath)
                        .appendQueryParameter("userType", String.valueOf(baseUserInfo.getState()))
                        .appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()))
                        .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                        .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                        .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                        .appendQueryParameter("isUseCallCard", String.valueOf(baseUserInfo.isUseCallCard()));
                Uri uri = builder.build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }
}
