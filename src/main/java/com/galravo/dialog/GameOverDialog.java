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

/**
 * Shown when a level is failed. Building it counts a failure for the level and offers home or
 * retry.
 */
public class GameOverDialog extends PopupLayer {
	private PlayScreen gameScreen;
	
	public GameOverDialog(PlayScreen screen) {
		super();
		
		this.gameScreen =  screen;
		
		ScreenManager.getInstance().getGame().setTitle("Dialog_GameOverDlg");
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		SoundManager.getInstance().playSound(SoundManager.SoundType.GameOverBg);
		SoundManager.getInstance().playSound(SoundManager.SoundType.GameOverVoice);

		RegionActor boxWin = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
		boxWin.setSize(440, 331);
		// Centers the 440-wide box: (640 - 440) / 2 = 100.
		boxWin.setPosition((640 - boxWin.getWidth()) / 2, 271);
		contentGroup.addActor(boxWin);

		ParticleActor win = new ParticleActor("effects/win_bg.xml", TextureAtlases.dialogScreenAtlas);
		win.setPosition(-19, 550);
		contentGroup.addActor(win);

		RegionActor color = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("level_failse_model"));
		color.setPosition(-19, 450);
		contentGroup.addActor(color);

		float x = color.getX();
		float y = color.getY();

		RegionActor stt = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("fail_character"));
		stt.setPosition(420 + x, 252 + y);
		contentGroup.addActor(stt);

		RegionActor txtLevelFail = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("fail_string"));
		txtLevelFail.setPosition(448 + x, 320  +y);
		
		// Stretches the image from its y position up to the top of the screen.
		txtLevelFail.setHeight(getStage().getHeight() - txtLevelFail.getY());
		contentGroup.addActor(txtLevelFail);


		TextureRegion t = TextureAtlases.dialogScreenAtlas.findRegion("tree4");
		t.flip(true, false);
		RegionActor tree = new RegionActor(t);
		tree.setPosition(boxWin.getX() - 45, boxWin.getY() + boxWin.getHeight() / 2 - 60);
		contentGroup.addActor(tree);

		tree = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		tree.setPosition(boxWin.getX() + tree.getWidth() / 2 + 5, boxWin.getY() + 5);
		contentGroup.addActor(tree);

		tree = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
		tree.setPosition(boxWin.getX() + boxWin.getWidth() - tree.getWidth(), boxWin.getY() + 5);
		contentGroup.addActor(tree);

		FontManager.getInstance().getFont("fntMission");
		
		

		int result = gameScreen.getScore();
		
		final Level level = gameScreen.getLevel();
		
		int mode = Level.GameMode.toId(level.mode);
		
		// The best score comes from "<mode>_Score<level>", defaulting to 0. The larger of the
		// stored score and this result is shown, but nothing is written back here.
		int maxScroce = FruitCartoonGame.preferences.getInt(mode+"_Score"+level.level, 0);
		
		if (maxScroce < result)
			maxScroce = result;
		
		RegionActor bestScore = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("txt_best_score"));
		bestScore.setPosition(210, 490);
		contentGroup.addActor(bestScore);

		TypewriterLabel cbestScore = new TypewriterLabel(maxScroce + "", FontManager.getInstance().getFont("win_score"));
		cbestScore.setWidth(640);
		cbestScore.setAlignment(Align.center);
		// The label spans the full 640 width and is centered, so the number sits centered below
		// the caption at y 490.
		cbestScore.setPosition(0, 490-53);
		contentGroup.addActor(cbestScore);

		RegionActor str = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("txt_current_score"));
		str.setPosition(173, 380);
		contentGroup.addActor(str);

		TypewriterLabel rs = new TypewriterLabel(result + "", FontManager.getInstance().getFont("win_score"));
		rs.setWidth(640);
		rs.setAlignment(Align.center);
		
		rs.setPosition(0, 325);
		contentGroup.addActor(rs);

		// The counter under "<mode>_Fail<level>" goes up every time this layout is built.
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
						close();
						ScreenManager.getInstance().getGame().setTextAndDetail("GameOverDlg", level.mode+"_Home");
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
						ScreenManager.getInstance().getGame().setState(Level.GameMode.toId(level.mode));
						ScreenManager.getInstance().getGame().setTextAndDetail("GameOverDlg", level.mode+"_Retry");
						gameScreen.startLevel();
					}
				}));
			}
		}));

		// Raises the content by two thirds of the height beyond 960: a height of 1260 gives 300 *
		// 2 / 3 = 200.
		contentGroup.setPosition(0, (gameScreen.getHeight() - 960) * 2 / 3);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		// random(1, 20) includes both ends, so the rate prompt is considered on 1 in 20 game
		// overs.
		int rnd = MathUtils.random(1, 20);
		
		if (rnd != 2)
			return;
		
		// If rate is due.
		if (SettingsStore.isRateDue()){
			addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					ConfirmDialog dlg = new ConfirmDialog(String.format(LocalizedStrings.getInstance().get("rate_bonus_boom"), "Fruit Cartoon"),
							new GameListener.ConfirmCallback() {
						@Override
						public void onConfirm() {
							FruitCartoonGame.preferences.putInt("Boom", FruitCartoonGame.preferences.getInt("Boom") + 2);
							FruitCartoonGame.preferences.save();
							
							ScreenManager.getInstance().getGame().isMusicEnabled();
							
							TypewriterLabel effect = new TypewriterLabel("+2 " + LocalizedStrings.getInstance().get("shop_jelly_boom"), FontManager.getInstance().getFont("fntMission"));
							
							effect.shrinkToWidth(0.8f);
							effect.setPosition((640 - effect.getWidth()) / 2, 500);
							
							UiEffects.fadeLabelUp(effect, 0.7f, 100f);
							
							contentGroup.addActor(effect);
						}
						
						@Override
						public void onCancelled() {
							// Cancelling stores the current time in epoch milliseconds under
							// "date_firstlaunch".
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
		// Any close with a screen set requests the main screen.
		if (gameScreen != null)
			ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
	}
}
