package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FirebaseAnalytics (obfuscated firebase.a.a_2): getInstance(Context) is a(Context),
 * logEvent(name, params) a(String, Bundle), setUserProperty(name, value) a(String, String). Events and
 * user properties are recorded in memory.
 */
public final class a_2 {
    private static a_2 instance;

    public final List<String> events = new ArrayList<>();
    public final List<Bundle> params = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();

    public static synchronized a_2 a(Context context) {
        if (instance == null)
            instance = new a_2();
        return instance;
    }

    public synchronized void a(String name, Bundle params) {
        events.add(name);
        this.params.add(params);
    }

    public synchronized void a(String name, String value) {
        userProperties.put(name, value);
    }
}
