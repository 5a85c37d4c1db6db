/*
 * Holds one key and value pair that is set only by the constructor and read back through the two
 * getters.
 */
package com.s.video.library.entity;

/**
 * One query or form parameter.
 */
public class NormalParam {

    private String key;
    private String value;

    public NormalParam(String key, String value) {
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
