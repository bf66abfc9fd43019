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

/**
 * Mission dialog with a title, a message, an optional rewards row or coin reward, and a button
 * that fades the content out and then closes.
 */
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

		// Coins are added and saved when the dialog is constructed, before it is shown. A null
		// coins throws NullPointerException on unboxing.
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

		// Unlike the other constructor this one has no positive check, so zero or negative amounts
		// also reach addCoins.
		FruitCartoonGame.preferences.addCoins(coins);
		FruitCartoonGame.preferences.save();

		this.rewardsText = mRewardsText;
		this.rewardIcons = mRewardIcons;
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		ScreenManager.getInstance().getGame().setTitle("Dialog_Welcome");

		BabeActor baby = new BabeActor("baby" + MathUtils.a(1, 3));
		baby.returnToNormal();
		baby.b_(1);
		baby.d(1.4f);
		baby.b((w().ae() - baby.F()) / 2, 635);
		contentGroup.c(baby);

		// -----
		// Mission box.
		// -----
		box = new RegionActor(TextureAtlases.dialogScreenAtlas.a("box_mission"));
		box.f(box.F() * 0.9f, box.G() * 0.9f);
		box.b((w().ae() - box.F()) / 2, 278);
		contentGroup.c(box);

		// Mission title background
		RegionActor box2 = new RegionActor(TextureAtlases.dialogScreenAtlas.a("bg_title_mission"));
		box2.b((w().ae() - box2.F()) / 2, 548);
		contentGroup.c(box2);

		// trees

		RegionActor item1 = new RegionActor(TextureAtlases.dialogScreenAtlas.a("tree2"));
		item1.b(box.D(), box.E() + 3);
		contentGroup.c(item1);

		RegionActor item2 = new RegionActor(TextureAtlases.dialogScreenAtlas.a("tree3"));
		item2.b(box.D() + box.F() - 60, box.E() + 17);
		contentGroup.c(item2);

		// ------

		BitmapFont font = FontManager.getInstance().getFont("dialog_title");

		// ------
		// Title Mission
		// ------

		titleLabel = new TypewriterLabel(title, font);
		titleLabel.h(box2.F() - 45);
		titleLabel.b(box2.D() + 30, 552);
		titleLabel.b(1);
		titleLabel.fitToBounds();
		contentGroup.c(titleLabel);

		// ------

		bodyLabel = new TypewriterLabel(message, FontManager.getInstance().getFont("fntMission"));
		bodyLabel.a(true);
		bodyLabel.f(box.F() - 80, box.G() - 130);
		bodyLabel.b(box.D() + 40, box.E() + 60);
		bodyLabel.b(1);
		bodyLabel.shrinkToWidth(0.8f);
		contentGroup.c(bodyLabel);

		// ------
		// OK button
		// ------
		BoosterButton buttonUseMe = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"), 235, 100);
		buttonUseMe.b(box2.D() + (box2.F() - buttonUseMe.F()) / 2, 239);

		// setButtonText must be called before buildLayout. Empty text falls back to the localized
		// "ok" string, and null text throws here.
		if (buttonText.equals("")) {
			buttonUseMe.setCaption(LocalizedStrings.getInstance().get("ok"), FontManager.getInstance().getFont("button"),
					15.0f);
		} else {
			buttonUseMe.setCaption(buttonText, FontManager.getInstance().getFont("button"),
					15.0f);
		}

		contentGroup.c(buttonUseMe);

		buttonUseMe.setClickAction(Actions.a(new Runnable() {
			@Override
			public void run() {
				// The state becomes Out before the fade-out starts; close() runs only once the
				// content animation has finished.
				MissionDialog3.this.state = PopupState.Out;
				runOnContent(Actions.a(new Runnable() {
					@Override
					public void run() {
						close();
					}
				}));
			}
		}));

		// autoReward is consulted only when the rewards branch is not taken, so the two are never
		// shown together.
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

	protected void addCoinReward() {
		float centerX = box.D() + box.F() / 2f;

		RegionImage coinImage = new RegionImage(TextureAtlases.dialogScreenAtlas.a("coin"));
		coinImage.b_(1);
		coinImage.d(1.5f);
		coinImage.b(centerX - coinImage.F() / 2 + 20, box.E() + box.G() - 150);
		contentGroup.c(coinImage);

		// The displayed amount is always "+5", independent of coins.
		TypewriterLabel value = new TypewriterLabel("+5", FontManager.getInstance().getFont("fntMission"));
		value.e(1.1f);
		value.b(centerX - value.h() - 30, coinImage.E() - 20);
		contentGroup.c(value);

		// The body is laid out again after the coin is placed, so it is positioned relative to the
		// coin and centred on the box centre.
		bodyLabel.g(coinImage.E() - 130);
		bodyLabel.i(110);
		bodyLabel.a(true);
		bodyLabel.h(380);
		bodyLabel.e(0.65f);
		bodyLabel.f(centerX - bodyLabel.F() / 2);
	}

	@Override
	protected void animateIn() {
		UiEffects.slideUpFromBelow(contentGroup, Actions.a(new Runnable() {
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
		// at arr2[1].
		bodyLabel.i(105);
		bodyLabel.b(2);

		bodyLabel.g(bodyLabel.E() + 95);
		titleLabel.fitToBounds();

		String[] arrRewards = strRewards.split("#");

		int rewardBgWidth = 100;
		float spacingWidth = 20;

		// For 2 rewards: 2 * 100 + 20 = 220, centred within the box.
		float calcWidth = arrRewards.length * rewardBgWidth + (arrRewards.length - 1) * spacingWidth;

		float startX = box.D() + (box.F() - calcWidth) / 2;

		for (int i = 0; i < arrRewards.length; i++) {
			String[] arr2 = arrRewards[i].split(":");

			TypewriterLabel rewardBg = new TypewriterLabel(arr2[0], FontManager.getInstance().getFont("fntMission"));
			rewardBg.shrinkToWidth(0.9f);
			rewardBg.b(startX, box.E() + 75);
			contentGroup.c(rewardBg);

			RegionImage icon = new RegionImage(TextureAtlases.dialogScreenAtlas.a(arr2[1]));
			icon.b_(4);
			icon.b(rewardBg.D() + rewardBg.h() + 5, rewardBg.E() + 10);
			contentGroup.c(icon);

			// Steps 120 per slot; the literal 100 matches rewardBgWidth.
			startX += 100 + spacingWidth;
		}

	}
}
