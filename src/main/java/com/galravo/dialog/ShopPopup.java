/*
 * Builds a scrollable shop dialog on top of PopupLayer. When the inherited act() first builds the
 * layout, buildLayout() adds a box, a title, a close button and a ScrollPane holding one coin row,
 * one remove-ads row and five combo rows, each with a price button named after its SKU. Prices are
 * read from SettingsStore strings, with fixed labels from priceOf() when a string is empty. When
 * the remove-ads price is empty, the game is asked for list prices and the named buttons are
 * refreshed. A purchase confirmed through buyItem() reaches onPrizeClaimed(), which handles ad
 * removal, calls the constructor's callback and animates a copy of the bought row.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.level.SettingsStore;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.ConfirmCallback;
import com.galravo.level.GameListener.ItemsCallback;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.ItemCounterActor;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.Arrays;
import java.util.List;

public class ShopPopup extends PopupLayer {

	/**
	 * Scroll content for every row, icon, badge and flying copy. The price refresh finds buttons
	 * here by SKU name, and onPrizeClaimed() finds rows here by their ShopItem user object.
	 */
	Group itemGroup;
	/**
	 * Created in buildLayout() rather than in the constructor, so priceOf() and isDisplayAdv()
	 * work only after that point, which is why the rows are built after it.
	 */
	SettingsStore billing;
	private float offsetX = 0;
	private float offsetY = 0;
	/**
	 * Called from onPrizeClaimed() after a confirmed purchase; separate from the inherited
	 * listener, which runs when the popup is removed.
	 */
	private ActionCallback callback;
	/**
	 * Stays null until a real remove-ads row is built; onPrizeClaimed() checks for that.
	 */
	private BoosterButton removeAdsButton;
	
	public ShopPopup(ActionCallback callback){
		super();
		this.callback = callback;
	}
	
	@Override
	protected void buildLayout() {
		// Must come first, because the superclass creates contentGroup and registers the popup on
		// GameData.popupStack.
		super.buildLayout();
		billing=new SettingsStore();
		RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_pause"));
		box.setSize(496, 670);
		// Centres the 496-wide box in a 640-wide layout: (640 - 496) / 2 = 72.
		box.setPosition((640-box.getWidth())/2, 50);
		contentGroup.addActor(box);

		RegionActor bg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		bg.setSize(359,92);
		// Puts the title plate across the box's top edge: 50 + 670 - 46 - 40 = 634.
		bg.setPosition((640-bg.getWidth())/2, box.getY()+box.getHeight()-bg.getHeight()/2-40);
		contentGroup.addActor(bg);
		//add title
		BitmapFont dialog_title_font = FontManager.getInstance().getFont("dialog_title");
		TypewriterLabel dlg_title = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_title_shop"),
				dialog_title_font);
		dlg_title.setWidth(bg.getWidth()-40);
		dlg_title.setPosition(bg.getX()+25,
				bg.getY()+(bg.getHeight()-dlg_title.getHeight())/2+5);
		dlg_title.shrinkToWidth(1);
		dlg_title.fitToBounds();

		contentGroup.addActor(dlg_title);
		
		BoosterButton btnClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
		btnClose.setPosition(box.getX()+box.getWidth()-65, box.getY()+box.getHeight()-80);
		// Slides the content out, then removes the popup through close(). Unlike dismiss(), this
		// path does not call onClose().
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
		}));
		contentGroup.addActor(btnClose);
		
		itemGroup = new Group();
		// The 875-high content is taller than the 495-high viewport set below, so the list
		// scrolls.
		itemGroup.setSize(box.getWidth(),875);
		itemGroup.setPosition(box.getX()+25, box.getY()+45);
		ScrollPane scrollView = new  ScrollPane(itemGroup);
		scrollView.setSize(box.getWidth(), 495);
		scrollView.setPosition(box.getX(), box.getY()+80);
		contentGroup.addActor(scrollView);
		scrollView.layout();
		scrollView.updateVisualScroll();
		// Centres the 393-wide rows: (496 - 393) / 2 = 51.5.
		float itemX = (itemGroup.getWidth()-393)/2;
		// Row bottoms run from the top: 775 for coins, 675 for remove ads, then 543, 411, 279, 147
		// and 15 for the five combos. Each combo step of 132 leaves 10 between rows that are 122
		// high.
		float ty = itemGroup.getHeight()-100;
		
		int padding = 132;
		Group prize1 = addPrizeGroup(itemX, ty, "x 50", ShopItem.Coin,false);
		
		// Row icons are added to itemGroup, not to the row, so they are placed in itemGroup
		// coordinates derived from the row's position.
		RegionImage prize1Icon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
		prize1Icon.setScale(1.15f);
		prize1Icon.setPosition(prize1.getX()+30, prize1.getY()+(prize1.getHeight()-prize1Icon.getHeight())/2-5);
		itemGroup.addActor(prize1Icon);
		
		ty-=100;
		Group prize2 = addPrizeGroup(itemX, ty,"Remove Ads", ShopItem.RemoveAdd,false);
		
		RegionImage prize2Icon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("no_ads"));
		prize2Icon.setPosition(prize2.getX()+30, prize2.getY()+(prize2.getHeight()-prize2Icon.getHeight())/2-5);
		itemGroup.addActor(prize2Icon);
		
		ty-=padding;
		Group combo1 = addComboGroup(itemX, ty,ShopItem.Combo1,false);
		addBuyIcon(combo1, "hot");
		ty-=padding;
		Group combo2 = addComboGroup(itemX, ty,ShopItem.Combo2,false);
		addBuyIcon(combo2, "hot");
		ty-=padding;
		Group combo3 = addComboGroup(itemX, ty,ShopItem.Combo3,false);
		addBuyIcon(combo3, "hot");
		ty-=padding;
		Group combo4 = addComboGroup(itemX, ty,ShopItem.Combo4,false);
		addBuyIcon(combo4, "best");
		ty-=padding;
		Group combo5 = addComboGroup(itemX, ty,ShopItem.Combo5,false);
		addBuyIcon(combo5, "best");
		
		//Tree 6
		RegionImage t6 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
		t6.setPosition(box.getX()+box.getWidth()-90, box.getY()+10);
		contentGroup.addActor(t6);
		//Tree 2
		RegionImage t2 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
		t2.setPosition(box.getX()+15,box.getY()+35);
		contentGroup.addActor(t2);
		//Tree 5
		RegionImage t5 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree5"));
		t5.setPosition(box.getX()-5,box.getY()+box.getHeight()-220);
		contentGroup.addActor(t5);
		//Tree 4
		RegionImage t4 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree4"));
		t4.setPosition(box.getX()+box.getWidth()-40,box.getY()+box.getHeight()/2);
		contentGroup.addActor(t4);
		
		// The offset grows with getStage().getHeight() above 960 at three quarters of the excess.
		// For example, 1200 gives 100 + 240 * 0.75 = 280.
		contentGroup.setPosition(0, 100+(getStage().getHeight()-960)*0.75f);
		
		// Prices are not cached yet: query them and refresh the buttons
		if (billing.getString("sku_remove_ads").equals("")) {
		// The list also names sku_buy_coins2 to 5, which have no buttons here; findActor returns
		// null for those names and the null check skips them.
		final List<String> skus = Arrays.asList("sku_remove_ads", 
				"sku_buy_coins1", "sku_buy_coins2", "sku_buy_coins3", "sku_buy_coins4", "sku_buy_coins5", "sku_combo1", "sku_combo2", "sku_combo3", "sku_combo4", "sku_combo5");
			ScreenManager.getInstance().getGame().getListPrice(skus, new ItemsCallback() {

				@Override
				public void onItems(List<String> skulist) {
					// The callback ignores skulist and reads each price back from billing.
					for (String sku: skus) {
						Actor actor = itemGroup.findActor(sku);
						if (actor!=null) {
							// Only the row builders name actors after SKUs, and the actors they
							// name are BoosterButtons, so the cast holds for anything found.
							BoosterButton button = (BoosterButton)actor;
							button.refreshCount(billing.getString(sku));
						}
					}
				}
			});			
		}
	}
	
	/**
	 * Decorates the left edge of a combo row. The cart image sits 20 left of and 10 below the row.
	 * For a 122-high row, the 66-wide badge has its bottom at row.y + 77, reaching 41 past the
	 * left edge.
	 */
	private void addBuyIcon(Actor row, String img) {
		RegionImage buyCoins = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("model_buy_coin"));
		buyCoins.setPosition(row.getX()-20, row.getY()-10);
		buyCoins.setSize(91, 103);
		itemGroup.addActor(buyCoins);
		
		//Add badge icon
		RegionImage badge = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(img));
		badge.setSize(66,44);
		badge.setPosition(row.getX()-badge.getWidth()+25, row.getY()+row.getHeight()-45);
		itemGroup.addActor(badge);
	}
	
	/**
	 * Every ShopItem value has a case, so the empty default is never returned. Coin maps only to
	 * the first coin SKU.
	 */
	private String skuOf(ShopItem item) {
		String sku = "";
		
		switch (item) {
		case Coin: sku = "sku_buy_coins1"; break;
		case RemoveAdd: sku = "sku_remove_ads"; break;
		case Combo1: sku = "sku_combo1"; break;
		case Combo2: sku = "sku_combo2"; break;
		case Combo3: sku = "sku_combo3"; break;
		case Combo4: sku = "sku_combo4"; break;
		case Combo5: sku = "sku_combo5"; break;
		}
		return sku;
	}
	
	public enum ShopItem {
		Coin, RemoveAdd,
		Combo1, Combo2, Combo3, Combo4, Combo5
	}
	
	/**
	 * With placeholder true, the group gets no user object, background or button, only the label.
	 * That bare copy is what onPrizeClaimed() animates, and because it is untagged the row search
	 * never matches it.
	 */
	private Group addPrizeGroup(float x, float y, 
			String prizeCount, final ShopItem type, boolean placeholder) {
		final Group prizeGroup = new Group();
		prizeGroup.setPosition(x, y);
		/* Tag the group with its item type */
		if (!placeholder) {
			prizeGroup.setUserObject(type);
		}
		itemGroup.addActor(prizeGroup);

		RegionImage bg = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
		
		bg.setSize(393, 88);
		bg.setPosition(0,0);				
		prizeGroup.setSize(bg.getWidth(), bg.getHeight());
		if (!placeholder) {
			prizeGroup.addActor(bg);
		}
		
		//Add title
		TypewriterLabel info = new TypewriterLabel(prizeCount, FontManager.getInstance().getFont("fntMission"));
		info.shrinkToWidth(8);
		info.setSize(200,bg.getHeight());
		info.setPosition(bg.getX()+130,bg.getY()-10);
		info.setFontScaleX(0.8f);
		// "Remove Ads" is longer than "x 50", so that label starts further left and is narrower.
		if (type == ShopItem.RemoveAdd ) {
			info.setX(bg.getX()+95);
			info.setFontScaleX(0.7f);			
		} 
		// Computed for placeholders too, where the price goes unused.
		final String sku = skuOf(type);
		String price = priceOf(sku);
		prizeGroup.addActor(info);
		if (!placeholder) {
			BoosterButton playButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_button_prize_play"));
			playButton.setName(sku);
			playButton.setCaptionScaled(price, FontManager.getInstance().getFont("fnt_shop"), 8, 3,1.0f);
			playButton.setScale(0.7f);
			// Right-aligns the button at 393 - width + 20, so it overhangs the row's right edge by
			// 20.
			playButton.setPosition(bg.getX()+(bg.getWidth()-playButton.getWidth())+20, bg.getY()+(bg.getHeight()-playButton.getHeight())/2-5);
			
			playButton.setClickAction(Actions.run(new Runnable() {
				
				@Override
				public void run() {
					// onConfirm leads to onPrizeClaimed(); a cancelled purchase changes nothing.
					ScreenManager.getInstance().getGame().buyItem(sku, new ConfirmCallback() {
						
						@Override
						public void onConfirm() {
							onPrizeClaimed(type);
						}

						@Override
						public void onCancelled() {
							
						}
					});
				}
			}));
			prizeGroup.addActor(playButton);
			// Only the real remove-ads row sets this field, so onPrizeClaimed can reach the button.
			// When billing.isDisplayAdv() is false, the button gets setVisible(false) at once.
			if (type == ShopItem.RemoveAdd ) {
				this.removeAdsButton = playButton;
				if (!billing.isDisplayAdv()) {
					playButton.setVisible(false);
				}
			}
		}			
		
		return prizeGroup;
	}
	
	/**
	 * Combo rows are 122 high and hold four slots in a two-by-two grid: file1 top left, a bomb top
	 * right, file2 bottom left, and a fourth slot bottom right.
	 */
	private Group addComboGroup(float x, float y, 
			  final ShopItem type, boolean placeholder) {

	    final Group prizeGroup = new Group();
	    prizeGroup.setPosition(x, y);
	    /* Tag the group with its item type */
	    if (!placeholder) {
		prizeGroup.setUserObject(type);
	    }
		itemGroup.addActor(prizeGroup);
		RegionImage bg = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
		bg.setSize(393, 122);
		bg.setPosition(0,0);				
		prizeGroup.setSize(bg.getWidth(), bg.getHeight());
		if (!placeholder) {
			prizeGroup.addActor(bg);
		}
		
		final String sku = skuOf(type);
		String price = priceOf(sku);
		if (!placeholder) {
			BoosterButton playButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_button_prize_play"));
			playButton.setName(sku);
			playButton.setCaptionScaled(price, FontManager.getInstance().getFont("fnt_shop"), 8, 3,1.0f);
			playButton.setScale(0.7f);
			playButton.setPosition(bg.getX()+(bg.getWidth()-playButton.getWidth())+20, bg.getY()+(bg.getHeight()-playButton.getHeight())/2-5);
			playButton.setClickAction(Actions.run(new Runnable() {
				
				@Override
				public void run() {
					ScreenManager.getInstance().getGame().buyItem(sku, new ConfirmCallback() {
						
						@Override
						public void onConfirm() {
							onPrizeClaimed(type);
						}

						@Override
						public void onCancelled() {
							
						}
					});
				}
			}));
			prizeGroup.addActor(playButton);
		}			
		String file1 = "harvest";
		String file2 = "super_thunder";
		String file3 = "thunder";
		// Each count defaults to 1 and each type overrides some of them. Combo3, for example,
		// gives 2 harvest, 2 bombs, 2 super_nova and 100 coins.
		Integer countA = 1;
		Integer countB = 1;
		Integer countC = 1;
		Integer countD = 1;
		// Combo1 keeps super_thunder and thunder from the defaults, with 2 collect_fruit and 1
		// bomb.
		if (type == ShopItem.Combo1) {
			file1 = "collect_fruit";
			countA = 2;
		} else if (type == ShopItem.Combo2) {
			file1 = "harvest";
			file2 = "super_nova";
			file3 = "coin"; countD = 60;
		} else if (type == ShopItem.Combo3) {
			file1 = "harvest";
			file2 = "super_nova";
			file3 = "coin"; countD = 100;
			countB = countC = countA = 2;
		} else if (type == ShopItem.Combo4) {
			file1 = "harvest";
			file2 = "super_nova";
			file3 = "coin"; countD = 150;
			countB = countC = countA = 3;
		} else if (type == ShopItem.Combo5) {
			file1 = "harvest";
			file2 = "super_nova";
			file3 = "coin"; countD = 250;
			countB = countC = countA = 5;
		}
		
		ItemCounterActor item1 = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion(file1));
		item1.setCount(countA);
		item1.setScale(0.85f);
		item1.setPosition(bg.getX()+95,bg.getY()+60);
		prizeGroup.addActor(item1);
		
		ItemCounterActor item2 = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion("bomb"));
		item2.setCount(countB);
		item2.setScale(0.85f);
		item2.setPosition(bg.getX()+168,bg.getY()+60);
		prizeGroup.addActor(item2);
		
		ItemCounterActor item3 = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion(file2));
		item3.setCount(countC);
		item3.setScale(0.85f);
		item3.setPosition(bg.getX()+95,bg.getY()+7);
		prizeGroup.addActor(item3);
		
		// Only Combo1 shows its fourth item as a counter, thunder with count 1. The other combos
		// show a coin image beside a label with countD, for example 250 for Combo5.
		if (type == ShopItem.Combo1) {
			ItemCounterActor item4 = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion(file3));
			item4.setCount(countD);
			item4.setScale(0.9f);
			item4.setPosition(bg.getX()+168,bg.getY()+7);
			prizeGroup.addActor(item4);
		} else {
			RegionImage coin = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
			coin.setScale(0.85f);
			coin.setPosition(bg.getX()+168,bg.getY()+7);
			prizeGroup.addActor(coin);
			TypewriterLabel info = new TypewriterLabel(""+countD, FontManager.getInstance().getFont("fntMission"));
			info.setFontScaleX(0.55f);
			info.setPosition(bg.getX()+213,bg.getY()-3);
			prizeGroup.addActor(info);
		}
		return prizeGroup;
	}
	private void onPrizeClaimed(ShopItem type) {
		SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
		// The instance created here is not kept.
		new SettingsStore();
		if (type == ShopItem.RemoveAdd ) {
			// The button may be missing if no real remove-ads row was built.
			if (this.removeAdsButton!=null) {
				this.removeAdsButton.setVisible(false);
			}
			ScreenManager.getInstance().getGame().turnOffAllAdv();
		} 
		if (callback!=null) {
			callback.onAction();
		}
		
		// Fly a copy of the bought item up and fade it out
		for (Actor prizeItem: itemGroup.getChildren()) {
			if (prizeItem.getUserObject()!=null && prizeItem.getUserObject().equals(type)) {
				final Group prizeGroup;
				if (type == ShopItem.Coin) {
					prizeGroup = addPrizeGroup(prizeItem.getX(), prizeItem.getY(),"x 50", type, true);
				} else if (type == ShopItem.RemoveAdd) {
					prizeGroup = addPrizeGroup(prizeItem.getX(), prizeItem.getY(),"Remove Ads", type,true);
				} else {
					prizeGroup = addComboGroup(prizeItem.getX(), prizeItem.getY(),type,true);
				}				
				prizeGroup.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0f, 150f, 1f), Actions.alpha(0f, 1.2f))
						,Actions.run(new Runnable() {
					
					@Override
					public void run() {
						prizeGroup.remove();
					}
				})));

				break;
			}
		}
	}

	/**
	 * A stored non-empty price always wins. An empty one falls back to a fixed label, and an SKU
	 * with no fallback entry returns the empty string.
	 */
	private String priceOf(String sku) {
		String price = billing.getString(sku);
		if (price.equals("")) {
			if (sku.equals("sku_remove_ads")) {price = "1 USD";
			} else if (sku.equals("sku_buy_coins1")) {price = "1 USD"; 
			} else if (sku.equals("sku_buy_coins2")) {price = "2 USD";
			} else if (sku.equals("sku_buy_coins3")) {price = "3 USD";
			} else if (sku.equals("sku_buy_coins4")) {price = "4 USD";
			} else if (sku.equals("sku_buy_coins5")) {price = "5 USD";
			} else if (sku.equals("sku_combo1")) {price = "1 USD";
			} else if (sku.equals("sku_combo2")) {price = "2 USD";
			} else if (sku.equals("sku_combo3")) {price = "3 USD";
			} else if (sku.equals("sku_combo4")) {price = "4 USD";
			} else if (sku.equals("sku_combo5")) {price = "5 USD";
			}
		}
		return price;
	}
	
}
