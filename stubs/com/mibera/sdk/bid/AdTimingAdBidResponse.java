package com.mibera.sdk.bid;

import com.mibera.sdk.a.BidRequestHandler;
import com.mibera.sdk.utils.error.AdTimingError;

/**
 * Stand-in for the bid result of the "mibera" (AdTiming) bidding SDK, which is not served. It
 * is built with the handler that ran the request and reads the outcome from it.
 */
public class AdTimingAdBidResponse {

    private final BidRequestHandler handler;

    public AdTimingAdBidResponse(BidRequestHandler handler) {
        this.handler = handler;
    }

    /** The error of the request, or null when a bid came back. */
    public AdTimingError getError() {
        return handler.error;
    }
}
