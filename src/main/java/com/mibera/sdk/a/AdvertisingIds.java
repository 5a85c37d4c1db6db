package com.mibera.sdk.a;

/**
 * Advertising id values.
 */
class AdvertisingIds {

    /** The all-zero id, sent when no advertising id is known. */
    static final String DEFAULT = "00000000-0000-0000-0000-000000000000";
}
