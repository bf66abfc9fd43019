package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FirebaseRemoteConfig with no server: setDefaults(xml resource) reads the defaults from
 * the app's resources; getInfo().getConfigSettings() gives the settings; fetch(seconds) is a task that
 * succeeds at once; activateFetched() applies the values a test put in FETCHED; getLong(key) and
 * getString(key) answer the defaults and the applied values.
 */
public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /** The values the server would answer the next fetch with; none unless a test puts some. */
    public static final Map<String, String> FETCHED = new HashMap<>();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads a defaults map: entries of key and value, in place of any values held before. */
    public void setDefaults(int xmlResId) {
        // This also wipes activated values, where Firebase keeps defaults apart and lets activated
        // values win over them.
        values.clear();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG)
                    tag = parser.getName();
                else if (event == XmlPullParser.TEXT && "key".equals(tag))
                    key = parser.getText().trim();
                else if (event == XmlPullParser.TEXT && "value".equals(tag))
                    values.put(key, parser.getText().trim());
                else if (event == XmlPullParser.END_TAG)
                    tag = null;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("remote config defaults " + xmlResId, e);
        }
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> settings;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(true);
    }

    public boolean activateFetched() {
        values.putAll(FETCHED);
        // True whenever FETCHED has entries, even on a repeat call, where Firebase answers false
        // once the fetched values are already active.
        return !FETCHED.isEmpty();
    }

    public long getLong(String key) {
        String value = values.get(key);
        // A value that is not a number throws NumberFormatException here, where Firebase answers
        // 0.
        return value == null ? 0 : Long.parseLong(value);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
