/*
 * Drives a dragon through a small state machine held in state. It idles with a looping sprite,
 * flies between two rest points on its own while idle, and can be sent elsewhere with flyTo, cast
 * a thunder attack, die, show a speech bubble or fly off stage. Each behaviour swaps which child
 * sprite is attached or visible and queues scene2d actions whose final runnables often call
 * returnToIdle to settle the next state. state, timer, speaking and the nullable sprite and bubble
 * references are shared across these paths, so an interrupting method clears actions and detaches
 * the sprite the interrupted one owned.
 */
package com.galravo.widgets;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.sprite.AnimatedActor;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.manager.FontManager;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class DragonActor extends Group {
    /**
     * flyTo sets 1, castThunder 2, die 3 and flyAway 4. returnToIdle sets 0 only from states other
     * than 3 and 4, so state 4 stays put and state 3 leads back into die.
     */
    private int state = 0;// 0:Idle, 1:Fly, 2:FireBall, 3:Die, 4:Fly Away
    private AnimatedSprite idleAnimation = null;
    private AnimatedSprite flyAnimation = null;
    private AnimatedSprite fireAnimation = null;
    private Group effectGroup;
    /**
     * Seconds since the last reset, summed in act; at 15 it triggers an idle flight. returnToIdle
     * may set it to 12, which shortens that wait to about 3 seconds.
     */
    private double timer = 0;
    /**
     * True from the say call until its bubble has faded; flyTo refuses to start while it is set.
     */
    private boolean speaking = false;

    public DragonActor() {
        // set width, height
        setSize(182, 168);

        // The sound plays only while idle or flying; returning true claims the touch for this
        // actor.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (state == 0 || state == 1) {
                    SoundManager.getInstance().playSound(SoundManager.SoundType.DragonSmile);
                }

                System.out.println("Dragon click");
                return true;
            }
        });

    }

    /**
     * Ignored unless the dragon is idle and not speaking, in which case callback is never called.
     * The duration is 0.8 s per 100 units of horizontal distance only, so a flight from x 15 to
     * 477 takes 3.696 s and vertical distance adds no time.
     */
    public void flyTo(float x, float y, final ActionCallback callback) {
        if (state == 0 && !speaking) {

            if (idleAnimation != null) {
                idleAnimation.setVisible(false);
            }
            state = 1;

            if (flyAnimation == null) {
                flyAnimation = new AnimatedSprite(TextureAtlases.dragonAtlas.createSprites("fly"), 0.14f);
                flyAnimation.setPosition(-6, 0);
                // The flip is set only when the sprite is created, and it is true when the dragon
                // moves right.
                flyAnimation.setFlipped(getX() < x ? true : false);
                addActor(flyAnimation);
            }

            addAction(
                    Actions.sequence(Actions.moveTo(x, y, 0.8f * Math.abs(getX() - x) / 100),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // On arrival the fly sprite is dropped before returnToIdle so
                                    // that method finds no flight to cancel, and then the caller
                                    // is told.
                                    flyAnimation.remove();
                                    flyAnimation = null;

                                    returnToIdle();

                                    if (callback != null) callback.onAction();
                                }
                            })));

        }
    }

    /**
     * Cancels every pending action, including an unfinished flyTo and its callback, and sets state
     * 4 so later flyTo, castThunder and returnToIdle calls do nothing. After waiting 1 s if
     * already flying, or 4 s otherwise, the dragon flies to x 760 at the same 0.8 s per 100 units
     * and removes itself from its parent.
     */
    public void flyAway() {
        clearActions();
        if (effectGroup != null) {
            effectGroup.remove();
            effectGroup = null;
        }
        state = 4;
        addAction(
                Actions.sequence(
                        Actions.delay(flyAnimation != null ? 1 : 4),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (idleAnimation != null) {
                                    idleAnimation.setVisible(false);
                                }

                                timer = 0;

                                if (flyAnimation == null) {
                                    flyAnimation = new AnimatedSprite(TextureAtlases.dragonAtlas.createSprites("fly"), 0.14f);
                                    flyAnimation.setPosition(-6, 0);
                                    addActor(flyAnimation);
                                }

                                flyAnimation.setFlipped(getX() < 760 ? true : false);

                                if (effectGroup != null) {
                                    effectGroup.remove();
                                    effectGroup = null;
                                }

                                // From x 477 this is 283 units, about 2.26 s; from x 15 it is 745
                                // units, about 5.96 s.
                                addAction(Actions.sequence(Actions.moveTo(760, getY(), 0.8f * Math.abs(getX() - 760) / 100), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        remove();
                                    }
                                })));
                            }
                        })));
    }

    /**
     * In state 3, reached when death was requested during the thunder cast, this shows the idle
     * sprite and runs die again now that fireAnimation is cleared. In state 4 it does nothing.
     */
    public void returnToIdle() {
        if (state == 3) {
            idleAnimation.setVisible(true);
            die();
        } else if (state != 4) {
            resetTimer();
            if (flyAnimation != null) {
                // Stops the pending move, so the interrupted flight leaves the actor where it is.
                clearActions();
                flyAnimation.remove();
                flyAnimation = null;
            }

            state = 0;

            if (idleAnimation == null) {
                idleAnimation = new AnimatedSprite(TextureAtlases.dragonAtlas.createSprites("normal"), 0.13f);
                idleAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
                addActor(idleAnimation);
            }

            // Away from both rest points, 15 and 477, the run action executes on the next act and
            // sets timer to 12. The dragon then heads back to a rest point about 3 seconds later
            // instead of 15.
            if (getX() != 15 && getX() != 477) {
                timer = 0;
                addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        timer = 12;
                    }
                }));
            }

            idleAnimation.setVisible(true);
        }
    }

    /**
     * Actions run before timer grows, so a timer of 12 set by returnToIdle still gets this frame's
     * delta. The timer restarts at 15 in any state, but only an idle dragon flies: to x 15 when it
     * is right of 320, and to x 477 otherwise.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        timer += delta;
        if (timer >= 15) {
            timer = 0;

            if (state == 0) { // idle
                if (getX() > 320) {
                    flyTo(15, getY(), null);
                } else {
                    flyTo(477, getY(), null);
                }
            }
        }
    }

    public void resetTimer() {
        timer = 0;
    }

    /**
     * Interrupts a flight by cancelling its move and dropping its sprite, so that flight's
     * callback never runs. When the fire sprite reports done, it clears its own reference and
     * calls returnToIdle.
     */
    public void castThunder() {
        // Ignored while dying, while already casting or once flying away.
        if (state != 3 && state != 2 && state != 4) {
            if (state == 1) { // fly
                clearActions();
                flyAnimation.remove();
                flyAnimation = null;
            }

            state = 2;

            if (fireAnimation == null) {

                if (idleAnimation != null) {
                    idleAnimation.setVisible(false);
                }

                fireAnimation = new AnimatedSprite(TextureAtlases.dragonAtlas.createSprites("fire"), 0.14f, 1);
                fireAnimation.setPosition(42, 0);
                fireAnimation.setDelay(0.2f);
                addActor(fireAnimation);
                fireAnimation.setOnDone(new ActionCallback() {
                    @Override
                    public void onAction() {
                        fireAnimation = null;
                        returnToIdle();
                    }
                });

                // Effect
                AnimatedActor fireEffect = UiEffects.createSprite("thunder", "thunder");
                // The thunder effect is centred horizontally on the fire sprite, at 42 plus half
                // the sprite's width.
                fireEffect.setPosition(fireAnimation.getX() + fireAnimation.getWidth() / 2, 0);
                fireEffect.playOnce();
                addActor(fireEffect);
            }
        }
    }

    /**
     * Clears actions and sets state 3 in both branches. While the fire sprite is still playing
     * nothing else happens; its done callback reaches returnToIdle, which calls die again to play
     * the death. Otherwise idleAnimation must already exist. It is tilted 90 degrees about (78,
     * 30) over 0.45 s, then replaced by a still die image at the same angle, which stays 3 s,
     * fades over 2 s and is removed.
     */
    public void die() {
        clearActions();

        timer = 0;
        if (fireAnimation != null) {
            state = 3;
        } else {
            state = 3;
            if (effectGroup != null) {
                effectGroup.remove();
                effectGroup = null;
            }

            // Right of x 200 the body tips to +90 degrees, counterclockwise in scene2d; otherwise
            // it tips to -90.
            final float dieAngle = getX() > 200 ? 90 : -90;

            idleAnimation.setOrigin(78, 30);
            idleAnimation.addAction(
                    Actions.sequence(Actions.rotateTo(dieAngle, 0.45f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            idleAnimation.setVisible(false);

                            final RegionImage dieImage = new RegionImage(TextureAtlases.dragonAtlas.findRegion("die"));
                            dieImage.setOrigin(dieImage.getWidth() / 2, 30);
                            dieImage.setRotation(dieAngle);
                            // Centres the die image horizontally on the idle sprite.
                            dieImage.setPosition((idleAnimation.getWidth() - dieImage.getWidth()) / 2, 0);
                            addActor(dieImage);

                            dieImage.addAction(Actions.sequence(
                                    Actions.delay(3),
                                    Actions.alpha(0, 2),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            dieImage.remove();
                                        }
                                    })));
                        }
                    })));
        }
    }

    /**
     * Shows text in a bubble above the dragon for about 4.4 seconds. Any current bubble is
     * detached and replaced by a new effectGroup. The bubble scales in, the label appears and
     * waits 4 s, and the group fades over 0.2 s before it is removed and speaking is cleared.
     */
    public void say(final String text) {
        toFront();

        speaking = true;

        if (effectGroup != null) {
            effectGroup.remove();
        }

        effectGroup = new Group();
        addActor(effectGroup);

        boolean mirror = false;

        TextureRegion start = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_left"));
        TextureRegion body = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_middle"));
        TextureRegion end = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_right"));

        // The bubble counts as too far right once the dragon's x reaches 420. For example, x 477
        // gives 677 and is mirrored, while x 15 gives 215 and is not.
        float maxX = getX() + 200;

        // Mirror the bubble when it would run past the right edge
        if (maxX >= 620) {
            // Mirroring flips both caps and swaps them so each sits on the opposite side, and it
            // moves the 220-wide bubble left to x -140.
            mirror = true;
            start.flip(true, false);
            end.flip(true, false);

            TextureRegion temp = start;
            start = end;
            end = temp;
        }

        final RibbonGroup bubble = new RibbonGroup(start, body, end, 220, 109);
        if (mirror) {
            bubble.setPosition(-bubble.getWidth() + 80, 150);
        } else {
            bubble.setPosition(80, 150);
        }

        // The bubble grows from a fifth of its size to full size over 0.2 s, anchored at its
        // bottom-right corner.
        bubble.setOrigin(Align.bottomRight);

        bubble.setScale(0.2f);
        bubble.addAction(
                Actions.sequence(
                        Actions.scaleTo(1, 1, 0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The label is added only after the scale-in. It is inset 10 by 15
                                // inside the bubble, is 35 shorter than the bubble, wraps at 200
                                // units and is drawn at half font scale.
                                final FitLabel textLbl = new FitLabel(text, FontManager.getInstance().getFont("fntMission"));
                                textLbl.setAlignment(Align.left);
                                textLbl.setSize(200, bubble.getHeight() - 35);
                                textLbl.setPosition(bubble.getX() + 10, bubble.getY() + 15);
                                textLbl.setWrap(true);
                                textLbl.setFontScale(0.5f);
                                effectGroup.addActor(textLbl);

                                textLbl.addAction(Actions.sequence(
                                        Actions.delay(4),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                effectGroup.addAction(
                                                        Actions.sequence(
                                                                Actions.alpha(0, 0.2f),
                                                                Actions.run(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        effectGroup.remove();
                                                                        effectGroup = null;

                                                                        speaking = false;
                                                                    }
                                                                })));
                                            }
                                        })));
                            }
                        })));

        effectGroup.addActor(bubble);
    }
}
