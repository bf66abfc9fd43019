/*
 * Builds a RewardStage whenever BaseScreen.show() finds no stage.
 */
package com.galravo.screens;

import com.galravo.intro.BaseStage;
import com.galravo.intro.RewardStage;

public class PlayScreen extends BaseScreen {

	@Override
	protected BaseStage createStage() {
		return new RewardStage();
	}
}
