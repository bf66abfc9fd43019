/*
 * Wraps a Spriter Player as a scene2d actor. A skeleton file is parsed into AtlasFrames backed by
 * a texture atlas, and a SpriteRenderer draws the player each frame using the actor's alpha.
 * Frames for five skeleton files are kept in a static cache for later actors, and the copy
 * constructor shares frames but gets its own player and renderer. Position and scale changes are
 * forwarded to the player, and act carries out a one-shot stop at the animation's midpoint.
 */
package com.galravo.sprite;

import com.galravo.core.UiEffects;
import com.galravo.level.GameListener;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Rectangle;
import com.brashmonkey.spriter.SCMLReader;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Hashtable;

public class AnimatedActor extends Actor {
    AtlasFrames frames;
    Player animState;
    SpriteRenderer renderer;
    boolean stopAtMidpointPending = false;
    /**
     * Keyed by the skeleton path. Only the five files listed in loadAnimation are stored; any
     * other file is parsed again on every construction.
     */
    public static Hashtable<String, AtlasFrames> spriteCache = new Hashtable<String, AtlasFrames>();

    public AnimatedActor(String spriteSkeleton, TextureAtlas atlas) {
        loadAnimation(spriteSkeleton, atlas);
    }
    /**
     * Shares the other actor's frames, so no file is parsed and no atlas regions are walked; the
     * new player starts on entity 0.
     */
    public AnimatedActor(AnimatedActor _actor){
        this.frames = _actor.frames;
        this.renderer = new SpriteRenderer(_actor.frames, null, null);
        this.animState = new Player(_actor.frames.getSkeletonData().getEntity(0));
        fitSizeToBounds();
    }
    private void loadAnimation(String spriteSkeleton, TextureAtlas atlas) {
        if(spriteCache.containsKey(spriteSkeleton)){
            this.frames = spriteCache.get(spriteSkeleton);
        }else {
            String scml = UiEffects.readText(spriteSkeleton);
            SCMLReader reader = new SCMLReader(scml);
            Data data = reader.getData();

            // Every uncached load walks the regions of the same atlas again; see AtlasFrames.
            this.frames = new AtlasFrames(data, atlas);
            this.frames.load("Sprite");
            // Caching is decided by the file name's ending: "fx/ice.xml" is cached, while
            // "fx/fire.xml" would be parsed anew each time.
            if(spriteSkeleton.endsWith("thunder_boom.xml") ||
                    spriteSkeleton.endsWith("blocker.xml") ||
                    spriteSkeleton.endsWith("water.xml") ||
                    spriteSkeleton.endsWith("ice.xml") ||
                    spriteSkeleton.endsWith("thunder_hint.xml") ){
                spriteCache.put(spriteSkeleton,this.frames);
            }
        }
        this.renderer = new SpriteRenderer(this.frames, null, null);
        // Always plays entity 0 of the skeleton.
        this.animState = new Player(this.frames.getSkeletonData().getEntity(0));
        fitSizeToBounds();
    }
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        this.animState.setScale(scale);
    }
    /**
     * Only scaleX is used, for both the actor and the player, so scaling stays uniform:
     * setScale(2, 3) gives 2 on both axes.
     */
    @Override
    public void setScale(float scaleX, float scaleY)
    {
        super.setScale(scaleX);
        this.animState.setScale(scaleX);
    }

    @Override
    public void positionChanged() {
        super.positionChanged();
        this.animState.setPosition(getX(), getY());
    }

    public void setAngle(float angle){
        animState.setAngle(angle);
    }

    /**
     * Sets the actor's size from the bounding rectangle that the player returns.
     */
    private void fitSizeToBounds() {
        Rectangle bounds = this.animState.getBoudingRectangle(null);
        this.setSize(bounds.size.width, bounds.size.height);
    }

    public void flipX(){
        this.animState.flipX();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        animState.update();

        renderer.setDrawParams(batch,getColor().a);
        renderer.draw(animState);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // once past the midpoint, jump back to the midpoint
        if(stopAtMidpointPending) {
            // One-shot: the flag clears as soon as the jump happens, so the jump happens once per
            // stopAtMidpoint call.
            if(this.animState.getTime() >= this.animState.getAnimation().length/2 ) {
                stopAtMidpointPending = false;
                this.animState.speed = 0;
                this.animState.setTime(this.animState.getAnimation().length/2);
            }
        }
    }

    public void setAnimation(String name) {
        animState.setAnimation(name);
    }

    public void addListener(Player.PlayerListener l) {
        animState.addListener(l);
    }

    public void removeListener(Player.PlayerListener l) {
        animState.removeListener(l);
    }

    /**
     * A speed of 0 pauses the player, as stopAtMidpoint and playAndHold do.
     */
    public void setSpeed(int speed){
        animState.speed = speed;
    }
    public void setTime(int time){
        animState.setTime(time);
    }

    /**
     * Adds a listener that, when the animation finishes, removes this actor from its parent and
     * then runs the callback if it is non-null.
     */
    public void playThen(final GameListener.ActionCallback action) {
        addListener(new Player.PlayerListener() {
            @Override
            public void preProcess(Player state) {
            }
            @Override
            public void postProcess(Player state) {
            }
            @Override
            public void animationFinished(com.brashmonkey.spriter.Animation entry) {
                remove();
                if(action != null) {
                    action.onAction();
                }
            }
            @Override
            public void animationChanged(com.brashmonkey.spriter.Animation entry, com.brashmonkey.spriter.Animation nextEntry) {
            }
            @Override
            public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key current) {
            }
        });
    }
    /**
     * On finish it stops the player and sets the time to the animation's length, so the last frame
     * stays on screen. The actor stays on the stage, and the callback runs if it is non-null.
     */
    public void playAndHold(final GameListener.ActionCallback action) {
        addListener(new Player.PlayerListener() {
            @Override
            public void preProcess(Player state) {
            }
            @Override
            public void postProcess(Player state) {
            }
            @Override
            public void animationFinished(com.brashmonkey.spriter.Animation entry) {

                animState.speed = 0;
                animState.setTime(animState.getAnimation().length);

                if(action != null) {
                    action.onAction();
                }
            }
            @Override
            public void animationChanged(com.brashmonkey.spriter.Animation entry, com.brashmonkey.spriter.Animation nextEntry) {
            }
            @Override
            public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key current) {
            }
        });
    }

    /**
     * Sets the flag that act reads; the stop happens on the first act where the time has reached
     * half the length, so a length of 1000 stops at 500.
     */
    public void stopAtMidpoint(){
        this.stopAtMidpointPending = true;
    }
    /**
     * Plays to the end and then removes the actor, with no callback.
     */
    public void playOnce(){
        playThen(null);
    }

}
