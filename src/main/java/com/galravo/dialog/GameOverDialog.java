/*
 * Shows the failure popup at the end of a level: a box with decorative actors, the best and
 * current scores, and home and retry buttons. Building the layout plays the game-over sounds and
 * adds one to a failure counter kept per mode and per level in FruitCartoonGame.preferences. Both
 * buttons close the dialog through runOnContent, then either return to the main screen or restart
 * the level on the owning PlayScreen. After the entry animation, a 1-in-20 roll may offer a rating
 * prompt that rewards two "Boom" items.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.PlayScreen;
import com.galravo.level.GameListener;
import com.galravo.level.Level;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.ParticleActor;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class GameOverDialog extends PopupLayer {
	private PlayScreen gameScreen;
	
	public GameOverDialog(PlayScreen screen) {
		super();
		
		this.gameScreen =  screen;
		
		// The screen view is logged once per dialog creation, before any layout is built.
		ScreenManager.getInstance().getGame().logScreen("Dialog_GameOverDlg");
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		SoundManager.getInstance().playSound(SoundManager.SoundType.GameOverBg);
		SoundManager.getInstance().playSound(SoundManager.SoundType.GameOverVoice);

		RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
		box.setSize(440, 331);
		// Horizontally centered on a 640-wide layout: x = (640 - 440) / 2 = 100.
		box.setPosition((640 - box.getWidth()) / 2, 271);
		contentGroup.addActor(box);

		ParticleActor win = new ParticleActor("effects/win_bg.xml", TextureAtlases.dialogScreenAtlas);
		win.setPosition(-19, 550);
		contentGroup.addActor(win);

		RegionActor failModel = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("level_failse_model"));
		failModel.setPosition(-19, 450);
		contentGroup.addActor(failModel);

		float x = failModel.getX();
		float y = failModel.getY();

		RegionActor failCharacter = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("fail_character"));
		// Offsets from the model's position: (420 - 19, 252 + 450) = (401, 702).
		failCharacter.setPosition(420 + x, 252 + y);
		contentGroup.addActor(failCharacter);

		RegionActor txtLevelFail = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("fail_string"));
		txtLevelFail.setPosition(448 + x, 320  +y);
		
		// Stretches the text up to the stage's top edge: y = 320 + 450 = 770, so a 960-high stage
		// gives a height of 190.
		txtLevelFail.setHeight(getStage().getHeight() - txtLevelFail.getY());
		contentGroup.addActor(txtLevelFail);


		TextureRegion treeRegion = TextureAtlases.dialogScreenAtlas.findRegion("tree4");
		// Flips the texture horizontally before building the actor so this tree faces the other
		// way.
		treeRegion.flip(true, false);
		RegionActor tree = new RegionActor(treeRegion);
		tree.setPosition(box.getX() - 45, box.getY() + box.getHeight() / 2 - 60);
		contentGroup.addActor(tree);

		tree = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		tree.setPosition(box.getX() + tree.getWidth() / 2 + 5, box.getY() + 5);
		contentGroup.addActor(tree);

		tree = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
		tree.setPosition(box.getX() + box.getWidth() - tree.getWidth(), box.getY() + 5);
		contentGroup.addActor(tree);

		FontManager.getInstance().getFont("fntMission");
		
		

		int result = gameScreen.getScore();
		
		final Level level = gameScreen.getLevel();
		
		int mode = Level.GameMode.toId(level.mode);
		
		// The best-score key joins the mode id, "_Score" and the level number, defaulting to 0
		// when none is stored.
		int maxScore = FruitCartoonGame.preferences.getInt(mode+"_Score"+level.level, 0);
		
		// The shown best is the larger of the stored best and this run's score; it is not written
		// back here.
		if (maxScore < result)
			maxScore = result;
		
		RegionActor bestScore = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("txt_best_score"));
		bestScore.setPosition(210, 490);
		contentGroup.addActor(bestScore);

		TypewriterLabel bestScoreLabel = new TypewriterLabel(maxScore + "", FontManager.getInstance().getFont("win_score"));
		bestScoreLabel.setWidth(640);
		bestScoreLabel.setAlignment(Align.center);
		bestScoreLabel.setPosition(0, 490-53);
		contentGroup.addActor(bestScoreLabel);

		RegionActor currentScore = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("txt_current_score"));
		currentScore.setPosition(173, 380);
		contentGroup.addActor(currentScore);

		TypewriterLabel scoreLabel = new TypewriterLabel(result + "", FontManager.getInstance().getFont("win_score"));
		scoreLabel.setWidth(640);
		scoreLabel.setAlignment(Align.center);
		
		scoreLabel.setPosition(0, 325);
		contentGroup.addActor(scoreLabel);

		// Each layout build reads, increments and saves the count under mode id + "_Fail" + level.
		int fail = FruitCartoonGame.preferences.getInt(Level.GameMode.toId(level.mode)+"_Fail"+level.level, 0);
		fail++;
		
		FruitCartoonGame.preferences.putInt(Level.GameMode.toId(level.mode)+"_Fail"+level.level, fail);
		FruitCartoonGame.preferences.save();
		
		BoosterButton home = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_home"));
		home.setPosition(197, 220);
		contentGroup.addActor(home);
		home.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				runOnContent(Actions.run(new Runnable() {

					@Override
					public void run() {
						// Closes first, then logs the click with the mode and switches to the main
						// screen.
						close();
						ScreenManager.getInstance().getGame().logButtonClick("GameOverDlg", level.mode+"_Home");
						ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
					}
				}));
			}
		}));

		BoosterButton retry = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_retry"));
		retry.setPosition(350, home.getY());
		contentGroup.addActor(retry);
		retry.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnContent(Actions.run(new Runnable() {

					@Override
					public void run() {
						close();
						// Order: close, showSmartWall with the numeric mode id, log, then restart
						// the level on the same PlayScreen.
						ScreenManager.getInstance().getGame().showSmartWall(Level.GameMode.toId(level.mode));
						ScreenManager.getInstance().getGame().logButtonClick("GameOverDlg", level.mode+"_Retry");
						gameScreen.startLevel();
					}
				}));
			}
		}));

		// Raises the content by two thirds of the extra height: a 1136-high screen gives (1136 -
		// 960) * 2 / 3, about 117.
		contentGroup.setPosition(0, (gameScreen.getHeight() - 960) * 2 / 3);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		// The range 1 to 20 is inclusive and only 2 passes, so the prompt has a 1-in-20 chance per
		// finished entry animation.
		int rnd = MathUtils.random(1, 20);
		
		if (rnd != 2)
			return;
		
		// If rate is due.
		if (SettingsStore.isRateDue()){
			// Waits half a second, then adds the confirm dialog as a child of this popup.
			addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					ConfirmDialog dlg = new ConfirmDialog(String.format(LocalizedStrings.getInstance().get("rate_bonus_boom"), "Fruit Cartoon"),
							new GameListener.ConfirmCallback() {
						@Override
						public void onConfirm() {
							// Rating grants 2 "Boom", saved before rateGame is called, and a
							// floating label centered horizontally at y = 500 shows the reward.
							FruitCartoonGame.preferences.putInt("Boom", FruitCartoonGame.preferences.getInt("Boom") + 2);
							FruitCartoonGame.preferences.save();
							
							ScreenManager.getInstance().getGame().rateGame();
							
							TypewriterLabel effect = new TypewriterLabel("+2 " + LocalizedStrings.getInstance().get("shop_jelly_boom"), FontManager.getInstance().getFont("fntMission"));
							
							effect.shrinkToWidth(0.8f);
							effect.setPosition((640 - effect.getWidth()) / 2, 500);
							
							UiEffects.fadeLabelUp(effect, 0.7f, 100f);
							
							contentGroup.addActor(effect);
						}
						
						@Override
						public void onCancelled() {
							// Declining stores the current time under "date_firstlaunch".
							FruitCartoonGame.preferences.putLong("date_firstlaunch", System.currentTimeMillis());
							FruitCartoonGame.preferences.save();
						}
					});
					
					addActor(dlg);
				}
			})));
		}
	}
	
	@Override
	protected void onClose() {
		// Skips the base onClose and sends the player to the main screen whenever a PlayScreen was
		// given.
		if (gameScreen != null)
			ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
	}
}
