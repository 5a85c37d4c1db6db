package com.mibera.sdk.bid;

/**
 * Stand-in for the ad format of the "mibera" (AdTiming) bidding SDK, which is not served: a
 * format name with its width and height, as the bid request puts them.
 */
public class AdTimingAdBidFormat {

    private final String name;
    private final int width;
    private final int height;

    public AdTimingAdBidFormat(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
