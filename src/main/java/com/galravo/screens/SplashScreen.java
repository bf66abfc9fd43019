/*
 * Sets a PlayScreen2 stage at construction; after a hide, show() falls back to a plain BaseStage.
 */
package com.galravo.screens;

import com.galravo.intro.PlayScreen2;

public class SplashScreen extends BaseScreen {
	public SplashScreen() {
		super();
		stage = new PlayScreen2();
	}
}
