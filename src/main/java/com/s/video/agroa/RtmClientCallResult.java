/*
 * Receives Agora RTM call-invitation callbacks for both sides of a call and turns them into
 * event-bus posts, log lines and, for incoming calls, a ringing screen or notification. An
 * outgoing (local) invitation is stored in the GlobalUtils held by AgoraEngineManager once the
 * peer receives it. Its refusal, cancellation or failure is forwarded as a RemoveCallEvent keyed
 * by channel id. An incoming (remote) invitation is stored in that same GlobalUtils only while no
 * call is in progress. It is then shown either by starting an activity through a deep link or by
 * an ongoing notification, depending on whether the app is in the foreground.
 */
package com.s.video.agroa;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.event.LocalInvitationAcceptedEvent;
import com.s.video.event.RemoteInvitationAcceptedEvent;
import com.s.video.event.RemoteInvitationCanceledEvent;
import com.s.video.event.RemoteInvitationFailureEvent;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.event.RemoveCallEvent;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.utils.NotificationUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;

import java.util.Locale;

public class RtmClientCallResult implements RtmCallEventListener {
    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        UIHelper.log("agora-->返回给主叫：被叫已收到呼叫邀请。房间号:" + localInvitation.getChannelId()+"--"+"被叫ID:"+localInvitation.getCalleeId());
        AgoraEngineManager instance = AgoraEngineManager.Instance();
        GlobalUtils globalUtils = instance.getGlobalUtils();
        // Keeps the delivered invitation in the shared GlobalUtils so other code reaching it
        // through AgoraEngineManager can act on this outgoing call.
        globalUtils.setmLocalInvitation(localInvitation);
    };

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String s) {
        // The response string from the callee is not used; only the invitation itself travels in
        // the event.
        EventBusManager.Instance().post(new LocalInvitationAcceptedEvent(localInvitation));
        UIHelper.log("agora-->返回给主叫：被叫已接受呼叫邀请。");
    };

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String s) {
        // Refused, canceled and failed outgoing calls all post the same RemoveCallEvent, keyed by
        // channel id, so subscribers handle the three outcomes alike.
        EventBusManager.Instance().post(new RemoveCallEvent(localInvitation.getChannelId()));
        UIHelper.log("agora-->返回给主叫：被叫已拒绝呼叫邀请。");
    };

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        EventBusManager.Instance().post(new RemoveCallEvent(localInvitation.getChannelId()));
        UIHelper.log("agora-->返回给主叫：呼叫邀请已被取消。");
    };

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int i) {
        EventBusManager.Instance().post(new RemoveCallEvent(localInvitation.getChannelId()));
        UIHelper.log("agora-->返回给主叫：呼叫邀请进程失败。");
        // For failure code 4 the code logs that the caller is not logged in and requests a fresh
        // Agora token for the current user id.
        if (i == 4) {
            String userId = AppUserManager.Instance().getUserId();
            UIHelper.log("agora-->返回给主叫：呼叫邀请进程失败。主叫未登录");
            AgoraEngineManager.Instance().networkGetAgoraToken(userId, "呼叫中发现主叫未登录");
        }
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        UIHelper.log("agora-->返回给被叫：收到一个呼叫邀请。-->房间号:" + remoteInvitation.getChannelId()+"--"+"主叫ID:"+remoteInvitation.getCallerId());
        AgoraEngineManager instance = AgoraEngineManager.Instance();
        GlobalUtils globalUtils = instance.getGlobalUtils();
        // If a call is already in progress, the invitation is neither stored nor shown and no
        // response is set here; the call is only logged.
        if (!globalUtils.isCalling()) {
            // Clears any response text before the invitation is kept for later accept or refuse
            // handling.
            remoteInvitation.setResponse(null);
            globalUtils.setmRemoteInvitation(remoteInvitation);
            // The ring UI is raised only when getAgoraType() returns 0; for any other type the
            // invitation is stored but nothing is shown.
            if (AgoraEngineManager.Instance().getAgoraType() == 0) {
                if (!Tools.isAppOnForeground(App.mContext)) {
                    // 应用在后台情况
                    String localPackage = App.mContext.getPackageName();
                    String userJson = remoteInvitation.getContent();
                    String callerId = remoteInvitation.getCallerId();
                    String channelId = remoteInvitation.getChannelId();

                    RemoteViews views = getRemoteViews(userJson, localPackage);
                    // Builds an android.resource URI to the raw ring sound so the notification
                    // channel plays it.
                    Uri sound = Uri.parse("android.resource://"+localPackage+"/"+R.raw.video_call_ring);
                    PendingIntent pendingIntent = getIntentNotification(callerId, userJson, channelId);
                    // The notification is ongoing so it cannot be swiped away; tapping it fires
                    // the PendingIntent carrying the caller, user JSON and channel id.
                    new NotificationUtils(App.mContext,"VideoCallService","VideoCallChannel",
                            sound)
                            .setOngoing(true)//设置不可清除
                            .setContentIntent(pendingIntent)//设置点击跳转
                            .setPriority(Notification.PRIORITY_DEFAULT)//设置提醒方式
                            .setContent(views)//设置自定义通知内容
                            .sendNotification(10013,null,null, R.mipmap.icon_notification_small);
                } else {
                    UIHelper.log("agora-->当前未在通话中，弹起电话接听界面。");
                    Uri uriContent = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("RemoteInvitation")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("callerId", remoteInvitation.getCallerId())
                            .appendQueryParameter("userJson", remoteInvitation.getContent())
                            .appendQueryParameter("channelId", remoteInvitation.getChannelId())
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW,uriContent);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            }
        } else {
            UIHelper.log("agora-->当前正在通话中，不处理来电接听。");
        }
    }

    private RemoteViews getRemoteViews(String userJson, String localPackage) {
        // The invitation content is parsed as BaseUserInfo JSON only to get the caller's nickname
        // for the notification text.
        String nickName = new Gson().fromJson(userJson, BaseUserInfo.class).getNickName();
        String content = UIHelper.getString(R.string.lab_has_calling_you,nickName);
        //创建一个RemoteViews
        RemoteViews views = new RemoteViews(localPackage, R.layout.video_call_notification);
        views.setTextViewText(R.id.video_call_notification_desc_tv,content);
        return views;
    }

    private PendingIntent getIntentNotification(String callerId, String userJson, String channelId) {
        Postcard postcard = ARouter.getInstance().build("/app/MainActivity");
        // Resolves the ARouter route to its activity class so a plain explicit Intent can be built
        // for the PendingIntent.
        LogisticsCenter.completion(postcard);
        Class<?> destinationClass = postcard.getDestination();
        Intent OKIntent = new Intent(App.mContext, destinationClass);
        OKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OKIntent.putExtra("callerId",callerId);
        OKIntent.putExtra("userJson",userJson);
        OKIntent.putExtra("channelId",channelId);
        // The current time is added as an extra so a receiver can tell when the notification was
        // raised.
        OKIntent.putExtra("notifyTime",System.currentTimeMillis());
        // With a fixed request code of 10012, UPDATE_CURRENT makes a newer incoming call overwrite
        // the extras of the existing PendingIntent instead of creating a second one.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, hence the version check before adding it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(App.mContext, 10012, OKIntent, pendingIntentFlags);
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        String userJson = remoteInvitation.getContent();
        String hostid = remoteInvitation.getCallerId();
        String channelId = remoteInvitation.getChannelId();
        // Passes the content, caller id and channel id of the accepted invitation so the
        // subscriber can join the caller's channel.
        EventBusManager.Instance().post(new RemoteInvitationAcceptedEvent(userJson,hostid,channelId));
        UIHelper.log("agora-->返回给被叫：接受呼叫邀请成功。");
    };

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        UIHelper.log("agora-->返回给被叫：拒绝呼叫邀请成功。");
    };

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        // Cancellation and failure of an incoming call post events with no payload, so subscribers
        // cannot tell which invitation they refer to.
        EventBusManager.Instance().post(new RemoteInvitationCanceledEvent());
        UIHelper.log("agora-->返回给被叫：主叫已取消呼叫邀请。");
    };

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {
        EventBusManager.Instance().post(new RemoteInvitationFailureEvent());
        UIHelper.log("agora-->返回给被叫：来自主叫的呼叫邀请进程失败。");
    }
}
