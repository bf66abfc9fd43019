package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;

public class GaugeView extends Group {

    private RegionImage bar;

    public GaugeView(TextureRegion region) {
        // A new TextureRegion is built, so the region passed in is not the object handed to the
        // bar.
        bar = new RegionImage(new TextureRegion(region));
        c(bar);
        f(region.s(), region.t());
        b_(1);
    }

    private float percent = 100;

    public void setPercent(float percent) {
        // Clamped to 0..100. For example, 50 with an F() of 200 gives w = 100.
        if (percent > 100) percent = 100;
        else if (percent < 0) percent = 0;
        this.percent = percent;

        float w = this.percent / 100 * F();
        bar.getRegion().a(MathUtils.h(w));
        bar.h(w);
    }

    public void updatePercent(float value) {
        t();
        setPercent(value);
    }
}
