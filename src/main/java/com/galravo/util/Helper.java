/*
 * Converts screen pixels to density-independent pixels for a context.
 */
package com.galravo.util;

import android.content.Context;

public class Helper {
	/**
	 * Screen pixels to density-independent pixels (160 dpi is 1:1).
	 */
	public static float convertPixelsToDp(float px, Context context) {
		// Example: 300 px at 480 dpi is 300 / (480 / 160) = 300 / 3 = 100 dp.
		return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
}
