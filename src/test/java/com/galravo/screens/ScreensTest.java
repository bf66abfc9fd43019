/*
 * Drives the whole app through AppTest to check that each ScreenManager screen type opens the
 * expected screen class, with the expected stage class and more than one actor. A single test
 * walks the first launch through loading and intro, then relaunches to home. It then sets the
 * preferences each home, map or popup button would set before switching to the level map, daily
 * list, daily mission, story, adventure and lucky screens.
 */
package com.galravo.screens;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.galravo.AppTest;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.SettingsStore;
import com.galravo.intro.AdventureStage;
import com.galravo.intro.BabyLevel;
import com.galravo.intro.BaseStage;
import com.galravo.intro.DailyPrizeStage;
import com.galravo.intro.IntroScreen;
import com.galravo.intro.LevelMapScreen;
import com.galravo.intro.PlayScreen2;
import com.galravo.intro.RewardStage;
import com.galravo.intro.StoryStage;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.ScreenManager.ScreenType;
import com.galravo.widgets.LevelButton;
import org.junit.Test;

import static org.junit.Assert.*;

/** Each screen type of ScreenManager reached from the running app, its stage built and run for a few seconds. */
public class ScreensTest extends AppTest {
    /**
     * Switches screen and lets the app run for two seconds of frames so the new stage can build,
     * then checks it.
     */
    private void show(ScreenType type, Class<? extends BaseScreen> screen, Class<? extends BaseStage> stage) {
        ScreenManager.getInstance().setScreen(type);
        run(2);
        check(type, screen, stage);
    }

    /**
     * The type's name is the assertion message, so a failure names the screen type; more than one
     * actor is the sign that the stage has content.
     */
    private void check(ScreenType type, Class<? extends BaseScreen> screen, Class<? extends BaseStage> stage) {
        assertSame(type.name(), screen, screen().getClass());
        BaseStage shown = ((BaseScreen) screen()).stage; // the loading screen takes no input
        assertSame(type.name(), stage, shown.getClass());
        assertTrue(type.name(), shown.getActors().size > 1);
    }

    /** The first launch: loading screen, its whole queue loaded (a failed load throws), the intro; then home. */
    @Test
    public void loadingQueueLoadsAndEveryScreenTypeShowsItsStageWithContent() {
        launch();
        check(ScreenType.LOADING, LoadingScreen.class, BaseStage.class);
        // Waits until the intro screen is up and the ShowIntroPage setting has been saved as true.
        runUntil("intro", () -> screen() instanceof ResultScreen && new SettingsStore().getBoolean("ShowIntroPage", false));
        AssetManager assets = FruitCartoonGame.assetManager;
        // With the queue at zero and update returning true, nothing is left loading.
        assertEquals(0, assets.getQueuedAssets());
        assertTrue(assets.update());
        for (String file : new String[] {"home_screen.pak", "map.pak", "sprite/baby3.pak", "backgrounds/intro3.jpg"})
            assertTrue(file, assets.isLoaded(file));
        run(2);
        check(ScreenType.INTRO, ResultScreen.class, IntroScreen.class);
        // The second launch, with the intro already seen, lands on the home screen and its stage
        // instead.
        relaunch();
        runUntil("home", () -> screen() instanceof HelpScreen && stage().getActors().size > 0);
        run(2);
        check(ScreenType.MAIN, HelpScreen.class, BabyLevel.class);
        for (int mode = 1; mode <= 2; mode++) { // the home screen's story and campaign buttons
            // CurrentMode picks which map the level screen builds: 1 gives 300 level buttons, 2
            // gives 100.
            FruitCartoonGame.preferences.putInt("CurrentMode", mode);
            show(ScreenType.LEVEL, SettingsScreen.class, LevelMapScreen.class);
            // the map read from levels/map1..3.xml and gift_info.xml: a button for each level of the mode
            assertEquals(mode == 1 ? 300 : 100, all(LevelButton.class).size());
        }
        FruitCartoonGame.preferences.putInt("CurrentMode", 0); // the daily prize button
        show(ScreenType.DAILY_LIST, ShopScreen.class, DailyPrizeStage.class);
        // The key is prefixed with mode 0, the mode set just above.
        FruitCartoonGame.preferences.putInt("0_CurrentLevel", 3); // as a daily prize's play button
        show(ScreenType.DAILY_MISSION, PlayScreen.class, RewardStage.class);
        FruitCartoonGame.preferences.putInt("CurrentMode", 1); // as the level popup's play button
        // setCurrentLevel(1, 12) picks level 12 of mode 1 for the story screen to open.
        FruitCartoonGame.preferences.setCurrentLevel(1, 12);
        show(ScreenType.STORY, GameScreen.class, StoryStage.class);
        FruitCartoonGame.preferences.putInt("CurrentMode", 2);
        FruitCartoonGame.preferences.setCurrentLevel(2, 5);
        show(ScreenType.ADVENTURE, MenuScreen.class, AdventureStage.class);
        // the loading screen queues lucky.pak before it shows the lucky wheel
        FruitCartoonGame.assetManager.load("lucky.pak", TextureAtlas.class);
        FruitCartoonGame.assetManager.finishLoading();
        show(ScreenType.LUCKY, SplashScreen.class, PlayScreen2.class);
    }
}
