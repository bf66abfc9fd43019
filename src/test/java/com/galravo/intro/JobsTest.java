package com.galravo.intro;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.galravo.AppTest;
import com.galravo.screens.HelpScreen;
import com.galravo.screens.ResultScreen;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.RegionImage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** Shared by the daily prize and lucky wheel tests. */
abstract class JobsTest extends AppTest {
    /** Assets load on a thread in wall time while the looper's time runs fast: waits up to two minutes. */
    void await(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 120000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) run(0.1f);
        assertTrue(what, done.getAsBoolean());
    }

    /** launchHome, waiting for the loading screens in wall time. */
    void home() {
        launch();
        await("intro", () -> screen() instanceof ResultScreen);
        relaunch();
        await("home", () -> screen() instanceof HelpScreen && stage().getActors().size > 0);
        run(1);
    }

    List<BoosterButton> drawnFrom(String region) {
        List<BoosterButton> found = new ArrayList<>();
        for (BoosterButton b : all(BoosterButton.class))
            if (b.getChildren().size > 0 && b.getChildren().first() instanceof RegionImage
                    && ((AtlasRegion) ((RegionImage) b.getChildren().first()).getRegion()).name.equals(region)) found.add(b);
        return found;
    }

    BoosterButton button(String region) {
        List<BoosterButton> found = drawnFrom(region);
        assertFalse("no button " + region, found.isEmpty());
        return found.get(0);
    }
}
