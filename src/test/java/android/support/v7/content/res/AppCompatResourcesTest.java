/*
 * Robolectric checks of AppCompatResources using framework resources.
 */
package android.support.v7.content.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** getColorStateList gives a colour resource's state list, getDrawable a drawable resource's drawable. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colourStateListOfAColourResource() {
        // Depending on the SDK the test runs at, the list comes from the framework directly (23
        // and up) or, since white is a plain color int, from the ContextCompat fallback.
        assertEquals(Color.WHITE,
                AppCompatResources.getColorStateList(context, android.R.color.white).getDefaultColor());
    }

    @Test
    public void drawableOfADrawableResource() {
        // Goes through AppCompatDrawableManager, which must give a bitmap for this framework icon.
        assertTrue(AppCompatResources.getDrawable(context, android.R.drawable.ic_delete) instanceof BitmapDrawable);
    }
}
