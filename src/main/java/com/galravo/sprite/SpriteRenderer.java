package com.galravo.sprite;

import com.brashmonkey.spriter.Drawer;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.Timeline;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Renderer with no usable batch until setDrawParams runs; the constructors pass null.
 */
public class SpriteRenderer extends Drawer<Sprite> {
    Batch batch;
    ShapeRenderer shapeRenderer;
    float maxAlpha;

    public SpriteRenderer(Loader<Sprite> _atlasAttachmentLoader, SpriteBatch _batch, ShapeRenderer _shapeRenderer) {
        super(_atlasAttachmentLoader);
        this.batch = _batch;
        this.shapeRenderer = _shapeRenderer;
    }

    @Override
    public void draw(Timeline.Key.Object r) {
        Sprite region = loader.get(r.ref);

        float width = region.getWidth();
        float height = region.getHeight();

        float scaleX = width * r.pivot.x;
        float scaleY = height * r.pivot.y;

        float x = r.position.x - scaleX;
        float y = r.position.y - scaleY;

        region.setX(x);
        region.setY(y);
        region.setOrigin(scaleX, scaleY);
        region.setRotation(r.angle);

        // Alpha is capped at maxAlpha, so min(r.e, maxAlpha) is used; maxAlpha stays 0 until
        // setDrawParams is called.
        region.setColor(1, 1, 1, r.alpha < maxAlpha ? r.alpha : maxAlpha);

        region.setScale(r.scale.x, r.scale.y);

        region.draw(this.batch);
    }

    /**
     * Call before every draw: the batch can change between frames.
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
