/*
 * Base for the shop, purchase and ads tests. It seeds a saved player with open story levels and a
 * coin count, walks from the map into level 30, and finds, reads and closes dialog buttons. After
 * each test it sets billing back to cancelled and deletes the app's files, so no test sees
 * another's purchases or preferences.
 */
package com.galravo.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.galravo.AppTest;
import com.galravo.intro.PlayScreen;
import com.galravo.level.SettingsStore;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.LevelButton;
import com.android.billingclient.api.BillingClient;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.fail;

/** Shared steps of the shop, purchase and ads jobs: a player who has reached story level 30, the map, a level. */
public abstract class ShopAppTest extends AppTest {
    @After
    public void unpaid() {
        BillingClient.answerPurchasesWith(BillingClient.BillingResponse.USER_CANCELED);
        uninstall();
    }

    /** No preferences left for a later test in this JVM. */
    private static void uninstall() {
        // listFiles returns null when the directory can't be listed, and then the loop is skipped.
        File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
        if (files != null) for (File file : files) file.delete();
    }

    /** First launch to the intro; then the player has coins and story levels 1-30 open, and the app starts again. */
    protected void launchWithProgress(int coins) {
        // Cleared before the launch as well, so this launch really is a first one.
        uninstall();
        launchIntro();
        SettingsStore prefs = new SettingsStore();
        // Opens levels 1 through 30 of mode 1 and records 30 as the furthest played; ShowWelcome
        // and the coins go into the same save.
        for (int i = 1; i <= 30; i++) prefs.putBoolean("1_Active" + i, true);
        prefs.putInt("1_MaxLevelPlayed", 30);
        prefs.putBoolean("ShowWelcome", true);
        prefs.putInt("Coin", coins);
        prefs.save();
    }

    protected void openMap() {
        tap(labelled("story"));
        run(2);
    }

    /** From the map: level 30 (every booster open), its mission screen, Play. */
    protected PlayScreen playLevel30() {
        // Every button for level 30 is tapped, because the loop doesn't stop at the first match.
        for (LevelButton b : all(LevelButton.class))
            if (b.getLevel() == 30) tap(b);
        tap(labelled("play"));
        runUntil("level", () -> stage() instanceof PlayScreen);
        // Five more seconds let the level finish appearing before its buttons are used.
        run(5);
        return (PlayScreen) stage();
    }

    /** The button (or group) showing exactly this text inside a dialog. */
    protected static Actor captioned(Group in, String text) {
        // Returns the group that holds a visible Label with exactly this text, so a tap reaches
        // the button around the label and not just the label.
        Actor found = search(in, text);
        if (found == null) fail("nothing shows " + text);
        return found;
    }

    private static Actor search(Group in, String text) {
        for (Actor child : in.getChildren()) {
            // A hidden child is skipped together with everything under it.
            if (!child.isVisible()) continue;
            // contentEquals compares the label's text as a CharSequence, and a match returns the
            // enclosing group, not the label.
            if (child instanceof Label && text.contentEquals(((Label) child).getText())) return in;
            if (child instanceof Group) {
                Actor found = search((Group) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean shows(Group in, String text) {
        return search(in, text) != null;
    }

    /** A dialog's close button: the first button laid straight on its content (a tap may first close a tooltip). */
    protected void close(PopupLayer dialog) {
        // Only direct children of contentGroup are checked, and the first BoosterButton among them
        // is taken as the close button.
        for (Actor child : dialog.contentGroup.getChildren())
            if (child instanceof BoosterButton) {
                // Up to three taps a second apart, stopping as soon as the dialog has left the
                // stage; then it waits for the dialog to go.
                for (int i = 0; i < 3 && dialog.getStage() != null; i++) {
                    tap(child);
                    run(1);
                }
                runUntil("closed", () -> dialog.getStage() == null);
                return;
            }
        fail("no close button");
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(owner);
                    }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }
}
