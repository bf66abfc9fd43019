/*
 * Uses BabyLevel as its stage through BaseScreen's createStage hook.
 */
package com.galravo.screens;

import com.galravo.intro.BabyLevel;
import com.galravo.intro.BaseStage;

public class HelpScreen extends BaseScreen {
	@Override
	protected BaseStage createStage() {
		return new BabyLevel();
	}
}
