/*
 * Base class for end-to-end tests. launch and relaunch drive the activity lifecycle, and
 * launchIntro and launchHome run it to the first-launch intro and then to the home screen. all,
 * find, labelled and drawnFrom search the visible actor tree, and tap and back send input. After
 * each test, close waits for App42 worker threads and tears down the activity. It then clears the
 * static ScoreBoardService, StorageService, SocialService, GraphRequest and Games collections and
 * the Facebook token, so every test starts from the same state.
 */
package com.galravo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.fruitcartoon.PikachuActivity;
import com.galravo.level.SettingsStore;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.screens.HelpScreen;
import com.galravo.screens.ResultScreen;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionImage;
import com.google.android.gms.games.Games;
import com.shephertz.app42.paas.sdk.android.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.android.social.SocialService;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the app in its Android host: PikachuActivity under Robolectric, the game loop on the main looper, and
 * input sent through the stage's input processor at an actor's screen point, as a finger would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set by launch; null before the first launch and after close.
     */
    protected ActivityController<PikachuActivity> controller;
    protected PikachuActivity activity;

    protected void launch() {
        // setup() takes the new activity through create, start, resume and visible, so the game is
        // running when launch returns.
        controller = Robolectric.buildActivity(PikachuActivity.class).setup();
        activity = controller.get();
    }

    /** Ends the running activity as Android does and starts it again; preferences stay. */
    protected void relaunch() {
        // The old activity is fully destroyed before a new one is built, so only one game is live
        // at a time.
        controller.pause().stop().destroy();
        launch();
    }

    @After
    public void close() {
        // an App42 request still on its worker thread answers here, not in the next test's launch
        long end = System.currentTimeMillis() + 10_000;
        // Polls every live thread's stack for a frame in AsyncApp42ServiceApi, and gives up after
        // 10 s so a stuck request cannot hang the suite.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("com.galravo.util.AsyncApp42ServiceApi")))) {
            Thread.yield();
        }
        if (controller != null) {
            // One more 0.1 s of looper time lets callbacks those threads posted run while the
            // activity is still alive.
            run(0.1f);
            controller.pause().stop().destroy();
        }
        controller = null;
        // These registries are static and would otherwise carry scores, storage, links, friends,
        // achievements and events into the next test.
        ScoreBoardService.BOARDS.clear();
        StorageService.COLLECTIONS.clear();
        SocialService.LINKED.clear();
        GraphRequest.FRIENDS.clear();
        // With no current token, isLogin is false in the next test.
        AccessToken.setCurrentAccessToken(null);
        Games.Achievements.steps.clear();
        Games.Achievements.unlocked.clear();
        Games.Events.counts.clear();
        Games.Leaderboards.best.clear();
    }

    protected void run(float seconds) {
        // Advances the main looper's clock and runs the tasks that fall due, game frames included;
        // for example, 0.1 runs 100 ms.
        ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    /** Frames until done; bounded by the clock, since assets load on the engine's own threads. */
    protected void runUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 180_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) run(0.1f);
        assertTrue(what, done.getAsBoolean());
    }

    /** First launch up to the intro's pages: they are built once its assets are in, and store ShowIntroPage. */
    protected void launchIntro() {
        launch();
        runUntil("intro", () -> screen() instanceof ResultScreen && new SettingsStore().getBoolean("ShowIntroPage", false));
    }

    /** First launch up to the intro, then the second launch, which goes straight to the home screen. */
    protected void launchHome() {
        launchIntro();
        relaunchHome();
    }

    protected FruitCartoonGame game() {
        return ScreenManager.getInstance().getGame();
    }

    protected Screen screen() {
        return game() == null ? null : game().getScreen();
    }

    protected Stage stage() {
        // The stage is read back from Gdx.input, so this cast fails if the current screen
        // installed another input processor.
        return (Stage) Gdx.input.getInputProcessor();
    }

    protected <T extends Actor> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(stage().getRoot(), type, found);
        return found;
    }

    /**
     * Depth-first from the root; an invisible group hides its whole subtree, including visible
     * children.
     */
    private static <T extends Actor> void collect(Actor actor, Class<T> type, List<T> found) {
        if (type.isInstance(actor) && actor.isVisible()) found.add(type.cast(actor));
        if (actor instanceof Group && actor.isVisible())
            for (Actor child : ((Group) actor).getChildren()) collect(child, type, found);
    }

    /**
     * Returns the last visible match in depth-first order and fails the test when there is none.
     */
    protected <T extends Actor> T find(Class<T> type) {
        List<T> found = all(type);
        if (found.isEmpty()) fail("no " + type.getSimpleName() + " on the stage");
        return found.get(found.size() - 1);
    }

    /** Whether a shown label has this text. */
    protected boolean shows(String text) {
        // contentEquals compares the full text, so a label holding only part of it does not count.
        for (Label label : all(Label.class))
            if (text.contentEquals(label.getText())) return true;
        return false;
    }

    /** Ends the running activity and starts it again, up to the home screen. */
    protected void relaunchHome() {
        relaunch();
        runUntil("home", () -> screen() instanceof HelpScreen && stage().getActors().size > 0);
        run(1);
    }

    /** The group (a button) whose label shows the text of a language key. */
    protected Actor labelled(String key) {
        // The key is translated through LocalizedStrings first, so the match follows the current
        // language.
        String text = LocalizedStrings.getInstance().get(key);
        for (Label label : all(Label.class))
            if (text.contentEquals(label.getText()))
                return label.getParent() != stage().getRoot() ? label.getParent() : label;
        // fail throws, so the return after it is never reached.
        fail("nothing shows " + key);
        return null;
    }

    /** The buttons showing an atlas region of that name. */
    protected List<BoosterButton> drawnFrom(String region) {
        List<BoosterButton> found = new ArrayList<>();
        // Only a button's direct children are checked, and break adds each button once even when
        // several images match.
        for (BoosterButton b : all(BoosterButton.class))
            for (Actor child : b.getChildren())
                if (child instanceof RegionImage && ((RegionImage) child).getRegion() instanceof AtlasRegion
                        && region.equals(((AtlasRegion) ((RegionImage) child).getRegion()).name)) {
                    found.add(b);
                    break;
                }
        return found;
    }

    protected BoosterButton button(String region) {
        List<BoosterButton> found = drawnFrom(region);
        assertFalse("no button " + region, found.isEmpty());
        // The first match in depth-first order; the assert fails the test when there is none.
        return found.get(0);
    }

    protected void tap(Actor actor) {
        // The actor's centre in its own coordinates is taken to stage and then to screen
        // coordinates, since touch events take screen pixels with y pointing down.
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage().stageToScreenCoordinates(point);
        // Pointer 0 goes down and up at the same point, making a click; the following second of
        // looper time lets its result play out.
        Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        run(1);
    }

    protected void back() {
        // Back goes to the same input processor, which is how the game hears Android's Back key
        // here.
        Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
        Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        run(1);
    }

}
