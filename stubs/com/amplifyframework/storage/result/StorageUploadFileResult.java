package com.amplifyframework.storage.result;

/**
 * Stand-in for Amplify's file upload result (not used here): the key the file was stored under.
 */
public class StorageUploadFileResult {

    private final String key;

    public StorageUploadFileResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
