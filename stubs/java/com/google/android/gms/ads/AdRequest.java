package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: DEVICE_ID_EMULATOR is a, and the Builder's
 * addTestDevice(String) is b, build() is a(). A request carries nothing the stand-in ads use.
 */
public final class AdRequest {
    public static final String a = "emulator";

    public static final class Builder {
        public Builder b(String testDevice) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
