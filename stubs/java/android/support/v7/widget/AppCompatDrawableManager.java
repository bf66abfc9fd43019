package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's AppCompatDrawableManager, with the get() and
 * getDrawable(Context, int) that AppCompatResources calls. It hands the call to the framework.
 */
public final class AppCompatDrawableManager {
    private static final AppCompatDrawableManager INSTANCE = new AppCompatDrawableManager();

    public static AppCompatDrawableManager get() {
        return INSTANCE;
    }

    public Drawable getDrawable(Context context, int resId) {
        // No AppCompat tinting or vector compat, unlike the library.
        return context.getDrawable(resId);
    }
}
