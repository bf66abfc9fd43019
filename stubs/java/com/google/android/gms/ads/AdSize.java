package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize: the SMART_BANNER constant and a size in dp. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /**
     * Size is not kept.
     */
    public AdSize(int width, int height) {
    }
}
