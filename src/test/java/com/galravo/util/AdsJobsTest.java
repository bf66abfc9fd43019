/*
 * Tests AdsManager through the running app. The interstitial switches on by launch count, and the
 * banner moves between top, bottom and hidden as screens and popups change. The smart wall and a
 * promo button show interstitials at set counts, and a rewarded video whose first load failed is
 * offered again after a pause and resume.
 */
package com.galravo.util;

import android.view.View;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galravo.dialog.PauseDialog;
import com.galravo.dialog.ShopAppTest;
import com.galravo.intro.PlayScreen;
import com.galravo.level.SettingsStore;
import com.galravo.widgets.PromoButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import org.junit.Test;

import static org.junit.Assert.*;

public class AdsJobsTest extends ShopAppTest {
    private final AdsManager ads = AdsManager.getInstance();

    /**
     * Counts how many times the named interstitial is closed while the action runs, loading it
     * again after each close.
     */
    private int counted(String ad, Runnable action) {
        InterstitialAd interstitial = field(ads, ad);
        int[] shown = {0};
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
                interstitial.loadAd(null);
            }
        });
        action.run();
        return shown[0];
    }

    @Test
    public void bannerInterstitialAndTriggerAdFollowTheCode() {
        launchWithProgress(0);
        assertFalse(this.<Boolean>field(ads, "isDisplayInterstitalAdv"));  // off for the first two launches
        SettingsStore prefs = new SettingsStore();
        prefs.putInt("launch_count", 5);  // five launches before: interstitials on, rate "after four" (3)
        prefs.save();
        relaunchHome();
        assertTrue(this.<Boolean>field(ads, "isDisplayInterstitalAdv"));
        View banner = field(ads, "smartBannerAdView");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertSame(field(ads, "adParamsTop"), banner.getLayoutParams());  // at the top over the home screen

        // Other than the screen-change type 4, every (2 * rate + 1)-th call shows.
        Runnable call = () -> {
            game().showSmartWall(1);
            run(0.1f);
        };
        // With rate 3, a show comes on every seventh call (2 * 3 + 1): six calls show nothing, and
        // the seventh, counted alone, shows once.
        assertEquals(0, counted("interstitial", () -> {
            for (int i = 0; i < 6; i++) call.run();
        }));
        assertEquals(1, counted("interstitial", call));

        openMap();
        PlayScreen level = playLevel30();
        assertEquals(View.GONE, banner.getVisibility());  // hidden while a level plays
        tap(field(level, "pauseButton"));
        PauseDialog pause = find(PauseDialog.class);
        assertEquals(View.VISIBLE, banner.getVisibility());  // a popup shows it at the bottom
        assertSame(field(ads, "adParamsBottom"), banner.getLayoutParams());
        Actor ad = find(PromoButton.class);
        // Tapping the promo button in the pause popup shows the triggerAds interstitial once.
        assertEquals(1, counted("triggerAds", () -> tap(ad)));
        close(pause);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** The first rewarded video load failed (offline at start); back in the app, it is loaded again and offered. */
    @Test
    public void rewardedVideoThatFailedToLoadIsLoadedAgainOnResume() throws Exception {
        launchHome();
        // Clearing the rewarded ad's private loaded flag puts it in the state of a load that
        // failed; the pause and resume that follow must load it again.
        java.lang.reflect.Field loaded = RewardedVideoAd.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(field(ads, "rewardedVideoAd"), false);
        controller.pause().resume();
        boolean[] offered = {false};
        game().ifRewardedVideoReady(() -> offered[0] = true);
        run(0.1f);
        assertTrue(offered[0]);
    }
}
