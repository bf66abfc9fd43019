/*
 * Shows five coin packs, each bought through the game's store purchase flow, and fetches store
 * prices to replace placeholder captions. buildLayout creates the SettingsStore first, then builds
 * the rows through createPrizeItem. That method names each buy button after its SKU and tags each
 * row group with its CoinPack. The price callback finds the buttons by those names. A confirmed
 * purchase finds its row by the tag and spawns a copy that floats up and fades. The caller hears
 * about purchases only through onPurchase.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.ConfirmCallback;
import com.galravo.level.GameListener.ItemsCallback;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.Arrays;
import java.util.List;

public class CoinShopDialog extends PopupLayer {

    /**
     * onPurchase may be null; onCoinPurchased checks it before calling.
     */
    public CoinShopDialog(ActionCallback onPurchase) {
        this.onPurchase = onPurchase;
    }

    /**
     * Coin1 to Coin5 map to 50, 110, 200, 300 and 500 coins, and to sku_buy_coins1 through
     * sku_buy_coins5. A new pack needs a case in getCoinAmount and getSkuForCoin; otherwise it
     * shows 0 coins and has an empty SKU.
     */
    public enum CoinPack {
        Coin1, Coin2, Coin3, Coin4, Coin5,
    }

    private ActionCallback onPurchase;

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // store is created here, before any row, because getPriceText reads it while the rows are
        // built.
        store = new SettingsStore();

        //Everything is inside content group
        RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_pause"));
        box.setSize(496, 630);
        // The box spans y 50 to 680, so the title sits at 680 - 46 - 40 = 594, straddling the top
        // edge.
        box.setPosition((640 - box.getWidth()) / 2, 50);
        contentGroup.addActor(box);

        RegionActor title = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
        title.setSize(359, 92);
        title.setPosition((640 - title.getWidth()) / 2, box.getY() + box.getHeight() - title.getHeight() / 2 - 40);
        contentGroup.addActor(title);

        BitmapFont font = FontManager.getInstance().getFont("dialog_title");
        String titleText = LocalizedStrings.getInstance().get("buy_coin");
        TypewriterLabel lblTitle = new TypewriterLabel(titleText, font);
        lblTitle.setWidth(title.getWidth() - 45);
        float xpos = title.getX() + 30;
        float ypos = title.getY();
        lblTitle.setPosition(xpos, ypos + (title.getHeight() - lblTitle.getHeight()) / 2);
        lblTitle.setAlignment(Align.center);
        lblTitle.fitToBounds();
        contentGroup.addActor(lblTitle);

        BoosterButton btn = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
        btn.setPosition(box.getX() + box.getWidth() - 65, box.getY() + box.getHeight() - 80);
        btn.setClickAction(Actions.run(new Runnable() {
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
        contentGroup.addActor(btn);


        // Rows are stacked from the bottom up: Coin5 at y 95, then Coin4, Coin3, Coin2 and Coin1
        // at 495. They are 100 apart and 88 high, and startx centres the 393-wide rows in the box.
        float starty = box.getY() + 45, startx = box.getX() + (box.getWidth() - 393) / 2;

        Group item = createPrizeItem(startx, starty, CoinPack.Coin5, false);
        // Only the three largest packs get the ring and hot badge. Coin2 and Coin1 have none.
        addCoinDecor(item);

        starty += 100;
        item = createPrizeItem(startx, starty, CoinPack.Coin4, false);
        addCoinDecor(item);

        starty += 100;
        item = createPrizeItem(startx, starty, CoinPack.Coin3, false);
        addCoinDecor(item);

        starty += 100;
        createPrizeItem(startx, starty, CoinPack.Coin2, false);

        starty += 100;
        createPrizeItem(startx, starty, CoinPack.Coin1, false);

        //Add some decorate objects
        RegionImage tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree6")); //right-bottom
        tree.setPosition(box.getX() + box.getWidth() - 90, box.getY() + 10);
        contentGroup.addActor(tree);

        tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree2")); //left-bottom
        tree.setPosition(box.getX() + 15, box.getY() + 35);
        contentGroup.addActor(tree);

        tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree5")); //left-top
        tree.setPosition(box.getX() - 5, box.getY() + box.getHeight() - 220);
        contentGroup.addActor(tree);

        tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree4")); //right-center
        tree.setPosition(box.getX() + box.getWidth() - 40, box.getY() + box.getHeight() / 2);
        contentGroup.addActor(tree);

        // Offset the content for screens taller than the 960 design height
        contentGroup.setPosition(0, 100 + (getStage().getHeight() - 960) * 0.75f);

        // A stored price for sku_buy_coins2 is taken to mean that prices were already fetched, and
        // then no request is made.
        if (!store.getString("sku_buy_coins2").equals(""))
            return;

        // The request also lists the ad-removal and combo SKUs, but only the coin buttons in this
        // dialog carry matching names.
        final List<String> skuList = Arrays.asList("sku_remove_ads", "sku_buy_coins1", "sku_buy_coins2", "sku_buy_coins3", "sku_buy_coins4", "sku_buy_coins5",
                "sku_combo1", "sku_combo2", "sku_combo3", "sku_combo4", "sku_combo5");
        ScreenManager.getInstance().getGame().getListPrice(skuList, new ItemsCallback() {
            @Override
            public void onItems(List<String> items) {
                // update the price captions
                for (String sku : skuList) {
                    // Group.findActor searches all descendants, so buttons inside the row groups
                    // are found. Each caption is taken from store rather than from the items list.
                    Actor actor = contentGroup.findActor(sku);
                    if (actor != null) {
                        BoosterButton btn = (BoosterButton) actor;
                        btn.refreshCount(store.getString(sku));
                    }
                }
            }
        });
    }

    /**
     * Both images are added to contentGroup rather than to the row, so floating copies leave them
     * behind. The ring keeps its atlas size here. Example: a row at (x, y) gets its badge at (x -
     * 41, y + 47).
     */
    private void addCoinDecor(Group item) {
        RegionImage model_buy_coin = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("model_buy_coin"));
        model_buy_coin.setPosition(item.getX() - 15, item.getY() - 10);
        contentGroup.addActor(model_buy_coin);

        RegionImage hot = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("hot"));
        hot.setSize(66, 44);
        hot.setPosition(item.getX() - hot.getWidth() + 25, item.getY() + item.getHeight() - 41);
        contentGroup.addActor(hot);
    }

    /**
     * Created in buildLayout. getPriceText and the price callback read captions from it.
     */
    SettingsStore store;

    /**
     * With isBonusEffectGroup true, the background and the button are left out but the label and
     * coin art remain, giving the copy that onCoinPurchased animates. The row is added to
     * contentGroup before being returned.
     */
    private Group createPrizeItem(float startx, float starty, final CoinPack pack, boolean isBonusEffectGroup) {
        String itemKey = getSkuForCoin(pack);
        String coinPrices = getPriceText(itemKey);
        int coins = getCoinAmount(pack);

        Group group = new Group();
        group.setPosition(startx, starty);
        // onCoinPurchased compares user objects with a pack to find this row.
        group.setUserObject(pack);
        contentGroup.addActor(group);

        RegionImage prizeItem = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
        prizeItem.setSize(393, 88);
        prizeItem.setPosition(0, 0);
        group.setSize(prizeItem.getWidth(), prizeItem.getHeight());
        if (!isBonusEffectGroup)
            group.addActor(prizeItem);

        BitmapFont font = FontManager.getInstance().getFont("fntMission");
        TypewriterLabel lblCoinNumber = new TypewriterLabel("x " + coins, font);
        lblCoinNumber.setAlignment(Align.left);
        lblCoinNumber.setSize(200, prizeItem.getHeight());
        lblCoinNumber.setPosition(prizeItem.getX() + 150, prizeItem.getY() - 10);
        lblCoinNumber.setFontScaleX(0.8f);
        group.addActor(lblCoinNumber);

        BoosterButton btnBuy = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_button_prize_play"));
        // The price callback in buildLayout looks the button up by this name to replace its
        // caption.
        btnBuy.setName(itemKey);
        // Until prices are fetched, this is the placeholder from getPriceText.
        btnBuy.setCaptionScaled(coinPrices, FontManager.getInstance().getFont("fnt_shop"), 8, 3, 1);
        btnBuy.setScale(0.7f);
        btnBuy.setPosition(prizeItem.getX() + (prizeItem.getWidth() - btnBuy.getWidth()) + 10, prizeItem.getY() + (prizeItem.getHeight() - btnBuy.getHeight()) / 2 - 5);

        final String sku = itemKey;
        btnBuy.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGame().buyItem(sku, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        onCoinPurchased(pack);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }));

        if (!isBonusEffectGroup)
            group.addActor(btnBuy);

        RegionImage gold_box = null;
        float offx = 0f, offy = 0f;
        String boxTextureKey = "";
        // The art grows with the pack: a gold box for each of the two largest, three coins for
        // Coin3, two for Coin2, and one larger coin for Coin1.
        if (pack == CoinPack.Coin4 || pack == CoinPack.Coin5) {

            switch (pack) {
                case Coin4:
                    offx = 45;
                    offy = 10;
                    boxTextureKey = "gold_box1";
                    break;
                case Coin5:
                    offx = 40;
                    offy = 10;
                    boxTextureKey = "gold_box2";
                    break;
                default:
                    break;
            }

            gold_box = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(boxTextureKey));
            gold_box.setOrigin(Align.center);
            gold_box.setScale(0.9f);
            // The box is centred vertically in the 88-high row, then shifted by offx and offy.
            // Coin4 sits 5 px further right than Coin5.
            gold_box.setPosition(offx + prizeItem.getX(), offy + (prizeItem.getY() + (prizeItem.getHeight() - gold_box.getHeight()) / 2));
            group.addActor(gold_box);
        } else if (pack == CoinPack.Coin3) {

            RegionImage coin1 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
            coin1.setPosition(prizeItem.getX() + 60, prizeItem.getY() + (prizeItem.getHeight() - coin1.getHeight()) / 2 + 10);
            group.addActor(coin1);

            coin1 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
            coin1.setScale(1.1f);
            coin1.setPosition(prizeItem.getX() + 80, prizeItem.getY() + (prizeItem.getHeight() - coin1.getHeight()) / 2 - 5);
            group.addActor(coin1);

            coin1 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
            coin1.setPosition(prizeItem.getX() + 60, prizeItem.getY() + (prizeItem.getHeight() - coin1.getHeight()) / 2 - 15);
            group.addActor(coin1);
        } else if (pack == CoinPack.Coin2) {

            RegionImage coin1 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));

            coin1.setPosition(prizeItem.getX() + 60, prizeItem.getY() + (prizeItem.getHeight() - coin1.getHeight()) / 2 + 10);
            group.addActor(coin1);

            coin1 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
            coin1.setScale(1.1f);
            coin1.setPosition(prizeItem.getX() + 80, prizeItem.getY() + (prizeItem.getHeight() - coin1.getHeight()) / 2 - 5);
            group.addActor(coin1);
        } else {
            RegionImage coin = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
            coin.setScale(1.2f);
            coin.setPosition(prizeItem.getX() + 60, prizeItem.getY() + (prizeItem.getHeight() - coin.getHeight()) / 2);
            group.addActor(coin);
        }

        return group;
    }

    /**
     * A pack with no case keeps 0. Each current CoinPack value has one.
     */
    private int getCoinAmount(final CoinPack pack) {
        int coins = 0;
        switch (pack) {
            case Coin4:
                coins = 300;
                break;
            case Coin5:
                coins = 500;
                break;

            case Coin1:
                coins = 50;
                break;
            case Coin2:
                coins = 110;
                break;
            case Coin3:
                coins = 200;
                break;
        }
        return coins;
    }

    /**
     * Plays the sound and calls onPurchase first; this method changes no stored coin value itself.
     * The loop takes the first child whose user object is pack. Real rows were added before any
     * copy, so they match first. The break right after matters: createPrizeItem adds a child to
     * contentGroup during the loop, and leaving at once stops the iteration there.
     */
    private void onCoinPurchased(final CoinPack pack) {
        final Group bonusGroup;
        SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
        if (onPurchase != null) {
            onPurchase.onAction();
        }
        for (Actor actor : contentGroup.getChildren()) {
            if (actor.getUserObject() != null && actor.getUserObject().equals(pack)) {
                // The copy starts at the real row's position and, like the row, carries pack as
                // its user object.
                bonusGroup = createPrizeItem(actor.getX(), actor.getY(), pack, true);
                bonusGroup.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.moveBy(0, 150, 1f),
                                Actions.alpha(0, 1.2f)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                bonusGroup.remove();
                            }
                        })
                ));
                break;
            }
        }
    }

    private String getSkuForCoin(CoinPack pack) {
        String itemKey = "";
        switch (pack) {
            case Coin4:
                itemKey = "sku_buy_coins4";
                break;
            case Coin5:
                itemKey = "sku_buy_coins5";
                break;

            case Coin1:
                itemKey = "sku_buy_coins1";
                break;
            case Coin2:
                itemKey = "sku_buy_coins2";
                break;
            case Coin3:
                itemKey = "sku_buy_coins3";
                break;
        }
        return itemKey;
    }

    /**
     * An empty stored price falls back to a fixed placeholder, for example "2 USD" for
     * sku_buy_coins2. A key not listed keeps the stored value. From this class, only the five coin
     * SKUs reach this method.
     */
    private String getPriceText(final String itemKey) {
        String coinPrices = store.getString(itemKey);
        if (coinPrices.equals("")) {
            //Price is not loaded yet
            if (itemKey.equals("sku_remove_ads"))
                coinPrices = "1 USD";

            else if (itemKey.equals("sku_buy_coins1"))
                coinPrices = "1 USD";

            else if (itemKey.equals("sku_buy_coins2"))
                coinPrices = "2 USD";

            else if (itemKey.equals("sku_buy_coins3"))
                coinPrices = "3 USD";

            else if (itemKey.equals("sku_buy_coins4"))
                coinPrices = "4 USD";

            else if (itemKey.equals("sku_buy_coins5"))
                coinPrices = "5 USD";

            else if (itemKey.equals("sku_combo1"))
                coinPrices = "1 USD";

            else if (itemKey.equals("sku_combo2"))
                coinPrices = "2 USD";

            else if (itemKey.equals("sku_combo3"))
                coinPrices = "3 USD";

            else if (itemKey.equals("sku_combo4"))
                coinPrices = "4 USD";

            else if (itemKey.equals("sku_combo5"))
                coinPrices = "5 USD";
        }
        return coinPrices;
    }
}
