/*
 * Shows the startup loading scene and drives the startup asset load. show() synchronously loads
 * the loading atlas, one random baby atlas and the tip font. It then builds the logo, a sliding
 * group with a walking baby, a row of pulsing points and a random localized tip, sets the UI
 * language, and queues the rest of the game's assets. render() draws the scene and advances the
 * queue every frame; when the queue empties it loads the atlases, starts audio and switches screen
 * once through onEnter().
 */
package com.galravo.screens;

import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.BaseStage;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BabeActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadingScreen extends BaseScreen {
	private boolean hasLuckyMode = false;
	/**
	 * True while the intro has not been marked as seen; it decides both which textures are queued
	 * and which screen follows.
	 */
	private boolean showIntro = false;
	/**
	 * Guards the one-time finish step in render(), because update() keeps returning true on every
	 * frame after the queue empties.
	 */
	private boolean loadDone;
	/**
	 * Index into pointImages of the point now pulsing; it wraps from 4 back to 0.
	 */
	private int currentPoint = 0;
	private ArrayList<Actor> pointImages;
	/**
	 * Help background texture owned by this screen and released in hide().
	 */
	private Texture tex;

	public LoadingScreen() {
		// The stage is set here, so BaseScreen never creates one; show() and render() below
		// replace the base versions without calling them.
		stage = new BaseStage();
		pointImages = new ArrayList<Actor>(5);
		ScreenManager.getInstance().getGame().hideBanner();
		loadDone = false;
		initLayout();
	}

	public void initLayout() {
	}

	@Override
	public void show() {
		TextureAtlasLoader.TextureAtlasParameter atlasParams = new TextureAtlasLoader.TextureAtlasParameter();
		FruitCartoonGame.assetManager.load("loading.pak", TextureAtlas.class, atlasParams);
		// A value from 1 to 3 inclusive picks which baby atlas loads now and which sprite the
		// BabeActor uses.
		int sel = MathUtils.random(1, 3);
		FruitCartoonGame.assetManager.load("sprite/baby" + sel + ".pak", TextureAtlas.class, atlasParams);
		// Waits until all queued assets are loaded.
		FruitCartoonGame.assetManager.finishLoading();
		// The loading atlas must already be loaded here, because regions are read from it right
		// away.
		TextureAtlases.reserveG = FruitCartoonGame.assetManager.get("loading.pak");
		Image image = new Image(TextureAtlases.reserveG.findRegion("logo"));
		image.setPosition(stage.getWidth() - image.getWidth() - 5, stage.getHeight() - image.getHeight() - 10);
		stage.addActor(image);

		Group group = new Group();
		RegionImage bg = new RegionImage(TextureAtlases.reserveG.findRegion("bg_cart"));
		bg.setPosition(0, 0);

		RegionImage fruitIcon = new RegionImage(TextureAtlases.reserveG.findRegion("Type5"));
		// Scales the icon to 40 units wide while keeping its aspect; an 80x60 region gets a ratio
		// of 0.5 and becomes 40x30.
		float ratio = 40.0f / fruitIcon.getWidth();
		fruitIcon.setSize(fruitIcon.getWidth() * ratio, fruitIcon.getHeight() * ratio);
		fruitIcon.setOrigin(fruitIcon.getWidth() / 2, fruitIcon.getHeight() / 2);
		fruitIcon.setPosition(bg.getX() + 13, 38);

		// Added before bg, so the icon draws underneath it.
		group.addActor(fruitIcon);

		group.addActor(bg);

		String name = "baby" + sel;
		BabeActor loadingBar = createLoadingBar(name);
		loadingBar.setX(bg.getWidth() - 16);
		// baby2 and baby3 share the narrower width and walk speed. baby1 keeps the width of bg
		// minus 16.
		if (name.equals("baby2")) {
			loadingBar.setX(bg.getWidth() - 25);
			loadingBar.setWalkSpeed(8);
		} else if (name.equals("baby3")) {
			loadingBar.setX(bg.getWidth() - 25);
			loadingBar.setWalkSpeed(8);
		}

		group.setSize(loadingBar.getWidth() + bg.getWidth(), loadingBar.getHeight());
		// Starts at x equal to the stage width, fully off the right edge, with its top 100 units
		// below the logo; the moveTo below slides it to the horizontal centre in 0.8 s.
		group.setPosition(stage.getWidth(), image.getY() - group.getHeight() - 100);
		stage.addActor(group);
		group.addActor(loadingBar);
		loadingBar.toBack();
		// A centre origin makes the 1.3 scale grow around the middle of the group.
		group.setOrigin(Align.center);

	  group.setScale(1.3f);

		group.addAction(Actions.moveTo((stage.getWidth() - group.getWidth()) / 2, group.getY(), 0.8f));
		
		// Created directly rather than through the asset manager, so the asset manager does not
		// own or dispose this texture; hide() disposes it.
		tex = new Texture(Gdx.files.internal("backgrounds/loading_help_bg.png"));	
		RegionImage helpBg = new RegionImage(new TextureRegion(tex));
		helpBg.setHeight(helpBg.getHeight() + 30);
		// Centred horizontally, with its top 130 units below the bottom of the group.
		helpBg.setPosition((stage.getWidth() - helpBg.getWidth()) / 2, group.getY() - (helpBg.getHeight() + 130));
		stage.addActor(helpBg);

		// A stored language is applied as is. With none stored, the device language code from the
		// listener is applied, and the language LocalizedStrings reports back is saved and set as
		// a user property.
		String str = FruitCartoonGame.preferences.getString("CurrentLanguage");
		if (str == "") {
			String lang = ScreenManager.getInstance().getGame().getLanguage();
			LocalizedStrings.getInstance().setLanguage(lang);
			str = LocalizedStrings.getInstance().getLanguage();
			FruitCartoonGame.preferences.putString("CurrentLanguage", str);
			FruitCartoonGame.preferences.save();
			ScreenManager.getInstance().getGame().setUserProperty("CurrentLanguage", str);
		} else {
			LocalizedStrings.getInstance().setLanguage(str);
		}
		float itemPosY = helpBg.getY();
		// Five points 30 units apart, centred on a 140-unit span. On a 640-wide stage pointX starts
		// at 250 and the points sit at 250, 280, 310, 340 and 370.
		float pointX = (stage.getWidth() - 100 - 40) / 2;
		for (int i = 0; i <= 4; i++) {
			Image point = new Image(TextureAtlases.reserveG.findRegion("point2"));
			point.setPosition(pointX, itemPosY - 50);
			// Each point starts fully transparent; animatePoints reveals them one by one.
			point.setColor(1,1,1,0);
			stage.addActor(point);
			pointX += 30;
			pointImages.add(point);
    	}

		animatePoints();

		BitmapFontLoader.BitmapFontParameter fontParams = new BitmapFontLoader.BitmapFontParameter();
		fontParams.minFilter = Texture.TextureFilter.Linear;
		fontParams.magFilter = Texture.TextureFilter.Linear;
		FruitCartoonGame.assetManager.load("fonts/fnt_loading_unicode.fnt", BitmapFont.class, fontParams);
		// The font must be ready now, because the tip label below is built from it.
		FruitCartoonGame.assetManager.finishLoading();
		// Collect the localized loading tips loading_1, loading_2, ... until a key has no translation
		List<String> list = new ArrayList<String>();
		String key = "";
		int i = 1;
		// Stops at the first key whose lookup returns the key itself; with loading_1 to loading_3
		// translated, the list holds three tips, and with loading_1 missing nothing is shown.
		while (true) {
			key = "loading_" + i;
			String value = LocalizedStrings.getInstance().get(key);
			if (key.equals(value))
				break;
			list.add(value);
			++i;
		}
	    

		if (list.size() > 0) {
			int index = MathUtils.random(0, list.size() - 1);
			BitmapFont font = FruitCartoonGame.assetManager.get("fonts/fnt_loading_unicode.fnt", BitmapFont.class);
			TypewriterLabel messageLabel = new TypewriterLabel(list.get(index), font);
			messageLabel.setWrap(true);
			// Grows helpBg so the wrapped text plus 20 units fits. The label then gets 10 units
			// less in each direction and is centred, nudged up by 5.
			if (helpBg.getHeight() < messageLabel.getPrefHeight() + 20){
				helpBg.setHeight(messageLabel.getPrefHeight() + 20);
			}
			messageLabel.setSize(helpBg.getWidth() - 10, helpBg.getHeight() - 10);
			messageLabel.setAlignment(Align.center);
			messageLabel.fitToBounds();
			messageLabel.setPosition(helpBg.getX() + (helpBg.getWidth() - messageLabel.getWidth()) / 2, helpBg.getY() + (helpBg.getHeight() - messageLabel.getHeight()) / 2 + 5);						
			stage.addActor(messageLabel);
		}


		TextureAtlasLoader.TextureAtlasParameter atlasParams2 = new TextureAtlasLoader.TextureAtlasParameter();
		// These loads are only queued; render() completes them through update() while the scene
		// animates.
		FruitCartoonGame.assetManager.load("home_screen.pak", TextureAtlas.class, atlasParams2);

		FruitCartoonGame.assetManager.load("dialog_screen.pak", TextureAtlas.class, atlasParams2);
		FruitCartoonGame.assetManager.load("main_icon.pak", TextureAtlas.class, atlasParams2);

		FruitCartoonGame.assetManager.load("fonts/fnt_loading_unicode.fnt", BitmapFont.class, fontParams);
		TextureLoader.TextureParameter textureParams3 = new TextureLoader.TextureParameter();
		textureParams3.minFilter = Texture.TextureFilter.Linear;
		textureParams3.magFilter = Texture.TextureFilter.Linear;
		SoundManager.getInstance().loadAssets();

		// A stored 0 means no first-run time is recorded yet; saving the current time in
		// milliseconds makes later starts skip this branch.
		if (FruitCartoonGame.preferences.getLong("LastDateRunGame", 0l) == 0) {
			// the app is run first time
			FruitCartoonGame.preferences.putLong("LastDateRunGame", TimeUtils.millis());
			FruitCartoonGame.preferences.save();
			hasLuckyMode = false;
		}
		if (hasLuckyMode) {
			FruitCartoonGame.assetManager.load("lucky.pak", TextureAtlas.class, atlasParams2);
		}

		// Runs after the language is set, because the font prefix is read from the localized
		// strings.
		FontManager.getInstance().initFonts(LocalizedStrings.getInstance().get("font_prefix"));
		loadBackgrounds();
	}

	private BabeActor createLoadingBar(String name) {
		BabeActor bar = new BabeActor(name);
		bar.startWalk();
		return bar;
	}

	// Pulses the current point, then moves on to the next one; after the last point all are hidden again.
	private void animatePoints() {
    	// Each pulse fades to 0.3 in 0.07 s and back to 1 in 0.14 s. Four pulses plus a 0.1 s
    	// pause take 0.94 s per point, so one pass over five points lasts 4.7 s. Finished points
    	// stay at full alpha until the wrap hides them all.
    	pointImages.get(currentPoint).addAction(Actions.sequence(Actions.repeat(4, Actions.sequence(Actions.alpha(0.3f,0.07f), Actions.alpha(1,0.14f))), Actions.delay(0.1f), Actions.run(new Runnable(){
					public void run () {
    								currentPoint++;
    								if (currentPoint > pointImages.size() - 1) {
    									currentPoint = 0;
    									for (int i =0; i < pointImages.size(); i++){
    										pointImages.get(i).setColor(1,1,1,0);
    									}
    								}
    								// Queues the next pulse from inside the action that just
    								// ended, so the chain continues for as long as the stage acts.
    								animatePoints();
    				}
    				})));
    }

	public void loadBackgrounds(){
		TextureLoader.TextureParameter textureParams = new TextureLoader.TextureParameter();
		textureParams.minFilter = Texture.TextureFilter.Linear;
		textureParams.magFilter = Texture.TextureFilter.Linear;

		// Random 1 or 2 selects which play background is queued.
		int bgIndex = MathUtils.random(1, 2);
		FruitCartoonGame.assetManager.load("backgrounds/play_bg" + bgIndex + ".jpg", com.badlogic.gdx.graphics.Texture.class, textureParams);
		FruitCartoonGame.assetManager.load("backgrounds/home_bg.jpg", com.badlogic.gdx.graphics.Texture.class, textureParams);
		TextureAtlasLoader.TextureAtlasParameter atlasParams = new TextureAtlasLoader.TextureAtlasParameter();
		if (!FruitCartoonGame.assetManager.isLoaded("play_screen.pak"))
			FruitCartoonGame.assetManager.load("play_screen.pak", TextureAtlas.class, atlasParams);
		if (!FruitCartoonGame.assetManager.isLoaded("main_icon.pak"))
			FruitCartoonGame.assetManager.load("main_icon.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("main_icon_effect.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("main_effect.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("map.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("dragon.pak", TextureAtlas.class, atlasParams);
		// The baby atlas picked in show() is already loaded, so these checks queue only the other
		// two.
		if (!FruitCartoonGame.assetManager.isLoaded("sprite/baby1.pak"))
			FruitCartoonGame.assetManager.load("sprite/baby1.pak", TextureAtlas.class, atlasParams);
		if (!FruitCartoonGame.assetManager.isLoaded("sprite/baby2.pak"))
			FruitCartoonGame.assetManager.load("sprite/baby2.pak", TextureAtlas.class, atlasParams);
		if (!FruitCartoonGame.assetManager.isLoaded("sprite/baby3.pak"))
			FruitCartoonGame.assetManager.load("sprite/baby3.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("sprite/fruit.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("sprite/item_anim.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("sprite/worm.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("sprite/thunder_boom.pak", TextureAtlas.class, atlasParams);
		FruitCartoonGame.assetManager.load("sprite/thunder.pak", TextureAtlas.class, atlasParams);
		// The intro shows until ShowIntroPage is stored as true; the default of false means its
		// four textures are queued on a new install.
		showIntro = !FruitCartoonGame.preferences.getBoolean("ShowIntroPage", false);
		if(showIntro){
			textureParams.minFilter = Texture.TextureFilter.Linear;
			textureParams.magFilter = Texture.TextureFilter.Linear;
			FruitCartoonGame.assetManager.load("backgrounds/intro1.jpg", com.badlogic.gdx.graphics.Texture.class, textureParams);
			FruitCartoonGame.assetManager.load("backgrounds/intro2.jpg", com.badlogic.gdx.graphics.Texture.class, textureParams);
			FruitCartoonGame.assetManager.load("backgrounds/intro3.jpg", com.badlogic.gdx.graphics.Texture.class, textureParams);
			FruitCartoonGame.assetManager.load("backgrounds/intro_character.png", com.badlogic.gdx.graphics.Texture.class, textureParams);
  		}
	}

	@Override
	public void resize(int width, int height) {
		// The true argument recentres the camera for the new size.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void hide() {
		super.hide();
		// Released after super.hide() has cleared and dropped the stage that drew it.
		tex.dispose();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// act() with no argument takes its delta from the graphics frame time.
		stage.act();
		stage.draw();

		// The first frame on which update() reports the queue empty, the atlases are read and
		// audio is set up before onEnter() switches screen; loadDone prevents a repeat.
		if (FruitCartoonGame.assetManager.update() && !loadDone) {
			loadDone = true;
			TextureAtlases.loadAtlases();
			SoundManager.getInstance().initAudio();
			onEnter();
		}
			
	}
	
	@Override
	public void onEnter(){
		// The intro path keeps the loading font loaded, while the main and lucky paths unload it
		// after setting the next screen.
		if (showIntro) { ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.INTRO); }
		else {
			if (hasLuckyMode) { ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LUCKY); }
			else { ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN); }

			FruitCartoonGame.assetManager.unload("fonts/fnt_loading_unicode.fnt");
		}
	}
}
