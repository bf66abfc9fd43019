/*
 * Tests AnimatedActor playback driven by scene2d act and draw. A named animation is chosen; one
 * actor plays it once and removes itself, while a copy plays it and holds on the last frame, and
 * each end callback runs once. A second test loads the same sprite file twice over one atlas and
 * copies an actor twice.
 */
package com.galravo.sprite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.galravo.GdxTestSupport;
import com.galravo.core.UiEffects;
import org.junit.Test;

import static org.junit.Assert.*;

public class AnimatedActorTest {
    @Test
    public void playsNamedAnimationAndRunsCallbackAtItsEnd() throws Exception {
        GdxTestSupport.startGraphics();
        AnimatedActor actor = UiEffects.createSpriteFromAtlas("thunder_boom",
                new TextureAtlas(Gdx.files.internal("sprite/thunder_boom.pak")));
        Group parent = new Group();
        parent.addActor(actor);
        actor.setAnimation("thunder-centerh");
        assertEquals("thunder-centerh", actor.animState.getAnimation().name);

        AnimatedActor copy = new AnimatedActor(actor); // shares the parsed skeleton
        parent.addActor(copy);

        // One counter per callback, held in an array so the lambdas can change them.
        final int[] calls = {0, 0};
        actor.playThen(() -> calls[0]++);
        copy.playAndHold(() -> calls[1]++);
        SpriteBatch batch = new SpriteBatch();
        batch.begin();
        int frames = 0;
        // the skeleton's time runs in Player.update, which draw calls once per frame (15 ms of animation at speed 15)
        while (calls[0] == 0 && frames++ < 100) {
            parent.act(1 / 60f);
            actor.draw(batch, 1f);
            copy.draw(batch, 1f);
        }
        batch.end();
        assertEquals(1, calls[0]);
        assertTrue(frames > 30); // a 500 ms animation lasts 34 frames
        assertNull(actor.getParent()); // playThen removes the actor
        assertEquals(1, calls[1]);
        assertSame(parent, copy.getParent()); // playAndHold stops on the last frame instead
        assertEquals(0, copy.animState.speed);
    }

    @Test
    public void secondLoadOverAnAtlasKeepsItsIndexedNamesAndACopyOfACopyBuilds() throws Exception {
        GdxTestSupport.startGraphics();
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("sprite/thunder.pak"));
        // a packer's "spark_2.png" is region "spark" with index 2; the first load names it "spark_2"
        atlas.addRegion("spark", atlas.getTextures().first(), 0, 0, 8, 8).index = 2;
        // This is the first load over the atlas; the second load below must still find the indexed
        // region by its old name.
        new AnimatedActor("sprite/thunder.xml", atlas);
        AnimatedActor second = new AnimatedActor("sprite/thunder.xml", atlas);
        assertNotNull(atlas.createSprite("spark_2"));

        AnimatedActor copyOfCopy = new AnimatedActor(new AnimatedActor(second));
        assertEquals(second.getWidth(), copyOfCopy.getWidth(), 0f);
    }
}
