/*
 * Turns incoming chat messages into an on-screen notice and keeps the bookkeeping this needs.
 * Activities are tracked through lifecycle callbacks registered in init(); until it runs there is
 * no current activity, so permission checks return false and nothing is shown.
 * showMessageFloatPopup filters messages, waits for the sender's profile if needed and hands off
 * to doShowMessageFloatPopup, which uses an overlay FloatPopup when drawing over other apps is
 * allowed and an activity-bound NoticeMessageDialog otherwise. Messages whose sender profile never
 * arrives are parked in showMessageCache until reShowMessageFloat is called with that sender id.
 * Permission requests go through a headless PermissionFragment that opens the system settings
 * screen and reports back.
 */
package com.s.video.view.floatView;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.entity.ShowPopMessageInfo;
import com.s.video.event.ShowMessageEvent;
import com.s.video.library.entity.RongUserKey;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;
import com.s.video.utils.UIUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FloatPopupTool {

    /**
     * Activities in creation order, added in onActivityCreated and removed in onActivityDestroyed;
     * the last entry counts as current, which is the newest live activity and not necessarily the
     * resumed one.
     */
    private List<Activity> activityRef = new ArrayList<>();

    /**
     * Keyed by sender user id; holds the first message from a sender whose profile was still
     * missing after the retry, and later ones from that sender are not stored while an entry
     * exists.
     */
    private Map<String, ShowMessageEvent> showMessageCache = new HashMap<>();

    private FloatPopupTool() {
    }

    /**
     * Holder-class singleton: the instance is created when Singleton is first loaded, and JVM
     * class initialisation makes that happen once.
     */
    public static FloatPopupTool getInstance() {
        return FloatPopupTool.Singleton.instance;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                activityRef.add(activity);
            }
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }
            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }
            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }
            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }
            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                activityRef.remove(activity);
            }
        });
    }

    /**
     * An empty list makes get(-1) throw, which is caught, so the method returns null instead of
     * failing.
     */
    public Activity getCurrentActivity() {
        Activity activity = null;
        try {
            int activityRefCount = activityRef.size();
            activity = activityRef.get(activityRefCount - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Needs a FragmentActivity because the dialog fallback uses it as its lifecycle owner; with
     * any other activity, or none, the message is dropped.
     */
    private void doShowMessageFloatPopup(ShowMessageEvent message, UserInfo userInfo) {

        Activity activity = getCurrentActivity();

        UIHelper.log("=========================FloatPopupTool=====" + activity + "====isNeedShow=" + message.isNeedShow());
        if (activity == null || !(activity instanceof FragmentActivity)) {
            return;
        }

        // The Rong IM template registered for the content's class produces the summary shown as
        // the card body.
        Spannable contentSummary = RongContext.getInstance().getMessageTemplate(message.getMessage().getContent().getClass())
                .getContentSummary(activity, message.getMessage().getContent());

        ShowPopMessageInfo info = new ShowPopMessageInfo(userInfo , message.getMessage().getConversationType(), contentSummary);
        // With overlay permission the card floats over any app; without it the notice is a dialog
        // tied to the current activity and closed when that activity is destroyed.
        if (checkPermission()) {
            FloatPopup floatPopup = new FloatPopup(activity, info);

            floatPopup.setOnViewEventCallBack(new FloatPopup.OnViewEventCallBack() {
                @Override
                public View onCreateView() {
                    return LayoutInflater.from(floatPopup.getContext()).inflate(R.layout.dialog_push_message, null);
                }

                @Override
                public void onBindLayout(View view, ShowPopMessageInfo popMessageInfo) {

                    RequestOptions mPictureRequestOptions = new RequestOptions().placeholder(R.mipmap.man_circle_default)
                            .transform(new FitCenter(), new CircleCrop());

                    // view is FloatPopup's wrapper here, so findViewById searches into the
                    // inflated layout and the click listener below covers the whole card.
                    Glide.with(view).load(popMessageInfo.getUserInfo().getPortraitUri()).apply(mPictureRequestOptions).into((ImageView)view.findViewById(R.id.ivCoin));

                    String name;
                    // Falls back to the user id when the profile has no display name, so an empty
                    // name shows the raw id as the title.
                    if (TextUtils.isEmpty(popMessageInfo.getUserInfo().getName())) {
                        name = popMessageInfo.getUserInfo().getUserId();
                    } else {
                        name = popMessageInfo.getUserInfo().getName();
                    }

                    ((TextView) view.findViewById(R.id.message_title_tv)).setText(name);
                    ((TextView) view.findViewById(R.id.message_content_tv)).setText(popMessageInfo.getContentSummary());

                    // A tap passes the conversation type, name, sender id and a message_notice
                    // entrance tag to Tools.startChatActivity, closes the popup and reports a
                    // Current_info_push statistics event.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfo userinfo = popMessageInfo.getUserInfo();
                            HashMap<String, String> info = new HashMap<>();
                            info.put("entrance", "message_notice");
                            Tools.startChatActivity(popMessageInfo.getConversationType(), name, userinfo.getUserId(), info);

                            floatPopup.dismiss();

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("action", "Click_current_info_push");

                            Tools.statisticsEvent("Current_info_push", params);

                        }
                    });
                }
            });

            showFloatPopup(floatPopup);
        } else {
            // The activity serves both as the dialog's context and as the lifecycle owner whose
            // ON_DESTROY dismisses it.
            NoticeMessageDialog dialog = new NoticeMessageDialog(activity, (FragmentActivity)activity, info);

            dialog.setOnViewEventCallBack(new NoticeMessageDialog.OnViewEventCallBack() {

                @Override
                public View onCreateView(Context context) {
                    return LayoutInflater.from(context).inflate(R.layout.dialog_push_message, null);
                }

                @Override
                public void onBindLayout(Context context, View view, ShowPopMessageInfo popMessageInfo) {

                    RequestOptions mPictureRequestOptions = new RequestOptions().placeholder(R.mipmap.man_circle_default)
                            .transform(new FitCenter(), new CircleCrop());

                    Glide.with(view).load(popMessageInfo.getUserInfo().getPortraitUri()).apply(mPictureRequestOptions).into((ImageView)view.findViewById(R.id.ivCoin));

                    String name;
                    if (TextUtils.isEmpty(popMessageInfo.getUserInfo().getName())) {
                        name = popMessageInfo.getUserInfo().getUserId();
                    } else {
                        name = popMessageInfo.getUserInfo().getName();
                    }

                    ((TextView) view.findViewById(R.id.message_title_tv)).setText(name);
                    ((TextView) view.findViewById(R.id.message_content_tv)).setText(popMessageInfo.getContentSummary());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfo userinfo = popMessageInfo.getUserInfo();
                            HashMap<String, String> info = new HashMap<>();
                            info.put("entrance", "message_notice");
                            Tools.startChatActivity(popMessageInfo.getConversationType(), name, userinfo.getUserId(), info);
                            dialog.dismiss();

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("action", "Click_current_info_push");

                            Tools.statisticsEvent("Current_info_push", params);
                        }
                    });
                }

            });

            UIHelper.log("=========================FloatPopupTool=====showDialogAutoDismiss");
            // Shows the dialog and closes it after five seconds if it is still open.
            dialog.showDialogAutoDismiss();
        }


    }

    /**
     * Drops events not meant to be shown or without a message, and messages from the current user
     * or with no sender or current user id.
     */
    public void showMessageFloatPopup(ShowMessageEvent message) {
        if (!message.isNeedShow() || message.getMessage() == null) {
            return;
        }

        String fromUserId = message.getMessage().getSenderUserId();
        String fromSelfUserId = RongIM.getInstance().getCurrentUserId();


        if (fromSelfUserId == null || fromUserId == null || Objects.equals(fromUserId, fromSelfUserId)) {
            return;
        }

        // Reads the cached profile; null means it is not cached yet, so the show is retried once
        // below.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(fromUserId);

        UIHelper.log("=========================FloatPopupTool=====" + userInfo +"====userInfo=" + userInfo);
        if (userInfo == null) {
            // Retries after 5*1000 ms; on a second miss a RongUserKey event with the sender id is
            // posted and the message parked, while a sender already parked only gets a log line,
            // so at most one message per sender waits.
            UIUtils.INSTANCE.postDelayed(() -> {
                UserInfo fromUserInfo = RongUserInfoManager.getInstance().getUserInfo(fromUserId);
                if (fromUserInfo != null) {
                    doShowMessageFloatPopup(message, fromUserInfo);
                } else {
                    if (!showMessageCache.containsKey(fromUserId)) {
                        EventBusManager.Instance().post(new RongUserKey(fromUserId));
                        showMessageCache.put(fromUserId, message);
                    }
                    UIHelper.log("=========================FloatPopupTool=====showMessageCache====fromUserId = " + fromUserId);

                }
            }, 5*1000);
        } else {
            doShowMessageFloatPopup(message, userInfo);
        }

    }

    /**
     * The entry is removed before reprocessing, so if the profile is still missing the message
     * goes through the 5 s retry again and may be parked again.
     */
    public void reShowMessageFloat(String name) {
        ShowMessageEvent value = showMessageCache.remove(name);
        UIHelper.log("=========================FloatPopupTool=====获取用户数据重新显示====fromUserId=" + name + "===value = " + value);
        if (value != null) {
            showMessageFloatPopup(value);
        }
    }

    public void showFloatPopup(FloatPopup floatPopup) {
        floatPopup.show();
    }

    public boolean checkPermission() {

        Activity mContext = getCurrentActivity();
        if (mContext == null) {
            return false;
        }

        return checkPermission(mContext);
    }

    /**
     * Below API 23 overlay drawing needs no runtime grant, so the result is true; an exception
     * from canDrawOverlays also leaves it true.
     */
    public boolean checkPermission(Context context) {
        //6.0才用动态权限
        boolean isResult = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                isResult = Settings.canDrawOverlays(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isResult;
    }


    /**
     * With no current activity this returns without ever calling back.
     */
    public void requestPermission(OnPermissionResult permissionResult) {
        Activity mContext = getCurrentActivity();
        if (mContext == null) {
            return;
        }
        requestPermission(mContext, permissionResult);
    }

    /**
     * Only a FragmentActivity can host PermissionFragment; for other activities this just logs and
     * the callback is never invoked.
     */
    private void requestPermission(Activity activity, OnPermissionResult permissionResult) {

        if (activity instanceof FragmentActivity) {
            FloatPopupTool.PermissionFragment.requestPermission((FragmentActivity) activity, permissionResult);
        } else {
            UIHelper.log("==========The activity is not a instance of FragmentActivity");
        }

    }

    private static class Singleton {
        private static FloatPopupTool instance = new FloatPopupTool();
    }

    public static class PermissionFragment extends Fragment {

        /**
         * Static, so only one request can be pending; a new request replaces the earlier callback.
         */
        private static OnPermissionResult onPermissionResult;

        private final int CHECKPRESSMISSON_CODE = 1000;

        public static void requestPermission(FragmentActivity activity, OnPermissionResult onPermissionResult) {
            PermissionFragment.onPermissionResult = onPermissionResult;
            // Added without a container, tagged with the activity's local class name;
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            activity.getSupportFragmentManager().beginTransaction().add(new PermissionFragment(), activity.getLocalClassName())
                    .commitAllowingStateLoss();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The settings screen is launched as soon as the fragment reaches view creation, i.e.
            // once the add transaction runs.
            requestPermission();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * Below API 23 nothing is launched and no callback is made; if launching throws, the
         * callback receives false.
         */
        void requestPermission() {

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //开启设置列表
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The package URI opens this app's own overlay settings page rather than the
                    // full list.
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, CHECKPRESSMISSON_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onPermissionResult.permissionResult(false);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // resultCode is ignored; the permission is read again 500 ms later on the main thread
            // and that value is what gets reported.
            if (requestCode == CHECKPRESSMISSON_CODE) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Activity mContext = getActivity();
                    if (mContext != null) {
                        boolean check = FloatPopupTool.getInstance().checkPermission((FragmentActivity) mContext);

                        UIHelper.log("PermissionFragment onActivityResult: " + check);
                        // The callback fires at most once and the fragment then removes itself; if
                        // the activity is already gone, neither happens.
                        if (onPermissionResult != null) {
                            onPermissionResult.permissionResult(check);
                            onPermissionResult = null;
                        }
                        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    }
                }, 500);
            }
        }
    }

    /**
     * Receives whether drawing over other apps is allowed after the settings screen returns, or
     * false if it could not be opened.
     */
    interface OnPermissionResult {
        void permissionResult(boolean isPermission);
    }
}
