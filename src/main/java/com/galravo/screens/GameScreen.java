package com.galravo.screens;

import com.galravo.intro.BaseStage;
import com.galravo.intro.StoryStage;

/**
 * Uses a StoryStage, rebuilt on each show after a hide.
 */
public class GameScreen extends BaseScreen {

	@Override
	protected BaseStage createStage() {
		return new StoryStage();
	}

}
