package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's AppCompatDrawableManager (obfuscated name g), as
 * android/support/v7/c/a/b.java calls it: get() is a(), getDrawable(Context, int) is a(Context, int).
 * It hands the call to the framework.
 */
public final class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public Drawable a(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
