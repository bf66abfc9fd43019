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

/**
 * The intro has two pages; the first hands over to the second, and the second ends by switching to
 * the MAIN screen.
 */
public class IntroScreen extends BaseStage {

	Group pageOne;
	Group pageTwo;
	Group currentPage;
	Group root;
	/**
	 * Set to 1 here and again in build(); no shown code changes it otherwise.
	 */
	int pageIndex = 1;

	@Override
	public void onLoad() {
		super.onLoad();

		/* Map de co */
		root = new Group();
		f(root);
		RegionImage background = new RegionImage(TextureAtlases.mapAtlas.a("map_bg"));
		background.f(ae(), af());
		background.b(0, 0);
		background.a(Touchable.disabled);
		root.c(background);

		/* Nhung dam may mo */
		for (int i = 0; i < af(); i += 200) {
			RegionImage faraway_cloud = new RegionImage(TextureAtlases.mapAtlas.a("cloud1"));
			faraway_cloud.b(MathUtils.a(-100, 500), MathUtils.a(50, 250) + i);
			faraway_cloud.d(MathUtils.a(2.6f, 3.5f));
			faraway_cloud.b(1, 1, 1, MathUtils.a(0.5f, 0.8f));
			root.c(faraway_cloud);
		}

		/* Nhung dam may troi */
		for (int i = 0; i < af(); i += 300) {
			RegionImage cloud = new RegionImage(TextureAtlases.mapAtlas.a("cloud"));
			cloud.b(MathUtils.a(0, 400), MathUtils.a(50, 250) + i);
			cloud.d(MathUtils.a(0.4f, 0.8f));
			Boolean direction = MathUtils.a();
			// from and to are always opposite ends: true gives -300 to 760, false gives 760 to
			// -300.
			float from = direction.booleanValue() ? -300 : 760;
			float to = !direction.booleanValue() ? -300 : 760;
			float duration = MathUtils.a(30, 40);
			cloud.a(Actions.c(Actions.a(
				Actions.a(from, cloud.E(), duration),
				Actions.a(Actions.a(to, cloud.E(), duration))
			)));
			root.c(cloud);
		}
		SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, true);
		/* End map de co */

		pageOne = new Group();
		pageTwo = new Group();
		currentPage = pageOne;
		pageOne.f(ae(), af());
		// The 640 and 960 match the layout coordinates in buildPage; for ae() 720 and af() 1080
		// the offsets are 40 and 60.
		pageOne.b((ae()-640)/2, (af()-960)/2);

		pageTwo.f(ae(), af());
		// pageTwo starts at ae(), and its action in buildPage targets pageOne.D().
		pageTwo.b(ae(), pageOne.E());

		// buildPage picks its branch by identity with pageOne, so both fields must be assigned
		// before these calls.
		buildPage(pageOne);
		buildPage(pageTwo);

		currentPage = pageOne;
		pageIndex = 1;
		f(pageOne);

