/*
 * Stand-in for RongCloud Push's PushConfig (2.x/4.x API), in-process: which push channels are on (only FCM is
 * modelled). RongFirebaseMessagingService hands pushes on only while FCM is enabled.
 */
package io.rong.push.pushconfig;

public class PushConfig {

    private final boolean fcmEnabled;

    private PushConfig(Builder builder) {
        this.fcmEnabled = builder.fcmEnabled;
    }

    public boolean isFCMEnabled() {
        return fcmEnabled;
    }

    public static class Builder {

        private boolean fcmEnabled;

        public Builder() {
        }

        public Builder enableFCM(boolean enable) {
            this.fcmEnabled = enable;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
