package com.google.firebase.b;

/**
 * Stand-in for FirebaseRemoteConfigSettings (obfuscated f): isDeveloperModeEnabled() is a(); its
 * Builder is f.a_2, whose build() is a().
 */
public final class f {
    public boolean a() {
        return false;
    }

    public static final class a_2 {
        public f a() {
            return new f();
        }
    }
}
