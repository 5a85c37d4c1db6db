/*
 * Keeps the SDK's settings in one process-wide map that any thread may read and write.
 */
package com.mibera.sdk.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's settings by name: "Context" (application context), "AppKey", "Config" (the AdConfig
 * with the bid endpoint), "AdvertisingId", "UserAgent", "UserId".
 */
class Registry {

    static final Registry INSTANCE = new Registry();

    /**
     * ConcurrentHashMap rejects null keys and values, which is why put removes the key on null.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    Object get(String key) {
        return values.get(key);
    }

    /** The value under key when it has the given type, else null. */
    <T> T get(String key, Class<T> type) {
        Object value = values.get(key);
        // Missing and wrongly typed values both give null, e.g. an Integer stored under "UserId"
        // reads as no user id.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Stores a setting; a null value removes it. */
    void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
