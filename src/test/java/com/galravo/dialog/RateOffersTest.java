/*
 * Checks that the shop's share offer, its later rate offer and the game-over rate offer each pay
 * only once. Counters are written to a new SettingsStore before the app restarts, so the shop's
 * next opening already offers the share. The game-over test keeps adding GameOverDialogs, one a
 * second, until one of them shows a ConfirmDialog.
 */
package com.galravo.dialog;

import com.facebook.share.widget.ShareDialog;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.PlayScreen;
import com.galravo.level.SettingsStore;
import com.galravo.widgets.ItemCounterActor;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shop's share and rate offers and the game-over rate offer pay once, as their code says. */
public class RateOffersTest extends ShopAppTest {
    private SettingsStore prefs() {
        // The live store the game writes to, looked up on each call.
        return FruitCartoonGame.preferences;
    }

    private ShopScreen openShop(PlayScreen level) {
        level.openShop();
        run(3);
        return find(ShopScreen.class);
    }

    @Test
    public void shopOffersShareOnItsSecondOpeningAndRateOnceLater() {
        launchWithProgress(0);
        SettingsStore store = new SettingsStore();
        // Shop_Launch 1 makes the coming opening the shop's second one; ShowRateCount and a first
        // launch long ago let a later opening offer rating.
        store.putInt("Shop_Launch", 1);
        store.putInt("ShowRateCount", 3);
        store.putLong("date_firstlaunch", 1);
        store.save();
        relaunchHome();
        openMap();
        PlayScreen level = playLevel30();

        int posts = ShareDialog.posts;
        ShopScreen shop = openShop(level);
        tap(button("btn_yes"));
        // The share pays 10 coins; the wait is on the coins rather than on a fixed time.
        runUntil("shared", () -> prefs().getCoins() == 10);
        assertEquals(posts + 1, ShareDialog.posts);
        close(shop);
        assertEquals(10, prefs().getCoins());

        shop = openShop(level);
        int coins = prefs().getCoins();
        tap(button("btn_yes"));
        assertEquals(coins + 10, prefs().getCoins());
        // Rating pays 10 more coins, sets dontshowagain and starts an intent for the app's store
        // page.
        assertTrue(prefs().getBoolean("dontshowagain"));
        assertEquals("market://details?id=com.galravo.fruitcartoon",
                String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
        close(shop);
        assertEquals(coins + 10, prefs().getCoins());
        openShop(level);
        // After rating, a third opening of the shop shows no offer.
        assertTrue(all(ConfirmDialog.class).isEmpty());
    }

    @Test
    public void gameOverOffersRateOneTimeInTwentyForTwoBoomsOnce() {
        launchWithProgress(0);
        prefs().putLong("date_firstlaunch", 1);
        prefs().save();
        relaunchHome();
        openMap();
        PlayScreen level = playLevel30();
        int booms = prefs().getInt("Boom", 0);
        GameOverDialog over = null;
        // Up to 300 game-over dialogs, one a second, until one offers rating. Each new dialog
        // replaces the previous one, so only one is ever on screen.
        for (int i = 0; i < 300 && all(ConfirmDialog.class).isEmpty(); i++) {
            if (over != null) over.remove();
            over = new GameOverDialog(level);
            level.addActor(over);
            run(1);
        }
        run(2);   // the offer slides in
        tap(button("btn_yes"));
        // Rating from game over pays two Booms.
        assertEquals(booms + 2, prefs().getInt("Boom", 0));
        assertTrue(prefs().getBoolean("dontshowagain"));
        assertEquals("market://details?id=com.galravo.fruitcartoon",
                String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
        // With dontshowagain set, 40 more game overs never offer rating again.
        for (int i = 0; i < 40; i++) {
            over.remove();
            over = new GameOverDialog(level);
            level.addActor(over);
            run(1);
            assertTrue(all(ConfirmDialog.class).isEmpty());
        }
        tap(button("btn_retry"));   // the level again: its booster bar has the Booms
        // The retried level's booster bar must come to show the stored Booms, booms + 2.
        runUntil("the bar counts the Booms", () -> ((ItemCounterActor) field(level, "bombBooster")).getCount() == booms + 2);
    }
}
