package com.google.firebase.remoteconfig;

/**
 * Stand-in for FirebaseRemoteConfigSettings, developer mode off, and its Builder.
 */
public final class FirebaseRemoteConfigSettings {
    public boolean isDeveloperModeEnabled() {
        // Fixed at false, since the Builder here takes no settings.
        return false;
    }

    public static final class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
