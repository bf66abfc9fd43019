package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' RewardItem: the game reads nothing from it. */
public interface RewardItem {
}
