/*
 * Plays a frame sequence as a scene2d actor. setFramesLoop builds an Animation from the frames,
 * act advances a clock and picks the key frame, and draw copies the actor's size, scale, rotation,
 * position, colour and flip onto that frame before drawing it. A negative clock set by setDelay
 * holds both act and draw back until it passes zero. Only NORMAL play mode can finish: depending
 * on looping, the finish either calls onFinish once and leaves the last frame showing, or calls
 * onFinish and removes the actor from its parent.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import com.galravo.level.GameListener;

public class AnimatedSprite extends Actor {

    private float duration;
    private Animation<Sprite> animation;
    Array<Sprite> frames;
    private Sprite frame;
    float time = 0;
    private GameListener.ActionCallback onDone;

    private boolean looping = true;
    private boolean finishing = false;

    // values below 1 defer the finish through an action
    private float threshold = Float.MAX_VALUE;

    private boolean flipped = false;

    /**
     * setFramesLoop keeps the old frame duration, which is Float.MAX_VALUE on a fresh instance, so
     * the real duration has to be set right after it.
     */
    public AnimatedSprite(Array<Sprite> frames, float duration) {
        setFrames(frames);
        animation.setFrameDuration(duration);
    }

    /**
     * loop is the repeat count handed to setFramesLoop, where 0 means play forever.
     */
    public AnimatedSprite(Array<Sprite> frames, float duration, int loop) {
        setFramesLoop(frames, loop);
        animation.setFrameDuration(duration);
    }

    public void setOnDone(GameListener.ActionCallback onDone) {
        this.onDone = onDone;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        time += delta;

        // setDelay stores the delay as negative time, so a delay of 0.5 keeps the actor idle for
        // its first 0.5 seconds of act calls.
        if (time < 0) {
            return;
        }

        frame = animation.getKeyFrame(time);

        // LOOP mode, chosen for loop 0, never reports finished, so only a counted play reaches the
        // finish logic.
        if (animation.getPlayMode() == Animation.PlayMode.NORMAL) {
            if (animation.isAnimationFinished(time)) {
                if (looping) {
                    if (threshold < 1) {
                        if (!finishing) {
                            finishing = true;
                            addAction(Actions.sequence(Actions.alpha(
                                    threshold, duration),
                                    Actions.run(new Runnable() {

                                        @Override
                                        public void run() {
                                            // end
                                            onFinish();
                                            AnimatedSprite.this.remove();
                                        }
                                    })));
                        }
                    } else {
                        // end
                        onFinish();
                        AnimatedSprite.this.remove();
                    }
                } else {
                    // isAnimationFinished stays true on every later act, so finishing makes
                    // onFinish run only once.
                    if (!finishing) {
                        finishing = true;
                        onFinish();
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (time < 0) {
            return;
        }

        // A Sprite keeps its own transform, so each draw rewrites it from this actor instead of
        // relying on earlier settings.
        frame.setSize(getWidth(), getHeight());
        frame.setScale(getScaleX(), getScaleY());
        frame.setRotation(getRotation());
        frame.setPosition(getX(), getY());
        frame.setColor(getColor());
        frame.setFlip(flipped, false);
        frame.draw(batch);
    }

    @Override
    public void setOrigin(float xAmount, float yAmount) {
        super.setOrigin(xAmount, yAmount);
        for (Sprite s : frames) {
            s.setOrigin(xAmount, yAmount);
        }
    }

    @Override
    public void setOrigin(int align) {
        super.setOrigin(align);
        for (Sprite s : frames) {
            s.setOriginCenter();
        }
    }

    public void setPlayMode(Animation.PlayMode playMode) {
        animation.setPlayMode(playMode);
    }

    public void setDelay(float delay) {
        time = -delay;
    }

    protected void onFinish() {
        if (onDone != null) {
            onDone.onAction();
        }
    }

    public void setFrames(Array<Sprite> frames) {
        setFramesLoop(frames, 0);
    }

    public void setFramesLoop(Array<Sprite> frames, int loop) {

        // An empty array leaves the current animation, frame and clock untouched.
        if (frames.size <= 0) {
            return;
        }

        finishing = false;
        this.frames = frames;

        time = 0;
        frame = this.frames.get(0);

        // Copies the frames and appends loop - 1 more copies: 4 frames with loop 3 give 12 key
        // frames, which at 0.05 s each finish after 0.6 s. A loop of 0 or 1 gives a single copy.
        Array<Sprite> loops = new Array<Sprite>(this.frames);

        for (int i = 1; i < loop; ++i) {
            loops.addAll(this.frames);
        }
        float frameDuration = Float.MAX_VALUE;
        if (animation != null)
            frameDuration = animation.getFrameDuration();

        animation = new Animation<Sprite>(
                frameDuration, loops);

        if (loop == 0) {
            animation.setPlayMode(Animation.PlayMode.LOOP);
        } else {
            animation.setPlayMode(Animation.PlayMode.NORMAL);
        }
        // The actor takes the first frame's size, which draw then applies to whichever frame is
        // showing.
        setSize(frame.getWidth(), frame.getHeight());
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
