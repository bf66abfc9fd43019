/*
 * Builds a banner across the middle of the stage with a title plate, one slot per mission target
 * and a combo description, then closes itself after displayTime seconds. addRewardIcons turns the
 * level's missions into two index-aligned lists of icons and counts, places them in a row and
 * labels each slot with its count. The content slides up from below on entry, and runOnContent is
 * overridden so every exit slides it down first. Both dismiss and the timed exit in act call
 * startMission on the PlayScreen given to the constructor.
 */
package com.galravo.dialog;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.TiledGroup;
import com.galravo.widgets.AnimatedSprite;
import com.galravo.widgets.BabeActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.SoundManager;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.sprite.AnimatedActor;
import com.galravo.level.Level;
import com.galravo.level.Level.ComboMission;
import com.galravo.level.Level.Mission;
import com.galravo.level.Level.MissionType;
import com.galravo.intro.PlayScreen;

import java.util.ArrayList;

/**
 * Shows the current level's mission targets. After displayTime seconds it slides out and calls
 * startMission.
 */
public class MissionRewardScreen extends PopupLayer {

	private TiledGroup banner;
	private float elapsed = 0f;
	/**
	 * Seconds the banner stays fully shown before the timed exit starts.
	 */
	private float displayTime = 3f;
	private PlayScreen screen;

	public MissionRewardScreen(PlayScreen screen) {
		this.screen = screen;
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		// The banner is tiled across the full stage width at 300 high and centred vertically. The
		// title, slots and combo text are all placed relative to its y.
		banner = new TiledGroup(TextureAtlases.dialogScreenAtlas.findRegion("mission_bg1"), getStage().getWidth(), 300);
		banner.setPosition(0, (getStage().getHeight() - banner.getHeight()) / 2);
		contentGroup.addActor(banner);

		RegionActor bgTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		bgTitle.setSize(248, 80);
		// The plate's top rises 24 above the banner: it starts 56 below the banner's top and is 80
		// high.
		bgTitle.setPosition((getStage().getWidth() - bgTitle.getWidth()) / 2, banner.getY() + banner.getHeight() - 56);
		contentGroup.addActor(bgTitle);

		Level level = screen.getLevel();

		String title = LocalizedStrings.getInstance().get("alert_level") + " " + level.level;
		// When getCurrentMode() is 0, the title shows the daily prize text instead of the level
		// number.
		if (FruitCartoonGame.preferences.getCurrentMode() == 0)
			title = LocalizedStrings.getInstance().get("daily_prize");
		BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
		TypewriterLabel titleLabel = new TypewriterLabel(title, titleFont);
		titleLabel.setWidth(bgTitle.getWidth() - 35);
		titleLabel.setHeight(bgTitle.getHeight() - 25);
		titleLabel.setPosition(bgTitle.getX() + 20, bgTitle.getY() + 15);
		titleLabel.setAlignment(Align.center);
		titleLabel.fitToBounds();
		contentGroup.addActor(titleLabel);

		addRewardIcons();
	}

