package com.amplifyframework;

/**
 * Stand-in for Amplify's AmplifyException (com.amplifyframework:core is not used here).
 */
public class AmplifyException extends Exception {

    public AmplifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
