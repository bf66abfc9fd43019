package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

/** Stand-in for the Facebook SDK's AppInviteDialog: showing an invite sends it and reports success. */
public final class AppInviteDialog {
    public static final class Result {
    }

    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Nothing is shown or sent; the callback hears success before this returns.
     */
    public void show(AppInviteContent content) {
        if (callback != null)
            callback.onSuccess(new Result());
    }
}
