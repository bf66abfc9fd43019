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

public class DragonActor extends Group {
    private int state = 0;// 0:Idle, 1:Fly, 2:FireBall, 3:Die, 4:Fly Away
    private AnimatedSprite idleAnimation = null;
    private AnimatedSprite flyAnimation = null;
    private AnimatedSprite fireAnimation = null;
    private Group effectGroup;
    private double timer = 0;
    /**
     * While true, flyTo is ignored. It is cleared only when the speech bubble has finished fading
     * out.
     */
    private boolean speaking = false;

    public DragonActor() {
        // set width, height
        f(182, 168);

        c(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The sound plays only when idle or flying, but the touch is always consumed.
                if (state == 0 || state == 1) {
                    SoundManager.getInstance().playSound(SoundManager.SoundType.DragonSmile);
                }

                System.out.println("Dragon click");
                return true;
            }
        });

    }

    public void flyTo(float x, float y, final ActionCallback callback) {
        // Flying starts only from idle and when not speaking. Every other state ignores the
        // request.
        if (state == 0 && !speaking) {

            if (idleAnimation != null) {
                idleAnimation.setVisible(false);
            }
            state = 1;

            if (flyAnimation == null) {
                flyAnimation = new AnimatedSprite(TextureAtlases.dragonAtlas.d("fly"), 0.14f);
                flyAnimation.b(-6, 0);
                flyAnimation.setFlipped(D() < x ? true : false);
                c(flyAnimation);
            }

            // The duration is 0.8 per 100 units of horizontal distance. A move from 15 to 477
            // takes about 3.7.
            a(
                    Actions.a(Actions.a(x, y, 0.8f * Math.abs(D() - x) / 100),
                            Actions.a(new Runnable() {
                                @Override
                                public void run() {
                                    // The fly sprite is removed and the state is reset to idle
                                    // before the callback runs, so the callback sees state 0.
                                    flyAnimation.d_();
                                    flyAnimation = null;

                                    returnToIdle();

                                    if (callback != null) callback.onAction();
                                }
                            })));

        }
    }

    public void flyAway() {
        t();
        if (effectGroup != null) {
            effectGroup.d_();
            effectGroup = null;
        }
        // State 4 is set before the delayed step so that returnToIdle ignores any later request
        // and cannot interrupt the departure.
        state = 4;
        a(
                Actions.a(
                        Actions.c(flyAnimation != null ? 1 : 4),
                        Actions.a(new Runnable() {
                            @Override
                            public void run() {
                                if (idleAnimation != null) {
                                    idleAnimation.setVisible(false);
                                }

                                timer = 0;

                                if (flyAnimation == null) {
                                    flyAnimation = new AnimatedSprite(TextureAtlases.dragonAtlas.d("fly"), 0.14f);
                                    flyAnimation.b(-6, 0);
                                    c(flyAnimation);
                                }

                                flyAnimation.setFlipped(D() < 760 ? true : false);

                                if (effectGroup != null) {
                                    effectGroup.d_();
                                    effectGroup = null;
                                }

                                a(Actions.a(Actions.a(760, E(), 0.8f * Math.abs(D() - 760) / 100), Actions.a(new Runnable() {
                                    @Override
                                    public void run() {
                                        d_();
                                    }
                                })));
                            }
                        })));
    }

    public void returnToIdle() {
        // State 3 means die was requested while the fire sprite was playing. fireAnimation is null
        // by now, so die runs the real death sequence.
        if (state == 3) {
            idleAnimation.setVisible(true);
            die();
        } else if (state != 4) {
            resetTimer();
            if (flyAnimation != null) {
                t();
                flyAnimation.d_();
                flyAnimation = null;
            }

            state = 0;

            if (idleAnimation == null) {
                idleAnimation = new AnimatedSprite(TextureAtlases.dragonAtlas.d("normal"), 0.13f);
                idleAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
                c(idleAnimation);
            }

            // 15 and 477 are the two patrol targets. Anywhere else, the timer jumps to 12, so the
            // next patrol flight comes about 3 seconds later instead of 15.
            if (D() != 15 && D() != 477) {
                timer = 0;
                a(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        timer = 12;
                    }
                }));
            }

            idleAnimation.setVisible(true);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        timer += delta;
        // When idle, every 15 seconds the dragon flies to the far side: to 15 from beyond 320,
        // otherwise to 477.
        if (timer >= 15) {
            timer = 0;

            if (state == 0) { // idle
                if (D() > 320) {
                    flyTo(15, E(), null);
                } else {
                    flyTo(477, E(), null);
                }
            }
        }
    }

    public void resetTimer() {
        timer = 0;
    }

    public void castThunder() {
        // Ignored while dying, while already casting or once flying away.
        if (state != 3 && state != 2 && state != 4) {
            if (state == 1) { // fly
                t();
                flyAnimation.d_();
                flyAnimation = null;
            }

            state = 2;

            if (fireAnimation == null) {

                if (idleAnimation != null) {
                    idleAnimation.setVisible(false);
                }

                fireAnimation = new AnimatedSprite(TextureAtlases.dragonAtlas.d("fire"), 0.14f, 1);
                fireAnimation.b(42, 0);
                fireAnimation.setDelay(0.2f);
                c(fireAnimation);
                fireAnimation.setOnDone(new ActionCallback() {
                    @Override
                    public void onAction() {
                        // This is cleared before returnToIdle so that a pending die() sees no fire
                        // sprite and proceeds.
                        fireAnimation = null;
                        returnToIdle();
                    }
                });

                // Effect
                AnimatedActor fireEffect = UiEffects.createSprite("thunder", "thunder");
                fireEffect.b(fireAnimation.D() + fireAnimation.F() / 2, 0);
                fireEffect.playOnce();
                c(fireEffect);
            }
        }
    }

    public void die() {
        t();

        timer = 0;
        // Death is deferred while the fire sprite plays. returnToIdle calls die again once it
        // ends.
        if (fireAnimation != null) {
            state = 3;
        } else {
            state = 3;
            if (effectGroup != null) {
                effectGroup.d_();
                effectGroup = null;
            }

            // The rotation direction depends on which side of 200 the dragon is.
            final float dieAngle = D() > 200 ? 90 : -90;

            // Requires idleAnimation to have been created already by returnToIdle.
            idleAnimation.a_(78, 30);
            idleAnimation.a(
                    Actions.a(Actions.c(dieAngle, 0.45f), Actions.a(new Runnable() {
                        @Override
                        public void run() {
                            idleAnimation.setVisible(false);

                            final RegionImage dieImage = new RegionImage(TextureAtlases.dragonAtlas.a("die"));
                            dieImage.a_(dieImage.F() / 2, 30);
                            dieImage.a_(dieAngle);
                            dieImage.b((idleAnimation.F() - dieImage.F()) / 2, 0);
                            c(dieImage);

                            dieImage.a(Actions.a(
                                    Actions.c(3),
                                    Actions.e(0, 2),
                                    Actions.a(new Runnable() {
                                        @Override
                                        public void run() {
                                            dieImage.d_();
                                        }
                                    })));
                        }
                    })));
        }
    }

    public void say(final String text) {
        R();

        speaking = true;

        // Any earlier bubble is removed before the new group replaces it.
        if (effectGroup != null) {
            effectGroup.d_();
        }

        effectGroup = new Group();
        c(effectGroup);

        boolean mirror = false;

        TextureRegion start = new TextureRegion(TextureAtlases.playScreenAtlas.a("bubble_speech_left"));
        TextureRegion body = new TextureRegion(TextureAtlases.playScreenAtlas.a("bubble_speech_middle"));
        TextureRegion end = new TextureRegion(TextureAtlases.playScreenAtlas.a("bubble_speech_right"));

        float maxX = D() + 200;

        // Mirror the bubble when it would run past the right edge
        if (maxX >= 620) {
            mirror = true;
            start.b(true, false);
            end.b(true, false);

            TextureRegion temp = start;
            start = end;
            end = temp;
        }

        final RibbonGroup bubble = new RibbonGroup(start, body, end, 220, 109);
        if (mirror) {
            // When mirrored, the bubble is shifted left by its own width so it opens toward the
            // dragon.
            bubble.b(-bubble.F() + 80, 150);
        } else {
            bubble.b(80, 150);
        }

        bubble.b_(20);

        bubble.d(0.2f);
        bubble.a(
                Actions.a(
                        Actions.c(1, 1, 0.2f),
                        Actions.a(new Runnable() {
                            @Override
                            public void run() {
                                // The text is added only after the bubble finishes scaling in. The
                                // text stays for 4, then the whole group fades out and speaking is
                                // cleared.
                                final FitLabel textLbl = new FitLabel(text, FontManager.getInstance().getFont("fntMission"));
                                textLbl.b(8); // left alignment
                                textLbl.f(200, bubble.G() - 35);
                                textLbl.b(bubble.D() + 10, bubble.E() + 15);
                                textLbl.a(true);
                                textLbl.b(0.5f);
                                effectGroup.c(textLbl);

                                textLbl.a(Actions.a(
                                        Actions.c(4),
                                        Actions.a(new Runnable() {
                                            @Override
                                            public void run() {
                                                effectGroup.a(
                                                        Actions.a(
                                                                Actions.e(0, 0.2f),
                                                                Actions.a(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        effectGroup.d_();
                                                                        effectGroup = null;

                                                                        speaking = false;
                                                                    }
                                                                })));
                                            }
                                        })));
                            }
                        })));

        effectGroup.c(bubble);
    }
}
