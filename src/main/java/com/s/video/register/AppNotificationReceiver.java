/*
 * Handles taps on push notifications delivered through the Rong push library by bringing the app
 * to the foreground. When the app is running, it opens MainActivity if that activity roots a
 * recent task, and LauncherActivity otherwise. When the app is not running, it starts the
 * package's launch intent. The arrival of a notification is only logged.
 */
package com.s.video.register;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class AppNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        UIHelper.log("onNotificationMessageArrived");
        // Returns false, reporting the arrival as not handled by this override.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        try {
            // The application context is preferred when available. Starting an activity from a
            // non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which both branches set.
            Context temp = context.getApplicationContext();
            if (temp != null) context = temp;
            if (Tools.isAppRunning(context, "com.s.video.bloomer")) {
                // For example, a task rooted at LauncherActivity with MainActivity above it gives
                // false here, so LauncherActivity is opened.
                boolean isExistMain = isExistMainActivity(context, MainActivity.class);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, isExistMain ? MainActivity.class : LauncherActivity.class);
                context.startActivity(intent);
            } else {
                // If the package has no launch intent, i is null and the next line throws; the
                // catch below then makes the method return false.
                Intent i = context.getPackageManager().getLaunchIntentForPackage("com.s.video.bloomer");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(i);
            }
            // True only once an activity start has been issued without an exception.
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isExistMainActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // On recent Android versions this call returns only the caller's own tasks, which is
            // enough for finding this app's MainActivity.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 最多获取10个正在运行的Task
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                // taskInfo.baseActivity是task中的第一个元素，根元素
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
