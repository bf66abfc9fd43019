/*
 * Runs the real app for a person to watch and asserts nothing. launch() brings up the activity.
 * Each step of the loop then advances the game one second and prints the current screen, the stage
 * and the open PopupLayer dialogs, all by simple class name.
 */
package com.galravo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galravo.dialog.PopupLayer;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's host for a person: starts PikachuActivity under Robolectric as Android does (create, start,
 * resume), runs the game loop for -Dhost.seconds (default 45) and prints, each second, the screen and the
 * dialogs it shows; the app's log goes to standard output. Not part of the test run (see README).
 */
public class Host extends AppTest {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        launch();
        // Integer.getInteger reads the system property and falls back to 45 when it is missing or
        // not a number.
        int seconds = Integer.getInteger("host.seconds", 45);
        for (int s = 1; s <= seconds; s++) {
            run(1);
            StringBuilder dialogs = new StringBuilder();
            // With no stage there is nothing to search, so that second's dialog list stays empty.
            if (stage() != null)
                for (Actor popup : all(PopupLayer.class)) dialogs.append(' ').append(popup.getClass().getSimpleName());
            System.out.println("[host] " + s + "s screen " + (screen() == null ? "-" : screen().getClass().getSimpleName())
                    + (stage() == null ? "" : " stage " + stage().getClass().getSimpleName()) + " dialogs:" + dialogs);
        }
    }
}
