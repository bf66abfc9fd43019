/*
 * Shows the in-game pause menu over a PlayScreen, with continue, replay, top games and home
 * buttons, sound and music toggles, a shop header and an ad button. buildLayout reads the current
 * Level from the screen and captures it, with the mode id, for the button actions. Continue and
 * close hide the popup and resume the screen. Replay may count a failure before restarting the
 * level, and home switches to the main screen. Top games and the shop header open further popups
 * as children of this one. contentGroup is shifted up in proportion to the screen height beyond
 * 960.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.PlayScreen;
import com.galravo.level.GameListener;
import com.galravo.level.Level;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.MusicButton;
import com.galravo.widgets.PromoButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.ShopHeader;
import com.galravo.widgets.SoundToggleButton;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class PauseDialog extends PopupLayer {
	/**
	 * Taken from the screen when the layout is built, not in the constructor.
	 */
	private Level session;
	private PlayScreen gameScreen;
	
	public PauseDialog(PlayScreen gameScreen) {
		this.gameScreen = gameScreen;
		ScreenManager.getInstance().getGame().logScreen("Dialog_PauseDlg");

	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		session = gameScreen.getLevel();
		RegionActor boxPause = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_pause"));
		boxPause.setHeight(670);
		// The panel is 670 tall with its bottom at 60, so its top is at 730 before contentGroup is
		// shifted.
		boxPause.setPosition((640 - boxPause.getWidth())/2, 60);
		contentGroup.addActor(boxPause);
		
		//add title
		RegionActor titleBg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title"));
		// The title banner sits at a fixed x of 153, with its bottom 75 below the panel top.
		titleBg.setPosition(153, boxPause.getY() + boxPause.getHeight() - 75);
		contentGroup.addActor(titleBg);
		
		RegionActor treeTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree_tittle"));
		treeTitle.setPosition(430,titleBg.getY() + 62);
		contentGroup.addActor(treeTitle);
		
		//add button close
		BoosterButton btnClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
		btnClose.setPosition(486, titleBg.getY() - 2);
		contentGroup.addActor( btnClose);
		btnClose.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						// Resumes the screen right after closing; onClose also resumes it when
						// gameScreen is set.
						close();
						gameScreen.resume();
					}
				}));
			}
		} ));
		
		RegionActor tree1 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree1"));
		tree1.setPosition(boxPause.getX() - 10 , boxPause.getY() + 20);
		contentGroup.addActor(tree1);
		
		RegionActor tree2 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		tree2.setPosition(boxPause.getX() + 20, boxPause.getY() + 8);
		contentGroup.addActor(tree2);
		
		RegionActor tree4 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree4"));
		tree4.setPosition(boxPause.getX() + boxPause.getWidth() - 39, boxPause.getY() + boxPause.getHeight()/2  );
		contentGroup.addActor(tree4);
		
		RegionActor tree5 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree5"));
		tree5.setPosition(boxPause.getX()  - 20, boxPause.getY() + boxPause.getHeight() / 2 + 30);
		contentGroup.addActor(tree5);
		
		RegionActor tree6 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
		tree6.setPosition(boxPause.getX() + boxPause.getWidth() - 65, boxPause.getY() + 5);
		contentGroup.addActor(tree6);
		
		//Add title label
		BitmapFont fntTitle = FontManager.getInstance().getFont("dialog_title");
		TypewriterLabel lblTitle = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_title_pause"), fntTitle);
		lblTitle.setWidth(titleBg.getWidth() - 45);
		lblTitle.setPosition(titleBg.getX() + 30,
				titleBg.getY() + (titleBg.getHeight() - lblTitle.getHeight()) / 2 + 8);
		lblTitle.setAlignment(Align.center);
		lblTitle.fitToBounds();		
		contentGroup.addActor(lblTitle);
		
		BitmapFont fntButton = FontManager.getInstance().getFont("button");
		// Computed once and captured as final by the replay action, where it forms part of the
		// failure key.
		final int modeId = Level.GameMode.toId(session.mode);
		
		BoosterButton btnHome = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
		btnHome.setOrigin(Align.center);
		btnHome.setScale(0.9f);
		btnHome.setCaption(LocalizedStrings.getInstance().get("btn_home"), fntButton, 20);
		// The buttons stack upward 125 apart, starting just above tree6. tree6 is at 60 + 5 = 65,
		// so home is at 125, top games at 250, replay at 375 and continue at 500.
		btnHome.setPosition((titleBg.getWidth() - btnHome.getWidth())/2 + titleBg.getX(), tree6.getY() + 60);
		contentGroup.addActor( btnHome);
		btnHome.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
						
					}
				}));
			}
		} ));
		
		BoosterButton btnTopGames = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
		btnTopGames.setOrigin(Align.center);
		btnTopGames.setScale(0.9f);
		btnTopGames.setCaption(LocalizedStrings.getInstance().get("btn_topgames"), fntButton, 20);
		btnTopGames.setPosition(btnHome.getX(), btnHome.getY() + 125);
		contentGroup.addActor( btnTopGames);
		btnTopGames.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Opened as a child of this popup, which stays open underneath.
				PreGameDialog topGames = new PreGameDialog(LocalizedStrings.getInstance().get("btn_topgames"));
				addActor(topGames);
			}
		} ));
		
		BoosterButton btnReplay = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
		btnReplay.setOrigin(Align.center);
		btnReplay.setScale(0.9f);
		btnReplay.setCaption(LocalizedStrings.getInstance().get("btn_replay"), fntButton, 20);
		btnReplay.setPosition(btnHome.getX(), btnTopGames.getY() + 125);
		contentGroup.addActor( btnReplay);
		btnReplay.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						// A retry counts as a failure only when selected exceeds 10. It is stored
						// under a key of mode id, "_Fail" and level number: mode id 2 and level 7
						// give "2_Fail7", raised by one from its stored value (0 if absent) and
						// saved.
						if(session.selected > 10){
							int fail = FruitCartoonGame.preferences.getInt(modeId + "_Fail" + session.level, 0) + 1;
							FruitCartoonGame.preferences.putInt(modeId + "_Fail" + session.level, fail);
							FruitCartoonGame.preferences.save();
						}
						close();
						// The level restarts after the popup closes; the log then reads mode and
						// level from session.
						gameScreen.startLevel();
						ScreenManager.getInstance().getGame().logButtonClick("PauseDlg", session.mode + "_Retry_" + session.level);

					}
				}));
			}
		} ));
		
		BoosterButton btnContinue = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
		btnContinue.setOrigin(Align.center);
		btnContinue.setScale(0.9f);
		btnContinue.setCaption(LocalizedStrings.getInstance().get("btn_continue"), fntButton, 20);
		btnContinue.setPosition(btnTopGames.getX(), btnReplay.getY() + 125);
		contentGroup.addActor( btnContinue);
		btnContinue.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						
						close();
						gameScreen.resume();
					}
				}));
			}
		} ));

		SoundToggleButton btnSound = new SoundToggleButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_sound"), TextureAtlases.dialogScreenAtlas.findRegion("btn_sound_off"));
		btnSound.setPosition(184, tree6.getY() - btnSound.getHeight() / 2 + 5);
		contentGroup.addActor(btnSound);
		
		MusicButton btnMusic = new MusicButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_music"), TextureAtlases.dialogScreenAtlas.findRegion("btn_music_off"));
		btnMusic.setPosition(371, btnSound.getY());
		contentGroup.addActor(btnMusic);
		
		// Offsets the whole panel by 100 plus two thirds of the height beyond 960: a screen 1140
		// high gives 100 + 180 * 2 / 3 = 220, and one 960 high gives 100.
		contentGroup.setPosition(0, 100 + (gameScreen.getHeight() - 960) * 2 / 3);
		ShopHeader shopHeader = new ShopHeader();
		// Placed on the popup itself rather than in contentGroup, so that offset does not move it;
		// it sits 5 from the stage's right edge and 25 below its top.
		shopHeader.setPosition(getStage().getWidth() -shopHeader.getWidth() - 5, getStage().getHeight() - shopHeader.getHeight() - 25);
		addActor(shopHeader);
		shopHeader.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				ShopPopup shop = new ShopPopup(new GameListener.ActionCallback() {
					
					@Override
					public void onAction() {
						if(gameScreen != null)
							gameScreen.refreshBoosterCounts();						
					}
				});
				PauseDialog.this.addActor(shop);
				return true;
			}
			
			
		});
		
		// Like the ad button in the promotion popup, it is moved out of contentGroup to the
		// popup's top-left corner.
		PromoButton bgAds = UiEffects.createPromoButton(
				contentGroup, "bg_ads", 
				"Ad", 0, 0, 
					PromoButton.PromoType.Ad, "", null);
		bgAds.scaleSprite(0.8f);
		
		if(bgAds != null){
			bgAds.remove();
			bgAds.setPosition(-3, getStage().getHeight() - bgAds.getHeight() + 20);
			addActor(bgAds);
		}		
		
	}
	
	@Override
	protected void onClose() {
		if(this.gameScreen != null)
			this.gameScreen.resume();
	}

	
}
