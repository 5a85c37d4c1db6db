/*
 * Handles incoming Firebase push messages. It reads push_key and push_url from the data payload
 * and maps the key to a PushEventEnum. It then records a "Receive_Push" statistics event and,
 * depending on the case, either opens the URL at once or posts a system notification whose tap
 * opens the same URL. A message whose data also holds a "message" entry is passed on to the parent
 * Rong service. A refreshed token is wrapped in FcmTokenInfo and posted on the event bus before
 * the parent handles it.
 */
package com.s.video.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.s.video.bloomer.R;
import com.s.video.entity.FcmTokenInfo;
import com.s.video.library.application.App;
import com.s.video.library.entity.PushEventEnum;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.utils.NotificationUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;

import io.rong.push.platform.google.RongFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends RongFirebaseMessagingService {

    /**
     * Records the statistics event for call-style pushes, using the callPath query parameter of
     * the push URL. For example, "...?callPath=4" gives entrance Tools.getEntrance(4) and keeps
     * callPath as the string "4".
     */
    private void receivePushEventForUri(String webUrl){

        try{
            Uri uri = Uri.parse(webUrl);
            String callPath = uri.getQueryParameter("callPath");
            // A missing or non-numeric callPath makes parseInt throw. The catch then ends the
            // method without sending any event.
            int callPathValue = Integer.parseInt(callPath);
            Map<String, Object> params = new HashMap<>();
            params.put("entrance", Tools.getEntrance(callPathValue));
            params.put("callPath", callPath);
            params.put("app_state", Tools.isAppOnForeground(App.mContext));
            Tools.statisticsEvent("Receive_Push",params);
        }catch (Exception e){}
    }

    /**
     * 接收推送事件
     * @param entrance 入口
     */
    private void receivePushEvent(String entrance, String groupName) {
        Map<String, Object> params = new HashMap<>();
        params.put("entrance", entrance);
        params.put("app_state", Tools.isAppOnForeground(App.mContext));
        // groupName is added only when non-empty, so ordinary pushes send just entrance and
        // app_state.
        if (!StringUtils.isEmpty(groupName)) {
            params.put("groupName", groupName);
        }
        Tools.statisticsEvent("Receive_Push", params);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message != null) {
            try {
                Map<String, String> data = message.getData();
                // push_key picks the handling branch. push_url is the link opened directly or from
                // the notification.
                String pushKey = data.get("push_key");
                String pushUrl = data.get("push_url");
                // With no push_key the switch is skipped, but the "message" forwarding below still
                // runs.
                if (!StringUtils.isEmpty(pushKey)) {
                    PushEventEnum pushEventEnum = PushEventEnum.keyOf(pushKey);
                    // A key that keyOf maps to null records nothing.
                    if (pushEventEnum != null) {
                        switch (pushEventEnum) {
                            // Call-style pushes: with a non-empty URL, the event is recorded with
                            // its callPath. The URL is opened at once if the app is in the
                            // foreground and no call is active, or shown as a notification if the
                            // app is in the background. In the foreground during a call, nothing
                            // is shown.
                            case VEST_CALL:
                            case Live_Video_Push_Call:
                            case Charge_Then_Push:
                            case Anchor_Fake_Push:
                            case Auto_Call:
                            case Quality_Fake_Call:
                            case Sufficient_balance:
                                if (!StringUtils.isEmpty(pushUrl)) {
                                    receivePushEventForUri(pushUrl);
                                    if(!AgoraEngineManager.Instance().getGlobalUtils().isCalling() &&
                                            Tools.isAppOnForeground(App.mContext)){
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        App.mContext.startActivity(intent);
                                    }else if(!Tools.isAppOnForeground(App.mContext)){
                                        RemoteMessage.Notification notification = message.getNotification();
                                        notificationOperate(pushUrl,notification != null ? notification.getTicker() : null,notification != null ? notification.getTitle() : null,
                                                notification != null ? notification.getBody() : null);
                                    }
                                }
                                break;
                            // Recommendation-style pushes always post a notification, whether or
                            // not the app is in the foreground.
                            case You_Like_Anchor:
                            case Back_Recommend:
                            case Consume_With_Anchor:
                            case Big_R_To_Anchor:
                            case Big_R_Online:
                            case LIKE:
                                if (!StringUtils.isEmpty(pushUrl)) {
                                    receivePushEvent(pushKey, null);
                                    RemoteMessage.Notification notification = message.getNotification();
                                    notificationOperate(pushUrl,notification != null ? notification.getTicker() : null,notification != null ? notification.getTitle() : null,
                                            notification != null ? notification.getBody() : null);
                                }
                                break;
                            // Same display rule as the call-style cases, but the event is recorded
                            // with the raw push key instead of a callPath.
                            case Web:
                                if (!StringUtils.isEmpty(pushUrl)) {
                                    receivePushEvent(pushKey, null);
                                    if(!AgoraEngineManager.Instance().getGlobalUtils().isCalling() &&
                                            Tools.isAppOnForeground(App.mContext)){
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        App.mContext.startActivity(intent);
                                    }else if(!Tools.isAppOnForeground(App.mContext)){
                                        RemoteMessage.Notification notification = message.getNotification();
                                        notificationOperate(pushUrl,notification != null ? notification.getTicker() : null,notification != null ? notification.getTitle() : null,
                                                notification != null ? notification.getBody() : null);
                                    }
                                }
                                break;
                            // Custom pushes are only recorded, and only when a groupName is
                            // present. Nothing is displayed.
                            case Custom_PUSH:
                                String groupName = data.get("groupName");
                                if (!StringUtils.isEmpty(groupName)) {
                                    receivePushEvent(pushKey, groupName);
                                }
                                break;
                            // Any other known key is only recorded.
                            default:
                                receivePushEvent(pushKey, null);
                        }
                    }
                }
                // Only payloads with a "message" entry reach the parent service. It runs after the
                // switch, so one message can both open a URL here and be handled there.
                if (data.get("message") != null) {
                    super.onMessageReceived(message);
                }
            } catch (Exception ex) {
                // Any exception in parsing or display is logged and swallowed, so one bad payload
                // does not stop the service.
                UIHelper.log("推送通知事件失败了:" + ex.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is posted to event-bus subscribers before the parent service handles it.
        FcmTokenInfo fcmTokenInfo = new FcmTokenInfo(token);
        EventBusManager.Instance().post(fcmTokenInfo);
        super.onNewToken(token);
    }

    /**
     * Builds a notification on the "NotificationService"/"NotificationChannel" channel with the
     * default notification sound. Each notification passes the same fixed value 10013 to
     * sendNotification. Ticker, title and body may be null when the message carried no
     * notification block.
     */
    private void notificationOperate(String pushUrl,String ticker,String title,String body){
        Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        PendingIntent pendingIntent = getIntentNotification(pushUrl);
        NotificationUtils notificationUtils =
                new NotificationUtils(App.mContext,
                        "NotificationService",
                        "NotificationChannel",defaultSoundUri);
        notificationUtils.setOngoing(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_DEFAULT)
                .setVibrate(new long[]{0, 500, 1000, 1500}).setTicker(ticker)
                .sendNotification(10013, title, body, R.mipmap.ic_launcher);
    }

    /**
     * Wraps an ACTION_VIEW intent for the URL with the fixed request code 10012.
     */
    private PendingIntent getIntentNotification(String mWebUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebUrl));
        int flag;
        // From API 23 the PendingIntent is immutable. Below that, FLAG_UPDATE_CURRENT refreshes
        // the extras of a matching PendingIntent. Intents with different data URIs count as
        // distinct PendingIntents despite the shared request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getActivity(App.mContext, 10012, intent, flag);
    }

}
