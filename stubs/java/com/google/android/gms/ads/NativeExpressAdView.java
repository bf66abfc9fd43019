package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' native express view: an empty view. */
public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
