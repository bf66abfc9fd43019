/*
 * A Spriter Drawer that draws each timeline object as a libGDX Sprite taken from the loader, on
 * the batch given to setDrawParams. draw places the sprite so its pivot lands on the object's
 * position, rotates and scales it about that pivot, and caps its alpha. The shape callbacks and
 * setColor do nothing, so only sprites are drawn.
 */
package com.galravo.sprite;

import com.brashmonkey.spriter.Drawer;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.Timeline;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class SpriteRenderer extends Drawer<Sprite> {
    Batch batch;
    ShapeRenderer shapeRenderer;
    float maxAlpha;

    public SpriteRenderer(Loader<Sprite> _loader, SpriteBatch _batch, ShapeRenderer _shapeRenderer) {
        super(_loader);
        this.batch = _batch;
        this.shapeRenderer = _shapeRenderer;
    }

    @Override
    public void draw(Timeline.Key.Object object) {
        Sprite region = loader.get(object.ref);

        float width = region.getWidth();
        float height = region.getHeight();

        // The pivot is a fraction of the sprite's size: a 100x40 sprite with pivot (0.5, 0) gets
        // origin (50, 0) and is drawn from x - 50, y.
        float pivotX = width * object.pivot.x;
        float pivotY = height * object.pivot.y;

        float x = object.position.x - pivotX;
        float y = object.position.y - pivotY;

        region.setX(x);
        region.setY(y);
        region.setOrigin(pivotX, pivotY);
        region.setRotation(object.angle);

        // Alpha is capped at maxAlpha, so min(object.alpha, maxAlpha) is used; maxAlpha stays 0
        // until setDrawParams is called.
        region.setColor(1, 1, 1, object.alpha < maxAlpha ? object.alpha : maxAlpha);

        region.setScale(object.scale.x, object.scale.y);

        region.draw(this.batch);
    }

    /**
     * AnimatedActor calls this before every draw with the current batch and its colour alpha;
     * until then the batch is the one given to the constructor, which AnimatedActor passes as
     * null.
     */
    public void setDrawParams(Batch _batch, float _maxAlpha){
        this.batch = _batch;
        this.maxAlpha = _maxAlpha;
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
    }

    @Override
    public void line(float x1, float y1, float x2, float y2) {
    }

    @Override
    public void rectangle(float x, float y, float width, float height) {
    }

    @Override
    public void circle(float x, float y, float radius) {
    }
}
