package com.google.android.gms.common.api;

/** Stand-in for Google Play services' GoogleApiClient: the handle GameHelper gives the Games calls. */
public class GoogleApiClient {
}
