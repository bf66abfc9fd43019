/*
 * Loads the sound, font and string managers from the shipped assets through one AssetManager, then
 * checks their fallbacks. An unmapped sound or muted sound gives null, a missing font variant
 * gives the base font, and an unshipped language or key gives English or the key itself.
 */
package com.galravo.manager;

import com.badlogic.gdx.assets.AssetManager;
import com.galravo.GdxTestSupport;
import com.galravo.fruitcartoon.FruitCartoonGame;
import org.junit.Test;

import static org.junit.Assert.*;

public class ManagersTest {
    @Test
    public void soundsFontsAndStringsLoadFromTheShippedAssets() throws Exception {
        GdxTestSupport.startGraphics();
        FruitCartoonGame.assetManager = new AssetManager();
        SoundManager sounds = SoundManager.getInstance();
        sounds.loadAssets();
        FontManager.getInstance().initFonts("_vi");
        // finishLoading runs after both managers queue their files and before initAudio, the order
        // the playSound checks below rely on.
        FruitCartoonGame.assetManager.finishLoading();
        sounds.initAudio();

        assertNotNull(sounds.playSound(SoundManager.SoundType.GetCoin));
        assertNull(sounds.playSound(SoundManager.SoundType.Break)); // no file is mapped to it
        // Toggled once from on, sound is off: GetCoin now gives null and the Sound preference
        // reads false.
        sounds.toggleSound();
        assertNull(sounds.playSound(SoundManager.SoundType.GetCoin));
        assertFalse(FruitCartoonGame.preferences.getBoolean("Sound", true));

        // no "_vi" variant is shipped, so the base font comes back
        assertSame(FruitCartoonGame.assetManager.get("fonts/button.fnt"), FontManager.getInstance().getFont("button"));

        LocalizedStrings strings = LocalizedStrings.getInstance();
        strings.setLanguage("vi"); // not shipped: English instead
        assertEquals("en", strings.getLanguage());
        assertEquals("Play", strings.get("btnPlay"));
        assertEquals("no_such_key", strings.get("no_such_key"));
    }
}
