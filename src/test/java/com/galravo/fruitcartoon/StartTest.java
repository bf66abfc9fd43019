package com.galravo.fruitcartoon;

import com.galravo.AppTest;
import com.galravo.level.SettingsStore;
import com.galravo.screens.HelpScreen;
import com.galravo.screens.ResultScreen;
import com.galravo.util.AdsManager;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

public class StartTest extends AppTest {
    @Test
    public void firstLaunchLoadsIntoTheIntroAndTheSecondGoesHome() {
        long before = System.currentTimeMillis();
        launch();
        waitFor("intro", () -> screen() instanceof ResultScreen);
        SettingsStore prefs = new SettingsStore();
        assertTrue(prefs.getLong("date_firstlaunch", 0) >= before);
        assertEquals(1, prefs.getInt("launch_count", 0));
        assertTrue(prefs.isDisplayAdv());
        relaunch();
        waitFor("home", () -> screen() instanceof HelpScreen);
        assertEquals(2, new SettingsStore().getInt("launch_count", 0));
    }

    @Test
    public void remoteConfigDefaultsSetTheInterstitialRate() throws Exception {
        launch();
        Field rate = AdsManager.class.getDeclaredField("testRate");
        rate.setAccessible(true);
        assertEquals(2L, rate.get(AdsManager.getInstance()));
    }
}
