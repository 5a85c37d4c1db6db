package com.mibera.sdk.utils.error;

/**
 * Stand-in for the error type of the "mibera" (AdTiming) bidding SDK, which is not served: a
 * code and a message.
 */
public class AdTimingError {

    private final int code;
    private final String message;

    public AdTimingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
