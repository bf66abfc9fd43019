package com.shephertz.app42.paas.sdk.android;

/** Stand-in for App42's App42CallBack: a service's answer. */
public interface App42CallBack {
    void onSuccess(Object response);

    void onException(Exception ex);
}
