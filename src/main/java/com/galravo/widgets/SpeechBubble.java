/*
 * Builds a vertical bubble of fixed width and height from three texture regions, filling the
 * middle by tiling one region between two fixed-height caps.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class SpeechBubble extends Group {
    // Stacks the end region, the tiled body and the start region from bottom to top
    public SpeechBubble(TextureRegion startRegion, TextureRegion bodyRegion, TextureRegion endRegion, float width, float height) {
        // The body overlaps each cap by one unit to hide seams. With height 109 and 20-high caps
        // it is 71 tall and starts at y 19.
        TiledGroup bubbleBody = new TiledGroup(bodyRegion, width, height - startRegion.getRegionHeight() - endRegion.getRegionHeight() + 2);
        bubbleBody.setPosition(0, endRegion.getRegionHeight() - 1);
        addActor(bubbleBody);

        RegionActor endCap = new RegionActor(endRegion);
        addActor(endCap);

        RegionActor startCap = new RegionActor(startRegion);
        startCap.setPosition(0, height - startRegion.getRegionHeight());
        addActor(startCap);

        setSize(width, height);
    }
}
