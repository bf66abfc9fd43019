/*
 * Builds a popup that offers coins for visiting store pages. It shows a framed box with a title, a
 * close button, an instruction line, five reward rows stacked downward and decorative trees.
 * buildLayout chooses which apps the rows advertise from three parallel lists (logo names, titles,
 * package ids) and calls createPrizeRow once per row, spacing the rows by the height of the first.
 * Each row's claim button stores a per-package "_click" flag, adds coins in
 * FruitCartoonGame.preferences, then opens a store page or the more-apps page. The same flag greys
 * out and disables the button whenever the dialog is built again, and each claim is reported
 * through the callback given to the constructor.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
import com.galravo.level.Level;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public class FreeCoinDialog  extends PopupLayer {
	private Level.GameMode mode;
	/**
	 * Invoked after each successful claim, not on close; when null, claims are only saved.
	 */
	private GameListener.ActionCallback closeListener;

	public FreeCoinDialog(Level.GameMode mode, GameListener.ActionCallback closeListener){
		this.mode = mode;
		this.closeListener = closeListener;
	}
	@Override
	protected void buildLayout() {
		super.buildLayout();

		RegionActor bg = new RegionActor(TextureAtlases.dialogScreenAtlas
				.findRegion("box_pause"));
		bg.setSize(550, 800);
		// Centers the 550-wide box on a 640-wide layout: x = (640 - 550) / 2 = 45, so the box
		// spans 45 to 595 and its top edge is at 10 + 800 = 810.
		bg.setPosition((640 - bg.getWidth()) / 2, 10);
		contentGroup.addActor(bg);

		RegionActor titleBg = new RegionActor(
				TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		titleBg.setSize(359, 92);
		titleBg.setPosition((640 - titleBg.getWidth()) / 2,
				bg.getY() + bg.getHeight() - titleBg.getHeight()/2 - 40);
		contentGroup.addActor(titleBg);
		
		BitmapFont font = FontManager.getInstance().getFont("dialog_title");
		
		TypewriterLabel title = new TypewriterLabel(LocalizedStrings
				.getInstance().get("free_coin"), font);
		title.setWidth(titleBg.getWidth()-45);
		title.setPosition(titleBg.getX()+30, titleBg.getY()+(titleBg.getHeight()-title.getHeight())/2f+10);
		title.setAlignment(Align.center);
		title.fitToBounds();
		contentGroup.addActor(title);
		

		font = FontManager.getInstance().getFont("button");
		
		BoosterButton close = new BoosterButton(
				TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
		// Near the box's top-right corner: x = 45 + 550 - 50 = 545, y = 810 - 70 = 740.
		close.setPosition(bg.getX() + bg.getWidth() - 50,
				bg.getY() + bg.getHeight() - 70);
		close.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// close is wrapped in an action and handed to runOnContent, which decides when it
				// runs relative to the content's animation, instead of being called directly.
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
					}
				}));
			}
		}));
		contentGroup.addActor(close);

		BitmapFont captionFont = FontManager.getInstance().getFont("fntMission");
		
		float offsetX = bg.getX() + 60;

		// Instruction's y is 810 - 190 = 620, and every row below is placed relative to it.
		float offset = bg.getY() + bg.getHeight() - 190;
				
		// Instruction.
		TypewriterLabel instruction = new TypewriterLabel(LocalizedStrings.getInstance().get("need_free_coin"),
				captionFont);
		instruction.setSize(bg.getWidth()-40, 100);
		instruction.setWrap(true);
		instruction.setAlignment(Align.center);
		// The label is 510 wide, so x = 45 + (550 - 510) / 2 = 65 centers it in the box.
		instruction.setPosition(bg.getX()+(bg.getWidth()-instruction.getWidth())/2, offset);
		instruction.shrinkToWidth(0.8f);
		contentGroup.addActor(instruction);

		// The first row sits 110 below the instruction, at y = 510.
		offset = instruction.getY() - 110;
		float releaseX = bg.getX()+bg.getWidth()-168;
		// Every row grants the same 10 coins.
		int coinReward = 10;
		
		// Text-only row; its id "more_app" is matched in the click handler to open the more-apps
		// page, and its height (100) sets the spacing for all later rows.
		Group moreApps = createPrizeRow(offsetX, offset, releaseX, coinReward, LocalizedStrings.getInstance().get("dlg_free_coin_playmore"), "more_app", null);
		
		List<String> icons = UiEffects.getLogoNames();
		List<String> names = UiEffects.getGameTitles();
		List<String> packages = UiEffects.getPackageIds();
		
		// Twice pick a random app and drop it if it was already clicked.
		for (int i = 0; i < 2; i++){
			// icons, names and packages are index-aligned, so each removal drops the same index
			// from all three to keep them in step.
			int rnd = MathUtils.random(0, icons.size() - 1);
			
			String packageName = packages.get(rnd);
			
			if (FruitCartoonGame.preferences.getBoolean(packageName + "_click")){
				icons.remove(rnd);
				packages.remove(rnd);
				names.remove(rnd);
			}				
		}
		
		// Drop already clicked apps from the end until three are left.
		if (icons.size() > 3){
			// Walks backwards so removing index i does not shift indices still to be visited;
			// unclicked apps are kept, so more than three can remain. Example: five apps with 4
			// and 1 clicked removes 4 (four left), keeps 3 and 2, removes 1 and stops at three.
			for (int i = icons.size() - 1; i >= 0; i--){
				String packageName = packages.get(i);
				
				if (FruitCartoonGame.preferences.getBoolean(packageName + "_click")){
					icons.remove(i);
					packages.remove(i);
					names.remove(i);
				}
				
				if (icons.size() == 3){
					break;
				}
				
			}
		}
		
		// The rate row picks any remaining app at random, which may be one of the three shown in
		// the download rows below.
		int pos = MathUtils.random(0, icons.size() - 1);
		
		// Each following row sits moreApps.getHeight() plus an 8-unit gap below the previous one.
		offset = offset - (moreApps.getHeight() + 8);
		
		// With 100-high rows the step is 108, so the five rows sit at y = 510, 402, 294, 186 and
		// 78.
		createPrizeRow(offsetX, offset, releaseX, coinReward, LocalizedStrings.getInstance().get("dlg_free_coin_rate") + " " + names.get(pos), packages.get(pos), null);
		
		offset = offset - (moreApps.getHeight() + 8);
		// The line break puts the app name on a second line; the three download rows use indices
		// 0, 1 and 2 of the trimmed lists.
		createPrizeRow(offsetX, offset, releaseX, coinReward, LocalizedStrings.getInstance().get("dlg_free_coin_download") + " \r\n" + names.get(0), packages.get(0), icons.get(0));
		
		offset = offset - (moreApps.getHeight() + 8);
		createPrizeRow(offsetX, offset, releaseX, coinReward, LocalizedStrings.getInstance().get("dlg_free_coin_download") + " \r\n" + names.get(1), packages.get(1), icons.get(1));
		
		offset = offset - (moreApps.getHeight() + 8);
		createPrizeRow(offsetX, offset, releaseX, coinReward, LocalizedStrings.getInstance().get("dlg_free_coin_download") + " \r\n" + names.get(2), packages.get(2), icons.get(2));
		
		// Add trees
		
		RegionImage tree = new RegionImage(
				TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
		tree.setPosition(bg.getX() + bg.getWidth() - 90, bg.getY() + 20);
		contentGroup.addActor(tree);

		tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		tree.setPosition(bg.getX() + 40, bg.getY() + 20);
		contentGroup.addActor(tree);

		tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree5"));
		tree.setPosition(bg.getX() - 5, bg.getY() + bg.getHeight() - 220);
		contentGroup.addActor(tree);

		tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree4"));
		tree.setPosition(bg.getX() + bg.getWidth() - 40, bg.getY()+bg.getHeight()/2);
		contentGroup.addActor(tree);

		// Raises the content on taller stages: a 960-high stage gives y = 100, a 1136-high stage
		// gives 100 + 176 * 0.75 = 232.
		contentGroup.setPosition(0,  100 + (getStage().getHeight() - 960) * 0.75f);
	}

	/**
	 * Builds one reward row inside contentGroup at (x, y) and returns it; the row takes its
	 * 440x100 background's size so children can center against it. packageId is both the prefix of
	 * the claimed-flag key and the store target, and a null iconName gives a text-only row.
	 */
	private Group createPrizeRow(float x, float y, float releaseX, final int amount, String title, final String packageId, final String iconName){
		final Group prizeRow = new Group();
		prizeRow.setPosition(x, y);
		contentGroup.addActor(prizeRow);
		
		RegionImage bg = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
		bg.setSize(440, 100);
		bg.setPosition(0, 0);
		prizeRow.addActor(bg);
		
		prizeRow.setSize(bg.getWidth(), bg.getHeight());
		
		
		float scale = 0.7f;
		
		BitmapFont font = FontManager.getInstance().getFont("fntMission");
		
		// Download rows carry two-line titles, recognised by containing the localized download
		// text, and are drawn smaller (0.6 instead of 0.7).
		if (title.contains(LocalizedStrings.getInstance().get("dlg_free_coin_download")))
			scale = 0.6f;
		
		if (iconName != null){
			RegionActor icon = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion(iconName));

			icon.setSize(120, 95);
			// Icon is 120x95 in a 100-high row: y = (100 - 95) / 2 + 3 = 5.5, and the label then
			// starts at x = 120 + 25 = 145.
			icon.setPosition(5, (prizeRow.getHeight() - icon.getHeight())/2+3);
			prizeRow.addActor(icon);
			
			x = icon.getWidth() + 25;
			y -= 18;
		}


		TypewriterLabel msg = new TypewriterLabel(title, font);
	    msg.setPosition(x, (prizeRow.getHeight() - msg.getHeight())/2);
	    msg.shrinkToWidth(scale);
		prizeRow.addActor(msg);

		// Text-only rows replace the caller's x with a fixed 30 inside the row.
		if (iconName == null)
			msg.setX(30);
		
		String buttonIcon = "bg_button_number_coin";
		boolean clicked = false;
		
		// An already claimed package gets the greyed "_dis" texture here, and its button is made
		// untouchable at the end.
		if (FruitCartoonGame.preferences.getBoolean(packageId + "_click")){
			buttonIcon += "_dis";
			clicked = true;
		}

		final BoosterButton claimButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(buttonIcon));
		claimButton.setPosition(prizeRow.getWidth()-claimButton.getWidth() - 5, (prizeRow.getHeight()-claimButton.getHeight())/2);
		claimButton.setCaptionAt("+" + amount, FontManager.getInstance().getFont("shop_number"), 13, 20);
		prizeRow.addActor(claimButton);
		
		claimButton.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// The flag and the new coin total are each saved right after being written; coins
				// accumulate under "Coin" from its stored value.
				FruitCartoonGame.preferences.putBoolean(packageId + "_click", true);
				FruitCartoonGame.preferences.save();
				FruitCartoonGame.preferences.putInt("Coin", FruitCartoonGame.preferences.getInt("Coin") + amount);
				FruitCartoonGame.preferences.save();
				
				if (closeListener != null)
					closeListener.onAction();
				
				// Add message.
				TypewriterLabel effect = new TypewriterLabel("+" + amount + " " + LocalizedStrings.getInstance().get("coins"), FontManager.getInstance().getFont("fntMission"));
				
				effect.shrinkToWidth(0.8f);
				effect.setPosition(claimButton.getX(), claimButton.getY());
				
				UiEffects.fadeLabelUp(effect, 0.7f, 100f);
				
				prizeRow.addActor(effect);
				
				// Disabling touch and swapping to the greyed texture stops a second claim while
				// the dialog stays open, matching what a rebuilt dialog shows from the flag.
				claimButton.setTouchable(Touchable.disabled);
				claimButton.setIcon(TextureAtlases.dialogScreenAtlas.findRegion("bg_button_number_coin_dis"));
				
				// The "more_app" row opens the developer's page instead of passing its id to openStorePage.
				if (packageId.equals("more_app")){
					ScreenManager.getInstance().getGame().showMoreApps();
				}
				else {
					ScreenManager.getInstance().getGame().openStorePage(packageId);
				}
			}
		}));
		
		if (clicked)
			claimButton.setTouchable(Touchable.disabled);
		

		return prizeRow;	
	}
	
}
