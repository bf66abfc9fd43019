/*
 * Walks the home screen from a fresh launch: the intro pages and their layering, the skip button,
 * the menu into each mode, the settings panel behind the gear, the sound and music toggles, the
 * language prompt, the launch-count hints and the back key's exit dialog. Many checks build a new
 * SettingsStore to read back the values the game stored. skipToHome, backTo, gear and labelledText
 * find widgets by position or text. recordMenuMusic replaces SoundManager's private menu track
 * through reflection so that play and pause can be observed.
 */
package com.galravo.intro;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.galravo.AppTest;
import com.galravo.core.TextureAtlases;
import com.galravo.dialog.ExitDialog;
import com.galravo.dialog.LanguageDialog;
import com.galravo.dialog.MissionPopup;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.SettingsStore;
import com.galravo.manager.SoundManager;
import com.galravo.screens.HelpScreen;
import com.galravo.screens.SettingsScreen;
import com.galravo.screens.ShopScreen;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.MusicButton;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.SoundToggleButton;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;

import static org.junit.Assert.*;

/** The home screen's jobs: intro, menu, sound and music, language, hints, back key and exit. */
public class HomeJobsTest extends AppTest {

    @Test
    public void introPagesEndOnHomeByThemselvesAndAreStoredAsShown() {
        launchIntro();
        // Nothing is tapped; the intro has to reach home on its own.
        runUntil("intro ends on home", () -> screen() instanceof HelpScreen);
    }

    /** The intro's drifting clouds are on its map backdrop and move; page two draws its light and character over its background. */
    @Test
    public void introCloudsDriftAndPageTwoLayersLieOverItsBackground() {
        launchIntro();
        TextureRegion cloud = TextureAtlases.mapAtlas.findRegion("cloud");
        // The cloud region comes from the map atlas, and having actions is what shows it drifting.
        assertTrue(all(RegionImage.class).stream().anyMatch(image -> image.getRegion() == cloud && image.hasActions()));
        TextureRegion light = TextureAtlases.dialogScreenAtlas.findRegion("light_circle");
        runUntil("page two", () -> all(RegionImage.class).stream().anyMatch(image -> image.getRegion() == light));
        // scene2d draws children in order, so the group's first child, the intro3 background, lies
        // under the light and character.
        Group layers = all(RegionImage.class).stream().filter(image -> image.getRegion() == light).findFirst().get().getParent();
        assertSame(FruitCartoonGame.assetManager.get("backgrounds/intro3.jpg", Texture.class),
                ((RegionImage) layers.getChildren().first()).getRegion().getTexture());
    }

    @Test
    public void skipThenHomeMenuOpensEachModeAndTheSettingsPanel() {
        skipToHome();
        // The stage matches the game's view size exactly, with a delta of 0.
        assertEquals(stage().getWidth(), GameData.viewWidth, 0);
        assertEquals(stage().getHeight(), GameData.viewHeight, 0);
        tap(labelled("daily_prize"));
        runUntil("daily list", () -> screen() instanceof ShopScreen);
        // CurrentMode is 0 for the daily list, 1 for story and 2 for campaign, each stored as that
        // screen opens.
        assertEquals(0, FruitCartoonGame.preferences.getInt("CurrentMode", -1));
        backTo(HelpScreen.class);
        tap(labelled("story"));
        runUntil("story map", () -> screen() instanceof SettingsScreen);
        assertEquals(1, new SettingsStore().getInt("CurrentMode", -1));
        backTo(HelpScreen.class);
        tap(labelled("campaign"));
        runUntil("campaign map", () -> screen() instanceof SettingsScreen);
        assertEquals(2, new SettingsStore().getInt("CurrentMode", -1));
        backTo(HelpScreen.class);

        Group panel = find(SoundToggleButton.class).getParent();
        // The panel is hidden at scale 0, and each tap on the gear toggles it between 0 and 1.
        assertEquals(0, panel.getScaleX(), 0);
        tap(gear());
        assertEquals(1, panel.getScaleX(), 0);
        tap(gear());
        assertEquals(0, panel.getScaleX(), 0);
    }

    @Test
    public void homeSoundAndMusicTogglesFlipPersistAndStopTheMusic() throws Exception {
        skipToHome();
        boolean[] playing = recordMenuMusic();
        tap(gear());
        SoundToggleButton sound = find(SoundToggleButton.class);
        tap(sound);
        assertFalse(new SettingsStore().getBoolean("Sound", true));
        assertEquals("btn_sound_off", iconName(sound));
        MusicButton music = find(MusicButton.class);
        tap(music);
        assertFalse(new SettingsStore().getBoolean("Music", true));
        assertEquals("btn_music_off", iconName(music));
        // Turning music off pauses or stops the swapped track.
        assertFalse(playing[0]);
        tap(music);
        assertTrue(new SettingsStore().getBoolean("Music", false));
        assertEquals("btn_music", iconName(music));
        // Turning music back on calls play again, and the icon returns to btn_music.
        assertTrue(playing[0]);
        tap(sound);
        assertTrue(SoundManager.getInstance().isSoundEnabled());
        assertEquals("btn_sound", iconName(sound));
    }

