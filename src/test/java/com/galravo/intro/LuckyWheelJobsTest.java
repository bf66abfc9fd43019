/*
 * Tests the lucky wheel by loading its atlas and switching to LUCKY, then spinning with the free,
 * coin and video buttons. stock snapshots the five reward counters in KEYS order, and gained
 * compares two snapshots after adding the spin's price back to coins, so each result can be
 * checked against TABLE, the rewards a single spin may give. Every spin gets five seconds of game
 * time before the next snapshot.
 */
package com.galravo.intro;

import com.galravo.AppTest;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.galravo.dialog.MissionPopup;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.SettingsStore;
import com.galravo.manager.ScreenManager;
import com.galravo.screens.HelpScreen;
import com.galravo.widgets.LuckyWheelScreen;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The lucky wheel. LoadingScreen's hasLuckyMode stays false, so the test does its part: load lucky.pak, show LUCKY. */
public class LuckyWheelJobsTest extends AppTest {
    /**
     * Order matters: Coin must stay at index 0 because gained adds the spin's price to now[0].
     */
    private static final String[] KEYS = {"Coin", "Boom", "Hammer", "ThunderV", "Thunder"};
    /**
     * Each entry has the form gained produces, the key followed by the amount won.
     */
    private static final List<String> TABLE = Arrays.asList("Coin1", "Coin2", "Coin3", "Coin4", "Boom1", "Hammer1", "ThunderV1", "Thunder1");

    private void showWheel() {
        // finishLoading blocks until the atlas is ready, so the LUCKY screen has its pictures when
        // it is built.
        FruitCartoonGame.assetManager.load("lucky.pak", TextureAtlas.class);
        FruitCartoonGame.assetManager.finishLoading();
        ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LUCKY);
        runUntil("lucky wheel", () -> stage() instanceof PlayScreen2 && !all(LuckyWheelScreen.class).isEmpty());
    }

    private int[] stock() {
        int[] n = new int[KEYS.length];
        for (int i = 0; i < n.length; i++) n[i] = FruitCartoonGame.preferences.getInt(KEYS[i]);
        return n;
    }

    /** The stored gain since before, the spin's price given back, e.g. "Coin3" or "Hammer1"; "" for none. */
    private String gained(int[] before, int price) {
        int[] now = stock();
        // For example, with 20 coins before, a paid spin of 7 that wins 3 coins leaves 16; adding
        // 7 back gives 23, a change of 3, so the result is "Coin3". If two counters changed, the
        // parts are joined, as in "Coin1Hammer1", which TABLE does not contain.
        now[0] += price;
        String s = "";
        for (int i = 0; i < now.length; i++) if (now[i] != before[i]) s += KEYS[i] + (now[i] - before[i]);
        return s;
    }


    /** Spins do not overlap: the video button is refused while a paid spin turns, the paid one while the video spin turns; each spin stores its one reward. */
    @Test
    public void aTurningSpinRefusesTheOtherSpinButton() {
        launchHome();
        SettingsStore prefs = FruitCartoonGame.preferences;
        showWheel();
        // The first spin is free; it is used up here, so the spins after it are the paid and video
        // ones.
        tap(labelled("btn_spin"));
        run(5);
        prefs.setCoins(20);
        int[] before = stock();
        tap(button("bg_btn_play_coin"));
        // The video tap comes while the paid spin turns; TABLE matching a single reward with the
        // price of 7 given back shows that only the paid spin ran.
        tap(button("bg_btn_video"));
        run(5);
        assertTrue(gained(before, 7), TABLE.contains(gained(before, 7)));
        // The video button is still drawn afterwards, because the video spin was not used.
        assertFalse(drawnFrom("bg_btn_video").isEmpty());

        before = stock();
        tap(button("bg_btn_video"));
        tap(button("bg_btn_play_coin"));
        // At this instant coins are unchanged, so the paid tap made during the video spin took
        // nothing.
        assertEquals(before[0], prefs.getCoins());
        run(5);
        assertTrue(gained(before, 0), TABLE.contains(gained(before, 0)));
    }

    @Test
    public void firstSpinFreeThenSevenCoinsOrAVideoAndNextOrHomeGoHome() {
        launchHome();
        SettingsStore prefs = FruitCartoonGame.preferences;
        showWheel();
        int[] before = stock();
        tap(labelled("btn_spin"));
        run(5);
        assertTrue(gained(before, 0), TABLE.contains(gained(before, 0)));

        prefs.setCoins(6);
        before = stock();
        tap(button("bg_btn_play_coin"));
        // These two lookups serve as presence checks: the popup and its not-enough-coins text must
        // both exist.
        find(MissionPopup.class);
        labelled("tooltip_shop_not_enough_coin");
        run(5);
        assertEquals("", gained(before, 0));

        prefs.setCoins(20);
        before = stock();
        tap(button("bg_btn_play_coin"));
        run(5);
        assertTrue(gained(before, 7), TABLE.contains(gained(before, 7)));

        before = stock();
        tap(button("bg_btn_video"));
        run(5);
        assertTrue(gained(before, 0), TABLE.contains(gained(before, 0)));
        // The video spin records LastDateRunSpin and removes the video button.
        assertTrue(prefs.getLong("LastDateRunSpin", 0) > 0);
        assertTrue(drawnFrom("bg_btn_video").isEmpty());

        tap(button("btn_next"));
        runUntil("home", () -> screen() instanceof HelpScreen);
        // Leaving through next unloads lucky.pak, which is why showWheel loads it again each time.
        assertFalse(FruitCartoonGame.assetManager.isLoaded("lucky.pak"));

        // After a relaunch the wheel is shown again only to check that btn_home also goes home.
        relaunch();
        runUntil("home again", () -> screen() instanceof HelpScreen && stage().getActors().size > 0);
        showWheel();
        tap(button("btn_home"));
        runUntil("home", () -> screen() instanceof HelpScreen);
    }
}
