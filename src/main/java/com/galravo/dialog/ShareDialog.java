/*
 * Builds a share popup inside contentGroup from a congratulation banner, a box, three star images,
 * a wrapped message and two buttons. The mode, score and level given to the constructor are only
 * kept to be passed to shareHighScore when Tell it is pressed. Both button actions hand their work
 * to runOnContent, and on the share path the coin change is saved before the dialog closes and the
 * share starts.
 */
package com.galravo.dialog;

import static com.galravo.core.TextureAtlases.dialogScreenAtlas;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * Offers to share a result. Tell it adds 10 coins and then calls shareHighScore with the level values.
 * Close only reports "TellIt_Close".
 */
public class ShareDialog extends PopupLayer {
    /**
     * score, level and mode are stored unchanged and are read only in the Tell it action.
     */
    private int score;
    private int level;
    private BitmapFont font;
    private int mode;

    public ShareDialog(int mode, int score, int level) {
        this.score = score;
        this.level = level;
        this.mode = mode;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // Base y for the stars and buttons: the stars sit at 664 to 684, Tell it at 409 and the
        // close button at 591.
        int absY = 359;

        RegionActor view = new RegionActor(dialogScreenAtlas.findRegion("congra_bg"));
        view.setPosition((640 - view.getWidth()) / 2, 396);
        contentGroup.addActor(view);

        // centerX holds the banner's left x, (640 - width) / 2. The box, star background and label
        // are each centred on that x by subtracting half of their own widths.
        float centerX = (640 - view.getWidth()) / 2;
        RegionActor box = new RegionActor(dialogScreenAtlas.findRegion("box_mission"));
        box.setSize(435, 350);
        // With the 435-wide box, its left edge lands 217.5 units left of centerX, and its bottom
        // is at y 385.
        box.setPosition(centerX - box.getWidth() / 2, 385);
        contentGroup.addActor(box);


        RegionActor starBg = new RegionActor(dialogScreenAtlas.findRegion("dialog_star_bg"));
        starBg.setPosition(centerX - starBg.getWidth() / 2, 550);
        contentGroup.addActor(starBg);

        // All three stars always use the active image. The level field is only passed on to
        // shareHighScore.
        RegionImage ri = new RegionImage(dialogScreenAtlas.findRegion("win_star_active"));
        // The origin is set to the centre so that the 10-degree tilt and the 0.8 scale turn the
        // star about its middle. The middle star keeps the default origin and has no rotation.
        ri.setOrigin(ri.getWidth() / 2, ri.getHeight() / 2);
        ri.setRotation(10);
        ri.setScale(0.8f);
        ri.setPosition(starBg.getX() + 110, absY + 305);
        contentGroup.addActor(ri);
        RegionImage riStar = new RegionImage(dialogScreenAtlas.findRegion("win_star_active"));
        riStar.setScale(0.8f);
        riStar.setPosition(starBg.getX() + 244, absY + 325);
        contentGroup.addActor(riStar);

        riStar = new RegionImage(dialogScreenAtlas.findRegion("win_star_active"));
        riStar.setOrigin(riStar.getWidth() / 2, riStar.getHeight() / 2);
        riStar.setRotation(-10);
        riStar.setScale(0.8f);
        riStar.setPosition(starBg.getX() + 373, absY + 321);
        contentGroup.addActor(riStar);



        // The message
        font = FontManager.getInstance().getFont("fntMission");
        TypewriterLabel label = new TypewriterLabel(LocalizedStrings.getInstance().get("share_high_score"), font);
        label.setWidth(340);
        label.setHeight(80);
        label.setAlignment(Align.center);
        label.setPosition(centerX - label.getWidth() / 2, 555);
        label.setWrap(true);
        label.shrinkToWidth(0.8f);
        contentGroup.addActor(label);

        // Draw the buttons
        BoosterButton bTell = new BoosterButton(dialogScreenAtlas.findRegion("dialog_button_bg"));
        bTell.setCaptionAt(LocalizedStrings.getInstance().get("btn_tell_it"), FontManager.getInstance().getFont("button"),
                            17, 0);
        // Centres the button horizontally at (640 - width) / 2, with its bottom at 359 + 50 = 409.
        bTell.setPosition((640 - bTell.getWidth())/ 2, absY + 50);
        contentGroup.addActor(bTell);
        bTell.setClickAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // After action, reward the player and close the dialog
                        FruitCartoonGame.preferences.setCoins(FruitCartoonGame.preferences.getCoins() + 10);
                        // Reads the current total, writes it back plus 10 and saves before the
                        // dialog closes, so the new total is stored before the share call.
                        FruitCartoonGame.preferences.save();
                        ShareDialog.this.close();
                        // The activity reads (mode, level, score). null is passed as the last
                        // argument.
                        ScreenManager.getInstance().getGame().shareHighScore(mode, level, score, null);

                        ScreenManager.getInstance().getGame().logButtonClick("ShareDlg", "TellIt_Yes");
                    }
                }));
            }
        }));

        BoosterButton bClose = new BoosterButton(dialogScreenAtlas.findRegion("btn_close"));
        // Fixed at x 530, near the upper right of the box, at y 359 + 232 = 591.
        bClose.setPosition(530, absY + 232);
        contentGroup.addActor(bClose);
        bClose.setClickAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // After bClose action, Dialog should be closed ...
                        ShareDialog.this.close();
                        // Logged after the close call; apart from closing, this is the button's
                        // only effect.
                        ScreenManager.getInstance().getGame().logButtonClick("ShareDlg", "TellIt_Close");
                    }
                }));
            }
        }));

    }
}
