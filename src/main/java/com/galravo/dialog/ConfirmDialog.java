/*
 * Shows a message in a box with yes and no buttons and reports the answer through the
 * ConfirmCallback given to the constructor. The constructor only stores the message and the
 * callback. buildLayout reads the stored message when it creates the actors inside contentGroup,
 * so the message must be set before buildLayout runs. Each button closes the popup and then calls
 * onConfirm or onCancelled. onClose also reports onCancelled when a callback is set.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.level.GameListener;
import com.galravo.manager.FontManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * Yes/No popup that reports the player's choice to a ConfirmCallback. Both buttons call
 * confirmCallback directly.
 */
public class ConfirmDialog extends PopupLayer {

    private BitmapFont titleFont;
    private String message;
    private GameListener.ConfirmCallback confirmCallback;

    public ConfirmDialog(String message, GameListener.ConfirmCallback confirmListener) {
        super();

        confirmCallback = confirmListener;
        this.message = message;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Centred on a 640-wide layout: (640 - 486) / 2 puts the box at x 77, with its bottom at y
        // 251.
        RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
        box.setSize(486, 331);
        box.setPosition((640 - box.getWidth()) / 2, 251);
        contentGroup.addActor(box);
        
        BoosterButton bntyes = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_yes"));
        bntyes.setPosition(189, 220);
        contentGroup.addActor(bntyes);
        // The click action does not close the popup itself. It passes a further run action to
        // runOnContent, and close and onConfirm run inside that inner action.
        bntyes.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        confirmCallback.onConfirm();
                    }
                }));
            }
        }));

        BoosterButton bntno = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_no"));
        bntno.setPosition(349, 220);
        contentGroup.addActor(bntno);
        bntno.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        confirmCallback.onCancelled();
                    }
                }));
            }
        }));

        titleFont = FontManager.getInstance().getFont("fntMission");
        // The label wraps within 80% of the box width minus 20, that is 486 * 0.8 - 20 = 368.8.
        // fitToBounds is called only after size, wrap and position are set.
        final TypewriterLabel title = new TypewriterLabel(message, titleFont);
        title.setSize(box.getWidth() * 0.8f - 20, 200);
        title.setWrap(true);
        title.setAlignment(Align.center);
        // x = (640 - 368.8) / 2 = 135.6, and the label's bottom sits 80 above the box bottom, at y
        // 331.
        title.setPosition((640 - title.getWidth()) / 2, box.getY() + 80);
        title.fitToBounds();
        contentGroup.addActor(title);

        // Adds three quarters of the amount by which getStage().getHeight() exceeds 960. At 1200
        // that is 180 more; at 960 it adds nothing.
        contentGroup.setY(contentGroup.getY() + (getStage().getHeight() - 960) * 0.75f);
    }

    @Override
    protected void onClose() {
        // Treats closing the popup as a cancel. With a null callback, nothing is reported.
        if (confirmCallback != null) confirmCallback.onCancelled();
    }
}
