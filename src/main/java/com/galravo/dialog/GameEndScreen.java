/*
 * Builds a game-end popup on a PopupLayer. The popup is a speech-bubble panel with a title, a
 * message and a prompt line, plus a close button that closes the popup and switches to the MAIN
 * screen. Below them sits a row of tappable logos taken from three parallel lists in UiEffects.
 * Every widget goes into contentGroup using a 640-wide layout, and the whole group is then shifted
 * up by an offset that grows with stage height. Tapping a logo adds a MissionDialog2 to the stage
 * with that entry's title, a localized description and a region name.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.SpeechBubble;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public class GameEndScreen extends PopupLayer {
    /**
     * Kept as a field because both the message label and the prompt label are built with it.
     */
    private BitmapFont missionFont;

    /**
     * Horizontal positions assume a 640-wide layout, where centred widgets use (640 - width) / 2,
     * so a 600-wide actor would start at 20. Vertical positions chain off the bubble's top or off
     * the label above, so moving the bubble moves the rest with it.
     */
    @Override
    protected void buildLayout() {
        super.buildLayout();

        // ---- Speech bubble background ----
        SpeechBubble bg = new SpeechBubble(
                TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_top"),
                TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_middle"),
                TextureAtlases.dialogScreenAtlas.findRegion("bg_pr_game_bottom"),
                600, 500);
        // Example: with getStage().getHeight() at 1136 the second term is (1136 - 960) / 2 = 88; at
        // 960 it is 0.
        bg.setPosition(
                (640 - bg.getWidth()) / 2,
                (getStage().getHeight() - 960) / 2);
        // Added first, so it draws beneath every later child of contentGroup.
        contentGroup.addActor(bg);

        // ---- Close button ----
        BoosterButton closeBtn = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
        // Places the button's corner 60 units in from the bubble's top-right corner.
        closeBtn.setPosition(
                bg.getX() + bg.getWidth() - 60,
                bg.getY() + bg.getHeight() - 60);
        closeBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // close runs before setScreen switches to MAIN.
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
                    }
                }));
            }
        }));
        contentGroup.addActor(closeBtn);

        // ---- Title badge ----
        RegionActor titleBg = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
        titleBg.setSize(359f, 92f);
        // y = top - height / 2 - 33 puts the badge's centre 33 below the bubble's top. With height
        // 92, y is top - 79, so 13 of its 92 units rise above the bubble.
        titleBg.setPosition((640 - titleBg.getWidth()) / 2,
                bg.getY() + bg.getHeight() - titleBg.getHeight() / 2 - 33);
        contentGroup.addActor(titleBg);

        TypewriterLabel titleLabel = new TypewriterLabel(
                LocalizedStrings.getInstance().get("game_end_title"),
                FontManager.getInstance().getFont("dialog_title"));
        titleLabel.setWidth(titleBg.getWidth() - 40);
        // The label is 40 narrower than the badge but inset 25, leaving 25 on the left and 15 on
        // the right, so it sits 5 right of centre. Its vertical centring is raised by 5.
        titleLabel.setPosition(titleBg.getX() + 25,
                titleBg.getY() + (titleBg.getHeight() - titleLabel.getHeight()) / 2 + 5);
        titleLabel.setAlignment(Align.center);
        titleLabel.fitToBounds();
        contentGroup.addActor(titleLabel);

        // ---- Decorative trees ----
        RegionImage tree6 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree6"));
        tree6.setPosition(
                bg.getX() + bg.getWidth() - 50f,
                bg.getY() + 5);
        contentGroup.addActor(tree6);

        RegionImage tree2 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
        tree2.setPosition(
                bg.getX() - 10f,
                bg.getY() + 5);
        contentGroup.addActor(tree2);

        // ---- Message content ----
        missionFont = FontManager.getInstance().getFont("fntMission");
        TypewriterLabel contentLabel = new TypewriterLabel(
                LocalizedStrings.getInstance().get("game_end_content"), missionFont);
        contentLabel.setSize(bg.getWidth() - 40, 180);
        contentLabel.setWrap(true);
        contentLabel.setAlignment(Align.center);
        contentLabel.setFontScale(0.7f);
        // The label has a fixed 180 height, and its top sits 110 below the bubble's top.
        contentLabel.setPosition(
                bg.getX() + 20,
                bg.getY() + bg.getHeight() - 110 - contentLabel.getHeight());

        // Background pane for content
        RegionImage contentBg = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
        // The backing pane is 6 wider than the label and shifted left 3, giving a 3-unit margin on
        // each side at the label's exact height. It is added before the label so the text draws on
        // top of it.
        contentBg.setSize(contentLabel.getWidth() + 6, contentLabel.getHeight());
        contentBg.setPosition(contentLabel.getX() - 3, contentLabel.getY());
        contentGroup.addActor(contentBg);
        contentGroup.addActor(contentLabel);

        // ---- CTA label ----
        final TypewriterLabel promoLabel = new TypewriterLabel(
                LocalizedStrings.getInstance().get("dlg_exit_enjoy_more"), missionFont);
        promoLabel.setFontScale(0.65f);
        promoLabel.setSize(bg.getWidth() - 40f, 50f);
        promoLabel.setAlignment(Align.center);
        // Sits 10 below the message label. Because that label's height is fixed at 180, this line
        // does not move with the message length.
        promoLabel.setPosition(
                bg.getX() + 20,
                contentLabel.getY() - 10 - promoLabel.getHeight());
        promoLabel.fitToBounds();
        contentGroup.addActor(promoLabel);

        // ---- More app logos ----
        final List<String> regions = UiEffects.getLogoNames();
        final List<String> packageIds = UiEffects.getPackageIds();
        final List<String> titles = UiEffects.getGameTitles();

        // One random index is removed from all three lists together, so they stay aligned index
        // for index and one entry fewer is shown. The lists must share size and order for the
        // titles and ids to match the logos.
        int rand = MathUtils.random(0, regions.size() - 1);
        regions.remove(rand);
        packageIds.remove(rand);
        titles.remove(rand);

        float iconX = bg.getX() + 43f;
        final float rowY = promoLabel.getY();

        for (int i = 0; i < regions.size(); i++) {
            final BoosterButton logoBtn = new BoosterButton(
                    TextureAtlases.dialogScreenAtlas.findRegion(regions.get(i)));
            // Scaling about the centre keeps the layout box in place, and getWidth stays unscaled.
            // With a 100-wide logo each side grows by 15, so the 30 gap is used up exactly and
            // neighbouring logos touch.
            logoBtn.setOrigin(Align.center);
            logoBtn.setScale(1.3f);
            logoBtn.setPosition(iconX, rowY - logoBtn.getHeight() - 10);
            contentGroup.addActor(logoBtn);
            // After each logo, iconX advances by logoBtn.getWidth() plus 30, starting 43 past
            // bg.getX().
            iconX = logoBtn.getWidth() + iconX + 30f;

            // The anonymous Runnable can only capture an effectively final copy of the loop
            // counter.
            final int index = i;
            // Only regions whose name contains that substring pass the suffixed variant to the
            // sub-dialog; the button itself still uses the plain region.
            String logoRegion = regions.get(i).contains("fishcrush")
                    ? regions.get(i) + "_new2" : regions.get(i);
            logoBtn.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    String description = "";
                    // The order matters because one id is another id plus a suffix, so the longer
                    // one must be tested first or the shorter match would catch both. An id
                    // matching none of them leaves description empty.
                    if (packageIds.get(index).contains("fishcrush")) {
                        description = LocalizedStrings.getInstance().get("intro_fishcrush");
                    } else if (packageIds.get(index).contains("cookiestar")) {
                        description = LocalizedStrings.getInstance().get("intro_cookiestar");
                    } else if (packageIds.get(index).contains("jellypop2")) {
                        description = LocalizedStrings.getInstance().get("intro_jellypop2");
                    } else if (packageIds.get(index).contains("jellypop")) {
                        description = LocalizedStrings.getInstance().get("intro_jellypop");
                    } else if (packageIds.get(index).contains("monsterbubble")) {
                        description = LocalizedStrings.getInstance().get("intro_monsterbubble");
                    }

                    MissionDialog2 subDialog = new MissionDialog2(
                            titles.get(index), description,
                            logoRegion, packageIds.get(index));
                    // Added to the stage, not to contentGroup, so the group offset does not shift
                    // it and it draws above this popup.
                    contentGroup.getStage().addActor(subDialog);
                }
            }));
        }

        // Offset for taller screens
        float offset = 300f + (getStage().getHeight() - 960f) * 0.75f;
        // Example: with getStage().getHeight() at 1136 the offset is 300 + 176 * 0.75 = 432; at 960
        // it is 300.
        contentGroup.setPosition(0f, offset);
    }
}
