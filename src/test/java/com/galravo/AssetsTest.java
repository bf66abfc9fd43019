/*
 * Loads every shipped level through the game's Level and Board and checks that each reports its
 * own number and offers a hint move. It also checks that the skeleton files shipped in
 * src/main/assets/sprite are exactly the expected set. Each skeleton must load against its atlas,
 * accept every animation name listed for it, and draw.
 */
package com.galravo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.galravo.level.Board;
import com.galravo.level.Level;
import com.galravo.sprite.AnimatedActor;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.*;

/** The shipped level files and Spriter skeletons, read by the game's own loaders. */
public class AssetsTest {
    /** Each skeleton, the atlas its callers hand it, and the animation names they set on it. */
    private static final String[][] SKELETONS = {
            {"worm", "sprite/worm.pak", "normal", "sad", "happy"},
            {"superlock", "sprite/item_anim.pak", "normal", "unlock", "final-unlock"},
            {"cage", "sprite/item_anim.pak", "back_static", "front_static", "back", "front"},
            {"thunder_hint", "sprite/item_anim.pak"}, {"water", "sprite/item_anim.pak"}, {"ice", "sprite/item_anim.pak"},
            {"chain", "sprite/item_anim.pak"}, {"blocker", "sprite/item_anim.pak"}, {"power", "sprite/item_anim.pak"},
            {"thunder_boom", "sprite/thunder_boom.pak", "thunder-lighting", "thunder-lighting_double", "thunder-center",
                    "thunder-centerh"},
            {"thunder", "sprite/thunder.pak"}, {"shovel", "dialog_screen.pak"}, {"dancing_fruit", "play_screen.pak"},
            {"home", "home_screen.pak", "light", "title-anim_fruit", "title-anim", "play"},
    };

    @Test
    public void everyLevelFileLoadsIntoABoardWithALegalMove() throws Exception {
        GdxTestSupport.start();
        // The index is the mode number: mode 0 is checked for levels 1 to 10, mode 1 for 1 to 300
        // and mode 2 for 1 to 100.
        int[] last = {10, 300, 100}; // daily, story, campaign
        for (int mode = 0; mode < 3; mode++)
            for (int n = 1; n <= last[mode]; n++) {
                Level level = new Level();
                level.loadLevelDetails(n, mode);
                // The message carries mode and level, for example "1_Level42", so a failure names
                // which level broke.
                assertEquals(mode + "_Level" + n, n, level.level);
                Board board = new Board();
                board.loadLevel(level);
                // searchHint(false) must return at least one move, so no level starts without a
                // legal move.
                assertFalse(mode + "_Level" + n, board.searchHint(false).isEmpty());
            }
    }

    @Test
    public void everySkeletonLoadsWithTheAnimationsItsCallersPlay() throws Exception {
        GdxTestSupport.startGraphics();
        Map<String, String[]> skeletons = new HashMap<>();
        // Keyed by skeleton name, so the numbered skeletons added below join the fixed list.
        for (String[] s : SKELETONS) skeletons.put(s[0], s);
        for (int n = 1; n <= 3; n++) {
            String atlas = "sprite/baby" + n + ".pak"; // PromoButton plays the skeleton's own name
            // baby1 to baby3 each have a walk skeleton on the same atlas; Type1 to Type6 share
            // sprite/fruit.pak.
            skeletons.put("baby" + n, new String[] {"baby" + n, atlas, "babe-normal", "babe-supperhappy", "babe-sad",
                    "babe-happy", "babe-bored", "baby" + n});
            skeletons.put("baby" + n + "_walk", new String[] {"baby" + n + "_walk", atlas});
        }
        for (int n = 1; n <= 6; n++)
            skeletons.put("Type" + n, new String[] {"Type" + n, "sprite/fruit.pak", "triggered", "idle"});
        TreeSet<String> shipped = new TreeSet<>();
        // The path is relative to the working directory, so the test runs from the module root.
        // Each .xml name loses its extension; for example, worm.xml gives worm.
        for (String file : new File("src/main/assets/sprite").list())
            if (file.endsWith(".xml")) shipped.add(file.substring(0, file.length() - 4));
        // Checks both directions: an unlisted shipped skeleton fails, and so does a listed one
        // that is not shipped.
        assertEquals(new TreeSet<>(skeletons.keySet()), shipped);

        Map<String, TextureAtlas> atlases = new HashMap<>();
        SpriteBatch batch = new SpriteBatch();
        // The batch must be begun before actors draw into it.
        batch.begin();
        for (String[] s : skeletons.values()) {
            // Each atlas file is loaded once and shared by every skeleton that names it.
            TextureAtlas atlas = atlases.computeIfAbsent(s[1], path -> new TextureAtlas(Gdx.files.internal(path)));
            AnimatedActor actor = new AnimatedActor("sprite/" + s[0] + ".xml", atlas);
            // Entries holding only a name and an atlas have no animations to check, since names
            // start at index 2.
            for (int i = 2; i < s.length; i++) {
                try {
                    actor.setAnimation(s[i]);
                } catch (RuntimeException e) {
                    fail(s[0] + " has no animation " + s[i] + ": " + e);
                }
            }
            actor.draw(batch, 1); // draws its image, a region of the atlas
        }
    }
}
