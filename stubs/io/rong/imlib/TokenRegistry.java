/*
 * Stand-in only (no such class in RongCloud IMLib): the token table of the in-process IM server. The app's
 * backend stand-in issues a token for a user at REGISTER_RONGYUN_USER_URL with issue(userId); RongIM.connect
 * accepts a token that was issued here and connects as its user, and answers RC_CONN_TOKEN_INCORRECT for any
 * other.
 */
package io.rong.imlib;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class TokenRegistry {

    private static final Map<String, String> USER_BY_TOKEN = new HashMap<>();

    private TokenRegistry() {
    }

    /**
     * Issues a new token for the user and remembers it; earlier tokens of the user stay valid.
     */
    public static synchronized String issue(String userId) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        String token = "rc-" + UUID.randomUUID();
        USER_BY_TOKEN.put(token, userId);
        return token;
    }

    /**
     * @return the user the token was issued for, or null for an unknown token
     */
    public static synchronized String userIdOf(String token) {
        return token == null ? null : USER_BY_TOKEN.get(token);
    }
}
