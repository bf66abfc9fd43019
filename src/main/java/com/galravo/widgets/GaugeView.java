/*
 * Draws a bar from a texture region and crops it to a percentage of the group's width. setPercent
 * shrinks the bar's region and its drawn width together, so the image is cut off on the right
 * rather than squeezed, and updatePercent clears any running actions first.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class GaugeView extends Group {

    private RegionImage bar;

    public GaugeView(TextureRegion region) {
        // The bar gets its own TextureRegion copy, so cropping it leaves the caller's region at
        // full width.
        bar = new RegionImage(new TextureRegion(region));
        addActor(bar);
        setSize(region.getRegionWidth(), region.getRegionHeight());
        setOrigin(Align.center);
    }

    private float percent = 100;

    public void setPercent(float percent) {
        // Clamped to 0..100. For example, 50 with a getWidth() of 200 gives w = 100.
        if (percent > 100) percent = 100;
        else if (percent < 0) percent = 0;
        this.percent = percent;

        float w = this.percent / 100 * getWidth();
        // The region width is rounded to whole texels, while the actor width keeps the fraction.
        bar.getRegion().setRegionWidth(MathUtils.round(w));
        bar.setWidth(w);
    }

    public void updatePercent(float value) {
        clearActions();
        setPercent(value);
    }
}
