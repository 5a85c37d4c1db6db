/*
 * Stand-in for RongCloud Push's FCM service (2.x/4.x API), in-process: while the push config enables FCM, an
 * FCM message with a "message" data field (the text; "title", "targetId", "conversationType" and "pushData"
 * fields optional, the title else from the FCM notification) is handed to the app's PushMessageReceiver as
 * ACTION_MESSAGE_ARRIVED.
 */
package io.rong.push.platform.google;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.util.Map;

public class RongFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushConfig config = RongPushClient.getPushConfig();
        if (config == null || !config.isFCMEnabled()) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        String content = data.get("message");
        if (content == null) {
            return;
        }
        String title = data.get("title");
        if (title == null && remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
        }
        PushNotificationMessage message = new PushNotificationMessage(title, content, data.get("targetId"),
                data.get("conversationType"), data.get("pushData"));
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .setPackage(getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, PushType.GOOGLE.name());
        sendBroadcast(intent);
    }
}
