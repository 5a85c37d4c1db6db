package com.mibera.sdk;

/**
 * Stand-in for the entry class of the "mibera" (AdTiming) ad bidding SDK, which is not served.
 * Only {@link #isInit()} is called (by com.mibera.sdk.a.BidRequestHandler). Nothing in the app
 * initialises this SDK, so it answers false unless a test sets it.
 */
public class AdTimingAds {

    private static volatile boolean sInit;

    public static boolean isInit() {
        return sInit;
    }

    /**
     * TEST HOOK, called only by tests: marks the SDK as initialised (or not).
     */
    public static void setInitForTest(boolean init) {
        sInit = init;
    }
}
