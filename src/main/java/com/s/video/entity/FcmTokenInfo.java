/*
 * Carries one push token, fixed at construction, as an event.
 */
package com.s.video.entity;

/**
 * Event carrying a new push token to the upload in MainActivity.
 */
public class FcmTokenInfo {

    private String token;

    public FcmTokenInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
