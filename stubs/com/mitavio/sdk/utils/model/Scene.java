package com.mitavio.sdk.utils.model;

/**
 * Stand-in for the ad placement scene of the "mitavio" (OmAds) ad SDK, which is not served: the
 * scene name an ad was shown for.
 */
public class Scene {

    private final String name;

    public Scene(String name) {
        this.name = name;
    }
}