		ScreenManager.getInstance().getGame().loadData();
		// ShowIntroPage is stored as true while onLoad() runs, before either page's actions have
		// played.
		FruitCartoonGame.preferences.putBoolean("ShowIntroPage", true);
		FruitCartoonGame.preferences.save();
	}

	private void buildPage(final Group page) {
		page.v();

		// Any Group other than pageOne gets the second-page branch.
		if (page == pageOne) {
			RegionImage page_image_01 = new RegionImage(new TextureRegion(FruitCartoonGame.assetManager.a("backgrounds/intro1.jpg", Texture.class)));
			page_image_01.b(5, 609);
			page.c(page_image_01);

			final FitLabel page_label_01 = createIntroText(1);
			page_label_01.b(10, page_image_01.E() - 95);

			RegionImage page_image_02 = new RegionImage(new TextureRegion(FruitCartoonGame.assetManager.a("backgrounds/intro2.jpg", Texture.class)));
			page_image_02.b(5, 174);
			page_image_02.b(1, 1, 1, 0);
			page.c(page_image_02);

			final FitLabel page_label_02 = createIntroText(2);
			page_label_02.b(10, page_image_02.E() - 95);

			page_image_01.a(Actions.a(Actions.c(0.2f), Actions.a(new Runnable() {
				public void run() {
					page.c(page_label_01);
					a(Actions.a(Actions.c(0.5f), Actions.a(new Runnable() {
						public void run() {
							page.c(page_label_01);
							page_image_02.a(Actions.a(
								Actions.c(2),
								Actions.e(1, 0.4f),
								Actions.c(0.3f), 
								Actions.a(new Runnable() {
									public void run() {
										page.c(page_label_02);
										a(Actions.a(Actions.c(3), Actions.a(new Runnable() {
											public void run() {
												// This runs from inside the first page's nested
												// runnables, well after onLoad() has also built
												// pageTwo.
												f(pageTwo);
												pageOne.a(Actions.e(0, 0.2f));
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
			BoosterButton skipButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"), 170, 72);
			skipButton.setCaptionScaled(LocalizedStrings.getInstance().get("btn_skip"), FontManager.getInstance().getFont("button"), 12, 0, 0.7f);
			skipButton.b(226, 4);
			skipButton.press();
			skipButton.setClickAction(Actions.a(new Runnable() {
				public void run() {
					ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
				}
			}));
			pageOne.c(skipButton);
		} else {
			/* XXX: Chia Group thanh 3 layer */
			Group g = new Group();
			g.f(641, 608);
			g.b(5, 302);
			pageTwo.c(g);

			/* XXX: Layer 01 : Bong den */
			g.f(0);
			RegionImage page_image_light = new RegionImage(TextureAtlases.dialogScreenAtlas.a("light_circle"));
			// For a value of 400 from F(), the first coordinate is (640 - 400) / 2 = 120.
			page_image_light.b((640f - page_image_light.F()) / 2, 193);
			g.c(page_image_light);

			/* XXX: Layer 02 : Character */
			RegionImage page_image_character = new RegionImage(new TextureRegion(FruitCartoonGame.assetManager.a("backgrounds/intro_character.png", Texture.class)));
			page_image_character.b((640f - page_image_character.F()) / 2, 310);
			g.c(page_image_character);

			/* Layer 03 : Background pagetwo */
			RegionImage page_image_03 = new RegionImage(new TextureRegion(FruitCartoonGame.assetManager.a("backgrounds/intro3.jpg", Texture.class)));
			page_image_03.b(0, 0);
			g.a(0, page_image_03);

			/* XXX: label */
			final FitLabel page_label = createIntroText(3);
			// The label gets its position now but is attached to pageTwo only after the first
			// actions in its sequence.
			page_label.b(10, g.E() - 95);

			/* XXX: Skip button */
			BoosterButton skipButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"), 170, 72);
			skipButton.setCaptionScaled(LocalizedStrings.getInstance().get("btn_skip"), FontManager.getInstance().getFont("button"), 12, 0, 0.7f);
			skipButton.b(226, 119);
			skipButton.press();
			skipButton.setClickAction(Actions.a(new Runnable() {
				public void run() {
					ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
				}
			}));
			pageTwo.c(skipButton);

			// This sequence is attached while onLoad() runs. It ends on MAIN, as do both skip
			// buttons and the back key.
			pageTwo.a(Actions.a(
				Actions.a(pageOne.D(), pageTwo.E(), 0.3f),
				Actions.c(0.3f),
				Actions.a(new Runnable() {
					public void run() {
						pageTwo.c(page_label);
						pageTwo.a(Actions.a(Actions.c(3), Actions.a(new Runnable() {
							public void run() {
								ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
							}
						})));
					}
				})
			));
		}
	}

	private FitLabel createIntroText(int index) {
		// For index 3 the key is "intro_3".
		String text = LocalizedStrings.getInstance().get("intro_" + index);
		FitLabel label = new FitLabel(text, FontManager.getInstance().getFont("fnt_loading_unicode"));
		label.b(8);
		label.b(1f);
		label.a(true);
		label.f(620, 100);
		return label;
	}

	@Override
	protected void onHide() {
		// These paths must match the ones loaded in buildPage and createIntroText's font.
		FruitCartoonGame.assetManager.b("backgrounds/intro1.jpg");
		FruitCartoonGame.assetManager.b("backgrounds/intro2.jpg");
		FruitCartoonGame.assetManager.b("backgrounds/intro3.jpg");
		FruitCartoonGame.assetManager.b("backgrounds/intro_character.png");
		FruitCartoonGame.assetManager.b("fonts/fnt_loading_unicode.fnt");
	}

	@Override
	protected void onBack() {
		ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
	}
}
