/*
 * Uses AdventureStage as its stage through BaseScreen's createStage hook.
 */
package com.galravo.screens;

import com.galravo.intro.AdventureStage;
import com.galravo.intro.BaseStage;

public class MenuScreen extends BaseScreen {

	@Override
	protected BaseStage createStage() {
		return new AdventureStage();
	}
	
}
