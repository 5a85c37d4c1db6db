package com.mibera.sdk.utils.error;

/**
 * Stand-in for the error factory of the "mibera" (AdTiming) bidding SDK, which is not served:
 * builds the error for a code used by com.mibera.sdk.a.BidRequestHandler.
 */
public class ErrorBuilder {

    public static AdTimingError build(int code) {
        String message;
        switch (code) {
            case 401:
                message = "SDK not initialized";
                break;
            case 402:
                message = "network not available";
                break;
            case 404:
                message = "bid request failed";
                break;
            case 405:
                message = "no bid";
                break;
            case 406:
                message = "bid response could not be read";
                break;
            default:
                message = "unknown error";
                break;
        }
        return new AdTimingError(code, message);
    }
}
