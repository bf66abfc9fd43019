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

/**
 * Shop dialog listing a coin offer, a remove-ads offer and five combos. Each offer has a price
 * button named by its sku.
 */
public class ShopPopup extends PopupLayer {

	Group itemGroup;
	SettingsStore billing;
	private float offsetX = 0;
	private float offsetY = 0;
	private ActionCallback callback;
	private BoosterButton removeAdsButton;
	
	public ShopPopup(ActionCallback callback){
		super();
		this.callback = callback;
	}
	
	@Override
	protected void buildLayout() {
		super.buildLayout();
		// The store must exist before the row builders call priceOf.
		billing=new SettingsStore();
		RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.a("box_pause"));
		box.f(496, 670);
		box.b((640-box.F())/2, 50);
		contentGroup.c(box);

		RegionActor bg = new RegionActor(TextureAtlases.dialogScreenAtlas.a("bg_title_mission"));
		bg.f(359,92);
		bg.b((640-bg.F())/2, box.E()+box.G()-bg.G()/2-40);
		contentGroup.c(bg);
		//add title
		BitmapFont dialog_title_font = FontManager.getInstance().getFont("dialog_title");
		TypewriterLabel dlg_title = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_title_shop"),
				dialog_title_font);
		dlg_title.h(bg.F()-40);
		dlg_title.b(bg.D()+25,
				bg.E()+(bg.G()-dlg_title.G())/2+5);
		dlg_title.shrinkToWidth(1);
		dlg_title.fitToBounds();

		contentGroup.c(dlg_title);
		
		BoosterButton b = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("btn_close"));
		b.b(box.D()+box.F()-65, box.E()+box.G()-80);
		b.setClickAction(Actions.run(new Runnable() {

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
		contentGroup.c(b);
		
		itemGroup = new Group();
		itemGroup.f(box.F(),875);
		itemGroup.b(box.D()+25, box.E()+45);
		ScrollPane scrollView = new  ScrollPane(itemGroup);
		scrollView.f(box.F(), 495);
		scrollView.b(box.D(), box.E()+80);
		contentGroup.c(scrollView);
		scrollView.j_();
		scrollView.ae();
		// 393 matches the first size given to every row background in addPrizeGroup and
		// addComboGroup. Change all three together. With 496 here, itemX is (496 - 393) / 2 =
		// 51.5.
		float itemX = (itemGroup.F()-393)/2;
		float ty = itemGroup.G()-100;
		
		int padding = 132;
		Group prize1 = addPrizeGroup(itemX, ty, "x 50", ShopItem.Coin,false);
		
		RegionImage prize1Icon = new RegionImage(TextureAtlases.dialogScreenAtlas.a("coin"));
		prize1Icon.d(1.15f);
		prize1Icon.b(prize1.D()+30, prize1.E()+(prize1.G()-prize1Icon.G())/2-5);
		itemGroup.c(prize1Icon);
		
		ty-=100;
		Group prize2 = addPrizeGroup(itemX, ty,"Remove Ads", ShopItem.RemoveAdd,false);
		
		RegionImage prize2Icon = new RegionImage(TextureAtlases.dialogScreenAtlas.a("no_ads"));
		prize2Icon.b(prize2.D()+30, prize2.E()+(prize2.G()-prize2Icon.G())/2-5);
		itemGroup.c(prize2Icon);
		
		// 132 leaves 10 beyond the 122 given to combo row backgrounds. The step after the coin row
		// is 100, against its 88.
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
		RegionImage t6 = new RegionImage(TextureAtlases.dialogScreenAtlas.a("tree6"));
		t6.b(box.D()+box.F()-90, box.E()+10);
		contentGroup.c(t6);
		//Tree 2
		RegionImage t2 = new RegionImage(TextureAtlases.dialogScreenAtlas.a("tree2"));
		t2.b(box.D()+15,box.E()+35);
		contentGroup.c(t2);
		//Tree 5
		RegionImage t5 = new RegionImage(TextureAtlases.dialogScreenAtlas.a("tree5"));
		t5.b(box.D()-5,box.E()+box.G()-220);
		contentGroup.c(t5);
		//Tree 4
		RegionImage t4 = new RegionImage(TextureAtlases.dialogScreenAtlas.a("tree4"));
		t4.b(box.D()+box.F()-40,box.E()+box.G()/2);
		contentGroup.c(t4);
		
		// The offset grows with w().af() above 960 at three quarters of the excess. For example,
		// 1200 gives 100 + 240 * 0.75 = 280.
		contentGroup.b(0, 100+(w().af()-960)*0.75f);
		
		// Prices are not cached yet: query them and refresh the buttons
		if (billing.getString("sku_remove_ads").equals("")) {
		final List<String> skus = Arrays.asList("sku_remove_ads", 
				"sku_buy_coins1", "sku_buy_coins2", "sku_buy_coins3", "sku_buy_coins4", "sku_buy_coins5", "sku_combo1", "sku_combo2", "sku_combo3", "sku_combo4", "sku_combo5");
			ScreenManager.getInstance().getGame().setItems(skus, new ItemsCallback() {

				@Override
				public void onItems(List<String> skulist) {
					for (String sku: skus) {
						// Buttons are found by the sku string each row builder gives them, and
						// every match is cast to BoosterButton. The coins2 to coins5 skus have no
						// button here and are skipped as null. The returned skulist is ignored and
						// each price is reread from billing.
						Actor actor = itemGroup.d(sku);
						if (actor!=null) {
							BoosterButton button = (BoosterButton)actor;
							button.refreshCount(billing.getString(sku));
						}
					}
				}
			});			
		}
	}
	
	private void addBuyIcon(Actor ps, String img) {
		RegionImage buyCoins = new RegionImage(TextureAtlases.dialogScreenAtlas.a("model_buy_coin"));
		buyCoins.b(ps.D()-20, ps.E()-10);
		buyCoins.f(91, 103);
		itemGroup.c(buyCoins);
		
		//Add badge icon
		RegionImage best = new RegionImage(TextureAtlases.dialogScreenAtlas.a(img));
		best.f(66,44);
		best.b(ps.D()-best.F()+25, ps.E()+ps.G()-45);
		itemGroup.c(best);
	}
	
	/**
	 * Every ShopItem constant needs a case here. A missing one yields "", and priceOf then also
	 * returns "".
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
	 * With placeholder set, the row gets no tag, background or button, but keeps its label. This
	 * is the form onPrizeClaimed uses for its flying copy.
	 */
	private Group addPrizeGroup(float x, float y, 
			String prizeCount, final ShopItem type, boolean placeholder) {
		final Group prizeGroup = new Group();
		prizeGroup.b(x, y);
		/* Tag the group with its item type */
		if (!placeholder) {
			// onPrizeClaimed finds the row to copy by this tag. Untagged copies never match later
			// purchases.
			prizeGroup.a(type);
		}
		itemGroup.c(prizeGroup);

		RegionImage bg = new RegionImage(TextureAtlases.dialogScreenAtlas.a("bg_prize_item"));
		
		bg.f(393, 88);
		bg.b(0,0);				
		prizeGroup.f(bg.F(), bg.G());
		if (!placeholder) {
			prizeGroup.c(bg);
		}
		
		//Add title
		TypewriterLabel info = new TypewriterLabel(prizeCount, FontManager.getInstance().getFont("fntMission"));
		info.shrinkToWidth(8);
		info.f(200,bg.G());
		info.b(bg.D()+130,bg.E()-10);
		info.e(0.8f);
		if (type == ShopItem.RemoveAdd ) {
			info.f(bg.D()+95);
			info.e(0.7f);			
		} 
		final String sku = skuOf(type);
		String price = priceOf(sku);
		prizeGroup.c(info);
		if (!placeholder) {
			BoosterButton playButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("bg_button_prize_play"));
			playButton.c(sku);
			playButton.setCaptionScaled(price, FontManager.getInstance().getFont("fnt_shop"), 8, 3,1.0f);
			playButton.d(0.7f);
			playButton.b(bg.D()+(bg.F()-playButton.F())+20, bg.E()+(bg.G()-playButton.G())/2-5);
			
			playButton.setClickAction(Actions.run(new Runnable() {
				
				@Override
				public void run() {
					ScreenManager.getInstance().getGame().setTextWithListener(sku, new ConfirmCallback() {
						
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
			prizeGroup.c(playButton);
			// Only the real remove-ads row sets this field, so onPrizeClaimed can reach the
			// button. When billing.isDisplayAdv() is false, the button gets c(false) at once.
			if (type == ShopItem.RemoveAdd ) {
				this.removeAdsButton = playButton;
				if (!billing.isDisplayAdv()) {
					playButton.c(false);
				}
			}
		}			
		
		return prizeGroup;
	}
	
	/**
	 * Combo rows show up to four counted items. Combo1 shows collect_fruit x2, bomb, super_thunder
	 * and thunder x1. Combo2 to Combo5 show harvest, bomb and super_nova at 1, 2, 3 and 5 each,
	 * plus a coin text of 60, 100, 150 and 250.
	 */
	private Group addComboGroup(float x, float y, 
			  final ShopItem type, boolean placeholder) {

	    final Group prizeGroup = new Group();
	    prizeGroup.b(x, y);
	    /* Tag the group with its item type */
	    if (!placeholder) {
		prizeGroup.a(type);
	    }
		itemGroup.c(prizeGroup);
		RegionImage bg = new RegionImage(TextureAtlases.dialogScreenAtlas.a("bg_prize_item"));
		bg.f(393, 122);
		bg.b(0,0);				
		prizeGroup.f(bg.F(), bg.G());
		if (!placeholder) {
			prizeGroup.c(bg);
		}
		
		final String sku = skuOf(type);
		String price = priceOf(sku);
		if (!placeholder) {
			BoosterButton playButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("bg_button_prize_play"));
			playButton.c(sku);
			playButton.setCaptionScaled(price, FontManager.getInstance().getFont("fnt_shop"), 8, 3,1.0f);
			playButton.d(0.7f);
			playButton.b(bg.D()+(bg.F()-playButton.F())+20, bg.E()+(bg.G()-playButton.G())/2-5);
			playButton.setClickAction(Actions.run(new Runnable() {
				
				@Override
				public void run() {
					ScreenManager.getInstance().getGame().setTextWithListener(sku, new ConfirmCallback() {
						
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
			prizeGroup.c(playButton);
		}			
		String file1 = "harvest";
		String file2 = "super_thunder";
		String file3 = "thunder";
		Integer countA = 1;
		Integer countB = 1;
		Integer countC = 1;
		Integer countD = 1;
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
		
		ItemCounterActor item1 = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a(file1));
		item1.setCount(countA);
		item1.d(0.85f);
		item1.b(bg.D()+95,bg.E()+60);
		prizeGroup.c(item1);
		
		ItemCounterActor item2 = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a("bomb"));
		item2.setCount(countB);
		item2.d(0.85f);
		item2.b(bg.D()+168,bg.E()+60);
		prizeGroup.c(item2);
		
		ItemCounterActor item3 = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a(file2));
		item3.setCount(countC);
		item3.d(0.85f);
		item3.b(bg.D()+95,bg.E()+7);
		prizeGroup.c(item3);
		
		// Only Combo1 draws file3 with countD as a counter. The other combos print countD as text
		// beside a coin image, so their file3 value is not drawn.
		if (type == ShopItem.Combo1) {
			ItemCounterActor item4 = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.a(file3));
			item4.setCount(countD);
			item4.d(0.9f);
			item4.b(bg.D()+168,bg.E()+7);
			prizeGroup.c(item4);
		} else {
			RegionImage coin = new RegionImage(TextureAtlases.dialogScreenAtlas.a("coin"));
			coin.d(0.85f);
			coin.b(bg.D()+168,bg.E()+7);
			prizeGroup.c(coin);
			TypewriterLabel info = new TypewriterLabel(""+countD, FontManager.getInstance().getFont("fntMission"));
			info.e(0.55f);
			info.b(bg.D()+213,bg.E()-3);
			prizeGroup.c(info);
		}
		return prizeGroup;
	}
	/**
	 * The order is sound, then the remove-ads handling, then the caller's callback, then the
	 * flying copy. The callback runs for every item type.
	 */
	private void onPrizeClaimed(ShopItem type) {
		SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
		new SettingsStore();
		if (type == ShopItem.RemoveAdd ) {
			if (this.removeAdsButton!=null) {
				this.removeAdsButton.c(false);
			}
			ScreenManager.getInstance().getGame().requestSignIn();
		} 
		if (callback!=null) {
			callback.onAction();
		}
		
		// Fly a copy of the bought item up and fade it out
		for (Actor prizeItem: itemGroup.Z()) {
			// Rows without a tag return null here and are skipped.
			if (prizeItem.C()!=null && prizeItem.C().equals(type)) {
				final Group prizeGroup;
				if (type == ShopItem.Coin) {
					prizeGroup = addPrizeGroup(prizeItem.D(), prizeItem.E(),"x 50", type, true);
				} else if (type == ShopItem.RemoveAdd) {
					prizeGroup = addPrizeGroup(prizeItem.D(), prizeItem.E(),"Remove Ads", type,true);
				} else {
					prizeGroup = addComboGroup(prizeItem.D(), prizeItem.E(),type,true);
				}				
				prizeGroup.a(Actions.a(Actions.b(Actions.b(0f, 150f, 1f), Actions.e(0f, 1.2f))
						,Actions.run(new Runnable() {
					
					@Override
					public void run() {
						prizeGroup.d_();
					}
				})));

				// Only the first tagged match is copied, so one copy flies per purchase.
				break;
			}
		}
	}

	/**
	 * Returns the stored price text. While none is stored, a fixed text is used per known sku, and
	 * an unknown sku stays "".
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
