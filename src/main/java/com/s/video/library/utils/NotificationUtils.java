/*
 * Holds one NotificationCompat builder tied to a channel id and fills it through chained setters;
 * sendNotification then registers the channel on API 26 and later and posts. The sound goes both
 * to the builder, for older systems, and to the channel. The builder is kept between sends, so
 * later posts reuse every earlier setting.
 */
package com.s.video.library.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * Builds and posts one notification on its own channel (made on first post, from API 26) with the
 * given sound. The setters return this, so calls chain up to sendNotification.
 */
public class NotificationUtils {

    private Context context;
    private String channelId;
    private String channelName;
    private Uri sound;
    /**
     * Kept apart from the builder so sendNotification can copy it onto the channel; null leaves
     * the channel's vibration untouched.
     */
    private long[] vibrate;
    private NotificationCompat.Builder builder;

    public NotificationUtils(Context context, String channelId, String channelName, Uri sound) {
        this.context = context;
        this.channelId = channelId;
        this.channelName = channelName;
        this.sound = sound;
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSound(sound);
    }

    public NotificationUtils setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public NotificationUtils setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationUtils setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public NotificationUtils setVibrate(long[] pattern) {
        vibrate = pattern;
        builder.setVibrate(pattern);
        return this;
    }

    public NotificationUtils setTicker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public NotificationUtils setContent(RemoteViews views) {
        builder.setContent(views);
        return this;
    }

    /**
     * Posts under the id, replacing an earlier notification with the same id. A null title or
     * content is left out.
     */
    public void sendNotification(int notifyId, String title, String content, int smallIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its sound or vibration,
            // so after the first post the channel keeps the settings it was first made with.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(sound, attributes);
            if (vibrate != null) {
                channel.enableVibration(true);
                channel.setVibrationPattern(vibrate);
            }
            manager.createNotificationChannel(channel);
        }
        // Set on every send, so each post must pass a valid drawable id; Android refuses a
        // notification without a small icon.
        builder.setSmallIcon(smallIcon);
        if (title != null) {
            builder.setContentTitle(title);
        }
        // Because the builder is reused, a null title or text leaves in place whatever an earlier
        // send put there.
        if (content != null) {
            builder.setContentText(content);
        }
        manager.notify(notifyId, builder.build());
    }
}
