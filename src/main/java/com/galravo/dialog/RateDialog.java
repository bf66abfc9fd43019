/*
 * Builds a rate-the-game popup inside contentGroup from a box, a title strip, a wrapped message
 * and Yes and No buttons. Each button's click action passes its work to runOnContent instead of
 * doing it directly. Constructing the dialog writes the current time to the "date_firstlaunch"
 * preference and saves it. After layout, the whole group is shifted vertically according to the
 * stage height.
 */
package com.galravo.dialog;

import static com.galravo.core.TextureAtlases.dialogScreenAtlas;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * Popup asking the player to rate the game. Yes adds 10 coins, reports "RateGame" and then calls
 * rateGame; No only closes and reports "NoteRate".
 */
public class RateDialog extends PopupLayer {
    /**
     * Stored as a field, but it is only read while buildLayout creates the message label.
     */
    private BitmapFont titleFont;

    public RateDialog() {
        ScreenManager.getInstance().getGame().logScreen("Dialog_RateDlg");

        // This runs in the constructor, before any button is pressed, so the stored time is
        // overwritten each time the dialog is created, whether or not the player rates.
        FruitCartoonGame.preferences.putLong("date_firstlaunch", System.currentTimeMillis());
        FruitCartoonGame.preferences.save();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        RegionActor box = new RegionActor(dialogScreenAtlas.findRegion("box_mission"));
        box.setSize(455, 330);
        // Centres the 455-wide box in the 640-wide layout: (640 - 455) / 2 = 92.5. Its bottom is
        // at y 151 and its top at 481.
        box.setPosition((640 - box.getWidth())/2, 151);
        contentGroup.addActor(box);

        RegionActor view = new RegionActor(dialogScreenAtlas.findRegion("bg_title_mission"));
        // Places the top of the title strip 15 units above the box top (481 + 15 = 496), so the
        // strip overlaps the frame.
        view.setPosition((640 - view.getWidth())/2, box.getY() + box.getHeight() - view.getHeight()+ 15);
        contentGroup.addActor(view);

        TypewriterLabel lbHeader = new TypewriterLabel(LocalizedStrings.getInstance().get("dlg_title_rate_game"),
                FontManager.getInstance().getFont("dialog_title"));
        lbHeader.setWidth(box.getWidth() - 45);
        lbHeader.setPosition(box.getX() + 30, box.getY() + box.getHeight() - 70);
        lbHeader.setAlignment(Align.center);
        lbHeader.fitToBounds();
        contentGroup.addActor(lbHeader);

        // Draw the message
        titleFont = FontManager.getInstance().getFont("fntMission");
        // The localized "rate_us" text is used as a format string, and its first placeholder
        // receives a fixed title string.
        TypewriterLabel lbMessage = new TypewriterLabel(String.format(LocalizedStrings.getInstance().get("rate_us"), "Fruit Cartoon"),
                                    titleFont);
        lbMessage.shrinkToWidth(0.85f);
        // The message area is the box minus a 10-unit margin on each side, 435 by 300, and it is
        // anchored 5 units above the box bottom.
        lbMessage.setSize(box.getWidth() - 20, box.getHeight() - 30);
        lbMessage.setWrap(true);

        lbMessage.setAlignment(Align.center);
        lbMessage.setPosition(box.getX() + 10, box.getY() + 5);
        lbMessage.fitToBounds();
        contentGroup.addActor(lbMessage);

        final BoosterButton bOk = new BoosterButton(dialogScreenAtlas.findRegion("btn_yes"));
        bOk.setPosition(174, 105);
        contentGroup.addActor(bOk);

        // Now set bOk action
        bOk.setClickAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                // The reward and close happen later, inside the action given to runOnContent, not
                // in the click action itself.
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // After the action, reward the player and close the dialog
                        FruitCartoonGame.preferences.addCoins(10);
                        // The coins are saved before the dialog closes and before rateGame is
                        // called.
                        FruitCartoonGame.preferences.save();
                        RateDialog.this.close();
                        ScreenManager.getInstance().getGame().logButtonClick("RateDlg", "RateGame");
                        ScreenManager.getInstance().getGame().rateGame();
                    }
                }));
            }
        }));

        BoosterButton bNo = new BoosterButton(dialogScreenAtlas.findRegion("btn_no"));
        bNo.setPosition(380, 105);
        contentGroup.addActor(bNo);

        // Now set bNo action
        bNo.setClickAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // After the action, close the dialog
                        RateDialog.this.close();
                        ScreenManager.getInstance().getGame().logButtonClick("RateDlg", "NoteRate");
                    }
                }));
            }
        }));

        // Moves the group up in proportion to the extra stage height: a 960-tall stage gives y
        // 200, and a 1280-tall stage gives 200 + 0.75 * 320 = 440. getStage() must be non-null
        // when buildLayout runs.
        contentGroup.setPosition(0, 200 + 0.75f*(getStage().getHeight() - 960));
    }
}
