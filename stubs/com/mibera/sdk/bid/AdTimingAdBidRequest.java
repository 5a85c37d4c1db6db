package com.mibera.sdk.bid;

/**
 * Stand-in for the bid request of the "mibera" (AdTiming) bidding SDK, which is not served:
 * placement id, format, timeout and test flag, and the callback that receives the result.
 */
public class AdTimingAdBidRequest {

    private final String pid;
    private final AdTimingAdBidFormat bidFormat;
    private final long timeout;
    private final boolean testMode;

    public AdTimingAdBidRequest(String pid, AdTimingAdBidFormat bidFormat, long timeout, boolean testMode) {
        this.pid = pid;
        this.bidFormat = bidFormat;
        this.timeout = timeout;
        this.testMode = testMode;
    }

    public String getPid() {
        return pid;
    }

    public AdTimingAdBidFormat getBidFormat() {
        return bidFormat;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean getTestMode() {
        return testMode;
    }

    public interface BidResponseCallback {
        void onBidResult(AdTimingAdBidResponse response);
    }
}
