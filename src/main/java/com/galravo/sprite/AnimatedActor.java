package com.galravo.sprite;

import com.galravo.core.UiEffects;
import com.galravo.level.GameListener;
import com.b.a.e;
import com.b.a.n;
import com.b.a.o;
import com.b.a.q;
import com.b.a.r;
import com.b.a.t;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Hashtable;

/**
 * Actor that owns its own animation state but may share AtlasFrames with other actors.
 */
public class AnimatedActor extends Actor {
    AtlasFrames frames;
    o animState;
    SpriteRenderer renderer;
    boolean restartPending = false;
    /**
     * Shared by every actor and never cleared; only the five skeletons listed in loadAnimation are
     * stored.
     */
    public static Hashtable<String, AtlasFrames> spriteCache = new Hashtable<String, AtlasFrames>();

    public AnimatedActor(String spriteSkeleton, TextureAtlas atlas) {
        loadAnimation(spriteSkeleton, atlas);
    }
    /**
     * Copy shares the source's frames directly and builds a fresh state and renderer, so the
     * skeleton is not parsed again.
     */
    public AnimatedActor(AnimatedActor _actor){
        this.frames = _actor.frames;
        this.renderer = new SpriteRenderer(_actor.frames, null, null);
        this.animState = new o(_actor.frames.getSkeletonData().b(0));
        setupPose();
    }
    private void loadAnimation(String spriteSkeleton, TextureAtlas atlas) {
        // On a cache hit the atlas argument is ignored.
        if(spriteCache.containsKey(spriteSkeleton)){
            this.frames = spriteCache.get(spriteSkeleton);
        }else {
            String jsonString = UiEffects.readText(spriteSkeleton);
            r j = new r(jsonString);
            e data = j.a();

            // Every uncached load walks the regions of the same atlas again; see AtlasFrames.
            this.frames = new AtlasFrames(data, atlas);
            this.frames.a("Sprite");
            // Any other skeleton is parsed again for each new actor.
            if(spriteSkeleton.endsWith("thunder_boom.xml") ||
                    spriteSkeleton.endsWith("blocker.xml") ||
                    spriteSkeleton.endsWith("water.xml") ||
                    spriteSkeleton.endsWith("ice.xml") ||
                    spriteSkeleton.endsWith("thunder_hint.xml") ){
                spriteCache.put(spriteSkeleton,this.frames);
            }
        }
        this.renderer = new SpriteRenderer(this.frames, null, null);
        this.animState = new o(this.frames.getSkeletonData().b(0));
        // Needs animState assigned first; both constructors keep this order.
        setupPose();
    }
    @Override
    public void setScale(float delta) {
        super.setScale(delta);
        this.animState.a(delta);
    }
    @Override
    public void setScale(float delta, float parentAlpha)
    {
        super.setScale(delta);
        this.animState.a(delta);
    }

    @Override
    public void positionChanged() {
        super.positionChanged();
        this.animState.a(D(), E());
    }

    public void setTimeScale(float s){
        animState.c(s);
    }

    /**
     * Sets the actor's size from the skeleton that the state returns.
     */
    private void setupPose() {
        q skeleton = this.animState.b((t.a_2.a_3)null);
        this.f(skeleton.e.a, skeleton.e.b);
    }

    public void clearTracks(){
        this.animState.e();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        animState.a();

        // The renderer is created without a batch, so the current batch is passed in on each draw.
        renderer.setDrawParams(batch,P().a);
        renderer.a(animState);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // once past the midpoint, jump back to the midpoint
        if(restartPending) {
            // One-shot: the flag clears as soon as the jump happens, so the jump happens once per
            // restartOnNextEnd call.
            if(this.animState.d() >= this.animState.b().c/2 ) {
                restartPending = false;
                this.animState.d = 0;
                this.animState.a(this.animState.b().c/2);
            }
        }
    }

    public void setAnimation(String name) {
        animState.a(name);
    }

    public void addListener(o.d l) {
        animState.a(l);
    }

    public void removeListener(o.d l) {
        animState.b(l);
    }

    public void setCurrentTrack(int indx){
        animState.d = indx;
    }
    public void setTrackIndex(int indx){
        animState.a(indx);
    }

    /**
     * The listener is never removed, so it fires again on every later matching event for this
     * actor.
     */
    public void playThen(final GameListener.ActionCallback action) {
        addListener(new o.d() {
            @Override
            public void a(o state) {
            }
            @Override
            public void b(o state) {
            }
            @Override
            public void a(com.b.a.a_2 entry) {
                d_();
                if(action != null) {
                    action.onAction();
                }
            }
            @Override
            public void a(com.b.a.a_2 entry, com.b.a.a_2 nextEntry) {
            }
            @Override
            public void a(n.a_2 previous, n.a_2 current) {
            }
        });
    }
    /**
     * Like playThen, this listener stays registered for the actor's lifetime.
     */
    public void playAndReset(final GameListener.ActionCallback action) {
        addListener(new o.d() {
            @Override
            public void a(o state) {
            }
            @Override
            public void b(o state) {
            }
            @Override
            public void a(com.b.a.a_2 entry) {

                animState.d = 0;
                animState.a(animState.b().c);

                if(action != null) {
                    action.onAction();
                }
            }
            @Override
            public void a(com.b.a.a_2 entry, com.b.a.a_2 nextEntry) {
            }
            @Override
            public void a(n.a_2 previous, n.a_2 current) {
            }
        });
    }

    public void restartOnNextEnd(){
        this.restartPending = true;
    }
    /**
     * Same as playThen without a follow-up action.
     */
    public void playOnce(){
        playThen(null);
    }

}
