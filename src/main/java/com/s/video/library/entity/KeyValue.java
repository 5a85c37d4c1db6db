/*
 * Immutable pair of a code and the text shown for it.
 */
package com.s.video.library.entity;

/**
 * A code and its display name, e.g. a country, state or city, or a tag.
 */
public class KeyValue {

    private String key;
    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
