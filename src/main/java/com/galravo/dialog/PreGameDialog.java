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

import java.util.List;

/**
 * Popup with a title bar and five logo entries; entry i takes its logo, caption and the value
 * passed to playSound from index i of three UiEffects lists.
 */
public class PreGameDialog extends PopupLayer {
    private String title;
    private FruitCartoonGame gameScreen;

    public PreGameDialog(String title) {
        this.title = title;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        gameScreen = ScreenManager.getInstance().getGame();
        float scale = w().ae() / 760f;
        BitmapFont font = FontManager.getInstance().getFont("button");
        SpeechBubble bubble = new SpeechBubble(
                TextureAtlases.dialogScreenAtlas.a("bg_pr_game_top"),
                TextureAtlases.dialogScreenAtlas.a("bg_pr_game_middle"),
                TextureAtlases.dialogScreenAtlas.a("bg_pr_game_bottom"),
                600, 820);
        // Vertical offset is half the height beyond 960; af() of 1136 gives 88.
        bubble.b(
                (640 - bubble.F()) / 2,
                ((float) w().af() - 960) / 2);
        contentGroup.c(bubble);
        BoosterButton closeBtn = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.a("btn_close"));
        // Uses the bubble's values, so the bubble is positioned first.
        closeBtn.b(
                bubble.D() + bubble.F() - 60,
                bubble.E()
                        + bubble.G() - 60);
        closeBtn.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }));
            }
        }));
        contentGroup.c(closeBtn);

        RegionActor bgTitle = new RegionActor(
                TextureAtlases.dialogScreenAtlas.a("bg_title_mission"));
        bgTitle.f(359, 92);
        // The title bar sits across the bubble's top: its middle is 33 below the bubble's upper
        // edge.
        bgTitle.b((640 - bgTitle.F()) / 2, bubble.E()
                + bubble.G() - bgTitle.G() / 2 - 33);
        contentGroup.c(bgTitle);

        font = FontManager.getInstance().getFont("dialog_title");
        TypewriterLabel label = new TypewriterLabel(title, font);
        label.h(bgTitle.F() - 40);
        label.b(bgTitle.D() + 25, bgTitle.E()
                + (bgTitle.G() - label.G()) / 2 + 5);
        label.b(1);
        label.fitToBounds();
        contentGroup.c(label);

        RegionImage tree = new RegionImage(
                TextureAtlases.dialogScreenAtlas.a("tree6"));
        tree.b(
                bubble.D() + bubble.F() - 50,
                bubble.E() + 5);
        contentGroup.c(tree);

        tree = new RegionImage(
                TextureAtlases.dialogScreenAtlas.a("tree2"));
        tree.b(bubble.D() - 10, bubble.E() + 5);
        contentGroup.c(tree);

        // All three lists must hold at least five entries, since indices 0 to 4 are read; the two
        // final lists are read again when a button is clicked.
        final List<String> logoList = UiEffects.getLogoNames();
        final List<String> packageList = UiEffects.getPackageIds();
        List<String> nameList = UiEffects.getGameTitles();

        RegionImage logo1 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.a(logoList.get(0) + "_new"));
        logo1.b(bubble.D() + (bubble.F() - logo1.F()) / 2,
                bubble.E() + bubble.G()
                        - logo1.G() - 91);
        contentGroup.c(logo1);
        final BoosterButton moreGame1 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"));
        moreGame1.setCaption(nameList.get(0),
                FontManager.getInstance().getFont("button"), 18);
        moreGame1.b(logo1.D() + (logo1.F() - moreGame1.F()) / 2,
                logo1.E() - 50);
        moreGame1.d(0.6f);
        contentGroup.c(moreGame1);
        moreGame1.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                gameScreen.playSound(packageList.get(0));
            }
        }));

        // Grid origin for logos 2 to 5: each row has one logo at x and one at x + 295, which is
        // 285 + 10.
        float x = logo1.D(), y = logo1.E() - 30;
        RegionImage logo2 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.a(logoList.get(1) + "_new"));
        logo2.f(285, 154);
        // b() reads logo2.G() after the f() call, so these two calls keep this order.
        logo2.b(x, y
                - logo2.G());
        contentGroup.c(logo2);
        final BoosterButton moreGame2 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"));
        moreGame2.setCaption(nameList.get(1),
                FontManager.getInstance().getFont("button"), 18);
        moreGame2.b(logo2.D() + (logo2.F() - moreGame2.F()) / 2,
                logo2.E() - 60);
        moreGame2.d(0.5f);
        contentGroup.c(moreGame2);
        moreGame2.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                gameScreen.playSound(packageList.get(1));
            }
        }));

        RegionImage logo3 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.a(logoList.get(2) + "_new"));
        logo3.f(285, 154);
        logo3.b(x + 295, y
                - logo3.G());
        contentGroup.c(logo3);
        final BoosterButton moreGame3 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"));
        moreGame3.setCaption(nameList.get(2),
                FontManager.getInstance().getFont("button"), 18);
        moreGame3.b(logo3.D() + (logo3.F() - moreGame3.F()) / 2,
                logo3.E() - 60);
        moreGame3.d(0.5f);
        contentGroup.c(moreGame3);
        moreGame3.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                gameScreen.playSound(packageList.get(2));
            }
        }));

        // Second row starts 40 below logo3, and x resets to 10 past the bubble's D() value.
        y = logo3.E() - 40;
        x = bubble.D() + 10;
        RegionImage logo4 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.a(logoList.get(3) + "_new"));
        logo4.f(285, 154);
        logo4.b(x, y
                - logo4.G());
        contentGroup.c(logo4);
        final BoosterButton moreGame4 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"));
        moreGame4.setCaption(nameList.get(3),
                FontManager.getInstance().getFont("button"), 18);
        moreGame4.b(logo4.D() + (logo4.F() - moreGame4.F()) / 2,
                logo4.E() - 60);
        moreGame4.d(0.5f);
        contentGroup.c(moreGame4);
        moreGame4.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                gameScreen.playSound(packageList.get(3));
            }
        }));

        RegionImage logo5 = new RegionImage(
                TextureAtlases.dialogScreenAtlas.a(logoList.get(4) + "_new"));
        logo5.f(285, 154);
        logo5.b(x + 295, y
                - logo5.G());
        contentGroup.c(logo5);
        final BoosterButton moreGame5 = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"));
        moreGame5.setCaption(nameList.get(4),
                FontManager.getInstance().getFont("button"), 18);
        moreGame5.b(logo5.D() + (logo5.F() - moreGame5.F()) / 2,
                logo5.E() - 60);
        moreGame5.d(0.5f);
        contentGroup.c(moreGame5);
        moreGame5.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                gameScreen.playSound(packageList.get(4));
            }
        }));
    }
}
