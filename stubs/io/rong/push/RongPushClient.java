/*
 * Stand-in for RongCloud Push's RongPushClient (2.x/4.x API), in-process: keeps the push configuration that
 * RongFirebaseMessagingService follows.
 */
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    private static volatile PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static PushConfig getPushConfig() {
        return pushConfig;
    }
}
