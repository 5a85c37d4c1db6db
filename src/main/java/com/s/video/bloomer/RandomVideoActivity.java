/*
 * Runs a matching wait screen: it shows an avatar carousel the user can't swipe and, while
 * resumed, asks the presenter for a nearby user every 2 seconds. The runnable and findDataCallBack
 * form a loop: a failed or empty reply reposts the runnable, a match opens CardVideoCallActivity,
 * and once a 30-second window runs out the offline dialog lets the user leave or start a new
 * window. isCancel, set in onPause, makes late replies do nothing, so they neither navigate nor
 * repost. A RandomUserInfo EventBus event opens a chain of two guide dialogs that either restart
 * polling or place a video call through a deep link.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.s.video.adapter.RandomAvatarAdapter;
import com.s.video.entity.RandomUserInfo;
import com.s.video.entity.UserPreviewInfo;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.transformer.ZoomOutTransformer;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.UserPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.AnchorGuideCallDialog;
import com.s.video.view.AnchorGuideCoinsDialog;
import com.s.video.view.GoddessOfflineDialog;
import com.youth.banner.Banner;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RandomVideoActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView,
        BaseActivity.OnBackListener {
    /**
     * Filter JSON taken from the launching intent, sent with every findNearUser poll and forwarded
     * to the call screen; replaced by whatever CardVideoCallActivity returns for request 10089.
     */
    private String bodyJson;
    /**
     * True from onPause until the next onResume; findDataCallBack ignores every result while it is
     * set.
     */
    private boolean isCancel;
    /**
     * Start of the current 30-second polling window; reset each time polling restarts, in onResume
     * and after a dialog choice.
     */
    private long joinTimeMillis = System.currentTimeMillis();
    /**
     * True while the guide dialogs from the event handler are open; onResume then skips restarting
     * polling, and the dialog buttons clear it.
     */
    private boolean isShowDialog = false;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        // All three skip counters start at "0" for a new screen, so the check in onResume starts
        // below 5.
        Tools.updateDataSp(Tools.getCacheKey("anchor_call_skip_count"), "0");
        Tools.updateDataSp(Tools.getCacheKey("skip_count_filter"), "0");
        Tools.updateDataSp(Tools.getCacheKey("call_skip_count"), "0");
        super.setContentView(R.layout.activity_random_video);
        // Routes backOperate through onBackPressed, so every exit by back is logged as "return".
        onBackListener = this;
        return true;
    }

    @Override
    protected void initViews() {
        // The extra is cast to UserPreviewInfo below, so callers must pass one under
        // "userPreviewInfo".
        Serializable serializable = super.getIntent().getSerializableExtra("userPreviewInfo");
        Banner banner = super.findViewById(R.id.activity_random_video_banner_view);
        bodyJson = super.getIntent().getStringExtra("bodyJson");
        initAppViewBanner(banner, ((UserPreviewInfo) serializable).getUrlList());
    }

    private void initAppViewBanner(Banner banner, List<String> imageUrlList) {
        // Corner radius is half of the item_120 dimension, and user swipes are turned off.
        banner.setAdapter(new RandomAvatarAdapter(imageUrlList))
                .setBannerRound(getResources().getDimensionPixelOffset(R.dimen.item_120) / 2)
                .setUserInputEnabled(false)
                .addPageTransformer(new ZoomOutTransformer());
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onDelayClick(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the CardVideoCallActivity started for request 10089; its bodyJson replaces the
        // filter, so later polls use what the call screen changed.
        if (requestCode == 10089 && resultCode == RESULT_OK) {
            bodyJson = data.getStringExtra("bodyJson");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, Object target) {
        // Replies that arrive after onPause return here, before the repost at the end, so a paused
        // screen stops polling.
        if (isCancel) {
            return;
        }
        if (result.isSuccess() && result.getCode() == 200) {
            // Only a successful findNearUser reply with a non-null user counts as a match; it
            // returns without reposting, and polling starts again only when onResume runs after
            // the call screen.
            if ("findNearUser".equals(result.getTag())) {
                RandomUserInfo randomUserInfo = new Gson().fromJson(result.getData(), RandomUserInfo.class);
                if (randomUserInfo.getUserInfo() != null) {
                    clickMatchInteractiveEvent("match_success", randomUserInfo.getUserInfo());
                    Intent intent = new Intent(this, CardVideoCallActivity.class);
                    intent.putExtra("randomUserInfo", randomUserInfo);
                    intent.putExtra("bodyJson", bodyJson);
                    super.startActivityForResult(intent, 10089);
                    return;
                }
            }
        } else {
            // Code 21000 logs find_no_one, returns RESULT_OK and finishes; 20001 opens the coins
            // screen with entrance "match_call" and finishes. Neither path polls again.
            if (result.getCode() == 21000) {
                clickMatchInteractiveEvent("find_no_one", null);
                setResult(RESULT_OK);
                finish();
                return;
            } else if (result.getCode() == 20001) {
                Bundle bundle = new Bundle();
                bundle.putString("entrance", "match_call");
                Tools.startPlayCoinsActivity(bundle);
                finish();
                return;
            }
        }
        // Every other outcome, such as another error code, another tag or a match with no user,
        // schedules the next poll in 2 seconds; the runnable checks the 30-second window first.
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Builds a Matching_Interactive event. State 4 or 5 gives "anchor", 1 gives "sockpuppet",
     * anything else "normal_user"; for example, state 5 logs object_identity "anchor". With a null
     * user only the action is sent.
     */
    private void clickMatchInteractiveEvent(String action, BaseUserInfo baseUserInfo) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("action", action);
        if (baseUserInfo != null) {
            eventMap.put("object_identity", baseUserInfo.getState() == 4 || baseUserInfo.getState() == 5 ? "anchor" : (baseUserInfo.getState() == 1 ? "sockpuppet" : "normal_user"));
            eventMap.put("object_name", baseUserInfo.getNickName());
            eventMap.put("object_id", baseUserInfo.getUserId());
        }
        Tools.statisticsEvent("Matching_Interactive", eventMap);

    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    /**
     * Created during construction on the main thread, so posted runnables run on the main looper.
     */
    private Handler handler = new Handler();
    // Polls for a nearby match until 30 seconds have passed, then shows the offline dialog
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // For example, with the window started at t, a run at t+30.5s shows the dialog instead
            // of polling and posts nothing, so polling waits for the dialog choice.
            if (System.currentTimeMillis() - joinTimeMillis >= 30000L) {
                showGoddessOfflineDialog();
            } else {
                mPresenter.findNearUser(bodyJson, false);
            }
        }
    };

    @Override
    protected void onResume() {
        // Cleared first so that replies to the polls started below are handled.
        isCancel = false;
        // After 5 or more skipped anchor calls, the counter goes back to "0" and the offline
        // dialog opens after 1 second instead of polling. This uses a new Handler, so
        // removeCallbacks in onPause does not cancel it.
        if (cacheKeyData("anchor_call_skip_count") >= 5) {
            Tools.updateDataSp(Tools.getCacheKey("anchor_call_skip_count"), "0");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGoddessOfflineDialog();
                }
            }, 1000L);
        } else {
            // Starts a new 30-second window and the first poll in 2 seconds, unless a guide dialog
            // is still open.
            if (!isShowDialog) {
                joinTimeMillis = System.currentTimeMillis();
                handler.postDelayed(runnable, 2000);
            }
        }
        super.onResume();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFcmTokenUpload(RandomUserInfo randomUserInfo) {
        // Set before the dialogs open, so an onResume in between does not restart polling.
        // Declining in either dialog clears the flag and restarts the window; confirming the coins
        // dialog opens the call dialog, and confirming that starts the video call.
        isShowDialog = true;
        AnchorGuideCoinsDialog coinsDialog = new AnchorGuideCoinsDialog();
        coinsDialog.setCancelable(false);
        coinsDialog.setOnClickListener(new AnchorGuideCoinsDialog.OnClickListener() {
            @Override
            public void onClick(boolean checked) {
                if (checked) {
                    AnchorGuideCallDialog callDialog = new AnchorGuideCallDialog();
                    callDialog.setCancelable(false);
                    callDialog.setOnClickListener(new AnchorGuideCallDialog.OnClickListener() {
                        @Override
                        public void onClick(boolean checked) {
                            isShowDialog = false;
                            if (!checked) {
                                joinTimeMillis = System.currentTimeMillis();
                                handler.postDelayed(runnable, 2000);
                            } else {
                                startVideoCall(randomUserInfo);
                            }
                        }
                    });
                    Bundle bundle = new Bundle();
                    // Both dialogs receive the same matched user as a Parcelable argument.
                    bundle.putParcelable("randomUserInfo", randomUserInfo);
                    callDialog.setArguments(bundle);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(callDialog, "callDialog");
                    // commitAllowingStateLoss lets the dialog be added even after the activity's
                    // state was saved, for example when the event arrives while paused; the dialog
                    // may then be lost on restore.
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    isShowDialog = false;
                    joinTimeMillis = System.currentTimeMillis();
                    handler.postDelayed(runnable, 2000);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putParcelable("randomUserInfo", randomUserInfo);
        coinsDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(coinsDialog, "coinsDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void startVideoCall(RandomUserInfo randomUserInfo) {
        BaseUserInfo baseUserInfo = randomUserInfo.getUserInfo();
        String randomUserJson = new Gson().toJson(randomUserInfo);
        if (AgoraEngineManager.Instance().getGlobalUtils().isCalling()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The application's process name is used as the deep-link host.
        sb.append("bloomer://").append(App.mContext.getApplicationInfo().processName);
        Uri uri = Uri.parse(sb.toString());
        uri = uri.buildUpon()
                .appendPath("VideoCall")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("userId", baseUserInfo.getUserId())
                .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                .appendQueryParameter("nickName", baseUserInfo.getNickName())

                .appendQueryParameter("callPath", "14")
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
    }

    private int cacheKeyData(String cacheKey) {
        return Tools.getIntData(Tools.getCacheKey(cacheKey));
    }

    @Override
    protected void onPause() {
        // Stops pending polls; a request already in flight still calls back but is ignored because
        // isCancel is set.
        isCancel = true;
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    /**
     * Non-cancelable, so only its buttons close it: confirm finishes the activity, decline starts
     * a new 30-second window with a poll in 2 seconds.
     */
    private void showGoddessOfflineDialog() {
        GoddessOfflineDialog dialog = new GoddessOfflineDialog();
        dialog.setOnClickListener(new GoddessOfflineDialog.OnClickListener() {
            @Override
            public void onClick(boolean checked) {
                if (checked) {
                    finish();
                } else {
                    joinTimeMillis = System.currentTimeMillis();
                    handler.postDelayed(runnable, 2000);
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(dialog, "goddessOfflineDialog");
        dialog.setCancelable(false);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void backOperate() {
        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        // Logs before the default back handling, for both system back and backOperate.
        clickMatchInteractiveEvent("return", null);
        super.onBackPressed();
    }
}
