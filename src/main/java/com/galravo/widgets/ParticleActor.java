/*
 * Puts a particle effect on a scene2d stage as a non-touchable actor that advances the effect each
 * frame and removes itself once every emitter has finished.
 */
package com.galravo.widgets;

import com.galravo.core.UiEffects;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ParticleActor extends Actor {

    ParticleEffect effect;

    //Constructor parce with atlas
    public ParticleActor(String effectFile, TextureAtlas atlas) {
        setTouchable(Touchable.disabled);
        effect = new ParticleEffect();
        effect.loadWithAtlas(UiEffects.readText(effectFile), atlas);
    }

    public ParticleActor(ParticleEffect effect) {
        setTouchable(Touchable.disabled);
        // Copies the given effect so this actor's particles run apart from it.
        this.effect = new ParticleEffect(effect);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.update(delta);
        if (effect.isComplete()) remove();
    }

    /**
     * Moves only the effect's emitters; the actor's own x and y stay as they were.
     */
    @Override
    public void setPosition(float newX, float newY) {
        effect.setPosition(newX, newY);
    }

    public void start() {
        effect.start();
    }
}
