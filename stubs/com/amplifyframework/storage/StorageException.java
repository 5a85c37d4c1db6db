package com.amplifyframework.storage;

import com.amplifyframework.AmplifyException;

/**
 * Stand-in for Amplify's StorageException (com.amplifyframework:core is not used here).
 */
public class StorageException extends AmplifyException {

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
