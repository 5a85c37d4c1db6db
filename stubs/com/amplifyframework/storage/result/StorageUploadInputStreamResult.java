package com.amplifyframework.storage.result;

/**
 * Stand-in for Amplify's stream upload result (not used here): the key the data was stored
 * under.
 */
public class StorageUploadInputStreamResult {

    private final String key;

    public StorageUploadInputStreamResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
