package com.facebook;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken. Nobody is signed in to Facebook here, so there is
 * never a current token.
 */
public class AccessToken {

    private final String token;
    private final Set<String> permissions;
    private final Date expires;

    /**
     * Takes only the token, permissions and expiry, unlike the SDK's constructor, which also needs
     * the application and user ids.
     */
    public AccessToken(String token, Set<String> permissions, Date expires) {
        this.token = token;
        this.permissions = permissions;
        this.expires = expires;
    }

    /** Always null: nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
