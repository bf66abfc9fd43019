/*
 * Builds the exit popup: a title, a row of three buttons, a line of text and, below that, either
 * four store thumbnails or one more-apps button. A single random draw from 1 to 5 picks both the
 * middle button's caption and action and the lower block. The value 2 gives a rate button plus the
 * single more-apps button; any other value gives more games plus the thumbnails. Only Yes exits
 * the app, after closing the popup, while No Thanks just closes it. The game object comes from
 * ScreenManager at build time and is used by every store and exit handler.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public class ExitDialog extends PopupLayer {
    /**
     * Set at the start of buildLayout and read later by the click handlers, so those handlers rely
     * on buildLayout having run.
     */
    private FruitCartoonGame game;

    @Override
    protected void buildLayout() {
        super.buildLayout();

        game = ScreenManager.getInstance().getGame();
        // Box 
        final RegionImage box = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("box_pause"));
        box.setSize(580, 700);
        // x = (640 - 580) / 2 = 30, so the box spans y 100 to 800.
        box.setPosition((640 - box.getWidth()) / 2, 100);
        contentGroup.addActor(box);

        BitmapFont buttonFont = FontManager.getInstance().getFont("button");
        
        // title
        TypewriterLabel title = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_exit"), FontManager.getInstance().getFont("fb_username"));
        title.setWidth(400);
        title.setFontScale(1.2f);
        title.setAlignment(Align.center);
        // Centred on the box, then shifted 10 left: 30 + (580 - 400) / 2 - 10 = 110. y = 800 - 110
        // = 690.
        title.setPosition(box.getX() + (box.getWidth() - title.getWidth()) / 2 - 10, box.getY() + box.getHeight() - 110);
        contentGroup.addActor(title);

        // Top edge of the button row, 115 below the box top: 800 - 115 = 685.
        float buttonsTop = box.getY() + box.getHeight() - 115;

        // Both bounds are inclusive, so 2 comes up one time in five. The same value is tested
        // again further down to pick the lower block, which keeps the caption and the block in
        // step.
        int randomButton = MathUtils.random(1, 5);
        // Button 1.1
        final BoosterButton btnMoreOrRate = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
        btnMoreOrRate.setScale(0.65f);
        // btnNoThanks, btnYes and txtEnjoy all take their positions from btnMoreOrRate, so it must
        // be placed before them.
        btnMoreOrRate.setPosition(box.getX() + (box.getWidth() - btnMoreOrRate.getWidth()) / 2 + 5, buttonsTop - btnMoreOrRate.getHeight());
        if (randomButton != 2) {
            btnMoreOrRate.setCaptionScaled(LocalizedStrings.getInstance().get("btn_more_game"), buttonFont, 12, 0, 0.8f);
            btnMoreOrRate.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.showMoreApps();
                }
            }));
        } else {
            btnMoreOrRate.setCaptionScaled(LocalizedStrings.getInstance().get("btn_rate_game"), buttonFont, 12, 0, 0.8f);
            btnMoreOrRate.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.rateGame();
                }
            }));
        }
        contentGroup.addActor(btnMoreOrRate);

        // Button 1.2
        final BoosterButton btnNoThanks = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
        btnNoThanks.setScale(0.65f);
        btnNoThanks.setCaptionScaled(LocalizedStrings.getInstance().get("btn_no_thanks"), buttonFont, 12, 0, 0.8f);
        // Offsets use the unscaled 235 width even though the buttons are scaled to 0.65. The
        // middle button sits at 30 + (580 - 235) / 2 + 5 = 207.5, y 585, so this one lands at
        // 207.5 - 235 + 63 = 35.5.
        btnNoThanks.setPosition(btnMoreOrRate.getX() - btnNoThanks.getWidth() + 63, btnMoreOrRate.getY());
        contentGroup.addActor(btnNoThanks);
        btnNoThanks.setClickAction(Actions.run(new Runnable() {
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

        // Button 2
        final BoosterButton btnYes = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
        btnYes.setScale(0.65f);
        // Mirrors btnNoThanks on the right: 207.5 + 235 - 64 = 378.5.
        btnYes.setPosition(btnMoreOrRate.getX() + btnMoreOrRate.getWidth() - 64, btnMoreOrRate.getY());
        btnYes.setCaptionScaled("Yes", buttonFont, 12, 0, 0.8f);
        contentGroup.addActor(btnYes);
        btnYes.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                @Override
                    public void run() {
                        close();
                        // Inside the action given to runOnContent, close runs before exitApp.
                        game.exitApp();
                    }
                }));
            }
        }));

        TypewriterLabel txtEnjoy = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_exit_enjoy_more"), FontManager.getInstance().getFont("fb_username"));
        // Width 580 - 90 = 490. Centred on the box and shifted 5 right, that gives x = 30 + 45 + 5
        // = 80.
        txtEnjoy.setWidth(box.getWidth() - 90);
        // Sits just below btnYes, so it moves whenever the button row moves.
        txtEnjoy.setPosition(box.getX() + (box.getWidth() - txtEnjoy.getWidth()) / 2 + 5, btnYes.getY() - txtEnjoy.getHeight());
        txtEnjoy.setAlignment(Align.center);
        txtEnjoy.fitToBounds();
        contentGroup.addActor(txtEnjoy);

        if (randomButton != 2) {
            // Both lists are edited in place below, and entries at the same index are paired:
            // thumbnail i opens package i.
            final List<String> thumbnails = UiEffects.getLogoNames();
            final List<String> packages = UiEffects.getPackageIds();
            // Index 0 gets a fixed region name and every later name gets the _new suffix. This
            // renaming happens before any entry is removed, so it follows the lists' original
            // order.
            thumbnails.set(0, "logo_fish_crush_new2");
            for (int i = 1; i < thumbnails.size(); i++) {
                thumbnails.set(i, thumbnails.get(i) + "_new");
            }

            // drop one random entry from both lists
            int removedIndex = MathUtils.random(0, thumbnails.size() - 1);
            // The same index is removed from both lists, so the pairs stay aligned. Indices 0 to 3
            // are read afterwards, so the lists need at least five entries to begin with.
            thumbnails.remove(removedIndex);
            packages.remove(removedIndex);

            BoosterButton thumbnail;
            thumbnail = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(thumbnails.get(0)), 230, 130);
            thumbnail.setOrigin(Align.center);
            // Left tile of the first row: 30 + 290 - 230 - 5 = 85, with its top 10 below txtEnjoy.
            thumbnail.setPosition(box.getX() + box.getWidth() / 2 - thumbnail.getWidth() - 5, txtEnjoy.getY() - thumbnail.getHeight() - 10);
            contentGroup.addActor(thumbnail);
            thumbnail.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // packages is final and each handler uses a fixed index, so each tile opens
                    // the package at its own position after the removal.
                    game.openStorePage(packages.get(0));
                }
            }));

            float startX = thumbnail.getX();
            // The thumbnail local is reused for all four. No click handler refers to it, so
            // reassigning it does not affect earlier handlers.
            thumbnail = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(thumbnails.get(1)), 230, 130);
            thumbnail.setOrigin(Align.center);
            // The right tile starts 5 right of the box centre, at 325, which leaves a 10-pixel gap
            // between the two tiles.
            thumbnail.setPosition(box.getX() + box.getWidth() / 2 + 5, txtEnjoy.getY() - thumbnail.getHeight() - 10);
            contentGroup.addActor(thumbnail);
            thumbnail.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.openStorePage(packages.get(1));
                }
            }));

            // startY is 10 below the right tile's bottom. Subtracting a further 130 + 10 puts the
            // second row 150 below the first, a 20-pixel vertical gap.
            float startY = thumbnail.getY() - 10;
            thumbnail = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(thumbnails.get(2)), 230, 130);
            thumbnail.setOrigin(Align.center);
            thumbnail.setPosition(startX, startY - (thumbnail.getHeight() + 10));
            contentGroup.addActor(thumbnail);
            thumbnail.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.openStorePage(packages.get(2));
                }
            }));
            thumbnail = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(thumbnails.get(3)), 230, 130);
            thumbnail.setOrigin(Align.center);
            // Same x as the upper right tile, 325.
            thumbnail.setPosition(box.getX() + box.getWidth() / 2 + 5, startY - (thumbnail.getHeight() + 10));
            contentGroup.addActor(thumbnail);
            thumbnail.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.openStorePage(packages.get(3));
                }
            }));
        } else {
            final BoosterButton btnMore = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("galravo_more"));
            // Centred on the box, with its bottom 150 above the box bottom, at y 250.
            btnMore.setPosition(box.getX() + (box.getWidth() - btnMore.getWidth()) / 2, box.getY() + 150);
            contentGroup.addActor(btnMore);
            btnMore.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.showMoreApps();
                }
            }));
        }
    }
}
