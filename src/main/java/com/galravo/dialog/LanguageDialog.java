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

/**
 * Language picker with two options. The callback fires only when the stored language actually
 * changes.
 */
public class LanguageDialog extends PopupLayer {
    GameListener.ActionCallback callback;

    public LanguageDialog(GameListener.ActionCallback actionCallback) {
        super();
        callback = actionCallback;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Box
        RegionActor box = new RegionActor(TextureAtlases.dialogScreenAtlas.a("box_mission"));
        box.f(500,450);
        box.b((640 - box.F()) / 2, 151);
        contentGroup.c(box);

        // Title
        RegionActor bgTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.a("bg_title_mission"));
        bgTitle.b((640 - bgTitle.F()) / 2, box.E() + box.G() - bgTitle.G() +15);
        contentGroup.c(bgTitle);

        TypewriterLabel title = new TypewriterLabel(LocalizedStrings.getInstance().get("choose_language"), FontManager.getInstance().getFont("dialog_title"));
        title.h(box.F() - 45);
        title.b(box.D() + 30, box.E() + box.G() - 70);
        title.b(Align.center);
        title.b(0.6f);
        contentGroup.c(title);

        BitmapFont buttonFont = FontManager.getInstance().getFont("button");
        // Read once, when the layout is built. Both click handlers and the tick compare against
        // this captured value, not against the preference at click time.
        final String currentLanguage = FruitCartoonGame.preferences.getString("CurrentLanguage");

        // Button 1
        final BoosterButton button1 = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"));
        button1.setCaption(ScreenManager.getInstance().getGame().getRegion(), buttonFont, 20);
        // button2's position is computed from button1's, so button1 must be placed first.
        button1.b(box.D() + (box.F() - button1.F())/2, box.E() + 55);
        contentGroup.c(button1);
        button1.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();

                        // The choice is written and saved on every click, even when nothing
                        // changed. Only the callback and savePreference depend on a change.
                        FruitCartoonGame.preferences.putString("CurrentLanguage", ScreenManager.getInstance().getGame().getLanguage());
                        FruitCartoonGame.preferences.save();

                        // The game's language is read again here, at click time, and compared with
                        // the value captured when the layout was built.
                        if (!currentLanguage.equals(ScreenManager.getInstance().getGame().getLanguage())) {
                            callback.onAction();
                            ScreenManager.getInstance().getGame().setTitleAndMessage("CurrentLanguage", ScreenManager.getInstance().getGame().getLanguage());
                        }
                    }
                }));
            }
        }));

        // Button 2
        final BoosterButton button2 = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("dialog_button_bg"));
        button2.setCaption(ScreenManager.getInstance().getGame().getUserId(), buttonFont, 20);
        button2.b(box.D() + (box.F() - button2.F())/2, button1.E() + button1.G() + 30);
        contentGroup.c(button2);
        button2.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();

                        // This button always stores "en", whatever its caption shows.
                        FruitCartoonGame.preferences.putString("CurrentLanguage", "en");
                        FruitCartoonGame.preferences.save();

                        if (!currentLanguage.equals("en")) {
                            callback.onAction();
                            ScreenManager.getInstance().getGame().setTitleAndMessage("CurrentLanguage", "en");
                        }
                    }
                }));
            }
        }));

        // Button close
        final BoosterButton buttonClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("btn_close"));
        float btnCloseX = box.D() + box.F() - buttonClose.F() * 2/3 - 5;
        float btnCloseY = box.E() + box.G() - buttonClose.G() * 2/3 - 15;
        buttonClose.b(btnCloseX, btnCloseY);
        contentGroup.c(buttonClose);
        buttonClose.setClickAction(Actions.run(new Runnable() {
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

        // Icon Done
        RegionImage iconDone = new RegionImage(TextureAtlases.dialogScreenAtlas.a("tick_done"));
        // Any stored value other than "en", including an empty one, puts the tick beside button1.
        if (currentLanguage.equals("en")) {
            iconDone.b(button2.D() + button2.F() - 5, button2.E() + (button2.G() - iconDone.G())/2);
        } else {
            iconDone.b(button1.D() + button1.F() - 5, button1.E() + (button1.G() - iconDone.G())/2);
        }
        iconDone.a(Actions.a(Actions.b(0f), Actions.b(6f, 6f), Actions.c(0.6f), Actions.b(Actions.c(0.6f, 0.6f, 0.4f), Actions.e(1f, 0.4f))));
        contentGroup.c(iconDone);

        // Applied after every child has been added to contentGroup.
        contentGroup.b(0, 200);
    }
}
