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

/**
 * Exit confirmation with No and Yes buttons. One time in five it shows a rate caption and a single
 * extra button; otherwise it shows four thumbnails.
 */
public class ExitDialog extends PopupLayer {
    private FruitCartoonGame actions;

    @Override
    protected void buildLayout() {
        super.buildLayout();

        actions = ScreenManager.getInstance().getGame();
        // Box 
        final RegionImage box = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("box_pause"));
        box.setSize(580, 700);
        box.setPosition((640 - box.getWidth()) / 2, 100);
        contentGroup.addActor(box);

        BitmapFont buttonFont = FontManager.getInstance().getFont("button");
        
        // title
        TypewriterLabel title = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_exit"), FontManager.getInstance().getFont("fb_username"));
        title.setWidth(400);
        title.setFontScale(1.2f);
        title.setAlignment(Align.center);
        title.setPosition(box.getX() + (box.getWidth() - title.getWidth()) / 2 - 10, box.getY() + box.getHeight() - 110);
        contentGroup.addActor(title);

        float bnt1Y = box.getY() + box.getHeight() - 115;

        // MathUtils.random(int, int) includes both ends, so this yields 1 to 5 and the value 2
        // comes up one time in five.
        int randomButton = MathUtils.random(1, 5);
        // Button 1.1
        final BoosterButton bnt1 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
        bnt1.setScale(0.65f);
        // bnt2, bnt3 and txtenjoy all take their positions from bnt1, so it must be placed before
        // them.
        bnt1.setPosition(box.getX() + (box.getWidth() - bnt1.getWidth()) / 2 + 5, bnt1Y - bnt1.getHeight());
        if (randomButton != 2) {
            bnt1.setCaptionScaled(LocalizedStrings.getInstance().get("btn_more_game"), buttonFont, 12, 0, 0.8f);
            bnt1.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    actions.stopSound();
                }
            }));
        } else {
            bnt1.setCaptionScaled(LocalizedStrings.getInstance().get("btn_rate_game"), buttonFont, 12, 0, 0.8f);
            bnt1.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    actions.isMusicEnabled();
                }
            }));
        }
        contentGroup.addActor(bnt1);

        // Button 1.2
        final BoosterButton bnt2 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
        bnt2.setScale(0.65f);
        bnt2.setCaptionScaled(LocalizedStrings.getInstance().get("btn_no_thanks"), buttonFont, 12, 0, 0.8f);
        bnt2.setPosition(bnt1.getX() - bnt2.getWidth() + 63, bnt1.getY());
        contentGroup.addActor(bnt2);
        bnt2.setClickAction(Actions.run(new Runnable() {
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
        final BoosterButton bnt3 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
        bnt3.setScale(0.65f);
        bnt3.setPosition(bnt1.getX() + bnt1.getWidth() - 64, bnt1.getY());
        bnt3.setCaptionScaled("Yes", buttonFont, 12, 0, 0.8f);
        contentGroup.addActor(bnt3);
        bnt3.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                @Override
                    public void run() {
                        close();
                        actions.toggleMusic();
                    }
                }));
            }
        }));

        TypewriterLabel txtenjoy = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_exit_enjoy_more"), FontManager.getInstance().getFont("fb_username"));
        txtenjoy.setWidth(box.getWidth() - 90);
        // Sits just below bnt3, so it moves whenever the button row moves.
        txtenjoy.setPosition(box.getX() + (box.getWidth() - txtenjoy.getWidth()) / 2 + 5, bnt3.getY() - txtenjoy.getHeight());
        txtenjoy.setAlignment(Align.center);
        txtenjoy.fitToBounds();
        contentGroup.addActor(txtenjoy);

        if (randomButton != 2) {
            final List<String> thumbnails = UiEffects.getLogoNames();
            final List<String> packages = UiEffects.getPackageIds();
            // Entries are renamed in place. The first is replaced by a fixed logo name, and every
            // later entry gets "_new" appended, so "x" becomes "x_new".
            thumbnails.set(0, "logo_fish_crush_new2");
            for (int i = 1; i < thumbnails.size(); i++) {
                thumbnails.set(i, thumbnails.get(i) + "_new");
            }

            // drop one random entry from both lists
            int removedIndex = MathUtils.random(0, thumbnails.size() - 1);
            thumbnails.remove(removedIndex);
            packages.remove(removedIndex);

            BoosterButton btn1;
            btn1 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(thumbnails.get(0)), 230, 130);
            btn1.setOrigin(Align.center);
            btn1.setPosition(box.getX() + box.getWidth() / 2 - btn1.getWidth() - 5, txtenjoy.getY() - btn1.getHeight() - 10);
            contentGroup.addActor(btn1);
            btn1.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The package is looked up when clicked, by a fixed index matching this
                    // thumbnail's position.
                    actions.playSound(packages.get(0));
                }
            }));

            // Taken from the first thumbnail so the third lines up beneath it. startY likewise
            // comes from the second, so creation order matters.
            float startX = btn1.getX();
            // btn1 is reused for each thumbnail. No click handler refers to it, so reassigning it
            // does not affect earlier handlers.
            btn1 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(thumbnails.get(1)), 230, 130);
            btn1.setOrigin(Align.center);
            btn1.setPosition(box.getX() + box.getWidth() / 2 + 5, txtenjoy.getY() - btn1.getHeight() - 10);
            contentGroup.addActor(btn1);
            btn1.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    actions.playSound(packages.get(1));
                }
            }));

            float startY = btn1.getY() - 10;
            btn1 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(thumbnails.get(2)), 230, 130);
            btn1.setOrigin(Align.center);
            btn1.setPosition(startX, startY - (btn1.getHeight() + 10));
            contentGroup.addActor(btn1);
            btn1.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    actions.playSound(packages.get(2));
                }
            }));
            btn1 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion(thumbnails.get(3)), 230, 130);
            btn1.setOrigin(Align.center);
            btn1.setPosition(box.getX() + box.getWidth() / 2 + 5, startY - (btn1.getHeight() + 10));
            contentGroup.addActor(btn1);
            btn1.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    actions.playSound(packages.get(3));
                }
            }));
        } else {
            final BoosterButton bntmore = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("galravo_more"));
            bntmore.setPosition(box.getX() + (box.getWidth() - bntmore.getWidth()) / 2, box.getY() + 150);
            contentGroup.addActor(bntmore);
            bntmore.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    actions.stopSound();
                }
            }));
        }
    }
}
