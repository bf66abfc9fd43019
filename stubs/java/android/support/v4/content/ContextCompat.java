package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Stand-in for the support library's ContextCompat, with the getColorStateList(Context, int) that
 * AppCompatResources calls. It hands the call to the framework (Resources.getColorStateList, the call it
 * makes below API 23).
 */
public final class ContextCompat {
    public static ColorStateList getColorStateList(Context context, int resId) {
        // Never applies the theme, which the library does from API 23.
        return context.getResources().getColorStateList(resId);
    }
}
