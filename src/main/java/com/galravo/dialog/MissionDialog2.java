/*
 * Builds a popup that promotes another game from a title, description, icon region name and store
 * address passed to the constructor. buildLayout logs the screen and draws a panel with the title,
 * a close button, decorative trees, the game icon with a "free" badge and the description. It adds
 * a download button that opens the store page and closes the popup. An ad button is created inside
 * contentGroup and then moved onto the popup itself at the top-left of the stage.
 */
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

public class MissionDialog2 extends PopupLayer {
	
	/**
	 * Stored as given; buildLayout changes iconName in place by appending suffixes.
	 */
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
		RegionImage box = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
		box.setSize(545, 500);
		// Centers the 545-wide panel in a 640-wide layout at x = 47.5, with its bottom at 228.
		box.setPosition((640 - box.getWidth())/2, 228);
		contentGroup.addActor(box);
		
		RegionActor titleBg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		// The title banner straddles the panel's top edge, lowered by 33.
		titleBg.setPosition((640 - titleBg.getWidth())/2, box.getY() + box.getHeight() - titleBg.getHeight()/2 - 33);
		contentGroup.addActor(titleBg);
		
		BoosterButton btnClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
		btnClose.setPosition(box.getX() + box.getWidth() - 86, titleBg.getY() + 8);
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
		
		RegionActor tree1 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree1"));
		tree1.setSize(tree1.getWidth() * 0.8f, tree1.getHeight() * 0.8f);
		tree1.setPosition(box.getX() - 25 , box.getY() + 17);
		contentGroup.addActor(tree1);
		
		RegionActor tree2 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		tree2.setPosition(box.getX(), box.getY() + 3);
		contentGroup.addActor(tree2);
		
		RegionActor tree3 = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tree3"));
		tree3.setPosition(box.getX() + box.getWidth() - 60, box.getY() + 17);
		contentGroup.addActor(tree3);
		
		BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
		TypewriterLabel lblTitle = new TypewriterLabel(title, titleFont);
		lblTitle.setWidth(titleBg.getWidth() - 45);
		lblTitle.setPosition(titleBg.getX() + 30,
				titleBg.getY() + (titleBg.getHeight() - lblTitle.getHeight()) / 2 + 5);
		lblTitle.setAlignment(Align.center);
		lblTitle.fitToBounds();
		contentGroup.addActor(lblTitle);
		
		// Region names are looked up with a "_new" suffix, and names containing "fish_crush" get a
		// further "2"; "fish_crush" becomes "fish_crush_new2".
		iconName += "_new";
		if(iconName.contains("fish_crush"))
			iconName += "2";
		RegionImage logoGame = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(iconName));
		logoGame.setPosition(box.getX() + (box.getWidth() - logoGame.getWidth())/2, lblTitle.getY() - logoGame.getHeight() - 20);
		contentGroup.addActor(logoGame);
		
		RegionImage freeBadge = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("icon_free"));
		freeBadge.setOrigin(Align.center);
		freeBadge.setScale(0.8f);
		freeBadge.setRotation(-6);
		// Badge placement depends on the changed name. "cookie_star", or a plain "jelly_pop" base
		// (now "jelly_pop_new"), puts it at the icon's top-right. "monster_bubble" or "fish_crush"
		// puts it at the bottom-left, and "jelly_pop2" at the bottom-right. Any other name leaves
		// it at its default position.
		if(iconName.contains("cookie_star") || iconName.contains("jelly_pop_new"))
		{
			freeBadge.setPosition(logoGame.getX() + logoGame.getWidth() - freeBadge.getWidth() + 20,
					logoGame.getY() + logoGame.getHeight() - freeBadge.getHeight() + 28);
		}
		else if(iconName.contains("monster_bubble") || iconName.contains("fish_crush"))
		{
			freeBadge.setPosition(logoGame.getX() - 15, logoGame.getY() - 14);
		}
		else if(iconName.contains("jelly_pop2"))
		{
			freeBadge.setPosition(logoGame.getX() + logoGame.getWidth() - freeBadge.getWidth() + 25, logoGame.getY() - 14);
		}
		
		contentGroup.addActor(freeBadge);
		
		BitmapFont descriptionFont = FontManager.getInstance().getFont("fntMission");
		TypewriterLabel lblDescription = new TypewriterLabel(description, descriptionFont);
		lblDescription.setSize(box.getWidth() - 90, 110);
		// The description area is 545 - 90 = 455 wide and 110 tall, placed 5 below the icon and
		// wrapped.
		lblDescription.setPosition(box.getX() + 50, logoGame.getY() - lblDescription.getHeight() - 5);
		lblDescription.setAlignment(Align.center);
		lblDescription.setWrap(true);
		lblDescription.shrinkToWidth(0.75f);
		contentGroup.addActor(lblDescription);
		
		BoosterButton btnDownload = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
		// Centered under the title banner at a fixed y of 189, which is below the panel's bottom
		// edge at 228.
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
		// Built inside contentGroup, then re-parented below so its position is in the popup's own
		// coordinates: at the stage's left, with its top edge 20 beyond the stage's top.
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
}
