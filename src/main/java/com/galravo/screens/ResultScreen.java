/*
 * Supplies an IntroScreen instance as the stage that BaseScreen shows.
 */
package com.galravo.screens;

import com.galravo.intro.BaseStage;
import com.galravo.intro.IntroScreen;

public class ResultScreen extends BaseScreen{
	@Override
	protected BaseStage createStage() {
		return new IntroScreen();
	}
}
