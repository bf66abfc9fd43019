/*
 * Shows a mission dialog and credits the given coins to the saved preferences as soon as it is
 * constructed, before anything is drawn. buildLayout places a random baby, the mission box with
 * its title banner and trees, the title and body labels and an OK button. It then adds either a
 * row of captioned reward icons or a single coin reward. buttonText and autoReward are only read
 * inside buildLayout, so their setters take effect only if called before it runs. Pressing OK
 * marks the popup as going out and closes it through runOnContent.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.BaseStage;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BabeActor;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class MissionDialog3 extends PopupLayer {

	TypewriterLabel titleLabel;
	TypewriterLabel bodyLabel;
	private RegionActor box;

	String title;
	String message;
	String rewardsText = "";
	String rewardIcons = "";
	String buttonText = "";

	Integer coins;

	BaseStage owner;

	boolean autoReward = false;

	public MissionDialog3(BaseStage owner, String title, Integer coins, String message) {
		this.owner = owner;
		this.message = message;
		this.title = title;
		this.coins = coins;

		// Coins are credited and saved here in the constructor, so they are granted even if the
		// dialog is never shown. A null coins throws NullPointerException when it is unboxed for
		// the comparison.
		if (coins > 0) {
			FruitCartoonGame.preferences.addCoins(coins);
			FruitCartoonGame.preferences.save();
		}
	}

	public MissionDialog3(BaseStage owner, String title, Integer coins, String message, String mRewardsText, String mRewardIcons) {
		this.owner = owner;
		this.message = message;
		this.title = title;
		this.coins = coins;

		// Unlike the four-argument constructor, there is no positive check here: any value,
		// including zero or a negative one, goes to addCoins and is saved.
		FruitCartoonGame.preferences.addCoins(coins);
		FruitCartoonGame.preferences.save();

		this.rewardsText = mRewardsText;
		this.rewardIcons = mRewardIcons;
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		ScreenManager.getInstance().getGame().logScreen("Dialog_Welcome");

		// MathUtils.random(int, int) includes both ends, so the region name is baby1, baby2 or
		// baby3.
		BabeActor baby = new BabeActor("baby" + MathUtils.random(1, 3));
		baby.returnToNormal();
		baby.setOrigin(Align.center);
		baby.setScale(1.4f);
		// Centred horizontally with x = (stageWidth - babyWidth) / 2; the y of 635 is absolute.
		baby.setPosition((getStage().getWidth() - baby.getWidth()) / 2, 635);
		contentGroup.addActor(baby);

		// -----
		// Mission box.
		// -----
		box = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
		// The box is reduced to 90% before it is centred on the next line, so the centring uses
		// the reduced width.
		box.setSize(box.getWidth() * 0.9f, box.getHeight() * 0.9f);
		box.setPosition((getStage().getWidth() - box.getWidth()) / 2, 278);
		contentGroup.addActor(box);

		// Mission title background
		RegionActor titleBg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		titleBg.setPosition((getStage().getWidth() - titleBg.getWidth()) / 2, 548);
		contentGroup.addActor(titleBg);

		// trees

		RegionActor tree2 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		// Both trees are placed relative to the box's current position, so the box must be
		// positioned first.
		tree2.setPosition(box.getX(), box.getY() + 3);
		contentGroup.addActor(tree2);

		RegionActor tree3 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree3"));
		// tree3 sits 60 px in from the box's right edge and 17 px above its bottom.
		tree3.setPosition(box.getX() + box.getWidth() - 60, box.getY() + 17);
		contentGroup.addActor(tree3);

		// ------

		BitmapFont font = FontManager.getInstance().getFont("dialog_title");

		// ------
		// Title Mission
		// ------

		titleLabel = new TypewriterLabel(title, font);
		// Inset within the title banner: 30 px in from its left and 45 px narrower in total,
		// leaving a 15 px right margin.
		titleLabel.setWidth(titleBg.getWidth() - 45);
		titleLabel.setPosition(titleBg.getX() + 30, 552);
		titleLabel.setAlignment(Align.center);
		titleLabel.fitToBounds();
		contentGroup.addActor(titleLabel);

		// ------

		bodyLabel = new TypewriterLabel(message, FontManager.getInstance().getFont("fntMission"));
		bodyLabel.setWrap(true);
		// The body fills the box minus 40 px on each side, and its top lies 70 px below the box
		// top (60 px raised plus 130 px shorter).
		bodyLabel.setSize(box.getWidth() - 80, box.getHeight() - 130);
		bodyLabel.setPosition(box.getX() + 40, box.getY() + 60);
		bodyLabel.setAlignment(Align.center);
		bodyLabel.shrinkToWidth(0.8f);
		contentGroup.addActor(bodyLabel);

		// ------
		// OK button
		// ------
		BoosterButton buttonOk = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
		buttonOk.setPosition(titleBg.getX() + (titleBg.getWidth() - buttonOk.getWidth()) / 2, 239);

		// An empty buttonText falls back to the localized "ok" caption.
		if (buttonText.equals("")) {
			buttonOk.setCaption(LocalizedStrings.getInstance().get("ok"), FontManager.getInstance().getFont("button"),
					15.0f);
		} else {
			buttonOk.setCaption(buttonText, FontManager.getInstance().getFont("button"),
					15.0f);
		}

		contentGroup.addActor(buttonOk);

		buttonOk.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// The state is set to Out before the closing action is queued, so any check of
				// state during the out animation already sees the dialog as leaving.
				MissionDialog3.this.state = PopupState.Out;
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
					}
				}));
			}
		}));

		// An explicit reward list wins over autoReward, and it needs both strings to be non-empty;
		// with either one empty and autoReward off, no reward is shown.
		if (!rewardsText.equals("") && !rewardIcons.equals("")) {
			addRewards(rewardsText, rewardIcons);
		} else if (autoReward) {
			addCoinReward();
		}

		SoundManager.getInstance().playSound(SoundManager.SoundType.Yahoo);
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public void setAutoReward(boolean autoReward) {
		this.autoReward = autoReward;
	}

	/**
	 * Adds a coin icon with a fixed "+5" label near the top of the box, then shrinks and moves the
	 * body label below the coin so the two do not overlap.
	 */
	protected void addCoinReward() {
		float centerX = box.getX() + box.getWidth() / 2f;

		RegionImage coinImage = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
		coinImage.setOrigin(Align.center);
		coinImage.setScale(1.5f);
		// The coin's left edge is 20 px right of where a centred coin would be: with centerX 300
		// and a 40 px coin, x = 300 - 20 + 20 = 300. It sits 150 px below the box top.
		coinImage.setPosition(centerX - coinImage.getWidth() / 2 + 20, box.getY() + box.getHeight() - 150);
		contentGroup.addActor(coinImage);

		TypewriterLabel value = new TypewriterLabel("+5", FontManager.getInstance().getFont("fntMission"));
		value.setFontScaleX(1.1f);
		// The label's right edge ends 30 px left of the box centre, beside the coin, and 20 px
		// below the coin's bottom.
		value.setPosition(centerX - value.getPrefWidth() - 30, coinImage.getY() - 20);
		contentGroup.addActor(value);

		// The body is moved to 130 px below the coin, limited to 110 px high and 380 px wide,
		// squeezed horizontally, then re-centred on the box.
		bodyLabel.setY(coinImage.getY() - 130);
		bodyLabel.setHeight(110);
		bodyLabel.setWrap(true);
		bodyLabel.setWidth(380);
		bodyLabel.setFontScaleX(0.65f);
		bodyLabel.setX(centerX - bodyLabel.getWidth() / 2);
	}

	@Override
	protected void animateIn() {
		// onAnimationEnd runs only once the slide-up has finished.
		UiEffects.slideUpFromBelow(contentGroup, Actions.run(new Runnable() {
			@Override
			public void run() {
				onAnimationEnd();
			}
		}));
	}

	/**
	 * 
	 * Format: lbl:kind#lbl:kind
	 */
	protected void addRewards(String strRewards, String strExtra) {
		// Same 'caption:region#caption:region' format as MissionPopup; an entry without ':' throws
		// at parts[1].
		bodyLabel.setHeight(105);
		// The body is made shorter, top-aligned and raised by 95 px, which frees the lower part of
		// the box for the reward row.
		bodyLabel.setAlignment(Align.top);

		bodyLabel.setY(bodyLabel.getY() + 95);
		titleLabel.fitToBounds();

		String[] arrRewards = strRewards.split("#");

		int rewardBgWidth = 100;
		float spacingWidth = 20;

		// Each slot is 100 px wide with 20 px gaps: three rewards need 3*100 + 2*20 = 340 px, so
		// the row starts at box.x + (boxWidth - 340) / 2.
		float calcWidth = arrRewards.length * rewardBgWidth + (arrRewards.length - 1) * spacingWidth;

		float startX = box.getX() + (box.getWidth() - calcWidth) / 2;

		for (int i = 0; i < arrRewards.length; i++) {
			String[] parts = arrRewards[i].split(":");

			// Every caption sits at the same height, 75 px above the box bottom, and its icon
			// follows 5 px after the caption's preferred width and 10 px higher.
			TypewriterLabel caption = new TypewriterLabel(parts[0], FontManager.getInstance().getFont("fntMission"));
			caption.shrinkToWidth(0.9f);
			caption.setPosition(startX, box.getY() + 75);
			contentGroup.addActor(caption);

			RegionImage icon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(parts[1]));
			icon.setOrigin(Align.bottom);
			icon.setPosition(caption.getX() + caption.getPrefWidth() + 5, caption.getY() + 10);
			contentGroup.addActor(icon);

			// Steps 120 per slot.
			startX += rewardBgWidth + spacingWidth;
		}

	}
}
