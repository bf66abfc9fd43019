/*
 * Lets the player choose between the device language and English, storing the choice under
 * CurrentLanguage in FruitCartoonGame.preferences. The stored value is read once, when the layout
 * is built. Each language button compares its new value with that snapshot and runs the
 * ActionCallback and setUserProperty only when the two differ. A tick is animated next to the
 * button that matches the snapshot. The close button leaves without writing anything.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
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

public class LanguageDialog extends PopupLayer {
    /**
     * Called only when a language button stores a value different from the one read at build time.
     */
    GameListener.ActionCallback callback;

    public LanguageDialog(GameListener.ActionCallback actionCallback) {
        super();
        callback = actionCallback;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Box
        RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
        box.setSize(500,450);
        // x = (640 - 500) / 2 = 70, so the box spans y 151 to 601 before contentGroup is moved.
        box.setPosition((640 - box.getWidth()) / 2, 151);
        contentGroup.addActor(box);

        // Title
        RegionActor bgTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
        // Centred on the layout and raised so its top sits 15 above the box top.
        bgTitle.setPosition((640 - bgTitle.getWidth()) / 2, box.getY() + box.getHeight() - bgTitle.getHeight() +15);
        contentGroup.addActor(bgTitle);

        TypewriterLabel title = new TypewriterLabel(LocalizedStrings.getInstance().get("choose_language"), FontManager.getInstance().getFont("dialog_title"));
        title.setWidth(box.getWidth() - 45);
        // Starts 30 in from the box's left edge with width 455, so it ends at 555, 15 short of the
        // box's right edge at 570.
        title.setPosition(box.getX() + 30, box.getY() + box.getHeight() - 70);
        title.setAlignment(Align.center);
        title.setFontScale(0.6f);
        contentGroup.addActor(title);

        BitmapFont buttonFont = FontManager.getInstance().getFont("button");
        // Captured once for the handlers and the tick below. Changes to the preference after this
        // point are not seen by them.
        final String currentLanguage = FruitCartoonGame.preferences.getString("CurrentLanguage");

        // Button 1
        final BoosterButton button1 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
        // The caption shows the device language's name, while the click stores getLanguage(). The
        // change check compares that stored code, not the caption.
        button1.setCaption(ScreenManager.getInstance().getGame().getDeviceLanguageName(), buttonFont, 20);
        // The lower button, with its bottom 55 above the box bottom: y = 151 + 55 = 206.
        button1.setPosition(box.getX() + (box.getWidth() - button1.getWidth())/2, box.getY() + 55);
        contentGroup.addActor(button1);
        button1.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();

                        // The choice is written and saved on every click, even when nothing
                        // changed. Only the callback and setUserProperty depend on a change.
                        FruitCartoonGame.preferences.putString("CurrentLanguage", ScreenManager.getInstance().getGame().getLanguage());
                        FruitCartoonGame.preferences.save();

                        // Compared with the value captured at build time. Choosing the language
                        // that was already stored skips the callback.
                        if (!currentLanguage.equals(ScreenManager.getInstance().getGame().getLanguage())) {
                            callback.onAction();
                            ScreenManager.getInstance().getGame().setUserProperty("CurrentLanguage", ScreenManager.getInstance().getGame().getLanguage());
                        }
                    }
                }));
            }
        }));

        // Button 2
        final BoosterButton button2 = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
        button2.setCaption(ScreenManager.getInstance().getGame().getEnglishLanguageName(), buttonFont, 20);
        // Stacked 30 above button1's top edge, so English is the upper button.
        button2.setPosition(box.getX() + (box.getWidth() - button2.getWidth())/2, button1.getY() + button1.getHeight() + 30);
        contentGroup.addActor(button2);
        button2.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();

                        FruitCartoonGame.preferences.putString("CurrentLanguage", "en");
                        FruitCartoonGame.preferences.save();

                        if (!currentLanguage.equals("en")) {
                            callback.onAction();
                            ScreenManager.getInstance().getGame().setUserProperty("CurrentLanguage", "en");
                        }
                    }
                }));
            }
        }));

        // Button close
        final BoosterButton buttonClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
        // Two thirds of the button lies inside the box and one third outside, moved a further 5
        // left. For example, a button 60 wide gives x = 70 + 500 - 40 - 5 = 525.
        float btnCloseX = box.getX() + box.getWidth() - buttonClose.getWidth() * 2/3 - 5;
        float btnCloseY = box.getY() + box.getHeight() - buttonClose.getHeight() * 2/3 - 15;
        buttonClose.setPosition(btnCloseX, btnCloseY);
        contentGroup.addActor(buttonClose);
        buttonClose.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Closes without touching the preference or the callback.
                        close();
                    }
                }));
            }
        }));

        // Icon Done
        RegionImage iconDone = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tick_done"));
        // Any stored value other than "en" puts the tick on the device-language button.
        if (currentLanguage.equals("en")) {
            iconDone.setPosition(button2.getX() + button2.getWidth() - 5, button2.getY() + (button2.getHeight() - iconDone.getHeight())/2);
        } else {
            iconDone.setPosition(button1.getX() + button1.getWidth() - 5, button1.getY() + (button1.getHeight() - iconDone.getHeight())/2);
        }
        // Starts invisible at six times its size, waits 0.6 s, then over 0.4 s shrinks to a scale
        // of 0.6 while fading in.
        iconDone.addAction(Actions.sequence(Actions.alpha(0f), Actions.scaleTo(6f, 6f), Actions.delay(0.6f), Actions.parallel(Actions.scaleTo(0.6f, 0.6f, 0.4f), Actions.alpha(1f, 0.4f))));
        contentGroup.addActor(iconDone);

        // Sets an absolute position rather than adding to the current one, so the whole layout is
        // drawn 200 higher: the box then spans y 351 to 801.
        contentGroup.setPosition(0, 200);
    }
}
