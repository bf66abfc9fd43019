/*
 * Resolves color state lists and drawables for a context. On API 23 and later, color state lists
 * come straight from the framework. Below that, getColorStateList checks a per-context cache keyed
 * by resource id. On a miss it inflates the XML with the context's theme, and it falls back to
 * ContextCompat for plain colors or failed inflation. Lists inflated here are stored with the
 * configuration in effect and dropped once the context's configuration no longer equals it. Cache
 * reads and writes share one lock around a weak map. Drawables go straight to
 * AppCompatDrawableManager.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

// Loads color state lists and drawables, caching inflated color state lists per context.
public final class AppCompatResources {
    /**
     * Weak keys let a context be collected while its cached lists are still held here; every read
     * and write of this map happens under sColorStateCacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCaches;
    /**
     * Held by both getCachedColorStateList and addColorStateListToCache for their whole body,
     * covering the weak map and every per-context SparseArray inside it.
     */
    private static final Object sColorStateCacheLock;
    /**
     * Per-thread scratch TypedValue for isColorInt, so lookups neither allocate each time nor
     * share one instance across threads.
     */
    private static final ThreadLocal<TypedValue> TL_TYPED_VALUE;

    public AppCompatResources() {
    }

    /**
     * Order below API 23 is cache, then themed inflation, then ContextCompat. Example: a resource
     * that resolves to a plain color int makes inflateColorStateList return null, so the list
     * comes from ContextCompat and nothing is stored.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        ColorStateList result;
        // From API 23 the framework resolves themed color state lists itself, so this cache is
        // bypassed.
        if(Build.VERSION.SDK_INT >= 23) {
            result = context.getColorStateList(resId);
        } else {
            ColorStateList list = getCachedColorStateList(context, resId);
            if(list != null) {
                result = list;
            } else {
                list = inflateColorStateList(context, resId);
                if(list != null) {
                    // Only lists inflated by inflateColorStateList are cached, so a result from the
                    // fallback loader is looked up again on each call.
                    addColorStateListToCache(context, resId, list);
                    result = list;
                } else {
                    result = ContextCompat.getColorStateList(context, resId);
                }
            }
        }

        return result;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    /**
     * Returns null instead of throwing, both for a plain color int and for any exception from the
     * inflater, so getColorStateList can always fall through to ContextCompat.
     */
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        ColorStateList result;
        if(isColorInt(context, resId)) {
            result = null;
        } else {
            // A plain color int has no XML to parse, so it goes straight to the fallback.
            Resources resources = context.getResources();
            // The list is built from this resource's XML with the context's theme, so theme
            // attribute references in it resolve against that theme.
            XmlResourceParser parser = resources.getXml(resId);

            try {
                result = AppCompatColorStateListInflater.createFromXml(resources, parser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                result = null;
            }
        }

        return result;
    }

    /**
     * Returns null on any miss. The lock covers the lookup, the configuration check and the
     * removal of a stale entry together, so an add from another thread cannot land between them.
     */
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized(sColorStateCacheLock) {
            SparseArray entries = (SparseArray) sColorStateCaches.get(context);
            ColorStateList result;
            // A missing or empty map for this context counts as a cache miss.
            if(entries == null || entries.size() <= 0) {
                result = null;
            } else {
                ColorStateListCacheEntry entry = (ColorStateListCacheEntry) entries.get(resId);
                if(entry != null) {
                    // Cached lists are only valid for the configuration they were inflated with
                    if(entry.configuration.equals(context.getResources().getConfiguration())) {
                        result = entry.value;
                    } else {
                        // The stale entry is dropped, so the next successful inflation stores a
                        // fresh one for the current configuration.
                        entries.remove(resId);
                        result = null;
                    }
                } else {
                    result = null;
                }
            }

            return result;
        }
    }

    /**
     * The context's SparseArray is created on its first store. SparseArray.append acts like put
     * when the id is not above the existing keys, so storing an id again replaces its entry.
     */
    private static void addColorStateListToCache(Context context, int resId, ColorStateList list) {
        synchronized(sColorStateCacheLock) {
            SparseArray entries = (SparseArray) sColorStateCaches.get(context);
            if(entries == null) {
                entries = new SparseArray();
                sColorStateCaches.put(context, entries);
            }

            // The configuration stored here is compared with equals on every later lookup.
            entries.append(resId, new ColorStateListCacheEntry(list, context.getResources().getConfiguration()));
        }
    }

    // True when the resource resolves to a plain color int rather than an XML color state list
    private static boolean isColorInt(Context context, int resId) {
        Resources resources = context.getResources();
        // The shared per-thread instance is overwritten by getValue and read at once, before
        // anything else on this thread can reuse it.
        TypedValue value = getTypedValue();
        // Resolving references makes a color reference report the type of its final value.
        resources.getValue(resId, value, true);
        // TypedValue types 28 to 31 are the color int formats, from ARGB8 to RGB4.
        return value.type >= 28 && value.type <= 31;
    }

    /**
     * Each thread reuses one TypedValue, so callers must read it before this thread's next call.
     */
    private static TypedValue getTypedValue() {
        TypedValue cached = (TypedValue) TL_TYPED_VALUE.get();
        TypedValue value = cached;
        // Created on a thread's first call and kept for later calls on that thread.
        if(cached == null) {
            value = new TypedValue();
            TL_TYPED_VALUE.set(value);
        }

        return value;
    }

    static {
        TL_TYPED_VALUE = new ThreadLocal();
        // Starts with zero capacity and grows as contexts add entries.
        sColorStateCaches = new WeakHashMap(0);
        sColorStateCacheLock = new Object();
    }

    // Cached color state list together with the configuration it was created for
    private static class ColorStateListCacheEntry {
        final ColorStateList value;
        final Configuration configuration;

        ColorStateListCacheEntry(ColorStateList list, Configuration configuration) {
            this.value = list;
            this.configuration = configuration;
        }
    }
}
