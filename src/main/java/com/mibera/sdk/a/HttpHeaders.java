/*
 * Keeps request headers in insertion order; setting a name again replaces its value.
 */
package com.mibera.sdk.a;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers by name.
 */
class HttpHeaders {

    final Map<String, String> values = new LinkedHashMap<>();

    void set(String name, String value) {
        values.put(name, value);
    }
}
