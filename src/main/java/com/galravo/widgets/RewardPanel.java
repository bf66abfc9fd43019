/*
 * Builds a 564-wide reward row: a title plus an optional control, arranged by the mode number. The
 * constructor stores its arguments and calls layout, which picks the control (an image button, a
 * captioned button, or a SyncMode control when useFacebook is set), builds the title label,
 * positions both and sets the height from the title's preferred height. The button's click runs
 * the stored callback; the sync control runs it from its done handler and also grants a one-time
 * coin bonus. addDecorations adds a ribbon and two side pieces, at most once.
 */
package com.galravo.widgets;

import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.DoneCallback;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.intro.LevelMapScreen;
import com.galravo.core.UiEffects;
import com.galravo.core.TextureAtlases;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class RewardPanel extends Group {

    String buttonText;
    String titleText;
    TextureRegion buttonRegion;
    /**
     * Run on a button click, or on each sync completion when useFacebook is set; may be null.
     */
    ActionCallback callback;
    boolean useFacebook;

    //Layout mode: 3 puts an icon left of the title, 2 puts the content beside the title, others stack the title above the content
    private int mode = 1;

    /**
     * Stays null when buttonRegion is null, buttonText is empty and useFacebook is false; mode 3
     * checks for null.
     */
    Actor contentActor;
    /**
     * Makes repeated addDecorations calls add nothing more.
     */
    boolean decorated = false;

    public RewardPanel(int mode, String buttonText, String titleText, TextureRegion buttonRegion,
                       ActionCallback callback, boolean useFacebook) {
        this.mode = mode;
        this.buttonText = buttonText;
        this.titleText = titleText;
        this.buttonRegion = buttonRegion;
        this.callback = callback;
        this.useFacebook = useFacebook;

        layout();

    }

    public void layout() {
        setWidth(564.0f);

        //=== BUTTON ===
        BoosterButton btnLevel = null;
        // An image-only button; the sync control or a captioned button may replace it below.
        if (buttonRegion != null) {
            btnLevel = new BoosterButton(buttonRegion);
            btnLevel.press();
            addActor(btnLevel);
            contentActor = btnLevel;
        }

        //=== Handle facebook button ====
        if (useFacebook) {
            SyncMode sm = new SyncMode(TextureAtlases.dialogScreenAtlas.findRegion("btnFB"), TextureAtlases.dialogScreenAtlas.findRegion("btnFB_logout"),
                    new DoneCallback() {
                        @Override
                        public void onDone() {
                            // The caller's action, if any, runs on every sync. The 20 coins are
                            // granted only once, guarded by the "PlusFBLogin" flag, which is set
                            // before saving.
                            if (callback != null) callback.onAction();
                            //Collect money when done!
                            if (!FruitCartoonGame.preferences.getBoolean("PlusFBLogin", false)) {
                                FruitCartoonGame.preferences.putBoolean("PlusFBLogin", true);
                                FruitCartoonGame.preferences.addCoins(20);
                                FruitCartoonGame.preferences.save();
                                SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);

                                TypewriterLabel lbl = new TypewriterLabel("+20 " + LocalizedStrings.getInstance().get("coins"),
                                        FontManager.getInstance().getFont("fntMission"));
                                lbl.shrinkToWidth(0.8f);
                                // contentActor is the sync control here, since nothing after the
                                // useFacebook branch reassigns it.
                                lbl.setPosition(contentActor.getX(), contentActor.getY());
                                UiEffects.fadeLabelUp(lbl, 0.7f, 100);
                                addActor(lbl);
                            }
                        }
                    });
            // Registered with the current mode from preferences; refreshes the level map when the
            // panel sits on one.
            sm.setCallback(FruitCartoonGame.preferences.getCurrentMode(), new ActionCallback() {
                        @Override
                        public void onAction() {
                            if (getStage() instanceof LevelMapScreen) {
                                ((LevelMapScreen) getStage()).refresh();
                            }
                        }
                    }
            );
            sm.setScale(1.2f);
            // The image button added above is taken off so only the sync control shows.
            if (btnLevel != null) {
                btnLevel.remove();
            }

            contentActor = sm;
        }

        //=== HANDLE BUTTON
        if (!buttonText.equals("") && !useFacebook) {
            if (btnLevel != null) btnLevel.remove();
            btnLevel = new BoosterButton(buttonRegion, 190, 81);
            contentActor = btnLevel;
            btnLevel.setOrigin(Align.center);
            btnLevel.setCaptionScaled(buttonText, FontManager.getInstance().getFont("button"), 13, 0, 0.7f);
            btnLevel.press();
        }

        if (buttonText.equals("") && useFacebook == false) {

        }

        //=== HANDLE TITLE
        TypewriterLabel labelTitle = new TypewriterLabel(titleText,
                FontManager.getInstance().getFont("fntMission"));

        labelTitle.shrinkToWidth(0.65f);
        labelTitle.setWrap(true);
        addActor(labelTitle);

        //=== HANDLE MODE
        if (mode == 3) {
            //Layout actor is bottom first

            if (contentActor != null) contentActor.setPosition((getWidth() - contentActor.getWidth()) / 2, 10);

            Actor sideActor;

            //-- Make title right to this logo

            if (useFacebook) {
                RegionImage ilog = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("model_buy_coin"));
                ilog.setOrigin(Align.center);
                ilog.setScale(1.5f);
                labelTitle.setX(ilog.getX() + ilog.getWidth() * ilog.getScaleX() + 20);

                //If no button, caption moves down to right side of icon
                if (contentActor != null) {
                    // Uses the scaled height because the sync control was scaled by 1.2: a height
                    // of 50 at y 10 puts the title at 10 + 60 + 20 = 90.
                    labelTitle.setY(contentActor.getY() + contentActor.getHeight() * contentActor.getScaleY() + 20);
                } else {
                    labelTitle.setY(5);
                }

                // Icon 20 in from the left edge, vertically centered on the title.
                ilog.setPosition(20, labelTitle.getY() + (labelTitle.getHeight() - ilog.getHeight()) / 2);
                addActor(ilog);
                labelTitle.setWidth(getWidth() - labelTitle.getX());
                sideActor = ilog;
            } else {
                //Random baby mode
                {
                    // rand is 1, 2 or 3; unless isBaby2Supported is true, a 2 becomes 1 or 3 with
                    // even odds, so baby2 is never used then.
                    int rand = MathUtils.random(1, 3);
                    if (!ScreenManager.getInstance().getGame().isBaby2Supported() && rand == 2) {
                        if (MathUtils.randomBoolean()) {
                            rand = 1;
                        } else {
                            rand = 3;
                        }
                    }

                    BabeActor babe = new BabeActor("baby" + rand);
                    babe.registerListener();
                    babe.setWalkSpeed(0);

                    babe.returnToNormal();

                    if (rand == 2) babe.setScale(0.85f);

                    babe.setX(5);
                    addActor(babe);


                    // Measured from x 5; the later setPosition moves the baby to x 15, 10 units
                    // closer to the title.
                    labelTitle.setX(babe.getX() + babe.getWidth() * babe.getScaleX() + 20);

                    //If no button, caption moves down to right side of baby
                    if (contentActor != null) {
                        labelTitle.setY(contentActor.getY() + contentActor.getHeight() + 20);
                    } else {
                        labelTitle.setY(5);
                    }

                    labelTitle.setWidth(getWidth() - labelTitle.getX());

                    babe.setPosition(15, labelTitle.getY() + (labelTitle.getHeight() - babe.getHeight()) / 2);

                    sideActor = babe;
                }
            }

            // Height ends 15 above the title's preferred height; the branches below may raise it
            // to fit a taller side actor.
            setHeight(labelTitle.getY() + labelTitle.getPrefHeight() + 15);

            // No button and no sync control: the side actor moves to y 15 and the title is
            // centered on it, lifted 10. Example: side height 100, title 40 gives title y 15 + 10
            // + 30 = 55 and, as 40 < 100, panel height 15 + 100 + 10 = 125.
            if (btnLevel == null && !useFacebook) {
                sideActor.setY(15);

                labelTitle.setY(sideActor.getY() + 10 + (sideActor.getHeight() * sideActor.getScaleY() - labelTitle.getPrefHeight()) / 2);
                if (labelTitle.getY() < 0) labelTitle.setY(5);

                if (labelTitle.getPrefHeight() < sideActor.getHeight() * sideActor.getScaleY()) {
                    setHeight(sideActor.getY() + sideActor.getHeight() * sideActor.getScaleY() + 10);
                }

            } else {
                // With a control, only a non-sync side actor taller than the title raises the
                // height.
                if ((sideActor.getHeight() * sideActor.getScaleY()) > labelTitle.getPrefHeight() && !useFacebook) {
                    setHeight(sideActor.getY() + sideActor.getHeight() * sideActor.getScaleY() + 10);
                }
            }
        } else if (mode == 2) {
            // Title fills the width left of the control; a 190-wide control leaves 564 - 190 - 25
            // = 349.
            labelTitle.setWidth(getWidth() - contentActor.getWidth() - 25);
            labelTitle.setHeight(contentActor.getHeight());

            labelTitle.setPosition(10, 7);
            contentActor.setPosition(10, 7);

            setHeight(labelTitle.getY() + labelTitle.getPrefHeight() + 15);
        } else {

            // Control centered at the bottom with the title 5 above it; the control is then
            // hidden, so it only reserves that space.
            contentActor.setPosition((getWidth() - contentActor.getWidth()) / 2, 10);

            labelTitle.setWidth(getWidth() - 20);
            labelTitle.setPosition(10, contentActor.getY() + contentActor.getHeight() + 5);
            contentActor.setVisible(false);

            setHeight(labelTitle.getY() + labelTitle.getPrefHeight() + 15);
        }

        // addActor also moves an actor already in this group to the end of its children, so the
        // control draws over the title.
        if (contentActor != null) addActor(contentActor);

        //Handle button
        if (mode == 2) {
            // Right edge, 5 in, centered on the title, whose height equals the control's: a
            // 190-wide control lands at x 369, y 7.
            contentActor.setPosition(getWidth() - contentActor.getWidth() - 5, labelTitle.getY() + (labelTitle.getHeight() - contentActor.getHeight()) / 2);
            contentActor.toFront();
        }

        // Only the non-sync button gets this action; the sync control calls the callback from its
        // done handler.
        if (!useFacebook && btnLevel != null) {
            btnLevel.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onAction();
                }
            }));
        }

        // Lets clicks pass through the title to the actors under it.
        labelTitle.setTouchable(Touchable.disabled);
    }

    public void addDecorations() {

        if (!decorated) {
            decorated = true;

            RegionImage ribbon = new RegionImage(TextureAtlases.mainIconAtlas.findRegion("Type6"));

            // Scales the ribbon about its center to 35 units high; a 70-high region gives fscale
            // 0.5.
            float fscale = 35 / ribbon.getHeight();
            ribbon.setOrigin(Align.center);
            ribbon.setScale(fscale);
            // Positions use unscaled sizes, which keeps the ribbon centered since scaling is about
            // the center; y of -height + 20 puts most of it below the panel.
            ribbon.setPosition((getWidth() - ribbon.getWidth()) / 2, -ribbon.getHeight() + 20);

            addActor(ribbon);
            ribbon.toBack();

            RegionImage leftTop = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("score_process_bg"));
            leftTop.setOrigin(Align.center);
            leftTop.setScale(0.8f);
            // The left piece overlaps the ribbon's left end by 20, vertically centered on it; the
            // right piece mirrors this at the right end.
            leftTop.setPosition(ribbon.getX() - leftTop.getWidth() + 20, ribbon.getY() + (ribbon.getHeight() - leftTop.getHeight()) / 2);

            addActor(leftTop);

            RegionImage rightTop = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("score_process_bg"));
            rightTop.setOrigin(Align.center);
            rightTop.setScale(0.8f);

            float cx = ribbon.getX() + ribbon.getWidth() - 20;
            float cy = ribbon.getY();
            rightTop.setPosition(cx, (ribbon.getHeight() - rightTop.getHeight()) / 2 + cy);

            addActor(rightTop);
        }
    }
}
