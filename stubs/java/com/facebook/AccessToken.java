package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, kept in memory. */
public final class AccessToken {
    private static AccessToken current;

    private final String token, userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Only in memory; the SDK also caches and broadcasts it.
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
