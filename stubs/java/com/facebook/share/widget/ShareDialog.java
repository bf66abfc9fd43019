package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/** Stand-in for the Facebook SDK's ShareDialog: showing a post shares it (counted in posts, the last kept) and reports success. */
public final class ShareDialog {
    public static int posts;
    public static ShareLinkContent last;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        // Shows nothing and reports success before returning; the static counts persist across
        // dialogs.
        posts++;
        last = content;
        if (callback != null)
            callback.onSuccess(new Sharer.Result());
    }
}
