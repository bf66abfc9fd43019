package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest, with DEVICE_ID_EMULATOR and the Builder's
 * addTestDevice(String) and build(). A request carries nothing the stand-in ads use.
 */
public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {
        /**
         * The test device is dropped.
         */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
