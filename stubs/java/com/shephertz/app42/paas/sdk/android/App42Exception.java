package com.shephertz.app42.paas.sdk.android;

/** Stand-in for App42's App42Exception (unchecked); the in-memory services throw none. */
public class App42Exception extends RuntimeException {
}
