/*
 * Supplies the shared, always empty JSON object of extras, a new object on each call.
 */
package com.mibera.sdk.a;

import org.json.JSONObject;

/**
 * Extra key/value pairs merged into every bid request. This app sets none.
 */
class ExtraParams {

    static final ExtraParams INSTANCE = new ExtraParams();

    JSONObject extras() {
        return new JSONObject();
    }
}
