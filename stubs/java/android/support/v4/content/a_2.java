package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Stand-in for the support library's ContextCompat (obfuscated name a_2), as
 * android/support/v7/c/a/b.java calls it: getColorStateList(Context, int) is b(Context, int).
 * It hands the call to the framework (Resources.getColorStateList, the call it makes below API 23).
 */
public final class a_2 {
    public static ColorStateList b(Context context, int resId) {
        return context.getResources().getColorStateList(resId);
    }
}
