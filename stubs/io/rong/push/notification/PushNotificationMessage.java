/*
 * Stand-in for RongCloud Push's PushNotificationMessage (2.x/4.x API), in-process: one push notification as
 * RongFirebaseMessagingService takes it from an FCM message and hands it to the app's PushMessageReceiver.
 */
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotificationMessage implements Parcelable {

    private final String pushTitle;
    private final String pushContent;
    private final String targetId;
    private final String conversationType;
    private final String pushData;

    public PushNotificationMessage(String pushTitle, String pushContent, String targetId, String conversationType,
                                   String pushData) {
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.pushData = pushData;
    }

    protected PushNotificationMessage(Parcel in) {
        pushTitle = in.readString();
        pushContent = in.readString();
        targetId = in.readString();
        conversationType = in.readString();
        pushData = in.readString();
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The conversation type's name, e.g. "private"; may be null. */
    public String getConversationType() {
        // A plain string in this stub; RongCloud's PushNotificationMessage gives the conversation
        // type as an enum instead.
        return conversationType;
    }

    public String getPushData() {
        return pushData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushTitle);
        dest.writeString(pushContent);
        dest.writeString(targetId);
        dest.writeString(conversationType);
        dest.writeString(pushData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) {
            return new PushNotificationMessage(source);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
