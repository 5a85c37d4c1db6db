/*
 * Holds the SDK configuration object stored in the Registry; its nested Endpoint carries the base
 * URL of the bid request.
 */
package com.mibera.sdk.a;

/**
 * The SDK configuration kept in the Registry under "Config": the bid endpoint.
 */
class AdConfig {

    Endpoint endpoint;

    static class Endpoint {

        private final String url;

        Endpoint(String url) {
            this.url = url;
        }

        /** The base URL; the bid request goes to this URL + "/v1". */
        String getUrl() {
            return url;
        }
    }
}
