package com.mitavio.sdk.utils.error;

/**
 * Stand-in for the error type of the "mitavio" (OmAds) ad SDK, which is not served.
 */
public class Error {

    private final String errorMessage;

    public Error(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
