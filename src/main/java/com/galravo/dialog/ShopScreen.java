/*
 * Shows a booster shop over a PlayScreen. It has six rows, each with a counter, an amount label
 * and a coin-priced buy button, plus a coin counter pinned to the stage's top-right. Item counts
 * load from a SettingsStore when the layout is built, and coins load from
 * FruitCartoonGame.preferences. A buy click either awards the item through awardItem or, when the
 * coins fall short, goes to tryPurchase, which opens a free-coin or coin-shop dialog. The coins
 * field and the six counters hold the state that onClose writes back to preferences before
 * resuming the game, and onAnimationEnd may queue a share or rate prompt that grants coinBonus
 * coins.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.PlayScreen;
import com.galravo.level.Level;
import com.galravo.level.SettingsStore;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.ConfirmCallback;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.CoinCounter;
import com.galravo.widgets.ItemCounterActor;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ShopScreen extends PopupLayer {
    /**
     * Refreshed after every coin change: purchases, coin-shop and free-coin callbacks, and the
     * share and rate rewards.
     */
    CoinCounter coinLabel;
    /**
     * When set, it is removed at the start of each buy click and again in tryPurchase.
     */
    MissionPopup tooltip;
    /**
     * The open count, read from and saved back to the store during buildLayout; onAnimationEnd
     * compares it with 2.
     */
    int launchCount;
    /**
     * coins must track the saved balance because saveItemCounts writes it back under "Coin" on
     * close, so each coin-changing path reassigns it. The six counts are only the values loaded at
     * build time and seed the counters.
     */
    private int coins, hammerCount, bombCount, thunderVCount, thunderCount, colorCount, novaCount;
    private PlayScreen game;
    private ItemCounterActor hammerItem, bombItem, thunderVItem, thunderItem, colorItem, novaItem;
    private SettingsStore store;
    /**
     * Bonus paid by both the share prompt and the rate prompt.
     */
    private final int coinBonus = 10;
    /**
     * Non-null while a FreeCoinDialog opened here is live, which stops a second one from being
     * added.
     */
    FreeCoinDialog freeCoinDialog;

    public ShopScreen(final PlayScreen game) {
        super();
        ScreenManager.getInstance().getGame().logScreen("Dialog_ShopDlg");
        // Kept for the level, height and resume calls made later.
        this.game = game;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // A fresh SettingsStore is created on each build; it supplies the open count and the six
        // item counts.
        store = new SettingsStore();

        // ---- Track view count ----
        launchCount = store.getInt("Shop_Launch");
        // The pre-increment stores the new count: an open that reads 1 saves and keeps 2, which is
        // the value that triggers the share prompt.
        store.putInt("Shop_Launch", ++launchCount);
        store.save();

        Level level = game.getLevel();
        // A missing key gives 0 coins.
        coins = FruitCartoonGame.preferences.getInt("Coin", 0);
        // Must come after the store is created, since it reads from store.
        loadItemCounts();

        // ---- Main pause box (shop background) ----
        RegionActor pauseBox = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_pause"));
        pauseBox.setSize(496f, 710f);
        // The box is centred in the 640-wide layout at y 50, before the group offset is applied.
        pauseBox.setPosition((640 - pauseBox.getWidth()) / 2, 50);
        contentGroup.addActor(pauseBox);

        // ---- Title badge ----
        final RegionActor titleBg = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
        titleBg.setSize(359f, 92f);
        titleBg.setPosition((640 - titleBg.getWidth()) / 2,
                pauseBox.getY() + pauseBox.getHeight() - titleBg.getHeight() / 2 - 40);
        contentGroup.addActor(titleBg);

        BitmapFont labelFont = FontManager.getInstance().getFont("dialog_title");
        TypewriterLabel shopTitle = new TypewriterLabel(
                LocalizedStrings.getInstance().get("buy_booster"), labelFont);
        shopTitle.setWidth(titleBg.getWidth() - 45);
        // The label is 45 narrower than the badge and inset 30, leaving 30 on the left and 15 on
        // the right.
        shopTitle.setPosition(
                titleBg.getX() + 30,
                titleBg.getY() + (titleBg.getHeight() - shopTitle.getHeight()) / 2);
        shopTitle.setAlignment(Align.center);
        shopTitle.fitToBounds();
        contentGroup.addActor(shopTitle);

        // ---- Close button ----
        BoosterButton closeBtn = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
        closeBtn.setPosition(
                pauseBox.getX() + pauseBox.getWidth() - 60,
                pauseBox.getY() + pauseBox.getHeight() - 80);
        closeBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Counts and coins are saved and the game is resumed at tap time, before the close
                // action is queued on the content.
                onClose();
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }));
            }
        }));
        contentGroup.addActor(closeBtn);

        // ---- Shop item rows ----
        float rowStartX = pauseBox.getX() + (pauseBox.getWidth() - (151 + 113 + 129)) / 2;
        // 151 + 113 + 129 = 393, the same first figure each row gets in addPrizeRow, so this term
        // is what is left of pauseBox.getWidth() after one row's 393, halved.
        float rowBaseY = pauseBox.getY() + 45;
        // Rows are 97 apart, so the sixth row starts at pauseBox.getY() + 45 + 5 * 97 =
        // pauseBox.getY() + 530.
        float spacing = 97f;
        // The Color row's price: Color costs 25 coins, Nova costs 20 and the other rows 15.
        int colorPrice = 25;

        // Row 1 - Color
        colorItem = new ItemCounterActor(
                TextureAtlases.dialogScreenAtlas.findRegion("harvest"));
        // Each prefKey must match the keys in loadItemCounts and saveItemCounts, because awardItem
        // reads and writes the preference under it. The counter is added after addPrizeRow so it
        // draws over the row's background.
        RegionImage row1 = addPrizeRow(rowStartX, rowBaseY,
                "x 1", 1, colorPrice, "Color", colorItem);
        colorItem.setCount(colorCount);
        // The Color counter sits 40 in from the row's left edge, vertically centred and raised by
        // 5.
        colorItem.setPosition(
                row1.getX() + 40,
                row1.getY() + (row1.getHeight() - colorItem.getHeight()) / 2 + 5);
        contentGroup.addActor(colorItem);

        // Row 2 - Super Nova
        rowBaseY += spacing;
        novaItem = new ItemCounterActor(
                TextureAtlases.dialogScreenAtlas.findRegion("super_nova"));
        RegionImage row2 = addPrizeRow(rowStartX, rowBaseY,
                "x 1", 1, 20, "Nova", novaItem);
        novaItem.setCount(novaCount);
        // Counters on rows 2 to 6 reuse colorItem.getX(), so all six line up with the Color
        // counter.
        novaItem.setPosition(
                colorItem.getX(),
                row2.getY() + (row2.getHeight() - novaItem.getHeight()) / 2 + 5);
        contentGroup.addActor(novaItem);

        // Row 3 - Super Thunder V
        rowBaseY += spacing;
        thunderVItem = new ItemCounterActor(
                TextureAtlases.dialogScreenAtlas.findRegion("super_thunder"));
        RegionImage row3 = addPrizeRow(rowStartX, rowBaseY,
                "x 1", 1, 15, "ThunderV", thunderVItem);
        thunderVItem.setCount(thunderVCount);
        thunderVItem.setPosition(
                colorItem.getX(),
                row3.getY() + (row3.getHeight() - thunderVItem.getHeight()) / 2 + 5);
        contentGroup.addActor(thunderVItem);

        // Row 4 - Thunder
        rowBaseY += spacing;
        thunderItem = new ItemCounterActor(
                TextureAtlases.dialogScreenAtlas.findRegion("thunder"));
        RegionImage row4 = addPrizeRow(rowStartX, rowBaseY,
                "x 1", 1, 15, "Thunder", thunderItem);
        thunderItem.setCount(thunderCount);
        thunderItem.setPosition(
                colorItem.getX(),
                row4.getY() + (row4.getHeight() - thunderItem.getHeight()) / 2 + 5);
        contentGroup.addActor(thunderItem);

        // Row 5 - Bomb
        rowBaseY += spacing;
        bombItem = new ItemCounterActor(
                TextureAtlases.dialogScreenAtlas.findRegion("bomb"));
        RegionImage row5 = addPrizeRow(rowStartX, rowBaseY,
                "x 1", 1, 15, "Boom", bombItem);
        bombItem.setCount(bombCount);
        bombItem.setPosition(
                colorItem.getX(),
                row5.getY() + (row5.getHeight() - bombItem.getHeight()) / 2 + 5);
        contentGroup.addActor(bombItem);

        // Row 6 - Hammer
        rowBaseY += spacing;
        hammerItem = new ItemCounterActor(
                TextureAtlases.dialogScreenAtlas.findRegion("collect_fruit"));
        // The Hammer row gives 2 per purchase for 15 coins, the only row with an amount above 1.
        RegionImage row6 = addPrizeRow(rowStartX, rowBaseY,
                "x 2", 2, 15, "Hammer", hammerItem);
        hammerItem.setCount(hammerCount);
        hammerItem.setPosition(
                colorItem.getX(),
                row6.getY() + (row6.getHeight() - hammerItem.getHeight()) / 2 + 5);
        contentGroup.addActor(hammerItem);

        // ---- Decorative trees ----
        RegionImage tree6 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
        tree6.setPosition(
                pauseBox.getX() + pauseBox.getWidth() - 80f,
                pauseBox.getY() + 10);
        contentGroup.addActor(tree6);

        RegionImage tree1 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree1"));
        tree1.setScale(0.8f);
        tree1.setPosition(
                pauseBox.getX() + 10f,
                pauseBox.getY() + 30f);
        contentGroup.addActor(tree1);

        RegionImage tree2 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
        tree2.setPosition(
                pauseBox.getX() + 40f,
                pauseBox.getY() + 35f);
        contentGroup.addActor(tree2);

        RegionImage tree5 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree5"));
        tree5.setPosition(
                pauseBox.getX() - 5f,
                pauseBox.getY() + pauseBox.getHeight() - 220f);
        contentGroup.addActor(tree5);

        RegionImage tree4 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree4"));
        tree4.setPosition(
                pauseBox.getX() + pauseBox.getWidth() - 40f,
                pauseBox.getY() + pauseBox.getHeight() / 2);
        contentGroup.addActor(tree4);

        // ---- Coin counter in top-right ----
        coinLabel = new CoinCounter();
        // Sits 5 in from the stage's top-right corner; since it is not in contentGroup, the offset
        // applied at the end does not move it.
        coinLabel.setPosition(
                getStage().getWidth() - coinLabel.getWidth() - 5,
                getStage().getHeight() - coinLabel.getHeight() - 5);
        // coinLabel is handed to this layer's addActor rather than contentGroup.addActor, unlike
        // the other widgets in this dialog.
        addActor(coinLabel);

        // Tapping the coin counter opens the coin shop.
        coinLabel.setTouchable(Touchable.enabled);
        // touchDown returns true to claim the touch. Each tap builds a new CoinShopDialog, whose
        // callback refreshes the counter and the coins field from the saved coins.
        coinLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                CoinShopDialog coinShop = new CoinShopDialog(new ActionCallback() {
                    @Override
                    public void onAction() {
                        coinLabel.setCoins(coins = FruitCartoonGame.preferences.getCoins());
                    }
                });
                ShopScreen.this.addActor(coinShop);
                return true;
            }
        });

        // The smart-wall ad is requested for the mode of the level read when the layout is built.
        ScreenManager.getInstance().getGame().showSmartWall(Level.GameMode.toId(level.mode));

        // ---- Offset for taller screens ----
        float offset = 100f + (game.getHeight() - 960f) * 0.75f;
        // Example: with game.getHeight() at 1136 the offset is 100 + 176 * 0.75 = 232; at 960 it is
        // 100.
        contentGroup.setPosition(0, offset);
    }

    /**
     * Absent keys load as 0.
     */
    private void loadItemCounts() {
        hammerCount = store.getInt("Hammer", 0);
        bombCount = store.getInt("Boom", 0);
        thunderVCount = store.getInt("ThunderV", 0);
        thunderCount = store.getInt("Thunder", 0);
        colorCount = store.getInt("Color", 0);
        novaCount = store.getInt("Nova", 0);
    }

    /**
     * Creates a shop row with amount label and buy button.
     */
    private RegionImage addPrizeRow(float x, float y, String label,
                                    final int amount, final int price, final String prefKey,
                                    final ItemCounterActor item) {
        // Background
        RegionImage bgPrize = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
        // The row is 393 by 88. The width matches the figure used in rowStartX, and with 97 row
        // spacing, 9 units separate neighbouring rows.
        bgPrize.setSize(393, 88);
        bgPrize.setPosition(x, y);
        contentGroup.addActor(bgPrize);

        // Amount label like "x 1" or "x 2"
        TypewriterLabel titleLabel = new TypewriterLabel(
                label,
                FontManager.getInstance().getFont("fntMission"));
        titleLabel.setAlignment(Align.left);
        titleLabel.setSize(200, bgPrize.getHeight());
        // The amount text starts 150 in from the row's left edge and is dropped 10 below the row's
        // base.
        titleLabel.setPosition(bgPrize.getX() + 150,
                bgPrize.getY() - 10);
        titleLabel.setFontScale(0.8f);
        contentGroup.addActor(titleLabel);

        // Buy button
        final BoosterButton buyBtn = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("bg_button_number_coin"));
        buyBtn.setCaptionScaled(
                "" + price,
                FontManager.getInstance().getFont("fnt_shop"),
                8f, 23f, 0.8f);
        // The button is right-aligned 20 in from the row's right edge and centred vertically,
        // lowered by 5.
        buyBtn.setPosition(
                bgPrize.getX() + (bgPrize.getWidth() - buyBtn.getWidth()) - 20,
                bgPrize.getY() + (bgPrize.getHeight() - buyBtn.getHeight()) / 2 - 5);
        buyBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Any tooltip is removed before either branch, whether or not the purchase goes
                // ahead.
                if (tooltip != null) {
                    tooltip.remove();
                }

                // Compares the price against the saved balance, not the coins field. With 20
                // coins, a 25-coin Color buy goes to tryPurchase while a 20-coin Nova buy
                // succeeds, since 20 < 20 is false.
                if (FruitCartoonGame.preferences.getCoins() < price) {
                    tryPurchase(buyBtn, 1);
                } else {
                    // The floating cost text starts at the button's position, and fadeLabelUp is
                    // applied before it joins contentGroup.
                    TypewriterLabel costLabel = new TypewriterLabel(
                            "-" + price + " " + LocalizedStrings.getInstance().get("coins"),
                            FontManager.getInstance().getFont("fntMission"));
                    costLabel.setFontScale(0.8f);
                    costLabel.setPosition(buyBtn.getX(), buyBtn.getY());

                    UiEffects.fadeLabelUp(costLabel, 0.7f, 100f);
                    contentGroup.addActor(costLabel);

                    awardItem(amount, price, prefKey, item);
                }
            }
        }));
        contentGroup.addActor(buyBtn);

        return bgPrize;
    }

    /**
     * Adds the items to the player and deducts their price.
     */
    private void awardItem(int amount, int price,
                           String prefKey,
                           ItemCounterActor item) {
        // Reads the saved count rather than the counter, so the counter is reset to the saved
        // count plus amount. For example, Hammer at 3 with 40 coins becomes 5 Hammers and 25
        // coins.
        int count = FruitCartoonGame.preferences.getInt(prefKey);
        FruitCartoonGame.preferences.putInt(prefKey, count + amount);
        FruitCartoonGame.preferences.setCoins(FruitCartoonGame.preferences.getCoins() - price);
        // Saved before the counter and coin label update, so the display follows the stored
        // values.
        FruitCartoonGame.preferences.save();

        item.setCount(count + amount);
        coinLabel.setCoins(FruitCartoonGame.preferences.getCoins());
        // Resyncs coins so that saveItemCounts on close does not write back the old balance.
        coins = FruitCartoonGame.preferences.getInt("Coin");
    }

    /**
     * True while any one of the six click flags is still false; only when all six are set does
     * tryPurchase open CoinShopDialog.
     */
    private boolean isAppRewardPending() {
        return !FruitCartoonGame.preferences.getBoolean("more_app_click")
                || !FruitCartoonGame.preferences.getBoolean("com.example.jellypop2_click")
                || !FruitCartoonGame.preferences.getBoolean("com.example.cookiestar_click")
                || !FruitCartoonGame.preferences.getBoolean("com.example.fishcrush_click")
                || !FruitCartoonGame.preferences.getBoolean("com.example.monsterbubble_click")
                || !FruitCartoonGame.preferences.getBoolean("com.example.jellypop_click");
    }

    private void tryPurchase(BoosterButton boosterItem, final int itemType) {
        // The same tooltip removal as in the buy click, so this path also clears it when reached
        // directly.
        if (tooltip != null) {
            tooltip.remove();
        }
        // While any click flag is unset the player is sent to FreeCoinDialog; once all six are
        // set, the coin shop opens instead.
        if (isAppRewardPending()) {
            showFreeCoinDialog();
        } else {
            // Show CoinShopDialog instead
            CoinShopDialog dlg = new CoinShopDialog(new ActionCallback() {
                @Override
                public void onAction() {
                    // Keeps coins and the label in step after coins are bought.
                    coinLabel.setCoins(coins = FruitCartoonGame.preferences.getCoins());
                }
            });
            addActor(dlg);
        }
    }

    private void showFreeCoinDialog() {
        // Guards against stacking: repeated short-coin taps while the dialog is open add nothing.
        if (freeCoinDialog == null) {
            freeCoinDialog = new FreeCoinDialog(null, new ActionCallback() {
                @Override
                public void onAction() {
                    // The callback given to the constructor re-reads the balance into coins and
                    // the label.
                    coins = FruitCartoonGame.preferences.getInt("Coin");
                    coinLabel.setCoins(coins);
                }
            });
            freeCoinDialog.setListener(new ActionCallback() {
                @Override
                public void onAction() {
                    // Clearing the field lets a later shortfall open a new dialog.
                    freeCoinDialog = null;
                }
            });
            addActor(freeCoinDialog);
        }
    }

    private void saveItemCounts() {
        game.getLevel();
        // Writes the coins field, not a fresh read, so every coin change must already have updated
        // it. Each counter's current count is then written under its row key.
        FruitCartoonGame.preferences.putInt("Coin", coins);
        FruitCartoonGame.preferences.putInt("Hammer", hammerItem.getCount());
        FruitCartoonGame.preferences.putInt("Boom", bombItem.getCount());
        FruitCartoonGame.preferences.putInt("ThunderV", thunderVItem.getCount());
        FruitCartoonGame.preferences.putInt("Thunder", thunderItem.getCount());
        FruitCartoonGame.preferences.putInt("Color", colorItem.getCount());
        FruitCartoonGame.preferences.putInt("Nova", novaItem.getCount());
        FruitCartoonGame.preferences.save();
    }

    @Override
    protected void onClose() {
        // Without game there is nothing to resume, so nothing is saved either.
        if (game != null) {
            saveItemCounts();
            game.resumeWithBoosters();
        }
    }

    @Override
    protected void onAnimationEnd() {
        // Runs the base end-of-animation step before queuing any prompt.
        super.onAnimationEnd();
        Level.GameMode.toId(game.getLevel().mode);

        // Share game for bonus coins (second shop visit)
        if (launchCount == 2) {
            // Queued as an action on this layer rather than on contentGroup.
            addAction(Actions.sequence(Actions.delay(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ConfirmDialog shareDlg = new ConfirmDialog(String.format(
                                    LocalizedStrings.getInstance().get("share_game_dlg"),
                                    "Fruit Cartoon"),
                                    new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // The reward callback is handed to shareGame. When it
                                            // runs, 10 coins are added, saved and shown, and a +10
                                            // label rises from y 500, centred in the 640-wide
                                            // layout.
                                            ActionCallback cb = new ActionCallback() {
                                                @Override
                                                public void onAction() {
                                                    FruitCartoonGame.preferences.setCoins(FruitCartoonGame.preferences.getCoins() + coinBonus);
                                                    FruitCartoonGame.preferences.save();
                                                    coinLabel.setCoins(coins = FruitCartoonGame.preferences.getCoins());

                                                    TypewriterLabel bonusLabel = new TypewriterLabel(
                                                            "+" + coinBonus + " " + LocalizedStrings.getInstance().get("coins"),
                                                            FontManager.getInstance().getFont("fntMission"));
                                                    bonusLabel.setFontScale(0.8f);
                                                    bonusLabel.setPosition((640 - bonusLabel.getWidth()) / 2, 500);
                                                    UiEffects.fadeLabelUp(bonusLabel, 0.7f, 100f);
                                                    contentGroup.addActor(bonusLabel);
                                                }
                                            };
                                            ScreenManager.getInstance().getGame().shareGame(cb);
                                        }

                                        @Override
                                        public void onCancelled() {

                                        }
                                    });
                            addActor(shareDlg);
                        }
                    })
            ));
        }

        // Rate the app for bonus coins (every 20th win after 3 rate-prompt views)
        else if (FruitCartoonGame.preferences.getInt("ShowWinCount", 0) % 20 == 0
                && FruitCartoonGame.preferences.getInt("ShowRateCount", 0) >= 3) {
            if (SettingsStore.isRateDue()) {
                addAction(Actions.sequence(Actions.delay(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ConfirmDialog rateDlg = new ConfirmDialog(String.format(
                                        LocalizedStrings.getInstance().get("rate_bonus_coin"),
                                        "Fruit Cartoon"),
                                        new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                // Confirming grants the bonus and saves it before
                                                // calling rateGame.
                                                FruitCartoonGame.preferences.setCoins(FruitCartoonGame.preferences.getCoins() + coinBonus);
                                                FruitCartoonGame.preferences.save();
                                                coinLabel.setCoins(coins = FruitCartoonGame.preferences.getCoins());

                                                ScreenManager.getInstance().getGame().rateGame();

                                                TypewriterLabel coinlabel = new TypewriterLabel(
                                                        "+" + coinBonus + " " + LocalizedStrings.getInstance().get("coins"),
                                                        FontManager.getInstance().getFont("fntMission"));
                                                coinlabel.setFontScale(0.8f);
                                                coinlabel.setPosition((640 - coinlabel.getWidth()) / 2, 500);
                                                UiEffects.fadeLabelUp(coinlabel, 0.7f, 100f);
                                                contentGroup.addActor(coinlabel);
                                            }

                                            @Override
                                            public void onCancelled() {
                                                // Cancelling stores the current time under
                                                // date_firstlaunch and saves it; confirming leaves
                                                // that key untouched.
                                                FruitCartoonGame.preferences.putLong(
                                                        "date_firstlaunch", System.currentTimeMillis());
                                                FruitCartoonGame.preferences.save();
                                            }
                                        });
                                addActor(rateDlg);
                            }
                        })
                ));
            }
        }
    }
}
