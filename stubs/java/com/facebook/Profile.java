package com.facebook;

/** Stand-in for the Facebook SDK's Profile: the signed-in user's name, kept in memory. */
public final class Profile {
    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        // Memory only; the SDK also caches it.
        current = profile;
    }

    public String getName() {
        return name;
    }
}
