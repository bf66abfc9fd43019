/*
 * Builds a w-wide banner from left and right caps with the center region tiled between them.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class RibbonGroup extends Group {
    public RibbonGroup(TextureRegion left, TextureRegion center, TextureRegion right, float w, float h) {
        buildBanner(left, center, right, w, h, 2);
    }

    public RibbonGroup(TextureRegion left, TextureRegion center, TextureRegion right, float w, float h, int offset) {
        buildBanner(left, center, right, w, h, offset);
    }

    private void buildBanner(TextureRegion left, TextureRegion center, TextureRegion right, float w, float h, int offset) {
        // The middle is widened by offset and shifted left by offset / 2 (integer division), so it
        // runs under both caps, which are added later and draw on top. Example: w 300, caps 40,
        // offset 2: middle x 39 to 261, right cap at 260.
        TiledGroup mid = new TiledGroup(center, w - left.getRegionWidth() - right.getRegionWidth() + offset, h);
        mid.setPosition(left.getRegionWidth() - offset / 2, 0);
        addActor(mid);

        RegionActor leftCap = new RegionActor(left);
        addActor(leftCap);

        RegionActor rightCap = new RegionActor(right);
        rightCap.setPosition(w - (right.getRegionWidth()), 0);
        addActor(rightCap);

        setSize(w, h);
    }
}
