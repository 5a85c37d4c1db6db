package com.mitavio.sdk;

/**
 * Stand-in for the init settings of the "mitavio" (OmAds) ad SDK, which is not served: app key,
 * ad types to preload and the log switch.
 */
public class InitConfiguration {

    final String appKey;
    private final OmAds.AD_TYPE[] preloadAdTypes;
    private final boolean logEnable;

    private InitConfiguration(Builder builder) {
        this.appKey = builder.appKey;
        this.preloadAdTypes = builder.preloadAdTypes;
        this.logEnable = builder.logEnable;
    }

    public static class Builder {

        private String appKey;
        private OmAds.AD_TYPE[] preloadAdTypes = new OmAds.AD_TYPE[0];
        private boolean logEnable;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder preloadAdTypes(OmAds.AD_TYPE... adTypes) {
            this.preloadAdTypes = adTypes;
            return this;
        }

        public Builder logEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration(this);
        }
    }
}
