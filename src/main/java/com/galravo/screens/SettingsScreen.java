/*
 * Supplies a LevelMapScreen instance as the stage that BaseScreen shows.
 */
package com.galravo.screens;

import com.galravo.intro.BaseStage;
import com.galravo.intro.LevelMapScreen;

public class SettingsScreen extends BaseScreen {
	@Override
	protected BaseStage createStage() {
		return new LevelMapScreen();
	}
}
