/*
 * Builds a popup listing five games, each as a logo with a captioned button that asks the game
 * object to open a store page. buildLayout places a panel whose vertical position depends on stage
 * height, then a close button, title bar and two trees positioned from that panel. Entries follow:
 * the first is centered near the top, and the other four sit in two rows of two, each placed from
 * earlier actors. The three UiEffects lists must each hold at least five entries, since indices 0
 * to 4 are always read.
 */
package com.galravo.dialog;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;
import com.galravo.manager.ScreenManager;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.SpeechBubble;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.List;

/**
 * Popup with a title bar and five logo entries; entry i takes its logo, caption and the value
 * passed to openStorePage from index i of three UiEffects lists.
 */
public class PreGameDialog extends PopupLayer {
    /**
     * Text for the title bar, shrunk by fitToBounds to the bar's width.
     */
    private String title;
    /**
     * Fetched in buildLayout and read only inside the button click runnables.
     */
    private FruitCartoonGame game;

    public PreGameDialog(String title) {
        this.title = title;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        game = ScreenManager.getInstance().getGame();
        BitmapFont font = FontManager.getInstance().getFont("button");
        // Built from top, middle and bottom regions at 600 by 820; every later actor is positioned
        // from the bubble, so it is placed first.
        SpeechBubble bubble = new SpeechBubble(
                TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_top"),
                TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_middle"),
                TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_bottom"),
                600, 820);
        // Vertical offset is half the height beyond 960; a getStage().getHeight() of 1136 gives 88.
        bubble.setPosition(
                (640 - bubble.getWidth()) / 2,
                (getStage().getHeight() - 960) / 2);
        contentGroup.addActor(bubble);
        BoosterButton closeBtn = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
        // The close button sits 60 in from the bubble's top-right corner.
        closeBtn.setPosition(
                bubble.getX() + bubble.getWidth() - 60,
                bubble.getY()
                        + bubble.getHeight() - 60);
        // Closing runs inside the action handed to runOnContent rather than directly on click.
        closeBtn.setClickAction(Actions.run(new Runnable() {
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
        contentGroup.addActor(closeBtn);

        RegionActor bgTitle = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
        // With a height of 92, y is the bubble top minus 46 minus 33, i.e. top minus 79, so the
        // bar's center sits 33 below the bubble top and its upper edge 13 above it.
        bgTitle.setSize(359, 92);
        bgTitle.setPosition((640 - bgTitle.getWidth()) / 2, bubble.getY()
                + bubble.getHeight() - bgTitle.getHeight() / 2 - 33);
        contentGroup.addActor(bgTitle);

        font = FontManager.getInstance().getFont("dialog_title");
        TypewriterLabel label = new TypewriterLabel(title, font);
        // The label is 40 narrower than the bar and shifted 25 in; it is centered vertically with
        // a 5 upward nudge, and fitToBounds runs after the width and alignment are set.
        label.setWidth(bgTitle.getWidth() - 40);
        label.setPosition(bgTitle.getX() + 25, bgTitle.getY()
                + (bgTitle.getHeight() - label.getHeight()) / 2 + 5);
        label.setAlignment(Align.center);
        label.fitToBounds();
        contentGroup.addActor(label);

        RegionImage tree = new RegionImage(
                TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
        // The two trees sit at the bubble's lower corners, 5 above its bottom edge.
        tree.setPosition(
                bubble.getX() + bubble.getWidth() - 50,
                bubble.getY() + 5);
        contentGroup.addActor(tree);

        tree = new RegionImage(
                TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
        tree.setPosition(bubble.getX() - 10, bubble.getY() + 5);
        contentGroup.addActor(tree);

        // Entry i reads index i of each list, and its logo region name is the logo entry plus
        // "_new".
        final List<String> logoList = UiEffects.getLogoNames();
        final List<String> packageList = UiEffects.getPackageIds();
        List<String> nameList = UiEffects.getGameTitles();

        RegionImage logo1 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.findRegion(logoList.get(0) + "_new"));
        // The first logo keeps its region size, centered horizontally, with its top 91 below the
        // bubble top.
        logo1.setPosition(bubble.getX() + (bubble.getWidth() - logo1.getWidth()) / 2,
                bubble.getY() + bubble.getHeight()
                        - logo1.getHeight() - 91);
        contentGroup.addActor(logo1);
        final BoosterButton moreGame1 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
        moreGame1.setCaption(nameList.get(0),
                FontManager.getInstance().getFont("button"), 18);
        // The button is centered under the logo using its unscaled width, 50 below it, and only
        // then scaled to 0.6.
        moreGame1.setPosition(logo1.getX() + (logo1.getWidth() - moreGame1.getWidth()) / 2,
                logo1.getY() - 50);
        moreGame1.setScale(0.6f);
        contentGroup.addActor(moreGame1);
        moreGame1.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                game.openStorePage(packageList.get(0));
            }
        }));

        // Row one starts at the first logo's left edge, 30 below its bottom; logos 2 and 3 are 285
        // by 154 with their tops at y, placed 295 apart, leaving a 10 gap.
        float x = logo1.getX(), y = logo1.getY() - 30;
        RegionImage logo2 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.findRegion(logoList.get(1) + "_new"));
        logo2.setSize(285, 154);
        // setPosition() reads logo2.getHeight() after the setSize() call, so these two calls keep
        // this order.
        logo2.setPosition(x, y
                - logo2.getHeight());
        contentGroup.addActor(logo2);
        final BoosterButton moreGame2 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
        moreGame2.setCaption(nameList.get(1),
                FontManager.getInstance().getFont("button"), 18);
        // Row buttons sit 60 below their logo and are scaled to 0.5 after centering.
        moreGame2.setPosition(logo2.getX() + (logo2.getWidth() - moreGame2.getWidth()) / 2,
                logo2.getY() - 60);
        moreGame2.setScale(0.5f);
        contentGroup.addActor(moreGame2);
        moreGame2.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                game.openStorePage(packageList.get(1));
            }
        }));

        RegionImage logo3 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.findRegion(logoList.get(2) + "_new"));
        logo3.setSize(285, 154);
        logo3.setPosition(x + 295, y
                - logo3.getHeight());
        contentGroup.addActor(logo3);
        final BoosterButton moreGame3 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
        moreGame3.setCaption(nameList.get(2),
                FontManager.getInstance().getFont("button"), 18);
        moreGame3.setPosition(logo3.getX() + (logo3.getWidth() - moreGame3.getWidth()) / 2,
                logo3.getY() - 60);
        moreGame3.setScale(0.5f);
        contentGroup.addActor(moreGame3);
        moreGame3.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                game.openStorePage(packageList.get(2));
            }
        }));

        // Second row starts 40 below logo3, and x resets to 10 past the bubble's getX() value.
        y = logo3.getY() - 40;
        // Unlike row one, the second row lines up with the bubble's left edge rather than with the
        // first logo.
        x = bubble.getX() + 10;
        RegionImage logo4 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.findRegion(logoList.get(3) + "_new"));
        logo4.setSize(285, 154);
        logo4.setPosition(x, y
                - logo4.getHeight());
        contentGroup.addActor(logo4);
        final BoosterButton moreGame4 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
        moreGame4.setCaption(nameList.get(3),
                FontManager.getInstance().getFont("button"), 18);
        moreGame4.setPosition(logo4.getX() + (logo4.getWidth() - moreGame4.getWidth()) / 2,
                logo4.getY() - 60);
        moreGame4.setScale(0.5f);
        contentGroup.addActor(moreGame4);
        moreGame4.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                game.openStorePage(packageList.get(3));
            }
        }));

        RegionImage logo5 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.findRegion(logoList.get(4) + "_new"));
        logo5.setSize(285, 154);
        // Logo 5 sits 295 right of logo 4 with the same top, mirroring logo 3 beside logo 2.
        logo5.setPosition(x + 295, y
                - logo5.getHeight());
        contentGroup.addActor(logo5);
        final BoosterButton moreGame5 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
        moreGame5.setCaption(nameList.get(4),
                FontManager.getInstance().getFont("button"), 18);
        moreGame5.setPosition(logo5.getX() + (logo5.getWidth() - moreGame5.getWidth()) / 2,
                logo5.getY() - 60);
        moreGame5.setScale(0.5f);
        contentGroup.addActor(moreGame5);
        moreGame5.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                game.openStorePage(packageList.get(4));
            }
        }));
    }
}
