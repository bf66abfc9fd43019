package com.galravo.intro;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.LuckyWheelScreen;
import com.galravo.widgets.RegionActor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PlayScreen2 extends BaseStage {
	@Override
	public void onLoad() {
		super.onLoad();
		SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, true);

		addBackground();
		// addBackground runs first, so the background is passed to addActor before the wheel.
		LuckyWheelScreen luckyWheelScreen = new LuckyWheelScreen();
		addActor(luckyWheelScreen);
		luckyWheelScreen.build();
	}

	private void addBackground() {
		RegionActor bgPlayScreen = null;
		// play_bg2 is used when assetManager.isLoaded returns true for it; otherwise play_bg1.
		if (FruitCartoonGame.assetManager.isLoaded("backgrounds/play_bg2.jpg")) {
			bgPlayScreen = new RegionActor(new TextureRegion(FruitCartoonGame.assetManager.get("backgrounds/play_bg2.jpg", Texture.class)));
		} else {
			bgPlayScreen = new RegionActor(new TextureRegion(FruitCartoonGame.assetManager.get("backgrounds/play_bg1.jpg", Texture.class)));
		}
		// For getWidth() 720 and getHeight() 1080 the offsets are -20 and -35.
		bgPlayScreen.setPosition(-(760f - getWidth()) / 2, -(1150f - getHeight()) / 2);
		addActor(bgPlayScreen);
	}

	@Override
	protected void onBack() {
		ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
	}
}
