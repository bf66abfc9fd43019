/*
 * Sells extra boosters of one type, either for coins or, sometimes, for watching a rewarded video.
 * The constructor sets the price scale from the booster type and rolls whether a free video row is
 * offered. buildLayout then reads that roll to size the box and lay out two or three reward rows,
 * the current booster count, help text, and a coin counter that opens the coin shop. Every
 * purchase path ends in applyReward, which updates the shared SettingsStore, the on-screen counts
 * and the onChange callback, in that order.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.ConfirmCallback;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.CoinCounter;
import com.galravo.widgets.ItemCounterActor;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class BoosterShopDialog extends PopupLayer {
    /**
     * Shows the player's stock of this booster. It is created in buildLayout and updated by
     * applyReward, so a reward can only be applied after the layout exists.
     */
    ItemCounterActor boosterIcon;

    /**
     * iconTextureKey names the atlas region used for every booster icon in the dialog. boosterType
     * is both the stored count key and the suffix of the help string key. Any type other than the
     * three matched below keeps the defaults: base price 15, pack size 1 and a roll range of 1 to
     * 8.
     */
    public BoosterShopDialog(String iconTextureKey, String boosterType, ActionCallback onBuyBooster) {
        this.onChange = onBuyBooster;
        this.boosterType = boosterType;
        this.playerData = new SettingsStore();

        iconName = iconTextureKey;

        // Upper bound of the roll, and only a roll of 5 can lead to the video row, so larger
        // bounds make it rarer. Example: Color rolls 1 to 12, a 1 in 12 chance before the time and
        // video checks, against 1 in 8 for Hammer.
        int roller = 8;
        if (boosterType.equals("Hammer")) {
            multiplier = 2;
        } else if (boosterType.equals("Nova")) {
            baseValue = 20;
            roller = 10;
        } else if (boosterType.equals("Color")) {
            baseValue = 25;
            roller = 12;
        }

        // MathUtils.random(int, int) includes both ends, so 5 is always within range.
        roll = MathUtils.random(1, roller);
        if (roll == 5) {
            //Show video shop roll
            roll = 0;

            // The timestamp is written when a video reward is granted in createRewardRow. The
            // default of 0 when none has been stored always passes the check below.
            long last = playerData.getLong("LastestVideoRewardedBooster", 0);

            // Offer the video reward at most once every 4 hours
            if (System.currentTimeMillis() >= last + 1000 * 60 * 240) { //4hours
                ScreenManager.getInstance().getGame().ifRewardedVideoReady(new ActionCallback() {
                    @Override
                    public void onAction() {
                        roll = 5;
                    }
                });
            }
        }
    }

    /**
     * Run after every change to coins or booster count, both from applyReward and from the coin
     * shop opened by the counter. It may be null, and both call sites check it.
     */
    private ActionCallback onChange;
    String boosterType = "";

    SettingsStore playerData;

    /**
     * A value of 5 means the video row is shown, and any other value means it is not. It is
     * written only in the constructor and its callback.
     */
    private int roll = 0;

    String iconName = "";

    /**
     * Field initializers run before the constructor body, so these defaults are already set when
     * the constructor overrides them for Hammer, Nova and Color. baseValue is the coin price of
     * the smallest paid row, and multiplier is the number of boosters in that row.
     */
    int baseValue = 15;
    int multiplier = 1;


    /**
     * Added to the dialog itself rather than to contentGroup, so it stays in the screen corner
     * while contentGroup is shifted for tall screens.
     */
    CoinCounter coinCounter;

    @Override
    protected void buildLayout() {
        super.buildLayout();

        RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_pause"));
        box.setSize(496, 540);
        if (roll == 5)
            box.setHeight(630);
        box.setPosition((640 - box.getWidth()) / 2, 80);
        contentGroup.addActor(box);

        if (roll != 5)
            box.setY(180);

        RegionActor title = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
        title.setWidth(359);
        title.setHeight(92);
        // The title straddles the box top. For the shorter box: 720 - 46 - 43 = 631.
        title.setPosition((640 - title.getWidth()) / 2, box.getY() + box.getHeight() - title.getHeight() / 2 - 43);
        contentGroup.addActor(title);

        BitmapFont font = FontManager.getInstance().getFont("dialog_title");
        String titleText = LocalizedStrings.getInstance().get("buy_booster");
        TypewriterLabel lblTitle = new TypewriterLabel(titleText, font);
        lblTitle.setWidth(title.getWidth() - 40);
        float xpos = title.getX() + 25;
        float ypos = title.getY();
        lblTitle.setPosition(xpos, ypos + (title.getHeight() - lblTitle.getHeight()) / 2);
        lblTitle.setAlignment(Align.center);
        lblTitle.fitToBounds();
        contentGroup.addActor(lblTitle);

        FontManager.getInstance().getFont("button");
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

        FontManager.getInstance().getFont("fntMission");

        // Rows are 393 wide and centred in the 496-wide box, so startx is box x plus 51.5. Rows
        // are spaced 100 apart and stand 88 high.
        float starty = box.getY(), startx = box.getX() + (box.getWidth() - 393) / 2;

        starty += 45;
        // When shown, the video row takes the lowest slot and pushes the paid rows up by 100. It
        // has cost 0, which gives it the watch-video button.
        if (roll == 5) {
            createRewardRow(startx, starty, "x " + multiplier, multiplier, 0, false);
            starty += 100;
        }

        // Larger packs cost less per booster than the single pack. For Hammer (multiplier 2,
        // baseValue 15) the rows are x8 for 4*15-15 = 45, x4 for 2*15-5 = 25 and x2 for 15. For
        // Color (multiplier 1, baseValue 25) they are x4 for 85, x2 for 45 and x1 for 25.
        Group item = createRewardRow(startx, starty, "x " + multiplier * 4, multiplier * 4, baseValue * 4 - 15, false);
        addBadge(item, "best");

        starty += 100;
        item = createRewardRow(startx, starty, "x " + multiplier * 2, multiplier * 2, baseValue * 2 - 5, false);
        addBadge(item, "hot");

        starty += 100;
        createRewardRow(startx, starty, "x " + multiplier, multiplier, baseValue, false);

        //Add some decorate objects
        RegionImage tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree6")); //right-bottom
        tree.setPosition(box.getX() + box.getWidth() - 80, box.getY() + 10);
        contentGroup.addActor(tree);

        tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree2")); //left-bottom
        tree.setPosition(box.getX() + 10, box.getY() + 30);
        contentGroup.addActor(tree);

        tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree5")); //left-top
        tree.setPosition(box.getX() - 5, box.getY() + box.getHeight() - 220);
        contentGroup.addActor(tree);

        tree = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree4")); //right-center
        tree.setPosition(box.getX() + box.getWidth() - 40, box.getY() + box.getHeight() / 2);
        contentGroup.addActor(tree);

        // Both layouts put the counter row at the same height. Without video the rows sit at 225,
        // 325 and 425; with video they run from 125 to 425. Adding 115 gives 540 either way.
        starty += 100 + 15;
        boosterIcon = new ItemCounterActor(TextureAtlases.dialogScreenAtlas.findRegion(iconName));
        boosterIcon.setPosition(box.getX() + 70, starty);
        // The starting count is read from FruitCartoonGame.preferences, while applyReward writes
        // through playerData and sets the count from there.
        boosterIcon.setCount(FruitCartoonGame.preferences.getInt(boosterType));
        contentGroup.addActor(boosterIcon);

        // The help key is "help_booster_" plus boosterType, so each booster type needs its own
        // localized string.
        TypewriterLabel lblHelp = new TypewriterLabel(LocalizedStrings.getInstance().get("help_booster_" + boosterType), FontManager.getInstance().getFont("fntMission"));

        {
            lblHelp.setWidth(box.getWidth() - 180);
            lblHelp.setHeight(90);
            lblHelp.setPosition(box.getX() + 145, starty - 20);
            // Only the horizontal scale is reduced. The wrapped, 90-high label starts 20 below the
            // icon row.
            lblHelp.setFontScaleX(0.6f);
            lblHelp.setOrigin(Align.bottomLeft);
            lblHelp.setWrap(true);
            contentGroup.addActor(lblHelp);
        }


        coinCounter = new CoinCounter();
        // getStage() must return a stage here, so buildLayout requires the dialog to already be on
        // one. The counter is pinned 5 px from the top-left of the stage.
        coinCounter.setPosition(5, getStage().getHeight() - coinCounter.getHeight() - 5);
        addActor(coinCounter);
        coinCounter.setTouchable(Touchable.enabled);
        coinCounter.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The coin shop is added as a child of this dialog. After a coin purchase its
                // callback forwards the change through onChange and redraws the counter from
                // playerData.
                CoinShopDialog shopScreen = new CoinShopDialog(new ActionCallback() {
                    @Override
                    public void onAction() {
                        if (onChange != null)
                            onChange.onAction();
                        coinCounter.setCoins(playerData.getCoins());
                    }
                });
                BoosterShopDialog.this.addActor(shopScreen);
                // Returning true tells scene2d that this listener handles the touch, so it also
                // receives the matching touchUp.
                return true;
            }
        });


        // Offset the content for screens taller than the 960 design height
        contentGroup.setPosition(0, 100 + (getStage().getHeight() - 960) * 0.75f);
    }

    /**
     * Both images go into contentGroup rather than the row group, so the floating copies made by
     * createRewardRow leave them behind. Example: a row at (x, y) gets its badge at (x - 41, y +
     * 47).
     */
    private void addBadge(Group item, String badgeName) {
        RegionImage model_buy_coin = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("model_buy_coin"));
        model_buy_coin.setPosition(item.getX() - 15, item.getY() - 10);
        model_buy_coin.setSize(62, 71);
        contentGroup.addActor(model_buy_coin);

        RegionImage badge = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(badgeName));
        badge.setSize(66, 44);
        badge.setPosition(item.getX() - badge.getWidth() + 25, item.getY() + item.getHeight() - 41);
        contentGroup.addActor(badge);
    }

    /**
     * At most one tooltip is shown at a time. The close callback set in showTooltip resets this
     * field to null.
     */
    MissionPopup tooltip;

    /**
     * With isBonusEffectGroup true, the row keeps its icon and caption but drops the background
     * and the button; it is then used as the copy that floats away after a reward. A cost above 0
     * gives a coin button, and a cost of 0 gives a video button.
     */
    private Group createRewardRow(float x, float y, String caption, final int amount, final int cost, boolean isBonusEffectGroup) {
        Group group = new Group();
        group.setPosition(x, y);
        contentGroup.addActor(group);

        RegionImage prizeItem = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
        prizeItem.setSize(393, 88);
        prizeItem.setPosition(0, 0);
        group.setSize(prizeItem.getWidth(), prizeItem.getHeight());
        if (!isBonusEffectGroup)
            group.addActor(prizeItem);

        RegionImage icon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(iconName));
        icon.setScale(1.2f);
        icon.setPosition(prizeItem.getX() + 60, prizeItem.getY() + (prizeItem.getHeight() - icon.getHeight()) / 2);
        group.addActor(icon);

        BitmapFont font = FontManager.getInstance().getFont("fntMission");
        TypewriterLabel lblAmount = new TypewriterLabel(caption, font);
        lblAmount.setAlignment(Align.left);
        lblAmount.setSize(200, prizeItem.getHeight());
        lblAmount.setPosition(prizeItem.getX() + 150, prizeItem.getY() - 10);
        lblAmount.setFontScaleX(0.9f);
        group.addActor(lblAmount);

        final BoosterButton buyBtn;
        if (cost > 0) {
            BoosterButton btnBuy = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_button_number_coin"));
            BitmapFont font2 = FontManager.getInstance().getFont("fnt_shop");
            btnBuy.setCaptionScaled("" + cost, font2, 8, 23, 0.8f);
            btnBuy.setPosition(prizeItem.getX() + (prizeItem.getWidth() - btnBuy.getWidth()) - 20, prizeItem.getY() + (prizeItem.getHeight() - btnBuy.getHeight()) / 2 - 5);
            buyBtn = btnBuy;
        } else {
            // Watch-video button
            BoosterButton btnBuy = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_btn_video"));
            BitmapFont font2 = FontManager.getInstance().getFont("button");
            btnBuy.setCaptionScaled(LocalizedStrings.getInstance().get("watch_video"), font2, 12, 17, 0.45f);
            btnBuy.showSecondFreeBadge();
            btnBuy.setOrigin(Align.left);
            btnBuy.setScale(0.9f);
            btnBuy.setPosition(prizeItem.getX() + (prizeItem.getWidth() - btnBuy.getWidth()) + 20, prizeItem.getY() + (prizeItem.getHeight() - btnBuy.getHeight()) / 2 - 2);
            buyBtn = btnBuy;
        }

        // The click action is also attached on copies, but their button is never added to the
        // group, so it cannot be clicked.
        buyBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (cost > 0 && tooltip != null)
                    tooltip.remove();

                // If the player lacks the coins, the tooltip appears next to this button and
                // nothing else changes.
                if (cost > 0 && playerData.getCoins() < cost) {
                    showTooltip(buyBtn, 1);
                    return;
                }

                if (cost > 0) {
                    TypewriterLabel lblCoinMinus = new TypewriterLabel("-" + cost + " " + LocalizedStrings.getInstance().get("coins"), FontManager.getInstance().getFont("fntMission"));
                    lblCoinMinus.setFontScale(0.8f);
                    // x and y are the row offset, so adding the button's own position gives
                    // contentGroup coordinates for the floating label.
                    lblCoinMinus.setPosition(x + buyBtn.getX(), y + buyBtn.getY());
                    UiEffects.fadeLabelUp(lblCoinMinus, 0.7f, 100);
                    contentGroup.addActor(lblCoinMinus);

                    applyReward(amount, cost);

                    // The copy is drawn over the real row. It rises 150 over 1 s while fading over
                    // 1.2 s, and the sequence removes it after the longer of the two ends.
                    final Group group = createRewardRow(x, y, caption, amount, cost, true);
                    group.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.moveBy(0, 150, 1f),
                                    Actions.alpha(0, 1.2f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    group.remove();
                                }
                            })
                    ));
                } else {

                    ScreenManager.getInstance().getGame().showRewardedVideo(new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if (tooltip != null)
                                tooltip.remove();

                            // Hiding the button limits the video reward to one per dialog. The
                            // timestamp stored next feeds the four-hour check in the constructor
                            // of later dialogs.
                            buyBtn.setVisible(false);
                            playerData.putLong("LastestVideoRewardedBooster", System.currentTimeMillis());

                            applyReward(amount, 0);

                            final Group group = createRewardRow(x, y, caption, amount, cost, true);
                            group.addAction(Actions.sequence(
                                    Actions.parallel(
                                            Actions.moveBy(0, 150, 1f),
                                            Actions.alpha(0, 1.2f)
                                    ),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            group.remove();
                                        }
                                    })
                            ));
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }
            }
        }));

        if (!isBonusEffectGroup)
            group.addActor(buyBtn);

        return group;
    }

    /**
     * Keeps one tooltip at a time, and its callback clears the field when it closes. buyBtn must
     * sit in a row group, because the position adds the row's offset. Animation copies never add
     * their button, so they are never passed here.
     */
    private void showTooltip(BoosterButton buyBtn, int style) {
        if (tooltip != null) {
            tooltip.remove();
        }

        tooltip = new MissionPopup(null, style, LocalizedStrings.getInstance().get("tooltip_shop_not_enough_coin"),
                buyBtn.getParent().getX() + buyBtn.getX() + 20,
                buyBtn.getParent().getY() + buyBtn.getY() + buyBtn.getHeight() - 20,
                4, buyBtn);

        tooltip.setCallback(new ActionCallback() {
            @Override
            public void onAction() {
                tooltip = null;
            }
        });
        tooltip.closable = true;
        contentGroup.addActor(tooltip);
    }

    /**
     * Adds amount to the stored booster count and subtracts cost from the coins, then saves.
     * Saving comes before the counters are redrawn and onChange runs, so a listener that reads the
     * store sees the new values. Example: with 3 boosters and 100 coins, buying x4 for 25 leaves 7
     * boosters and 75 coins.
     */
    private void applyReward(int amount, int cost) {
        SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
        int value = playerData.getInt(boosterType);
        playerData.putInt(boosterType, value + amount);
        playerData.addCoins(-cost);
        playerData.save();
        boosterIcon.setCount(value + amount);

        coinCounter.setCoins(playerData.getCoins());

        if (onChange != null)
            onChange.onAction();
    }
}
