/*
 * Shows a scrollable sale list of five purchasable offers: two coin packs and three item combos.
 * buildCoinPrize and buildComboPrize each build a row into the content group with a buy button
 * named after its SKU. A buy click asks the game to purchase that SKU; on confirmation, grantPrize
 * plays a sound, calls the constructor's callback and floats a fading copy of the row upward.
 * Prices come from SettingsStore, with fixed fallbacks in priceOf, and if either of two stored
 * prices is empty the dialog requests the price list and relabels the buttons. buildLayout sets
 * settings and content, so it must run before any row builder or priceOf.
 */
package com.galravo.dialog;

import static com.galravo.core.TextureAtlases.dialogScreenAtlas;

import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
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
import com.badlogic.gdx.utils.Align;

import java.util.Arrays;
import java.util.List;

public class SaleDialog extends PopupLayer {
    private float scrollX = 0;
    private float scrollY = 0;
    /**
     * Callback supplied by the caller and fired by grantPrize after a confirmed purchase. It may
     * be null, in which case only the sound and the animation happen.
     */
    private GameListener.ActionCallback onPrizeGranted;
    /**
     * Assigned in buildLayout. priceOf and the price-refresh callback read prices from it, so
     * buildLayout must have run first.
     */
    SettingsStore settings;

    public SaleDialog(GameListener.ActionCallback listener) {
        super();
        onPrizeGranted = listener;
    }

    /**
     * Scrollable container for every sale row, the rows' decoration icons and the floating copies
     * made by grantPrize. The buy buttons are looked up in it by name.
     */
    Group content;

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // Assigned here rather than in the constructor, so every row builder called below sees it
        // already set.
        settings = new SettingsStore();

        RegionActor box = new RegionActor(dialogScreenAtlas.findRegion("box_pause"));
        box.setSize(496, 670);
        // (640 - 496) / 2 = 72 centres the 670-tall box horizontally; it spans y 50 to 720.
        box.setPosition((640 - box.getWidth()) / 2, 50);
        contentGroup.addActor(box);

        RegionActor view = new RegionActor(dialogScreenAtlas.findRegion("bg_title_mission"));
        view.setSize(359, 92);
        // Places the middle of the 92-tall strip 40 below the box top, so its bottom is at 720 -
        // 46 - 40 = 634.
        view.setPosition((640 - view.getWidth()) / 2, box.getY() + box.getHeight() - view.getHeight() / 2 - 40);
        contentGroup.addActor(view);

        BitmapFont titleFont = FontManager.getInstance().getFont("dialog_title");
        TypewriterLabel lbHeader = new TypewriterLabel(LocalizedStrings.getInstance().get("big_sale"),
                                        titleFont);
        lbHeader.setWidth(view.getWidth() - 40);
        float vx = view.getX() + 25;
        float vy = view.getY();
        // Centres the header vertically in the strip, raised by 5 units, using the label's height
        // at this point.
        lbHeader.setPosition(vx, vy + (view.getHeight() - lbHeader.getHeight()) / 2 + 5);
        lbHeader.setAlignment(Align.center);
        lbHeader.fitToBounds();
        contentGroup.addActor(lbHeader);

