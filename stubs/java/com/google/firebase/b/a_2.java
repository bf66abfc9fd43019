package com.google.firebase.b;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FirebaseRemoteConfig (obfuscated firebase.b.a_2) with no server: getInstance() is a();
 * setConfigSettings a(f); setDefaults(xml resource) a(int), read from the app's resources;
 * getInfo() c(), whose a() gives the settings; fetch(seconds) a(long), a task that succeeds at once;
 * activateFetched() b(), which applies the values a test put in FETCHED; getLong(key) a(String) and
 * getString(key) b(String) answer the defaults and the applied values.
 */
public final class a_2 {
    private static a_2 instance;

    /** The values the server would answer the next fetch with; none unless a test puts some. */
    public static final Map<String, String> FETCHED = new HashMap<>();

    private f settings = new f();
    private final Map<String, String> values = new HashMap<>();

    public static synchronized a_2 a() {
        if (instance == null)
            instance = new a_2();
        return instance;
    }

    public void a(f settings) {
        this.settings = settings;
    }

    /** Reads a defaults map: entries of key and value, in place of any values held before. */
    public void a(int xmlResId) {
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

    public Info c() {
        return new Info();
    }

    public com.google.android.gms.b.b<Void> a(long cacheExpirationSeconds) {
        return new com.google.android.gms.b.b<>(true);
    }

    public boolean b() {
        values.putAll(FETCHED);
        return !FETCHED.isEmpty();
    }

    public long a(String key) {
        String value = values.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    public String b(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** FirebaseRemoteConfigInfo: getConfigSettings() is a(). */
    public final class Info {
        public f a() {
            return settings;
        }
    }
}
