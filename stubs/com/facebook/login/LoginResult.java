package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook Login SDK's LoginResult: what a successful login hands its callback.
 * The LoginManager stand-in never produces one.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
