/*
 * Runs a two-page animated intro over a drifting cloud backdrop and then switches to the MAIN
 * screen. onLoad builds the backdrop, prepares both pages with buildPage, and shows only pageOne.
 * Timed actions chained on pageOne reveal its images and captions and then add pageTwo, whose own
 * slide-in sequence ends on MAIN. Both skip buttons and the back key jump to MAIN at any point,
 * and onHide unloads the intro textures that buildPage fetched.
 */
package com.galravo.intro;

import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.FitLabel;
import com.galravo.widgets.RegionImage;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class IntroScreen extends BaseStage {

	Group pageOne;
	Group pageTwo;
	Group currentPage;
	Group root;
	/**
	 * Set to 1 here and again in onLoad(); no shown code changes it otherwise.
	 */
	int pageIndex = 1;

	@Override
	public void onLoad() {
		super.onLoad();

		/* Map de co */
		root = new Group();
		addActor(root);
		RegionImage background = new RegionImage(TextureAtlases.mapAtlas.findRegion("map_bg"));
		background.setSize(getWidth(), getHeight());
		background.setPosition(0, 0);
		background.setTouchable(Touchable.disabled);
		root.addActor(background);

		/* Nhung dam may mo */
		for (int i = 0; i < getHeight(); i += 200) {
			RegionImage faraway_cloud = new RegionImage(TextureAtlases.mapAtlas.findRegion("cloud1"));
			faraway_cloud.setPosition(MathUtils.random(-100, 500), MathUtils.random(50, 250) + i);
			faraway_cloud.setScale(MathUtils.random(2.6f, 3.5f));
			faraway_cloud.setColor(1, 1, 1, MathUtils.random(0.5f, 0.8f));
			root.addActor(faraway_cloud);
		}

		/* Nhung dam may troi */
		for (int i = 0; i < getHeight(); i += 300) {
			RegionImage cloud = new RegionImage(TextureAtlases.mapAtlas.findRegion("cloud"));
			cloud.setPosition(MathUtils.random(0, 400), MathUtils.random(50, 250) + i);
			cloud.setScale(MathUtils.random(0.4f, 0.8f));
			boolean direction = MathUtils.randomBoolean();
			float from = direction ? -300 : 760;
			float to = !direction ? -300 : 760;
			// MathUtils.random(int, int) returns an int, so each leg takes a whole number of
			// seconds from 30 to 40.
			float duration = MathUtils.random(30, 40);
			// The first moveTo goes from the random start to one edge, -300 or 760. Later passes
			// cross the full width back and forth, with the same duration each way.
			cloud.addAction(Actions.forever(Actions.sequence(
				Actions.moveTo(from, cloud.getY(), duration),
				Actions.sequence(Actions.moveTo(to, cloud.getY(), duration))
			)));
			root.addActor(cloud);
		}
		SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, true);
		/* End map de co */

		pageOne = new Group();
		pageTwo = new Group();
		currentPage = pageOne;
		pageOne.setSize(getWidth(), getHeight());
		// The 640 and 960 match the layout coordinates in buildPage; for getWidth() 720 and
		// getHeight() 1080 the offsets are 40 and 60.
		pageOne.setPosition((getWidth()-640)/2, (getHeight()-960)/2);

		pageTwo.setSize(getWidth(), getHeight());
		// pageTwo starts at getWidth(), and its action in buildPage targets pageOne.getX().
		pageTwo.setPosition(getWidth(), pageOne.getY());

		buildPage(pageOne);
		buildPage(pageTwo);

		currentPage = pageOne;
		pageIndex = 1;
		addActor(pageOne);

		ScreenManager.getInstance().getGame().hideBanner();
		// ShowIntroPage is stored as true while onLoad() runs, before either page's actions have
		// played.
		FruitCartoonGame.preferences.putBoolean("ShowIntroPage", true);
		FruitCartoonGame.preferences.save();
	}

	private void buildPage(final Group page) {
		// Clearing first removes any children and actions from an earlier build, so calling this
		// again does not stack a second copy.
		page.clear();

		// The branch is chosen by identity, so any group other than pageOne gets the pageTwo
		// layout. That branch adds directly to pageTwo rather than to page.
		if (page == pageOne) {
			RegionImage page_image_01 = new RegionImage(new TextureRegion(FruitCartoonGame.assetManager.get("backgrounds/intro1.jpg", Texture.class)));
			page_image_01.setPosition(5, 609);
			page.addActor(page_image_01);

			final FitLabel page_label_01 = createIntroText(1);
			// Each caption sits 95 units below its image's y, so the 100-high label starts just
			// under it; for the image at 609 the label is at 514.
			page_label_01.setPosition(10, page_image_01.getY() - 95);

			RegionImage page_image_02 = new RegionImage(new TextureRegion(FruitCartoonGame.assetManager.get("backgrounds/intro2.jpg", Texture.class)));
			page_image_02.setPosition(5, 174);
			// The second image starts fully transparent and is faded in by the chain below.
			page_image_02.setColor(1, 1, 1, 0);
			page.addActor(page_image_02);

			final FitLabel page_label_02 = createIntroText(2);
			page_label_02.setPosition(10, page_image_02.getY() - 95);

			// Timeline from the first act: 0.2 s to caption one, 0.5 s more, then 2 s wait, 0.4 s
			// fade and 0.3 s to caption two, then 3 s more before pageTwo is added. That totals
			// 6.4 s.
			page_image_01.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
				public void run() {
					page.addActor(page_label_01);
					addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
						public void run() {
							page.addActor(page_label_01);
							page_image_02.addAction(Actions.sequence(
								Actions.delay(2),
								Actions.alpha(1, 0.4f),
								Actions.delay(0.3f), 
								Actions.run(new Runnable() {
									public void run() {
										page.addActor(page_label_02);
										addAction(Actions.sequence(Actions.delay(3), Actions.run(new Runnable() {
											public void run() {
												// This runs from inside the first page's nested
												// runnables, well after onLoad() has also built
												// pageTwo.
												addActor(pageTwo);
												// pageOne only fades out and stays attached, so its
												// skip button is still part of the scene under
												// pageTwo.
												pageOne.addAction(Actions.alpha(0, 0.2f));
											}
										})));
									}
								})
							));
						}
					})));
				}
			})));

			/* XXX: Skip button */
			BoosterButton skipButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 170, 72);
			skipButton.setCaptionScaled(LocalizedStrings.getInstance().get("btn_skip"), FontManager.getInstance().getFont("button"), 12, 0, 0.7f);
			skipButton.setPosition(226, 4);
			skipButton.press();
			// The click action replaces the screen with MAIN immediately, cutting the timed chain
			// short.
			skipButton.setClickAction(Actions.run(new Runnable() {
				public void run() {
					ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
				}
			}));
			pageOne.addActor(skipButton);
		} else {
			/* XXX: Chia Group thanh 3 layer */
			Group g = new Group();
			g.setSize(641, 608);
			g.setPosition(5, 302);
			pageTwo.addActor(g);

			/* XXX: Layer 01 : Bong den */
			g.setZIndex(0);
			RegionImage page_image_light = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("light_circle"));
			// For a value of 400 from getWidth(), the first coordinate is (640 - 400) / 2 = 120.
			page_image_light.setPosition((640f - page_image_light.getWidth()) / 2, 193);
			g.addActor(page_image_light);

			/* XXX: Layer 02 : Character */
			RegionImage page_image_character = new RegionImage(new TextureRegion(FruitCartoonGame.assetManager.get("backgrounds/intro_character.png", Texture.class)));
			page_image_character.setPosition((640f - page_image_character.getWidth()) / 2, 310);
			g.addActor(page_image_character);

			/* Layer 03 : Background pagetwo */
			RegionImage page_image_03 = new RegionImage(new TextureRegion(FruitCartoonGame.assetManager.get("backgrounds/intro3.jpg", Texture.class)));
			page_image_03.setPosition(0, 0);
			// Inserting at index 0 puts the intro3 background behind the light and character,
			// which were added earlier.
			g.addActorAt(0, page_image_03);

			/* XXX: label */
			final FitLabel page_label = createIntroText(3);
			// The caption sits 95 units below g, at 302 - 95 = 207.
			page_label.setPosition(10, g.getY() - 95);

			/* XXX: Skip button */
			BoosterButton skipButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 170, 72);
			skipButton.setCaptionScaled(LocalizedStrings.getInstance().get("btn_skip"), FontManager.getInstance().getFont("button"), 12, 0, 0.7f);
			skipButton.setPosition(226, 119);
			skipButton.press();
			skipButton.setClickAction(Actions.run(new Runnable() {
				public void run() {
					ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
				}
			}));
			pageTwo.addActor(skipButton);

			// This sequence is attached while onLoad() runs. It ends on MAIN, as do both skip
			// buttons and the back key.
			pageTwo.addAction(Actions.sequence(
				Actions.moveTo(pageOne.getX(), pageTwo.getY(), 0.3f),
				Actions.delay(0.3f),
				Actions.run(new Runnable() {
					public void run() {
						pageTwo.addActor(page_label);
						pageTwo.addAction(Actions.sequence(Actions.delay(3), Actions.run(new Runnable() {
							public void run() {
								ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
							}
						})));
					}
				})
			));
		}
	}

	/**
	 * Looks up the localized key intro_1, intro_2 or intro_3 from the index. The text wraps inside
	 * a fixed 620 by 100 box, left aligned.
	 */
	private FitLabel createIntroText(int index) {
		String text = LocalizedStrings.getInstance().get("intro_" + index);
		FitLabel label = new FitLabel(text, FontManager.getInstance().getFont("fnt_loading_unicode"));
		label.setAlignment(Align.left);
		label.setFontScale(1f);
		label.setWrap(true);
		label.setSize(620, 100);
		return label;
	}

	@Override
	protected void onHide() {
		// These paths are the textures that buildPage fetches from assetManager, plus the loading
		// font file.
		FruitCartoonGame.assetManager.unload("backgrounds/intro1.jpg");
		FruitCartoonGame.assetManager.unload("backgrounds/intro2.jpg");
		FruitCartoonGame.assetManager.unload("backgrounds/intro3.jpg");
		FruitCartoonGame.assetManager.unload("backgrounds/intro_character.png");
		FruitCartoonGame.assetManager.unload("fonts/fnt_loading_unicode.fnt");
	}

	@Override
	protected void onBack() {
		// The back key leaves the intro at once, whichever page is showing.
		ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
	}
}
