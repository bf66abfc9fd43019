/*
 * Builds a popup that sells extra lives: three lives for coins, or one life for a rewarded video.
 * The constructor decides whether the video offer may appear. It reads the time of the last video
 * reward from a SettingsStore and, once at least an hour has passed, asks the game for a ready
 * video through a callback that sets videoRewardReady. buildLayout then draws the panel, the
 * current prize life count and one row per offer, reading that flag to decide on the video row. A
 * taken prize raises the prize life count in FruitCartoonGame.preferences; only when a listener
 * was given is it notified and the popup closed.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class DailyPrizeDialog extends PopupLayer {
	
	/**
	 * Called after a prize is granted; when null, the prize is still granted but the popup is not
	 * closed.
	 */
	private GameListener.ActionCallback onPrizeTaken;
	TypewriterLabel lifeLabel;
	SettingsStore prefs;
	
	/**
	 * Set from the game's readiness callback. buildLayout reads it both to add the video row and
	 * to set that button's visibility, so it must already be true when the layout is built.
	 */
	private boolean videoRewardReady = false;
	public DailyPrizeDialog(final GameListener.ActionCallback listener)
	{
		this.onPrizeTaken= listener;
		prefs = new SettingsStore();
	
		// Stays zero when no video reward was ever stored, which makes the elapsed time large
		// enough to pass the check.
		long lastVideoTime = prefs.getLong("LastestVideoRewardedDailyPrize", 0);//time in milisecond
		long distance = System.currentTimeMillis() - lastVideoTime;
		// 60 * 60 * 1000 = 3,600,000 ms; a reward stored 30 minutes ago gives 1,800,000, so
		// readiness is not even queried and the video row stays hidden.
		if (distance >= 60 * 60 * 1000) //one hour
		{
			ScreenManager.getInstance().getGame().ifRewardedVideoReady(new GameListener.ActionCallback() {
				
				@Override
				public void onAction() {
					videoRewardReady = true;
				}
			});
		}
	}
	@Override
	protected void buildLayout() {
		super.buildLayout();
		
		RegionActor boxPause = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_pause"));
		boxPause.setSize(496 , 410);
		// Centers the 496-wide panel in a 640-wide layout: x = (640 - 496) / 2 = 72, with its top
		// edge at 280 + 410 = 690.
		boxPause.setPosition((640 - boxPause.getWidth())/2, 280);
		contentGroup.addActor(boxPause);
		
		//add title
		RegionActor titleBg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		titleBg.setWidth(370);
		titleBg.setPosition((640 - titleBg.getWidth())/2, boxPause.getY() + boxPause.getHeight() - titleBg.getHeight()/2 - 40);
		contentGroup.addActor(titleBg);
		
		BitmapFont fntTitle = FontManager.getInstance().getFont("dialog_title");
		TypewriterLabel lblTitle = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_more_prize"), fntTitle);
		lblTitle.setWidth(titleBg.getWidth() - 45);
		lblTitle.setPosition(titleBg.getX() + 30,
				titleBg.getY() + (titleBg.getHeight() - lblTitle.getHeight()) / 2 + 10);
		lblTitle.setAlignment(Align.center);
		lblTitle.shrinkToWidth(0.8f);
		contentGroup.addActor(lblTitle);
		RegionImage coinBg = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin_bg2"));
		coinBg.setOrigin(Align.center);
		coinBg.setScale(0.8f);
		coinBg.setPosition(boxPause.getX() + (boxPause.getWidth() - coinBg.getWidth()) / 2, lblTitle.getY() - 85);
		contentGroup.addActor(coinBg);
		
		RegionImage heartIcon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("heart"));
		heartIcon.setPosition(coinBg.getX() + (coinBg.getWidth() - heartIcon.getWidth()) / 2 - 25, coinBg.getY()+ 15);
		contentGroup.addActor(heartIcon);
		
		lifeLabel = new TypewriterLabel("" + FruitCartoonGame.preferences.getPrizeLifeCount(),FontManager.getInstance().getFont("fntMission"));
		lifeLabel.setAlignment(Align.bottomLeft );
		lifeLabel.setScale(0.8f);
		lifeLabel.setPosition(heartIcon.getX() + 53, heartIcon.getY() - 10);
		contentGroup.addActor(lifeLabel);
		
		BitmapFont fntContent = FontManager.getInstance().getFont("button");
		BoosterButton btnClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
		// Puts the close button at x = 72 + 496 - 60 = 508 and y = 280 + 410 - 80 = 610, near the
		// panel's top-right corner.
		btnClose.setPosition(boxPause.getX() + boxPause.getWidth() - 60, boxPause.getY() + boxPause.getHeight() - 80);
		btnClose.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
					}
				}));
			}
		} ));
		
		contentGroup.addActor(btnClose);
		
		
		// Row height 88 plus a 9-unit gap, so the second row sits 97 below the first.
		float rowPitch = 88 + 9;
		BitmapFont fntPrizeRow = FontManager.getInstance().getFont("fntMission");
		float prizeRowPosX = boxPause.getX() + 50 ;
		// The first row's bottom is at 280 + 410 - 260 = 430; the video row, when added, lands at
		// 333.
		float prizeRowPosY = boxPause.getY() + boxPause.getHeight() - 260;
		
		addPrizeRow(prizeRowPosX, prizeRowPosY, "X 3", 3, 30, "use_30");
		prizeRowPosY -=rowPitch;
		if(videoRewardReady)
			addPrizeRow(prizeRowPosX, prizeRowPosY, "X 1", 1, 0, "watch_video");
	}
	
	/**
	 * Adds one offer row (background, heart, caption, action button) to contentGroup and returns
	 * the background image. btnTitle picks the button: "use_30" gives a coin button priced at
	 * coin, and any other value gives the rewarded-video button.
	 */
	private RegionImage addPrizeRow(float posX, float posY, String content, int life, int coin, final String btnTitle)
	{
		RegionImage box = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
		box.setSize(393, 88);
		box.setPosition(posX, posY);
		contentGroup.addActor(box);
		
		RegionImage imgPrize = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("heart"));
		imgPrize.setPosition(box.getX() + 25, box.getY() + 25);
		contentGroup.addActor(imgPrize);
		
		TypewriterLabel lfPrizeText = new TypewriterLabel(content, FontManager.getInstance().getFont("fntMission"));
		lfPrizeText.setAlignment(Align.left);
		lfPrizeText.setSize(200, box.getHeight());
		lfPrizeText.setPosition(box.getX() + 88, box.getY() - 12);
		lfPrizeText.shrinkToWidth(0.8f);
		contentGroup.addActor(lfPrizeText);
		
		final BoosterButton btnPlay;
		if(btnTitle.equals("use_30"))
		{
			btnPlay = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_button_number_coin"));
			btnPlay.setCaptionScaled("" + coin, FontManager.getInstance().getFont("fnt_shop"), 8, 23, 0.8f);
			btnPlay.setPosition(box.getX() + (box.getWidth() - btnPlay.getWidth() ) - 20 , box.getY() + (box.getHeight() - btnPlay.getHeight()) / 2 - 5);
			btnPlay.setClickAction(Actions.run(new Runnable() {				
				@Override
				public void run() {
					// With enough coins the purchase happens at once; otherwise the coin shop
					// opens on top of this popup and nothing is granted.
					if(FruitCartoonGame.preferences.getCoins() >= coin){
						//Spend the coins for three lives
						FruitCartoonGame.preferences.setPrizeLifeCount(FruitCartoonGame.preferences.getPrizeLifeCount() + 3);
						FruitCartoonGame.preferences.addCoins(-coin);
						FruitCartoonGame.preferences.save();
						
						final TypewriterLabel lblCost = new TypewriterLabel("-" + coin + " " + LocalizedStrings.getInstance().get("coins"), FontManager.getInstance().getFont("fntMission"));
						lblCost.setScale(0.8f);
						lblCost.setPosition(btnPlay.getX(), btnPlay.getY());
						contentGroup.addActor(lblCost);
						
						// Starts fully transparent for the fade: it fades in over 0.1 s while
						// rising 100 over 0.4 s, then fades out over 0.1 s, about 0.5 s before the
						// final step runs.
						lblCost.setColor(1, 1, 1, 0);
						lblCost.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1,0.1f), Actions.moveBy(0 ,100, 0.4f)), 
								Actions.alpha(0,0.1f),
								
								Actions.run(new Runnable() {
									
									@Override
									public void run() {
										lblCost.remove();
										if(onPrizeTaken != null)
										{
											onPrizeTaken.onAction();
											runOnContent(Actions.run(new Runnable() {
												@Override
												public void run() {
													close();
												}
											}));
										}
									}
								})
								));
					}
					else{
						// Added as a child of this popup, which stays open underneath.
						CoinShopDialog dlg = new CoinShopDialog(null);
						addActor(dlg);
					}
				}				
			}));
		}		
		else
		{
			btnPlay = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_btn_video"));
			btnPlay.setCaptionScaled(LocalizedStrings.getInstance().get("watch_video"),  FontManager.getInstance().getFont("button"), 12, 17, 0.45f);
			btnPlay.setOrigin(Align.center);
			btnPlay.setVisible(videoRewardReady);
			btnPlay.setPosition((box.getX() + (box.getWidth() - btnPlay.getWidth()) - 25), box.getY() + (box.getHeight() - btnPlay.getHeight()) / 2 - 2 );
			btnPlay.setClickAction(Actions.run(new Runnable() {				
				@Override
				public void run() {
					// Lives are granted only in onConfirm; a cancelled video changes nothing and
					// leaves the button usable.
					ScreenManager.getInstance().getGame().showRewardedVideo(new GameListener.ConfirmCallback() {
						
						@Override
						public void onConfirm() {
							btnPlay.setVisible(false);
							// Restarts the one-hour wait checked in the constructor, so a popup
							// opened within the hour has no video row.
							prefs.putLong("LastestVideoRewardedDailyPrize", System.currentTimeMillis());
							prefs.save();
							FruitCartoonGame.preferences.setPrizeLifeCount(FruitCartoonGame.preferences.getPrizeLifeCount() + 1);
							
							if(onPrizeTaken != null)
							{
								onPrizeTaken.onAction();
								runOnContent(Actions.run(new Runnable() {
									@Override
									public void run() {
										close();
									}
								}));
							}
						}
						
						@Override
						public void onCancelled() {
						}
					});
				}				
			}));
		}
		contentGroup.addActor(btnPlay);
		
		return box;
	}

}
