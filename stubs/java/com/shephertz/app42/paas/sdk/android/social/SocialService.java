package com.shephertz.app42.paas.sdk.android.social;

import com.shephertz.app42.paas.sdk.android.App42CallBack;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for App42's SocialService: linking a Facebook account is kept and succeeds. */
public class SocialService {
    public static final Map<String, String> LINKED = new HashMap<>();

    public void linkUserFacebookAccount(String userName, String accessToken, App42CallBack callBack) {
        synchronized (LINKED) {
            // The token is stored unchecked, where App42 validates it with Facebook.
            LINKED.put(userName, accessToken);
        }
        callBack.onSuccess(userName);
    }
}
