package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the stand-in ads report their close. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
