/*
 * Tests the daily-prize list and its heart economy through the game's settings, DailyPrizeStage
 * and RewardStage. Backdating LastDailyPrizeIncrease forces the new-day top-up. A play spends a
 * heart and opens a RewardStage, whose win marks the prize and shortens that level. The second
 * test empties the hearts to check the dialog's refills: three for coins, or one for a video
 * limited by the time of its last reward.
 */
package com.galravo.intro;

import com.galravo.AppTest;
import com.galravo.dialog.CoinShopDialog;
import com.galravo.dialog.DailyPrizeDialog;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.Level;
import com.galravo.level.SettingsStore;
import com.galravo.screens.HelpScreen;
import org.junit.Test;

import static org.junit.Assert.*;

public class DailyPrizeJobsTest extends AppTest {
    private int playButtons() {
        // Completed prizes lose their play button, so this count drops from 10 to 9 after a win.
        return drawnFrom("bg_button_prize_play").size();
    }

    private String hearts() {
        return ((DailyPrizeStage) stage()).heartCountLabel.getText().toString();
    }

    @Test
    public void newDayTopsUpHeartsPlaySpendsOneAndADailyWinGivesThePrize() {
        launchHome();
        SettingsStore prefs = FruitCartoonGame.preferences;
        // 2 × 86,400,000 ms puts the last top-up two days back.
        prefs.putLong("LastDailyPrizeIncrease", System.currentTimeMillis() - 2 * 86400000L);
        prefs.setPrizeLifeCount(1);
        prefs.setPrize(3, true);

        tap(labelled("daily_prize"));
        runUntil("daily list", () -> stage() instanceof DailyPrizeStage);
        // The new day lifts 1 heart to 3, clears prize 3 and resets the list to levels 1 to 10.
        assertEquals(3, prefs.getPrizeLifeCount());
        assertEquals("3", hearts());
        assertFalse(prefs.isPrize(3));
        assertEquals("1#2#3#4#5#6#7#8#9#10", prefs.getString("DailyPrizeListLevel", ""));
        assertEquals(10, playButtons());

        // Index 1 is the second button, which opens level 2; the level is stored under mode 0's
        // key.
        tap(drawnFrom("bg_button_prize_play").get(1));
        runUntil("daily level", () -> stage() instanceof RewardStage);
        assertEquals(2, prefs.getPrizeLifeCount());
        assertEquals(2, prefs.getInt("0_CurrentLevel", 0));
        int moves = ((RewardStage) stage()).levelState.moves;
        int boom = prefs.getInt("Boom");
        run(3);
        ((RewardStage) stage()).showWinDialog();
        run(3);
        // The win adds one Boom and marks prize 2.
        assertEquals(boom + 1, prefs.getInt("Boom"));
        assertTrue(prefs.isPrize(2));
        Level next = new Level();
        next.loadLevelDetails(2, 0);
        // The stored level 2 of mode 0 loses 5 moves; for example, 30 moves become 25.
        assertEquals(moves - 5, next.moves);

        tap(labelled("ok"));
        tap(button("btn_next"));
        runUntil("back to the list", () -> stage() instanceof DailyPrizeStage);
        assertEquals("2", hearts());
        assertEquals(9, playButtons());
        assertTrue(prefs.isPrize(2));
        tap(button("btn_home"));
        runUntil("home", () -> screen() instanceof HelpScreen);
    }

    @Test
    public void withoutHeartsTheDialogSellsThreeForThirtyCoinsOrOneForAVideoAnHour() {
        launchHome();
        SettingsStore prefs = FruitCartoonGame.preferences;
        // Stamped now, so no new-day top-up can replace the zero hearts.
        prefs.putLong("LastDailyPrizeIncrease", System.currentTimeMillis());
        prefs.putString("DailyPrizeListLevel", "1#2#3#4#5#6#7#8#9#10");
        prefs.setCoins(40);
        prefs.setPrizeLifeCount(0);
        tap(labelled("daily_prize"));
        runUntil("daily list", () -> stage() instanceof DailyPrizeStage);
        assertEquals(0, prefs.getPrizeLifeCount());

        tap(button("bg_button_prize_play"));
        find(DailyPrizeDialog.class);
        tap(button("bg_button_number_coin"));
        run(1);
        assertEquals(3, prefs.getPrizeLifeCount());
        // Three hearts cost 30 of the 40 coins, which leaves 10; the dialog then closes.
        assertEquals(10, prefs.getCoins());
        assertEquals("3", hearts());
        assertTrue(all(DailyPrizeDialog.class).isEmpty());

        prefs.setPrizeLifeCount(0);
        tap(button("bg_button_prize_play"));
        tap(button("bg_button_number_coin"));
        find(CoinShopDialog.class);
        assertEquals(0, prefs.getPrizeLifeCount());
        // With 10 coins, below the price of 30, the coin shop opens and nothing is spent.
        assertEquals(10, prefs.getCoins());
        // The second close button drawn is the shop's, as the empty-shop check confirms.
        tap(drawnFrom("btn_close").get(1));
        assertTrue(all(CoinShopDialog.class).isEmpty());

        long before = System.currentTimeMillis();
        tap(button("bg_btn_video"));
        run(1);
        assertEquals(1, prefs.getPrizeLifeCount());
        assertEquals("1", hearts());
        // A video gives one heart and stamps its time at or after before.
        assertTrue(prefs.getLong("LastestVideoRewardedDailyPrize", 0) >= before);
        prefs.setPrizeLifeCount(0);
        tap(button("bg_button_prize_play"));
        find(DailyPrizeDialog.class);
        // Within the hour after that reward, the dialog offers no video button.
        assertTrue(drawnFrom("bg_btn_video").isEmpty());
    }
}
