package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.PromoButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * Promotional dialog for another game, with title, description, icon and a download button that
 * passes downloadUrl on.
 */
public class MissionDialog2 extends PopupLayer {
	
	String title, description, iconName, downloadUrl;
	public MissionDialog2(String title, String description, String iconName, String downloadUrl)
	{
		this.description = description;
		this.title = title;
		this.iconName = iconName;
		this.downloadUrl = downloadUrl;
	}
	
	@Override
	protected void buildLayout() {
		super.buildLayout();
		ScreenManager.getInstance().getGame().logScreen("Dialog_PR One Game Dlg");
		RegionImage boxPause = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
		boxPause.setSize(545, 500);
		boxPause.setPosition((640 - boxPause.getWidth())/2, 228);
		contentGroup.addActor(boxPause);
		
		RegionActor titleBg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		// Centred horizontally; its vertical centre sits 33 below the top edge of the box.
		titleBg.setPosition((640 - titleBg.getWidth())/2, boxPause.getY() + boxPause.getHeight() - titleBg.getHeight()/2 - 33);
		contentGroup.addActor(titleBg);
		
		BoosterButton btnOk = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
		btnOk.setPosition(boxPause.getX() + boxPause.getWidth() - 86, titleBg.getY() + 8);
		btnOk.setClickAction(Actions.run(new Runnable() {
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
		contentGroup.addActor(btnOk);
		
		RegionActor mont1 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree1"));
		mont1.setSize(mont1.getWidth() * 0.8f, mont1.getHeight() * 0.8f);
		mont1.setPosition(boxPause.getX() - 25 , boxPause.getY() + 17);
		contentGroup.addActor(mont1);
		
		RegionActor mont2 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		mont2.setPosition(boxPause.getX(), boxPause.getY() + 3);
		contentGroup.addActor(mont2);
		
		RegionActor mont5 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree3"));
		mont5.setPosition(boxPause.getX() + boxPause.getWidth() - 60, boxPause.getY() + 17);
		contentGroup.addActor(mont5);
		
		BitmapFont fntHotRoad = FontManager.getInstance().getFont("dialog_title");
		TypewriterLabel lblHotRoad = new TypewriterLabel(title, fntHotRoad);
		lblHotRoad.setWidth(titleBg.getWidth() - 45);
		lblHotRoad.setPosition(titleBg.getX() + 30,
				titleBg.getY() + (titleBg.getHeight() - lblHotRoad.getHeight()) / 2 + 5);
		lblHotRoad.setAlignment(Align.center);
		lblHotRoad.fitToBounds();
		contentGroup.addActor(lblHotRoad);
		
		// This rewrites the field itself, so the atlas region is the given name plus "_new", and
		// fish_crush also gets "2", e.g. "fish_crush" becomes "fish_crush_new2".
		iconName += "_new";
		if(iconName.contains("fish_crush"))
			iconName += "2";
		RegionImage logoGame = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(iconName));
		logoGame.setPosition(boxPause.getX() + (boxPause.getWidth() - logoGame.getWidth())/2, lblHotRoad.getY() - logoGame.getHeight() - 20);
		contentGroup.addActor(logoGame);
		
		RegionImage coinFree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("icon_free"));
		coinFree.setOrigin(Align.center);
		coinFree.setScale(0.8f);
		coinFree.setRotation(-6);
		// These checks see the suffixed name, so "jelly_pop_new" matches only the plain jelly_pop
		// icon, while "jelly_pop2" matches "jelly_pop2_new".
		if(iconName.contains("cookie_star") || iconName.contains("jelly_pop_new"))
		{
			coinFree.setPosition(logoGame.getX() + logoGame.getWidth() - coinFree.getWidth() + 20,
					logoGame.getY() + logoGame.getHeight() - coinFree.getHeight() + 28);
		}
		else if(iconName.contains("monster_bubble") || iconName.contains("fish_crush"))
		{
			coinFree.setPosition(logoGame.getX() - 15, logoGame.getY() - 14);
		}
		else if(iconName.contains("jelly_pop2"))
		{
			coinFree.setPosition(logoGame.getX() + logoGame.getWidth() - coinFree.getWidth() + 25, logoGame.getY() - 14);
		}
		
		contentGroup.addActor(coinFree);
		
		BitmapFont fntHotRoad1 = FontManager.getInstance().getFont("fntMission");
		TypewriterLabel lblHotRoad1 = new TypewriterLabel(description, fntHotRoad1);
		lblHotRoad1.setSize(boxPause.getWidth() - 90, 110);
		lblHotRoad1.setPosition(boxPause.getX() + 50, logoGame.getY() - lblHotRoad1.getHeight() - 5);
		lblHotRoad1.setAlignment(Align.center);
		lblHotRoad1.setWrap(true);
		lblHotRoad1.shrinkToWidth(0.75f);
		contentGroup.addActor(lblHotRoad1);
		
		BoosterButton btnDownload = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
		// The button's y of 189 is absolute, not relative to the box.
		btnDownload.setPosition(titleBg.getX() + (titleBg.getWidth() - btnDownload.getWidth())/2, 189);
		btnDownload.setCaption(LocalizedStrings.getInstance().get("dlg_free_coin_download" ),
				FontManager.getInstance().getFont("button"), 15);
		contentGroup.addActor(btnDownload);
		
		btnDownload.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// The state is switched to Out before downloadUrl is handed to openStorePage and
				// before the close animation is queued.
				state = PopupState.Out;
				ScreenManager.getInstance().getGame().openStorePage(downloadUrl);
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
					}
				}));
			}
		} ));
		PromoButton bgAds = UiEffects.createPromoButton(
				contentGroup, "bg_ads", 
				"Ad", 0, 0, 
					PromoButton.PromoType.Ad, "", null);
		bgAds.scaleSprite(0.8f);
		if(bgAds != null){
			// Taken out of contentGroup and placed in screen coordinates. With a screen height of
			// 960 and a button 100 high, y = 880, so its top extends 20 past the screen edge.
			bgAds.remove();
			bgAds.setPosition(-3, getStage().getHeight() - bgAds.getHeight() + 20);
			addActor(bgAds);
		}	
		
	}
}
