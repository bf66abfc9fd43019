package com.galravo.sprite;

import com.b.a.g;
import com.b.a.m;
import com.b.a.t;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Renderer with no usable batch until setDrawParams runs; the constructors pass null.
 */
public class SpriteRenderer extends g<Sprite> {
    Batch batch;
    ShapeRenderer shapeRenderer;
    float maxAlpha;

    public SpriteRenderer(m<Sprite> _atlasAttachmentLoader, SpriteBatch _batch, ShapeRenderer _shapeRenderer) {
        super(_atlasAttachmentLoader);
        this.batch = _batch;
        this.shapeRenderer = _shapeRenderer;
    }

    @Override
    public void a(t.a_2.b r) {
        Sprite region = e.c(r.f);

        float width = region.e();
        float height = region.f();

        float scaleX = width * r.c.a;
        float scaleY = height * r.c.b;

        float x = r.a.a - scaleX;
        float y = r.a.b - scaleY;

        region.a(x);
        region.b(y);
        region.d(scaleX, scaleY);
        region.e(r.d);

        // Alpha is capped at maxAlpha, so min(r.e, maxAlpha) is used; maxAlpha stays 0 until
        // setDrawParams is called.
        region.b(1, 1, 1, r.e < maxAlpha ? r.e : maxAlpha);

        region.e(r.b.a, r.b.b);

        region.a(this.batch);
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
