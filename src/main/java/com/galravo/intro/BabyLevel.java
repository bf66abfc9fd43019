/*
 * Builds the home screen and wires every button on it. The background, title effects and
 * animations come first, all placed by centring a 640x960 layout in the real stage size. A left
 * column of sale, rate, share and more-games buttons follows, and which of these exist depends on
 * saved reward flags. Next come a right column of achievement, leaderboard and quest buttons, a
 * settings panel that folds out, and three mode buttons that slide in. After 0.65 s, showHints
 * opens at most one prompt chosen from launch_count and saved flags. The language dialog's
 * callback reloads strings and calls show() again.
 */
package com.galravo.intro;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.dialog.ExitDialog;
import com.galravo.dialog.LanguageDialog;
import com.galravo.dialog.MissionDialog;
import com.galravo.dialog.MissionPopup;
import com.galravo.dialog.PreGameDialog;
import com.galravo.dialog.ShopPopup;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.MusicButton;
import com.galravo.widgets.ParticleActor;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.SoundToggleButton;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class BabyLevel extends BaseStage {
	private Group mainGroup;
	private String language;
	/**
	 * achieveHintShown is set by showHints when it opens the achievement hint, and helpShown when
	 * it opens the rate, quest or leaderboard hint.
	 */
	private boolean achieveHintShown = false;
	private boolean helpShown = false;
	BoosterButton questButton;
	BoosterButton leaderboardButton;
	private BoosterButton achieveButton;
	private BoosterButton rateButton;
	/**
	 * Tracks whether the settings panel is expanded; onLoad resets it to false to match the panel
	 * being created at scale 0.
	 */
	private boolean settingsOpen = false;

	public BabyLevel() {
		// The screen view is logged once per instance here, not in onLoad.
		ScreenManager.getInstance().getGame().logScreen("Page_MainStage");
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		settingsOpen = false;
		// Publishes the stage size in shared GameData for code outside this class.
		GameData.viewWidth = getWidth();
		GameData.viewHeight = getHeight();
		// Offsets that centre a 640x960 design area; with a 720x1080 stage, delta is 40 and delta2
		// is 60.
		float delta = (getWidth() - 640) / 2;
		float delta2 = (getHeight() - 960) / 2;
		SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, true);

		RegionActor bg = new RegionActor(new TextureRegion(FruitCartoonGame.assetManager.get("backgrounds/home_bg.jpg", Texture.class)));
		// The 760x1150 background is centred, so any overhang is cropped equally on both sides; at
		// width 720 the x is -(760-720)/2 = -20.
		bg.setPosition(-(760 - getWidth()) / 2, -(1150 - getHeight()) / 2);
		addActor(bg);
		
		ParticleActor effectTitle = new ParticleActor("effects/title.xml", TextureAtlases.playScreenAtlas);
		// Centres a 550-wide area horizontally and raises y by two thirds of the extra height: a
		// height of 1080 gives 600 + 80 = 680.
		effectTitle.setPosition((getWidth() - 550) / 2, 600 + (getHeight() - 960) * 2 / 3);
		addActor(effectTitle);
		effectTitle.start();

		// Mode 4 is held while on the home screen; each mode button overwrites it with 0, 2 or 1
		// before changing screens.
		GameData.currentMode = 4;
		state = PageState.Wait;
		mainGroup = new Group();
		addActor(mainGroup);
		AnimatedActor avatar = UiEffects.createSpriteFromAtlas("home",TextureAtlases.homeScreenAtlas);
		// This copy is anchored to the top edge through the full extra height, while avatar2 is
		// centred with delta2.
		avatar.setPosition(delta, -100 + (getHeight() - 960));
		avatar.setAnimation("light");
		addActor(avatar);

		// This copy and the two title animations below are built from avatar rather than loaded
		// again from the atlas.
		AnimatedActor avatar2 = new AnimatedActor(avatar);
		avatar2.setPosition(delta, delta2 - 100);
		addActor(avatar2);

		// Animation Logo Title Fruit
		AnimatedActor titleFruit = new AnimatedActor(avatar);
		titleFruit.setAnimation("title-anim_fruit");
		titleFruit.setPosition(delta, 130 + delta2);
		titleFruit.stopAtMidpoint();
		addActor(titleFruit);
		
		// Animation Logo Title
		AnimatedActor titleAnim = new AnimatedActor(avatar);
		titleAnim.setAnimation("title-anim");
		titleAnim.setPosition(delta, 130 + delta2);
		titleAnim.playThen(null);
		addActor(titleAnim);

		// offsetY is the top of the left button column; it starts 100 below the top edge and moves
		// down past each visible button.
		float offsetY = getHeight() - 100;
		// The sale button appears only after the rate or share reward has been claimed, and it
		// pushes the column down.
		if (FruitCartoonGame.preferences.getBoolean("RateButtonHomeClick", false) || FruitCartoonGame.preferences.getBoolean("ShareButtonHomeClick", false)) {
			BoosterButton btnSale = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_sale"), 70, 75);
			btnSale.setPosition(5, getHeight() - btnSale.getHeight() - 100);
			offsetY = btnSale.getY();
			addActor(btnSale);
			btnSale.setClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					ShopPopup popup = new ShopPopup(null);
					addActor(popup);
				}
			}));
		}

		// ============Rate Button===================
		rateButton = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_rate"));
		rateButton.setPosition(5, offsetY - rateButton.getHeight());
		addActor(rateButton);
		// The rate button is still created when hidden, because the share button takes its x and
		// the rate hint uses it.
		rateButton.setVisible(!FruitCartoonGame.preferences.getBoolean("RateButtonHomeClick", false));
		rateButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// The reward is given only when rateGame reports true, and the flag check grants
				// the 10 coins at most once.
				if(ScreenManager.getInstance().getGame().rateGame()){
					ScreenManager.getInstance().getGame().logButtonClick("MainStage", "RateButton");
					if (!FruitCartoonGame.preferences.getBoolean("RateButtonHomeClick",false)) {
						FruitCartoonGame.preferences.addCoins(10);
						FruitCartoonGame.preferences.putBoolean("RateButtonHomeClick",true);
						FruitCartoonGame.preferences.save();
					}
				}
			}
		}));
		
		// ============Share Button===================
		if(rateButton.isVisible()){
			offsetY = rateButton.getY();
		}
		
		language = ScreenManager.getInstance().getGame().getLanguage();
		BoosterButton btnShare = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_share"));
		btnShare.setPosition(rateButton.getX(), offsetY - btnShare.getHeight());
		addActor(btnShare);
		btnShare.setVisible(!FruitCartoonGame.preferences.getBoolean("ShareButtonHomeClick", false));
		btnShare.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// The coins and flag are stored on the tap itself, before shareGame(null) is
				// called; visibility is read only when the screen is built.
				FruitCartoonGame.preferences.addCoins(10);
				FruitCartoonGame.preferences.putBoolean("ShareButtonHomeClick",true);
				FruitCartoonGame.preferences.save();
				ScreenManager.getInstance().getGame().logButtonClick("MainStage", "Facebook");
				ScreenManager.getInstance().getGame().shareGame(null);
			}
		}));
		
		// ============Moregame Button===================
		if(!btnShare.isVisible() && !rateButton.isVisible()){
			BoosterButton btnMore = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("moregames"), 60, 63);
			btnMore.setPosition(7, offsetY - btnMore.getHeight() - 5);
			addActor(btnMore);
			btnMore.setClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					PreGameDialog dialog = new PreGameDialog(LocalizedStrings.getInstance().get("btn_moregames"));
					addActor(dialog);
				}
			}));
		}

		// ============Archievement Button===================
		achieveButton = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_achieve"));
		// The right column hangs from the top-right corner with a 5 px margin, 100 below the top;
		// leaderboard and quest stack directly beneath it.
		achieveButton.setPosition(getWidth() - achieveButton.getWidth() - 5, getHeight() - 100 - achieveButton.getHeight());
		addActor(achieveButton);
		achieveButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				ScreenManager.getInstance().getGame().logButtonClick("MainStage", "Achievement");
				// MathUtils.random(12) returns an int from 0 to 12 inclusive, so the extra
				// showSmartWall(4) call happens with a 1 in 13 chance before achievements open.
				if(MathUtils.random(12) ==1) {
					ScreenManager.getInstance().getGame().showSmartWall(4);
				}
				ScreenManager.getInstance().getGame().showAchievements();
			}
		}));
		
		// ============Leaderboard Button===================
		leaderboardButton = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_leaderboard"));
		leaderboardButton.setPosition(achieveButton.getX(), achieveButton.getY() - leaderboardButton.getHeight());
		addActor(leaderboardButton);
		leaderboardButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				ScreenManager.getInstance().getGame().logButtonClick("MainStage", "Leaderboard");
				if(MathUtils.random(12) ==1) {
					ScreenManager.getInstance().getGame().showSmartWall(4);
				}
				ScreenManager.getInstance().getGame().showLeaderboards();
			}
		}));
		
		// ============Quest Button===================
		questButton = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_quest"));
		questButton.setPosition(achieveButton.getX(), leaderboardButton.getY() - questButton.getHeight());
		addActor(questButton);
		questButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				ScreenManager.getInstance().getGame().logButtonClick("MainStage", "QuestButton");
				if(MathUtils.random(12) ==1) {
					ScreenManager.getInstance().getGame().showSmartWall(4);
				}
				ScreenManager.getInstance().getGame().showQuests();
			}
		}));

		// ============Setting Button===================
		final Group settingGroup = new Group();
		RegionImage settingBg = new RegionImage(TextureAtlases.homeScreenAtlas.findRegion("setting_bg"));
		settingBg.setPosition(0, 0);
		settingGroup.addActor(settingBg);
		SoundToggleButton soundButton = new SoundToggleButton(50, 50);
		soundButton.setPosition(6, 95);
		settingGroup.addActor(soundButton);
		MusicButton musicButton = new MusicButton(50, 50);
		musicButton.setPosition(63, 60);
		settingGroup.addActor(musicButton);

		// Same condition that makes showHints open the language dialog automatically, so a
		// non-English supported language can reopen the dialog from here.
		if (!language.equals("en") && LocalizedStrings.getInstance().isLanguageAvailable(language)) {
			BoosterButton langButton = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("btn_language"), 53, 50);
			langButton.setPosition(100, 5);
			settingGroup.addActor(langButton);
			langButton.setClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					ScreenManager.getInstance().getGame().logButtonClick("MainStage", "Language");
					showLanguageDialog();
				}
			}));
		}
		settingGroup.setSize(settingBg.getWidth(), settingBg.getHeight());
		settingGroup.setOrigin(Align.bottomLeft);
		settingGroup.setPosition(0, 0);
		settingGroup.setScale(0);
		addActor(settingGroup);

		// The icon is added after settingBtn, so it is drawn on top; touches are disabled on it so
		// taps fall through to the button below.
		final RegionActor settingIcon = new RegionActor(TextureAtlases.homeScreenAtlas.findRegion("btn_setting"));
		settingIcon.setPosition(6, 5);
		settingIcon.setTouchable(Touchable.disabled);
		settingIcon.setOrigin(Align.center);
		settingIcon.setTouchable(Touchable.disabled);

		final BoosterButton settingBtn = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("bg_btn_setting"));
		settingBtn.setPosition(0, 0);
		settingBtn.setOrigin(Align.bottomLeft);
		addActor(settingBtn);
		settingBtn.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Each tap flips the state; opening spins the icon +360 and scales the panel to 1,
				// closing spins it -360 and scales it back to 0, each over 0.5 s.
				settingsOpen = !settingsOpen;
				if (settingsOpen) {
					settingIcon.addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(360, 0.5f))));
					settingGroup.addAction(Actions.scaleTo(1, 1, 0.5f));
				} else {
					settingIcon.addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(-360, 0.5f))));
					settingGroup.addAction(Actions.scaleTo(0, 0, 0.5f));
				}
			}
		}));
		addActor(settingIcon);
		
		ScreenManager.getInstance().getGame().showSmartWall(4);
		buildModeButtons();
		
		//Show new Hint
		addAction(Actions.sequence(Actions.delay(0.65f), Actions.run(new Runnable() {
			@Override
			public void run() {
				showHints();
			}
		})));
		ScreenManager.getInstance().getGame().changeBannerPosition(false);
	}

	/**
	 * Creates the three mode buttons off screen and slides each to the horizontal centre over 0.5
	 * s. Daily and campaign start left of the stage at x = -width; story starts past the right
	 * edge. They stack upward from y 250 using unscaled heights, so with a height of 100 they sit
	 * at 250, 350 and 450, and the 0.9 scale about the centre leaves a visible gap.
	 */
	private void buildModeButtons() {
		Group buttons = new Group();
		buttons.setPosition(0, 0);
		addActor(buttons);

		BitmapFont btnFont = FontManager.getInstance().getFont("button");

		BoosterButton dailyBtn = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("bg_button"));
		dailyBtn.setOrigin(Align.center);
		dailyBtn.setScale(0.9f);
		dailyBtn.setPosition(-dailyBtn.getWidth(), 250);
		dailyBtn.setCaption(LocalizedStrings.getInstance().get("daily_prize"), btnFont, 20);
		buttons.addActor(dailyBtn);

		dailyBtn.press();
		dailyBtn.addAction(Actions.moveTo((getWidth() - dailyBtn.getWidth()) / 2, dailyBtn.getY(), 0.5f));
		dailyBtn.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// The mode id is saved under CurrentMode before the screen switch so the choice
				// persists: 0 daily, 2 campaign, 1 story.
				GameData.currentMode = 0;
				FruitCartoonGame.preferences.putInt("CurrentMode", GameData.currentMode);
				FruitCartoonGame.preferences.save();
				ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.DAILY_LIST);
			}
		}));

		float padding = 0;
		float offsetY = dailyBtn.getY() + dailyBtn.getHeight() + padding;

		BoosterButton campaign = new BoosterButton(TextureAtlases.homeScreenAtlas.findRegion("bg_button"));
		campaign.setOrigin(Align.center);
		campaign.setScale(0.9f);
		campaign.setPosition(-campaign.getWidth(), offsetY);
		buttons.addActor(campaign);

		campaign.setCaption(LocalizedStrings.getInstance().get("campaign"), btnFont, 20);
		campaign.press();
		campaign.addAction(Actions.moveTo((getWidth() - campaign.getWidth()) / 2, campaign.getY(), 0.5f));
		campaign.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				GameData.currentMode = 2;
				FruitCartoonGame.preferences.putInt("CurrentMode", GameData.currentMode);
				FruitCartoonGame.preferences.save();
				ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LEVEL);
			}
		}));

		offsetY = offsetY + campaign.getHeight() + padding;

		TextureRegion story = new TextureRegion(TextureAtlases.homeScreenAtlas.findRegion("bg_button"));
		// Flipped horizontally so the story button mirrors the two left-entering buttons.
		story.flip(true, false);
		BoosterButton storyBtn = new BoosterButton(story);
		storyBtn.setOrigin(Align.center);
		storyBtn.setScale(0.9f);
		storyBtn.setPosition(getWidth(), offsetY);
		storyBtn.setCaption(LocalizedStrings.getInstance().get("story"), btnFont, 20);
		buttons.addActor(storyBtn);
		storyBtn.press();
		storyBtn.addAction(Actions.moveTo((getWidth() - storyBtn.getWidth()) / 2, storyBtn.getY(), 0.5f));
		storyBtn.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				GameData.currentMode = 1;
				FruitCartoonGame.preferences.putInt("CurrentMode", GameData.currentMode);
				FruitCartoonGame.preferences.save();
				ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LEVEL);
			}
		}));
	}
	
	/**
	 * The else-if chain opens at most one prompt per build, and earlier branches win. For example,
	 * at launch_count 7 with the rate hint due and the rate button visible, the rate hint shows
	 * instead of the quest hint. At 10, a logged-in player gets the share prompt before the rate
	 * hint is considered.
	 */
	private void showHints() {
		// Opens only until ShowChooseLanguage is saved, which showLanguageDialog does as soon as
		// it opens.
		if (!FruitCartoonGame.preferences.getBoolean("ShowChooseLanguage", false) && !language.equals("en") && LocalizedStrings.getInstance().isLanguageAvailable(language)) {
			showLanguageDialog();
		} else if (FruitCartoonGame.preferences.getInt("launch_count", 0) == 3 && !ScreenManager.getInstance().getGame().isFacebookLoggedIn() && !GameData.promptShown) {
			// promptShown stays set for the run: neither this nor the share prompt opens again.
			GameData.promptShown = true;
			// The 20 coins are added only through the dialog's callback.
			MissionDialog dialog = new MissionDialog("", LocalizedStrings.getInstance().get("text_connnect_fb"), new GameListener.ActionCallback() {
				@Override
				public void onAction() {
					FruitCartoonGame.preferences.addCoins(20);
					FruitCartoonGame.preferences.save();
				}
			},0);
			dialog.setShowBaby(true);
			dialog.setShowFbLogout(true);
			addActor(dialog);
		} else if (ScreenManager.getInstance().getGame().isFacebookLoggedIn() && (FruitCartoonGame.preferences.getInt("launch_count", 0) == 5 || FruitCartoonGame.preferences.getInt("launch_count", 0) == 10) && !FruitCartoonGame.preferences.getBoolean("share_fb_5", false) && !GameData.promptShown) {
			GameData.promptShown = true;
			MissionDialog dialog = new MissionDialog(LocalizedStrings.getInstance().get("btnShare"), LocalizedStrings.getInstance().get("text_share"), new GameListener.ActionCallback() {
				@Override
				public void onAction() {
					ScreenManager.getInstance().getGame().shareGame(new GameListener.ActionCallback() {
						@Override
						public void onAction() {
							FruitCartoonGame.preferences.addCoins(10);
							FruitCartoonGame.preferences.putBoolean("share_fb_5", true);
							FruitCartoonGame.preferences.save();
						}
					});
				}
			},0);
			dialog.setShowBaby(true);
			addActor(dialog);
		} else if (FruitCartoonGame.preferences.getInt("launch_count", 0) == 4 && FruitCartoonGame.preferences.getBoolean("IsHelpAchievement", true)) {
				FruitCartoonGame.preferences.putBoolean("IsHelpAchievement", false);
				FruitCartoonGame.preferences.save();
				ArrayList<String> list = new ArrayList<String>();
				list.add(LocalizedStrings.getInstance().get("main_achieve"));
				// The anchor is shifted into the button; direction and type go to MissionPopup
				// unchanged along with the button itself.
				showHint(achieveButton.getX() + 10, achieveButton.getY() + 30, list, 4, 4, achieveButton);
				achieveHintShown = true;
		} else if (FruitCartoonGame.preferences.getInt("launch_count", 0) >= 6 && FruitCartoonGame.preferences.getBoolean("IsHelpRate", true) && SettingsStore.isRateDue() && rateButton.isVisible()) {
				FruitCartoonGame.preferences.putBoolean("IsHelpRate", false);
				FruitCartoonGame.preferences.save();
				ArrayList<String> list = new ArrayList<String>();
				list.add(LocalizedStrings.getInstance().get("main_rate"));
				showHint(rateButton.getX() + 30, rateButton.getY() + 10, list, 3, 4,rateButton);
				helpShown = true;
		}else if (FruitCartoonGame.preferences.getInt("launch_count", 0) == 7 && !FruitCartoonGame.preferences.getBoolean("IsHelpQuest", false)) {
				FruitCartoonGame.preferences.putBoolean("IsHelpQuest", true);
				FruitCartoonGame.preferences.save();
				ArrayList<String> list = new ArrayList<String>();
				list.add(LocalizedStrings.getInstance().get("help_quest"));
				showHint(questButton.getX(), questButton.getY() + questButton.getHeight() - 10, list, 1, 4,questButton);
				helpShown = true;
		}else if (FruitCartoonGame.preferences.getInt("launch_count", 0) == 8 && !FruitCartoonGame.preferences.getBoolean("IsHelpLeaderBoard", false)) {
				FruitCartoonGame.preferences.putBoolean("IsHelpLeaderBoard", true);
				FruitCartoonGame.preferences.save();
				ArrayList<String> list = new ArrayList<String>();
				list.add(LocalizedStrings.getInstance().get("help_leaderboard"));
				showHint(leaderboardButton.getX(), leaderboardButton.getY() + leaderboardButton.getHeight() - 10, list, 1, 4,leaderboardButton);
				helpShown = true;
		}
	}
	
	/**
	 * The flag is saved before the dialog opens, so closing it without a choice still stops the
	 * automatic prompt; the settings button can reopen it.
	 */
	private void showLanguageDialog() {
		FruitCartoonGame.preferences.putBoolean("ShowChooseLanguage", true);
		FruitCartoonGame.preferences.save();
		LanguageDialog dialog = new LanguageDialog(new GameListener.ActionCallback() {
			@Override
			public void onAction() {
				applyLanguage();
			}
		});
		addActor(dialog);
	}

	/**
	 * Joins the entries with newlines, so ["a", "b"] becomes "a\nb" and an empty list gives "";
	 * the popup receives this stage, the anchor and the target actor.
	 */
	private void showHint(float x, float y, ArrayList<String> list, int direction, int type, Actor actor) {
		String showText = "";
		for (int i = 0; i < list.size(); i++) {
			if (showText.equals("")) {
				showText = list.get(i);
			} else {
				showText = showText + "\n" + list.get(i);
			}
		}
		MissionPopup dialog = new MissionPopup(this, direction, showText, x, y,type, actor);
		dialog.closable = true;
		addActor(dialog);
	}
	
	private void applyLanguage(){
		// Every actor is removed before show() runs again, so the rebuilt screen does not stack on
		// the old one.
		clear();
		String lang = FruitCartoonGame.preferences.getString("CurrentLanguage");
		// The font suffix is read from the new language's strings, so it must follow setLanguage.
		LocalizedStrings.getInstance().setLanguage(lang);
		FontManager.getInstance().setSuffix(LocalizedStrings.getInstance().get("font_prefix"));
		// Blocks until every asset queued in the asset manager has loaded, so show() never works
		// with half-loaded assets.
		FruitCartoonGame.assetManager.finishLoading();
		show();
	}

	@Override
	protected void onBack() {
		// Each back press adds another ExitDialog.
		addActor(new ExitDialog());
	}
}
