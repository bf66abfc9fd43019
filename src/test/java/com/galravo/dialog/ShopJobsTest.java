/*
 * Covers the in-level shops: buying boosters with coins, falling back to free-coin offers and then
 * to the coin shop when coins run short, and the booster shop's bundle prices and video reward.
 * Each test starts from launchWithProgress with a given coin count, restarts the app and enters
 * level 30. After each step it checks stored counts through a new SettingsStore.
 */
package com.galravo.dialog;

import android.content.Intent;
import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galravo.core.UiEffects;
import com.galravo.intro.PlayScreen;
import com.galravo.level.SettingsStore;
import com.galravo.widgets.ItemCounterActor;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShopJobsTest extends ShopAppTest {
    @Test
    public void inLevelShopSellsBoostersAndShortCoinsLeadToFreeCoinsThatPayOnce() {
        launchWithProgress(30);
        relaunchHome();
        openMap();
        PlayScreen level = playLevel30();
        tap(field(level, "shopButton"));
        ShopScreen shop = find(ShopScreen.class);

        // 30 coins minus 25 for one Color leaves 5.
        tap(captioned(shop, "25"));  // Color, one for 25 coins
        SettingsStore prefs = new SettingsStore();
        assertEquals(5, prefs.getInt("Coin"));
        assertEquals(1, prefs.getInt("Color"));

        tap(captioned(shop, "20"));  // Nova: 5 coins are too few, and the free coin offers are still open
        assertEquals(0, new SettingsStore().getInt("Nova"));
        FreeCoinDialog free = find(FreeCoinDialog.class);
        Actor playMore = captioned(free, "+10");
        // The +10 offer is tapped twice but pays once: 5 + 10 = 15, and more_app_click marks it as
        // taken.
        tap(playMore);
        tap(playMore);
        prefs = new SettingsStore();
        assertEquals(15, prefs.getInt("Coin"));
        assertTrue(prefs.getBoolean("more_app_click"));
        // The offer's tap also started an intent whose data names a developer page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("developer?id="));

        close(free);
        close(shop);
        run(1);
        // The harvest booster's counter shows the Color bought in the shop.
        assertEquals(1, this.<ItemCounterActor>field(level, "harvestBooster").getCount());
        assertEquals(15, new SettingsStore().getInt("Coin"));
        assertEquals(1, new SettingsStore().getInt("Color"));
    }

    @Test
    public void withEveryOfferClaimedShortCoinsOpenTheCoinShopWhoseCoinsOutliveTheInLevelShop() {
        launchWithProgress(0);
        SettingsStore claimed = new SettingsStore();
        // Every free-coin offer is marked as clicked, so short coins skip FreeCoinDialog and open
        // the coin shop directly.
        claimed.putBoolean("more_app_click", true);
        for (String id : UiEffects.getPackageIds()) claimed.putBoolean(id + "_click", true);
        claimed.save();
        relaunchHome();
        openMap();
        PlayScreen level = playLevel30();
        tap(field(level, "shopButton"));
        ShopScreen shop = find(ShopScreen.class);
        // Every purchase after this line is answered OK.
        BillingClient.answerPurchasesWith(BillingClient.BillingResponse.OK);

        tap(captioned(shop, "15"));  // 0 coins are too few
        assertTrue(all(FreeCoinDialog.class).isEmpty());
        CoinShopDialog coinShop = find(CoinShopDialog.class);
        tap(coinShop.contentGroup.findActor("sku_buy_coins3"));
        close(coinShop);
        // The shop's coin label opens the coin shop a second time.
        tap(field(shop, "coinLabel"));
        coinShop = find(CoinShopDialog.class);
        tap(coinShop.contentGroup.findActor("sku_buy_coins3"));
        close(coinShop);
        close(shop);
        // Two coins3 purchases of 200 each make 400, and the coins stay after the in-level shop
        // closes.
        assertEquals(400, new SettingsStore().getInt("Coin"));
    }

    @Test
    public void boosterShopPricesBundlesByBoosterAndItsVideoRowRewards() {
        launchWithProgress(100);
        relaunchHome();
        openMap();
        PlayScreen level = playLevel30();
        // Base price 15, Nova 20, Color 25: x4 costs base*4-15, x2 base*2-5; the hammer comes in doubles.
        String[][] rules = {
                {"harvestBooster", "x 4", "85", "x 2", "45", "x 1", "25"},
                {"novaBooster", "x 4", "65", "x 2", "35", "x 1", "20"},
                {"thunderBooster", "x 4", "45", "x 2", "25", "x 1", "15"},
                {"hammerBooster", "x 8", "45", "x 4", "25", "x 2", "15"}};
        // Each row holds the booster's field name, then pairs of bundle label and price that must
        // all show in its dialog. For example, Nova x4 costs 20*4-15 = 65 and x2 costs 20*2-5 =
        // 35.
        for (String[] rule : rules) {
            tap(field(level, rule[0]));
            BoosterShopDialog shop = find(BoosterShopDialog.class);
            for (int i = 1; i < rule.length; i++) assertTrue(rule[0] + " " + rule[i], shows(shop, rule[i]));
            if (rule[0].equals("harvestBooster")) {
                // 45 buys Color x2: 100 - 45 leaves 55 coins, and the harvest counter shows two
                // Colors.
                tap(captioned(shop, "45"));
                assertEquals(55, new SettingsStore().getInt("Coin"));
                assertEquals(2, new SettingsStore().getInt("Color"));
                assertEquals(2, this.<ItemCounterActor>field(level, "harvestBooster").getCount());
                tap(captioned(shop, "85"));  // too few coins: a tooltip, nothing bought
                // The tooltip for too few coins is a MissionPopup.
                assertNotNull(find(MissionPopup.class));
                assertEquals(55, new SettingsStore().getInt("Coin"));
                assertEquals(2, new SettingsStore().getInt("Color"));
            }
            close(shop);
        }

        // The free video row: one roll in eight for a thunder, if no video reward was taken for 4 hours.
        long seed = 0;
        while (new RandomXS128(seed).nextInt(8) != 4) seed++;
        // The search above finds the first seed for which a new RandomXS128's first nextInt(8) is
        // 4. Seeding MathUtils.random with that seed makes its next nextInt(8) 4 as well, the roll
        // this test relies on for the thunder.
        MathUtils.random.setSeed(seed);
        tap(field(level, "thunderBooster"));
        BoosterShopDialog shop = find(BoosterShopDialog.class);
        tap(labelled("watch_video"));
        SettingsStore prefs = new SettingsStore();
        assertEquals(1, prefs.getInt("Thunder"));
        // The video reward costs no coins, so they stay at 55.
        assertEquals(55, prefs.getInt("Coin"));
        // A stored reward time starts the 4-hour wait before the next video reward.
        assertTrue(prefs.getLong("LastestVideoRewardedBooster", 0) > 0);
        close(shop);
        // The thunder counter shows the one booster that was won.
        assertEquals(1, this.<ItemCounterActor>field(level, "thunderBooster").getCount());
    }
}