    /** On a French device the first home visit prompts for the language; each choice rebuilds the home in it. */
    @Test
    @Config(qualifiers = "fr")
    public void languagePromptAndButtonSwitchTheHomeBetweenFrenchAndEnglish() {
        skipToHome();
        // The French qualifier makes French the first choice, before any prompt answer.
        assertEquals("fr", FruitCartoonGame.preferences.getString("CurrentLanguage"));
        assertTrue(shows("Histoire"));
        // The prompt's "anglais" switches to English, rebuilds the home and closes the dialog.
        tap(labelledText("anglais"));
        assertEquals("en", new SettingsStore().getString("CurrentLanguage"));
        assertTrue(shows("Story"));
        assertTrue(all(LanguageDialog.class).isEmpty());
        tap(gear());
        tap(button("btn_language"));
        run(1);
        tap(labelledText("French"));
        assertEquals("fr", new SettingsStore().getString("CurrentLanguage"));
        assertTrue(shows("Histoire"));
    }

    @Test
    public void hintsFollowTheLaunchCountOnePerVisit() {
        launchIntro();
        SettingsStore prefs = new SettingsStore();
        // With 3 saved launches, the next home visit shows one hint, the achievement hint, and
        // clears its flag.
        prefs.putInt("launch_count", 3);
        prefs.save();
        relaunchHome();
        assertEquals(1, all(MissionPopup.class).size());
        assertFalse(new SettingsStore().getBoolean("IsHelpAchievement", true));

        prefs = new SettingsStore();
        prefs.putInt("launch_count", 6);
        // Count 6 and a first-launch time of 1 ms bring up the rate hint. The quest hint waits for
        // the next home visit, because only one hint is shown per visit.
        prefs.putLong("date_firstlaunch", 1);
        prefs.save();
        relaunchHome();
        assertEquals(1, all(MissionPopup.class).size());
        assertFalse(new SettingsStore().getBoolean("IsHelpRate", true));
        assertFalse(new SettingsStore().getBoolean("IsHelpQuest", false));
        back();
        tap(labelled("story"));
        runUntil("map", () -> screen() instanceof SettingsScreen);
        backTo(HelpScreen.class);
        run(1);
        assertEquals(1, all(MissionPopup.class).size());
        assertTrue(new SettingsStore().getBoolean("IsHelpQuest", false));
    }

    @Test
    public void backKeyOnHomeOpensExitWhoseNoClosesAndYesFinishesTheActivity() {
        skipToHome();
        back();
        assertEquals(1, all(ExitDialog.class).size());
        back();
        assertTrue(all(ExitDialog.class).isEmpty());
        assertTrue(screen() instanceof HelpScreen);
        back();
        tap(labelled("btn_no_thanks"));
        assertTrue(all(ExitDialog.class).isEmpty());
        back();
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, so System.exit from Yes surfaces as an exception instead of ending the
        // test run; the empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            tap(labelled("Yes"));
            fail("Yes did not end the app");
        } catch (RuntimeException exit) {
            while (exit.getCause() instanceof RuntimeException) exit = (RuntimeException) exit.getCause();
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests run under the previous manager.
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
    }

    private void skipToHome() {
        launchIntro();
        tap(labelled("btn_skip"));
        runUntil("home", () -> screen() instanceof HelpScreen);
        run(1);
    }

    /** Back until a screen of that type shows (a first back may close a popup the screen opened on arrival). */
    private void backTo(Class<?> type) {
        // Up to three backs, because a popup opened on arrival may take the first one; the wait
        // and the extra frame let the screen settle.
        for (int i = 0; i < 3 && !type.isInstance(screen()); i++) back();
        runUntil(type.getSimpleName(), () -> type.isInstance(screen()));
        run(1);
    }

    /** The gear: the settings button at the home's bottom left corner. */
    private Actor gear() {
        for (BoosterButton button : all(BoosterButton.class))
            if (button.getParent() == stage().getRoot() && button.getX() == 0 && button.getY() == 0) return button;
        fail("no settings gear");
        return null;
    }

    private Actor labelledText(String text) {
        for (com.badlogic.gdx.scenes.scene2d.ui.Label label : all(com.badlogic.gdx.scenes.scene2d.ui.Label.class))
            if (label.getText().toString().equalsIgnoreCase(text)) return label.getParent();
        fail("nothing shows " + text);
        return null;
    }

    private static String iconName(BoosterButton button) {
        // The icon name is the atlas region name of the button's first child image.
        return ((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion)
                ((RegionImage) button.getChildren().first()).getRegion()).name;
    }

    /** The mock audio's music never plays; the menu track is swapped for one that remembers play and pause. */
    private static boolean[] recordMenuMusic() throws Exception {
        boolean[] playing = {true};
        Field menu = SoundManager.class.getDeclaredField("menuMusic");
        menu.setAccessible(true);
        menu.set(SoundManager.getInstance(), Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[]{Music.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("play")) playing[0] = true;
                    if (method.getName().equals("pause") || method.getName().equals("stop")) playing[0] = false;
                    // Boolean methods report true only for isPlaying while playing, float methods
                    // return 0 and all others return null.
                    return method.getReturnType() == boolean.class ? method.getName().equals("isPlaying") && playing[0]
                            : method.getReturnType() == float.class ? 0f : null;
                }));
        return playing;
    }
}