	private void addRewardIcons() {

		Level level = screen.getLevel();

		// Every branch below adds to both lists, or to neither, so slot i always pairs icon i with
		// count i.
		ArrayList<Actor> collectIcon = new ArrayList<Actor>();
		ArrayList<Object> collectCount = new ArrayList<Object>();

		// A mission type not matched by any branch adds no slot.
		for (int i = 0; i < level.missions.size(); i++) {
			Mission mission = level.missions.get(i);
			if (mission.missionType == MissionType.CollectType) {
				// A collect mission adds one slot per collect type, paired with the target at the
				// same index in collectTargets.
				for (int j = 0; j < mission.collectTypes.size(); j++) {
					collectIcon
							.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion(mission.collectTypes.get(j).toString())));
					collectCount.add(mission.collectTargets.get(j));
				}
			} else if (mission.missionType == MissionType.ClearChain) {
				collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("chain3")));
				collectCount.add(mission.clearChain);
			} else if (mission.missionType == MissionType.ClearIce) {
				collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("ice2")));
				collectCount.add(mission.clearIce);
			} else if (mission.missionType == MissionType.CellType) {
				AnimatedSprite sprite = new AnimatedSprite(TextureAtlases.mainIconEffectAtlas.createSprites("cell_type1"), 0.15f);
				sprite.setScale(0.85f);
				sprite.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
				collectIcon.add(sprite);
				collectCount.add(mission.cellType);
			} else if (mission.missionType == MissionType.Kill) {
				AnimatedActor worm = UiEffects.createSprite("worm", "worm");
				worm.setScale(0.87f);
				worm.setAnimation("normal");
				collectIcon.add(worm);
				collectCount.add(mission.killMonster);
			} else if (mission.missionType == MissionType.ClearAll) {
				// A ClearAll mission adds up to three slots, one each for chain, ice and blocker
				// when that count is above 0. With all three at 0 it adds none.
				if (mission.clearChain > 0) {
					collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("chain3")));
					collectCount.add(mission.clearChain);
				}
				if (mission.clearIce > 0) {
					collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("ice2")));
					collectCount.add(mission.clearIce);
				}
				if (mission.clearBlocker > 0) {
					collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("blocker1")));
					collectCount.add(mission.clearBlocker);
				}
			} else if (mission.missionType == MissionType.ClearBlockerSpecial) {
				collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("blocker_special")));
				collectCount.add(mission.clearBlockerSpecial);
			} else if (mission.missionType == MissionType.FruitClimb) {
				BabeActor baby = new BabeActor("baby" + 1);
				baby.setOrigin(Align.center);
				// The scale is 70 / getHeight(). For example, a height of 140 gives 0.5.
				baby.setScale(70f / baby.getHeight());
				collectIcon.add(baby);
				collectCount.add(mission.fruitClimb);
			} else if (mission.missionType == MissionType.SuperChain) {
				collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("super_chain")));
				collectCount.add(mission.superChain);
			} else if (mission.missionType == MissionType.FindKey) {
				collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("key")));
				collectCount.add(mission.findKey);
			} else if (mission.missionType == MissionType.CollectPower) {
				collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("power")));
				collectCount.add(mission.collectPower);
			} else if (mission.missionType == MissionType.KillDragon) {
				// The golden icon is used in Mission7 combos and the bullet icon otherwise; the
				// count is the kill field either way.
				if (level.comboMission == ComboMission.Mission7) {
					collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("golden")));
				} else {
					collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("bullet")));
				}
				collectCount.add(mission.kill);
			} else if (mission.missionType == MissionType.Stretch) {
				collectIcon.add(new RegionImage(TextureAtlases.mainIconAtlas.findRegion("stretch")));
				// Shows what is left: a stretch of 10 with 3 stretchProgress displays 7.
				collectCount.add(mission.stretch - mission.stretchProgress);
			}
		}

		// The spacing spreads the slots over a 540-wide row. Three icons give (540 - 282) / 2 =
		// 129. Two give 352, which the cap cuts to 170. One or none leaves 0.
		float space = 0f;
		if (collectIcon.size() > 1) {
			space = (540f - collectIcon.size() * 94) / (collectIcon.size() - 1);
		}
		if (space > 170) {
			space = 170;
		}

		// startX centres the row in 640 and shifts it 30 right. Three icons 129 apart give (640 -
		// 282 - 258) / 2 + 30 = 80. A single icon gives (640 - 94) / 2 + 30 = 303.
		float startX = (640f - collectIcon.size() * 94 - (collectIcon.size() - 1) * space)
				/ 2 + 30;
		for (int i = 0; i < collectIcon.size(); i++) {
			RegionActor slotBg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_collect_type"));

			slotBg.setSize(94, 94);

			// Each slot is 94 square and sits 150 above the banner's bottom.
			slotBg.setPosition((float) i * (94 + space) + startX, banner.getY() + 150);

			// In a Mission7 combo the second slot's background is left out; its icon and count
			// label are still added.
			if (!(level.comboMission == ComboMission.Mission7 && i == 1))
				contentGroup.addActor(slotBg);

			// The icon is centred using its unscaled size, before any rescale below.
			collectIcon.get(i).setPosition(
					slotBg.getX() + (slotBg.getWidth() - collectIcon.get(i).getWidth()) / 2,
					(slotBg.getHeight() - collectIcon.get(i).getHeight()) / 2 + slotBg.getY());
			// Only RegionImage icons are rescaled, by the smaller of 65 / getWidth() and
			// 65 / getHeight(). For example, width 130 and height 100 give min(0.5, 0.65) = 0.5.
			// Animated icons keep the scale set when they were created.
			if (collectIcon.get(i) instanceof RegionImage) {
				collectIcon.get(i)
						.setScale(Math.min(65f / collectIcon.get(i).getWidth(), 65f / collectIcon.get(i).getHeight()));
			}

			contentGroup.addActor(collectIcon.get(i));

			// The label shows the count as text, 35 below the slot and exactly as wide, centred.
			TypewriterLabel collectLabel = new TypewriterLabel("" + collectCount.get(i),
					FontManager.getInstance().getFont("mission_number"));
			collectLabel.setPosition(slotBg.getX(), slotBg.getY() - 35);

			collectLabel.setWidth(slotBg.getWidth());
			collectLabel.setAlignment(Align.center);
			contentGroup.addActor(collectLabel);
		}

		// Combos other than Mission1 to Mission7 leave comboText empty, so the label shows
		// nothing.
		String comboText = "";
		if (level.comboMission == ComboMission.Mission1)
			comboText = LocalizedStrings.getInstance().get("mission_combo1");
		else if (level.comboMission == ComboMission.Mission2)
			comboText = LocalizedStrings.getInstance().get("mission_combo2");
		else if (level.comboMission == ComboMission.Mission3)
			comboText = LocalizedStrings.getInstance().get("mission_combo3");
		else if (level.comboMission == ComboMission.Mission4)
			comboText = LocalizedStrings.getInstance().get("mission_combo4");
		else if (level.comboMission == ComboMission.Mission5)
			comboText = LocalizedStrings.getInstance().get("mission_combo5");
		else if (level.comboMission == ComboMission.Mission6)
			comboText = LocalizedStrings.getInstance().get("mission_combo6");
		else if (level.comboMission == ComboMission.Mission7)
			comboText = LocalizedStrings.getInstance().get("mission_combo7");

		TypewriterLabel comboLabel = new TypewriterLabel(comboText, FontManager.getInstance()
				.getFont("fntMission"));
		comboLabel.setSize(560, 100);

		comboLabel.setAlignment(Align.center);
		comboLabel.setWrap(true);
		comboLabel.setFontScale(0.7f);
		// At 560 wide from x 50 the label is centred in the 640 layout, and it sits 10 above the
		// banner's bottom.
		comboLabel.setPosition(50, banner.getY() + 10);

		contentGroup.addActor(comboLabel);

	}

	@Override
	protected void animateIn() {
		UiEffects.slideUpFromBelow(contentGroup, Actions.run(new Runnable() {
			@Override
			public void run() {
				// One of two LetGo sounds is picked at random, then onAnimationEnd runs, both
				// after the slide-up ends.
				if (MathUtils.randomBoolean()) {
					SoundManager.getInstance().playSound(SoundManager.SoundType.LetGo);
				} else {
					SoundManager.getInstance().playSound(SoundManager.SoundType.LetGo2);
				}
				onAnimationEnd();
			}
		}));
	}

	@Override
	protected void runOnContent(RunnableAction runnableAction) {
		// Each action passed here runs only after the content has slid out downward, including the
		// timed close in act.
		UiEffects.slideOutDown(contentGroup, runnableAction);
	}

	@Override
	public void dismiss() {
		// startMission runs after the base dismissal.
		super.dismiss();
		screen.startMission();

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (state == PopupState.Active) {
			elapsed += delta;
			// State switches to Out before the exit, so it is scheduled once. startMission runs
			// only after the slide finishes.
			if (elapsed >= displayTime) {
				state = PopupState.Out;
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						screen.startMission();
					}
				}));
			}
		}
	}

}
