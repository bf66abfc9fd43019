package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the Facebook SDK's LoginResult. */
public final class LoginResult {
    private final AccessToken accessToken;

    /**
     * Holds no granted or denied permissions.
     */
    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