        //===== Close button
        BoosterButton bClose = new BoosterButton(dialogScreenAtlas.findRegion("btn_close"));
        bClose.setPosition(box.getX() + box.getWidth() - 65, box.getY() + box.getHeight() - 80);
        bClose.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // After bClose action, Dialog should be closed ...
                        SaleDialog.this.close();
                    }
                }));
            }
        }));
        contentGroup.addActor(bClose);



        content = new Group();
        // At 875 units the content is taller than the 495-unit scroll pane below, so the rows
        // scroll vertically. Rows are placed downward from this height.
        content.setSize(box.getWidth(), 875);
        content.setPosition(box.getX() + 25, box.getY() + 45);

        ScrollPane scrollPane = new ScrollPane(content);
        scrollPane.setSize(box.getWidth(), 495);
        scrollPane.setPosition(box.getX(), box.getY() + 80);
        contentGroup.addActor(scrollPane);
        scrollPane.validate();
        scrollPane.layout();


        //----- sale

        float px1 = (content.getWidth() - 393) / 2;
        float py1 = content.getHeight() - 100;
        // A 132-unit step (110 + 22) below a coin row leaves a 10-unit gap above the 122-tall
        // combo row: 643 + 122 = 765, which is under 775.
        float py2 = py1 - 110 - 22;
        Group row = buildCoinPrize(px1, py1, PrizeType.Coin5, false);
        addSaleIcons(row, "sale");
        row = buildComboPrize(px1, py2, PrizeType.Combo1, false);
        addSaleIcons(row, "sale");

        // Stepping down from a combo row subtracts only 100 because the next row is an 88-tall
        // coin row: 643 - 100 = 543, whose top at 631 is 12 below.
        py1 = py2 - 100;
        row = buildCoinPrize(px1, py1, PrizeType.Coin3, false);
        addSaleIcons(row, "sale");

        py2 = py1 - 110 - 22;
        row = buildComboPrize(px1, py2, PrizeType.Combo4, false);
        addSaleIcons(row, "sale");

        // Combo4 sits at 411 and Combo5 at 279, so the rows fill y 279 to 863 of the 875-unit
        // content.
        py1 = py2 - 110 - 22;
        row = buildComboPrize(px1, py1, PrizeType.Combo5, false);
        addSaleIcons(row, "sale");

        // Draw trees
        RegionImage tree;
        // The trees are added to contentGroup rather than the scroll content, so they stay fixed
        // while the rows scroll.
        tree = new RegionImage(dialogScreenAtlas.findRegion("tree6"));
        tree.setPosition(box.getX() + box.getWidth() - 90, box.getY() + 10);
        contentGroup.addActor(tree);

        tree = new RegionImage(dialogScreenAtlas.findRegion("tree2"));
        tree.setPosition(box.getX() + 15, box.getY() + 35);
        contentGroup.addActor(tree);

        tree = new RegionImage(dialogScreenAtlas.findRegion("tree5"));
        tree.setPosition(box.getX() - 5, box.getY() + box.getHeight() - 220);
        contentGroup.addActor(tree);

        tree = new RegionImage(dialogScreenAtlas.findRegion("tree4"));
        tree.setPosition(box.getX() + box.getWidth() - 40, box.getY() + box.getHeight() / 2);
        contentGroup.addActor(tree);


        // Shifts the group by stage height from a base of 100: a 960-tall stage gives y 100, and a
        // 1280-tall stage gives 100 + 0.75 * 320 = 340.
        contentGroup.setPosition(0, 100 + 0.75f*(getStage().getHeight() - 960));

        // The price list is requested only when the coins5 or combo5 price is empty. If both are
        // stored, the captions set from priceOf remain.
        if (settings.getString("sku_buy_coins5").equals("") ||
            settings.getString("sku_combo5").equals(""))
        {
            List<String> skus = Arrays.asList("sku_remove_ads",
                    "sku_buy_coins1",
                    "sku_buy_coins2",
                    "sku_buy_coins3",
                    "sku_buy_coins4",
                    "sku_buy_coins5",
                    "sku_combo1",
                    "sku_combo2",
                    "sku_combo3",
                    "sku_combo4",
                    "sku_combo5");
            // The callback ignores its items argument and rereads each SKU from settings. The
            // refreshed captions therefore depend on the prices having been stored there by the
            // time onItems runs.
            ScreenManager.getInstance().getGame().getListPrice(skus, new GameListener.ItemsCallback() {
                @Override
                public void onItems(List<String> items) {
                    // Refresh the buy buttons with the stored prices
                    for (String sku : skus) {
                        // Group.findActor searches nested groups, so it reaches the buttons inside
                        // each row. Six of the eleven SKUs have no button in this dialog and are
                        // skipped by the null check.
                        Actor act = content.findActor(sku);
                        if (null != act) {
                            BoosterButton btnBuy = (BoosterButton) act;
                            // Any actor found under a SKU name is cast to BoosterButton, and its
                            // caption is set to the raw stored string.
                            btnBuy.refreshCount(settings.getString(sku));
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds decoration to a row from outside it. A 91 by 103 coin-pack image overhangs the row's
     * lower left by 20 and 10 units. A 66 by 44 badge ends 25 units past the row's left edge, 45
     * below its top. Both are added to content, so they are not part of the copy that grantPrize
     * animates.
     */
    private void addSaleIcons(Actor row, String saleImage) {
        RegionImage ri = new RegionImage(dialogScreenAtlas.findRegion("model_buy_coin"));
        ri.setPosition(row.getX() - 20, row.getY() - 10);
        ri.setSize(91, 103);
        content.addActor(ri);

        ri = new RegionImage(dialogScreenAtlas.findRegion(saleImage));
        ri.setSize(66, 44);
        ri.setPosition(row.getX() - ri.getWidth() + 25, row.getY() + row.getHeight() - 45);
        content.addActor(ri);
    }

    /**
     * Maps each prize to its SKU. Every current PrizeType has a case, so the empty default is
     * returned only for a constant without one.
     */
    private String skuFor(PrizeType pt) {
        String sku = "";
        switch (pt) {
            case Coin3:
                sku = "sku_buy_coins3";
                break;
            case Coin5:
                sku = "sku_buy_coins5";
                break;
            case Combo1:
                sku = "sku_combo1";
                break;
            case Combo4:
                sku = "sku_combo4";
                break;
            case Combo5:
                sku = "sku_combo5";
                break;
        }
        return sku;
    }
    /**
     * Gives the coin count shown in a coin row's label. Combo types fall through to 0, but only
     * buildCoinPrize calls this.
     */
    private int coinAmount(PrizeType pt) {
        int coinAmount = 0;
        switch (pt) {
            case Coin3:
                coinAmount = 200;
                break;
            case Coin5:
                coinAmount = 500;
                break;
        }
        return coinAmount;
    }

    /**
     * Builds one 393 by 88 coin-pack row at (x, y) in content and returns it. With extra false it
     * is a shop row, tagged with its PrizeType for grantPrize and given a background and a buy
     * button. With extra true it is an untagged copy with only the icon and the amount label, used
     * by the purchase animation. For example, Coin5 shows "x 500".
     */
    private Group buildCoinPrize(float x, float y, PrizeType pt, boolean extra) {
        final String sku = skuFor(pt);
        // priceOf reads settings, so buildLayout must have assigned it before this call.
        String price = priceOf(sku);
        final PrizeType prize = pt;

        int coinAmount = coinAmount(prize);

        Group gr = new Group();
        gr.setPosition(x, y);
        if (!extra) {
            // The tag is an enum constant, which grantPrize compares with equals against the
            // purchased prize.
            gr.setUserObject(prize);
        }
        content.addActor(gr);

        RegionImage bg = new RegionImage(dialogScreenAtlas.findRegion("bg_prize_item"));

        bg.setSize(393, 88);
        bg.setPosition(0, 0);

        gr.setSize(bg.getWidth(), bg.getHeight());
        // Extra group has no background
        if (!extra) gr.addActor(bg);

        // Display coin amount
        TypewriterLabel lb = new TypewriterLabel(
                "x " + coinAmount,
                FontManager.getInstance().getFont("fntMission"));
        lb.setAlignment(Align.left);
        lb.setSize(200, bg.getHeight());
        // The label starts 150 units in, past the icon, and sits 10 units below the row's bottom
        // edge.
        lb.setPosition(bg.getX() + 150, bg.getY() - 10);
        lb.shrinkToWidth(0.8f);
        gr.addActor(lb);

        final BoosterButton btnBuy = new BoosterButton(dialogScreenAtlas.findRegion("bg_button_prize_play"));
        btnBuy.setName(sku);
        btnBuy.setCaptionScaled(price, FontManager.getInstance().getFont("fnt_shop"), 8, 3, 1);
        btnBuy.setScale(0.7f);
        // Positioned from getWidth, the unscaled width, so the 0.7-scaled button is placed as if
        // full size, with its right edge 20 past the row's.
        btnBuy.setPosition(bg.getX() + (bg.getWidth() - btnBuy.getWidth()) + 20,
                bg.getY() + (bg.getHeight() - btnBuy.getHeight()) / 2 - 5);

        btnBuy.setClickAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                // The result of the purchase arrives through the callback. Only onConfirm grants
                // the prize, so a cancelled purchase leaves everything unchanged.
                ScreenManager.getInstance().getGame().buyItem(sku, new GameListener.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // ok ... user has purchased the item
                        grantPrize(prize);
                    }

                    @Override
                    public void onCancelled() {
                        // User doesn't get the prize
                    }
                });
            }
        }));
        // For an extra copy the button is still created and named but never attached, so findActor
        // cannot find the copy's button.
        if (!extra) gr.addActor(btnBuy);

        // Coin5 shows one box image scaled to 0.9 about its centre. Coin3 stacks three coin images
        // at slightly different offsets, with the middle one scaled to 1.1.
        if (pt == PrizeType.Coin5) {
            RegionImage ri = new RegionImage(dialogScreenAtlas.findRegion("gold_box2"));
            ri.setOrigin(Align.center);
            ri.setScale(0.9f);
            ri.setPosition(bg.getX() + 40, bg.getY() + (bg.getHeight() - ri.getHeight()) / 2 + 10);
            gr.addActor(ri);
        }
        else
        if (pt == PrizeType.Coin3) {
            RegionImage ri = new RegionImage(dialogScreenAtlas.findRegion("coin"));

            ri.setPosition(bg.getX() + 60, bg.getY() + (bg.getHeight() - ri.getHeight()) / 2 + 10);
            gr.addActor(ri);

            ri = new RegionImage(dialogScreenAtlas.findRegion("coin"));
            ri.setScale(1.1f);

            ri.setPosition(bg.getX() + 80, bg.getY() + (bg.getHeight() - ri.getHeight()) / 2 - 5);
            gr.addActor(ri);

            ri = new RegionImage(dialogScreenAtlas.findRegion("coin"));

            ri.setPosition(bg.getX() + 60, bg.getY() + (bg.getHeight() - ri.getHeight()) / 2 - 15);
            gr.addActor(ri);
        }

        return gr;
    }

    /**
     * Builds a 122-tall combo row in the same way as buildCoinPrize, except that an extra copy
     * gets no buy button at all. The row shows three counted item icons and a fourth slot in a
     * two-by-two grid.
     */
    private Group buildComboPrize(float x, float y, PrizeType pt, boolean extra) {
        Group gr = new Group();
        gr.setPosition(x, y);
        if (!extra) {
            gr.setUserObject(pt);
        }
        content.addActor(gr);
        RegionImage bg = new RegionImage(dialogScreenAtlas.findRegion("bg_prize_item"));
        bg.setSize(393, 122);
        bg.setPosition(0, 0);

        gr.setSize(bg.getWidth(), bg.getHeight());
        // Extra group has no background
        if (!extra) gr.addActor(bg);


        String sku = skuFor(pt);
        String price = priceOf(sku);

        if (!extra)
        {
            final BoosterButton btnBuy = new BoosterButton(dialogScreenAtlas.findRegion("bg_button_prize_play"));
            btnBuy.setName(sku);
            btnBuy.setCaptionScaled(price, FontManager.getInstance().getFont("fnt_shop"), 8, 3, 1);
            btnBuy.setScale(0.7f);
            btnBuy.setPosition(bg.getX() + (bg.getWidth() - btnBuy.getWidth()) + 20,
                    bg.getY() + (bg.getHeight() - btnBuy.getHeight()) / 2 - 5);

            btnBuy.setClickAction(Actions.run(new Runnable() {

                @Override
                public void run() {
                    // sku and pt are captured here, and both are effectively final, as anonymous
                    // classes require.
                    ScreenManager.getInstance().getGame().buyItem(sku, new GameListener.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // ok ... user has purchased the item
                                    grantPrize(pt);
                                }

                                @Override
                                public void onCancelled() {
                                    // User doesn't get the prize
                                }
                            });
                        }
            }));
            gr.addActor(btnBuy);
        }


        // Draw the list of items
        int item1 = 1;
        int item2 = 1;
        int item3 = 1;
        int item4 = 1;
        String img1 = "harvest";
        String img2 = "bomb";
        String img3 = "super_thunder";
        String img4 = "thunder";
        if (pt == PrizeType.Combo1) {
            img1 = "collect_fruit";
            item1 = 2;
        }
        else
        if (pt == PrizeType.Combo4) {
            item1 = item2 = item3 = 3;
            item4 = 150;
            img3 = "super_nova";
            img1 = "harvest";
            img4 = "coin";
        }
        else
        if (pt == PrizeType.Combo5) {
            item1 = item2 = item3 = 5;
            item4 = 250;
            img3 = "super_nova";
            img1 = "harvest";
            img4 = "coin";
        }

        // Grid slots are at x 95 and 168 within the row, with y 60 for the top line and y 7 for
        // the bottom line.
        ItemCounterActor itemIcon = new ItemCounterActor(dialogScreenAtlas.findRegion(img1));
        itemIcon.setCount(item1);
        itemIcon.setScale(0.85f);
        itemIcon.setPosition(bg.getX() + 95, bg.getY() + 60);
        gr.addActor(itemIcon);

        itemIcon = new ItemCounterActor(dialogScreenAtlas.findRegion(img2));
        itemIcon.setCount(item2);
        itemIcon.setScale(0.85f);
        itemIcon.setPosition(bg.getX() + 168, bg.getY() + 60);
        gr.addActor(itemIcon);

        itemIcon = new ItemCounterActor(dialogScreenAtlas.findRegion(img3));
        itemIcon.setCount(item3);
        itemIcon.setScale(0.85f);
        itemIcon.setPosition(bg.getX() + 95, bg.getY() + 7);
        gr.addActor(itemIcon);


        // Only Combo1's fourth slot is an item with a counter. Combo4 and Combo5 show a coin image
        // and a plain label with the coin amount, for example "150".
        if (pt == PrizeType.Combo1) {
            itemIcon = new ItemCounterActor(dialogScreenAtlas.findRegion(img4));
            itemIcon.setCount(item4);
            itemIcon.setScale(0.9f);
            itemIcon.setPosition(bg.getX() + 168, bg.getY() + 7);
            gr.addActor(itemIcon);
        }
        else {
            RegionImage ri = new RegionImage(dialogScreenAtlas.findRegion("coin"));
            ri.setScale(0.85f);
            ri.setPosition(bg.getX() + 168, bg.getY() + 7);
            gr.addActor(ri);


            TypewriterLabel lbAmount = new TypewriterLabel(item4 + "", FontManager.getInstance().getFont("fntMission"));
            lbAmount.setFontScale(0.55f);
            lbAmount.setPosition(bg.getX() + 213, bg.getY() - 3);
            gr.addActor(lbAmount);
        }

        return gr;
    }



    /**
     * This method changes no balances itself. It plays a sound, calls onPrizeGranted and animates a
     * copy over the matching row.
     */
    private void grantPrize(PrizeType prize) {
        // The sound and callback come before the row search, so they happen even if no row carries
        // the prize tag.
        SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);

        if (onPrizeGranted != null) onPrizeGranted.onAction();
        // Find the group to replace it with "extras" group
        for (Actor act : content.getChildren()) {
            if (act.getUserObject() == null) continue;

            if (act.getUserObject().equals(prize)) {
                Group g;
                if (prize == PrizeType.Coin3 || prize == PrizeType.Coin5) {
                    // The copy is built at the found row's position, and the builder adds it to
                    // content after the row, so it is drawn on top of the row.
                    g= buildCoinPrize(act.getX(), act.getY(), prize, true);
                }
                else {
                    g= buildComboPrize(act.getX(), act.getY(), prize, true);
                }
                final Group removable = g;
                // Run some animation on g
                g.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 150, 1), Actions.alpha(0, 1.2f)),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Remove the removable group
                                removable.remove();
                            }
                        })));

                // Stops at the first matching row, so the copy that was just appended to content
                // is never visited.
                break;
            }
        }
    }

    /**
     * Returns the stored price for the SKU, or a fixed fallback when the stored value is empty.
     * For example, an empty sku_combo4 gives "4 USD". A SKU with no listed fallback and no stored
     * value returns the empty string.
     */
    private String priceOf(String sku) {
        String s = settings.getString(sku);
        if (s.equals("")) {
            // Fallback prices when none are stored
            if (sku.equals("sku_remove_ads")) {
                s = "1 USD";
            }
            else if (sku.equals("sku_buy_coins1")) {
                s = "1 USD";
            }
            else if (sku.equals("sku_buy_coins2")) {
                s = "2 USD";
            }
            else if (sku.equals("sku_buy_coins3")) {
                s = "3 USD";
            }
            else if (sku.equals("sku_buy_coins4")) {
                s = "4 USD";
            }
            else if (sku.equals("sku_buy_coins5")) {
                s = "5 USD";
            }
            else if (sku.equals("sku_combo1")) {
                s = "1 USD";
            }
            else if (sku.equals("sku_combo2")) {
                s = "2 USD";
            }
            else if (sku.equals("sku_combo3")) {
                s = "3 USD";
            }
            else if (sku.equals("sku_combo4")) {
                s = "4 USD";
            }
            else if (sku.equals("sku_combo5")) {
                s = "5 USD";
            }
        }
        return s;
    }

    /**
     * Identifies each sale row. It selects the row's SKU, coin amount and item set, and serves as
     * the tag that grantPrize matches.
     */
    public enum PrizeType {
        Coin3, Coin5, Combo1, Combo4, Combo5
    };

}
