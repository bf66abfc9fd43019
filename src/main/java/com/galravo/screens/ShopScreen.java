/*
 * Supplies a DailyPrizeStage as the stage that BaseScreen creates on show.
 */
package com.galravo.screens;

import com.galravo.intro.BaseStage;
import com.galravo.intro.DailyPrizeStage;

public class ShopScreen extends BaseScreen{
	@Override
	protected BaseStage createStage() {
		return new DailyPrizeStage();
	}
}
