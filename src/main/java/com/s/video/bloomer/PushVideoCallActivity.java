package com.s.video.bloomer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.entity.JudgeCallerInfo;
import com.s.video.entity.TurntableOwnerInfo;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.service.FakeCallReportService;
import com.s.video.utils.Tools;
import com.s.video.view.AlertLotteryDialog;
import com.s.video.view.UserRecommendDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PushVideoCallActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private View declineView;
    private BaseUserInfo baseUserInfo;
    private String callPath;
    private TurntableOwnerInfo ownerInfo;
    private View callView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_push_video_call);
        activityDialogStyle();

        return true;
    }

    private void activityDialogStyle() {
        // Fills the screen, and touching outside does not close it, so the user has to decline or
        // answer.
        super.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    private void clickIncomingCallEvent(int callPath) {
        Map<String, Object> map = new HashMap<>();
        map.put("entrance", Tools.getEntrance(callPath));

        map.put("status",false);
        Tools.statisticsEvent("Incoming_Call",map);
    }

    private void clickCallIncomingEvent(String action,int callPath) {
        Map<String, Object> map = new HashMap<>();
        String entrance = Tools.getEntrance(callPath);

        map.put("status",false);
        map.put("action",action);
        map.put("entrance",entrance);
        Tools.statisticsEvent("Incoming_Call_Page_Interactive", map);
    }

    @Override
    protected void initViews() {
        Uri uri = super.getIntent().getData();

        String age = uri.getQueryParameter("age");
        String gender = uri.getQueryParameter("gender");
        String userId = uri.getQueryParameter("userId");
        String nickName = uri.getQueryParameter("nickName");
        String avatarUrl = uri.getQueryParameter("avatarUrl");
        String countryName = uri.getQueryParameter("countryName");
        callPath = uri.getQueryParameter("callPath");

        baseUserInfo = new BaseUserInfo();
        baseUserInfo.setAge(getInteger(age));
        baseUserInfo.setUserId(userId);
        baseUserInfo.setGender(getInteger(gender));
        baseUserInfo.setNickName(nickName);
        baseUserInfo.setAvatar(avatarUrl);
        baseUserInfo.setCountryName(countryName);
        // A missing callPath falls back to "7". Any value given must be a decimal integer, because
        // it is parsed here and again on every click.
        if (StringUtils.isEmpty(callPath)) {
            callPath = "7";
        }
        int path = Integer.parseInt(callPath);
        clickIncomingCallEvent(path);
        clickCallIncomingEvent("page_exposure", path);
        callView = super.findViewById(R.id.activity_push_video_call_call_view);

        TextView paidDescTv = super.findViewById(R.id.activity_push_video_call_paid_desc_tv);
        ImageView headIv = super.findViewById(R.id.activity_push_video_call_avatar_iv);
        declineView = super.findViewById(R.id.activity_push_video_call_decline_view);
        TextView nameAgeTv = super.findViewById(R.id.activity_push_video_call_name_age_tv);

        paidDescTv.setText(UIHelper.getString(R.string.lab_start_chatting_now,nickName));

        callView.startAnimation(super.shakeAnimation(2));
        nameAgeTv.setText(getNameAge(nickName,age));
        initUserAvatar(avatarUrl,headIv);
        initTurntableView();

    }

    private void initTurntableView() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        int state = userDetailInfo.getUserInfo().getState();

        // The prize prompt is only considered when the user's state is 0 and the turntable is
        // enabled.
        if (state == 0) {
            boolean turntableEnable = userDetailInfo.getAttachInfo().getTurntableEnable();
            if (!turntableEnable) {
                return;
            }
            // The prize prompt is shown at most twice per day
            String dateStr = Tools.getDateStr("yyyyMMdd");
            String key = Tools.getCacheKey("PushPrizeAlert");
            String data = Tools.getDataParam(key,"[]");
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            Gson gson = new Gson();
            HashMap<String,Integer> hashMap = gson.fromJson(data,type);
            Integer count = hashMap.get(dateStr);
            // A missing entry for today counts as zero prompts.
            if (count != null && count >= 2) return;
            mPresenter.findTurntableOwnerInfo(false);
        }
    }

    /**
     * Returns 0 for an empty or non-numeric value instead of throwing.
     */
    private int getInteger(String number) {
        try {
            if (!StringUtils.isEmpty(number)) {
                return Integer.parseInt(number);
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * nickName must not be null. The age is appended only when it is non-empty and not "0": "Lee"
     * with "25" gives "Lee, 25", and "Lee" with "0" gives "Lee".
     */
    private String getNameAge(String nickName,String age) {
        StringBuffer stringBuffer = new StringBuffer(nickName);
        if (!StringUtils.isEmpty(age) && !"0".equals(age)) {
            stringBuffer.append(", " + age);
        }
        return stringBuffer.toString();
    }

    private void initUserAvatar(String avatar,ImageView headIv) {
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.head_default_nobg)
                .transform(new CenterCrop());
        Glide.with(App.mContext).load(avatar).apply(options).into(headIv);
    }

    @Override
    protected void initListener() {
        declineView.setOnClickListener(new BaseActivity.ClickListener());
        callView.setOnClickListener(new BaseActivity.ClickListener());
    }

    /**
     * Adds one to today's entry and writes the whole map back, e.g. {"20240101":1} becomes
     * {"20240101":2}. Called only when the lottery dialog is actually shown, so the cap counts
     * prompts shown, not fetches.
     */
    private void cachePrizeAlertCount() {
        String dateKey = Tools.getDateStr("yyyyMMdd");
        String key = Tools.getCacheKey("PushPrizeAlert");
        String data = Tools.getDataParam(key,"[]");
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        Gson gson = new Gson();
        HashMap<String,Integer> hashMap = gson.fromJson(data,type);
        int count = 1;
        Integer dataCount = hashMap.get(dateKey);
        if (dataCount != null) {
            count += dataCount;
        }
        hashMap.put(dateKey, count);
        Tools.updateDataSp(key, gson.toJson(hashMap));
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_push_video_call_decline_view) {
            clickCallIncomingEvent("Reject",Integer.parseInt(callPath));
            // The lottery dialog appears only if the turntable fetch succeeded and there is an
            // award or at least one draw left. Otherwise the decline is reported and the screen
            // closes at once.
            if (ownerInfo != null && (ownerInfo.isHasAwards() || ownerInfo.getLotteryNum() > 0)) {
                cachePrizeAlertCount();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ownerInfo", ownerInfo);

                bundle.putString("eventName", "Push_Call_Luckyspin_Guide_Interactiv");
                AlertLotteryDialog dialog = new AlertLotteryDialog();
                // The dialog is not cancelable, so its confirm button is the only way to report
                // the decline and close this screen.
                dialog.setOnButtonClickListener(new AlertLotteryDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirmClick() {
                        fakeCallReport();
                        PushVideoCallActivity.this.finish();
                    }
                });
                dialog.setArguments(bundle);
                dialog.setCancelable(false);
                FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(dialog,"lotteryDialog");
                // Allows the commit even after the activity state has been saved, at the cost of
                // losing the dialog if the state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fakeCallReport();
                super.finish();
            }
        } else if (v.getId() == R.id.activity_push_video_call_call_view) {
            clickCallIncomingEvent("pick_up",Integer.parseInt(callPath));
            mPresenter.judgeCallerChatV2(baseUserInfo, callPath,true);
        }
    }

    private void fakeCallReport() {
        Intent intent = new Intent(this, FakeCallReportService.class);
        intent.putExtra("anchorUserId", baseUserInfo.getUserId());
        startService(intent);
    }

    @Override
    public void findDataCallBack(Result result, Object userObject) {
        // The turntable result only sets ownerInfo and never reaches the call-judgement handling
        // below. Every other tag is treated as the judgeCallerChatV2 result, and userObject is the
        // BaseUserInfo passed to it.
        if ("findTurntableOwnerInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                Gson newGson = new Gson();
                ownerInfo = newGson.fromJson(result.getData(), TurntableOwnerInfo.class);
            }
            return;
        }

        if (result.isSuccess() && result.getCode() == 200) {
            Gson newGson = new Gson();
            String jsonObject = result.getData();
            JudgeCallerInfo judgeCallerInfo = newGson.fromJson(jsonObject, JudgeCallerInfo.class);
            BaseUserInfo baseUserInfo = (BaseUserInfo) userObject;

            // If chat is allowed, the call starts. With unChatType 1 the user is sent to the coin
            // page. Otherwise another user is recommended if the server supplied one, and if not,
            // a busy message is shown.
            if (judgeCallerInfo.isChatFlag()) {
                requestCallPermission(baseUserInfo);
            } else {
                if (judgeCallerInfo.getUnChatType() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("baseUserInfo", baseUserInfo);
                    bundle.putString("entrance", "answer_push_call");
                    Tools.startPlayCoinsActivity(bundle);

                } else {
                    if (judgeCallerInfo.getUserInfo() != null) {
                        UserRecommendDialog dialog = new UserRecommendDialog();
                        dialog.setOnCallNowListener(new UserRecommendDialog.OnCallNowListener() {
                            @Override
                            public void onCallNow() {
                                PushVideoCallActivity.this.requestCallPermission(judgeCallerInfo.getUserInfo());
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("nickName", baseUserInfo.getNickName());
                        bundle.putParcelable("userInfo", judgeCallerInfo.getUserInfo());
                        dialog.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(dialog,"userRecommendDialog");
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        UIHelper.showToast(UIHelper.getString(R.string.lab_other_party_busy));
                    }
                }
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void requestCallPermission(Object userObject) {
        super.requestCallPermission(userObject);
        BaseUserInfo baseUserInfo = (BaseUserInfo) userObject;
        String[] permissionList = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without camera, audio and storage permission, only the permission request (code 10040)
        // is made and no call is placed now.
        if (!UIHelper.isHasPermission(App.mContext, permissionList)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            if (baseUserInfo != null) {
                // Prevents a second call from starting while one is already in progress.
                if (AgoraEngineManager.Instance().getGlobalUtils().isCalling()) return;
                Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("VideoCall").appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", baseUserInfo.getUserId()).appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                        .appendQueryParameter("nickName", baseUserInfo.getNickName()).appendQueryParameter("callPath", callPath)
                        .appendQueryParameter("userType", String.valueOf(baseUserInfo.getState())).appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()))
                        .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender())).appendQueryParameter("countryName", baseUserInfo.getCountryName())
                        .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                super.startActivity(intent);
                // Closing here keeps the incoming-call screen from staying behind the call.
                super.finish();
            }
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
