package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class SpeechBubble extends Group {
    // Stacks the end region, the tiled body and the start region from bottom to top
    public SpeechBubble(TextureRegion startRegion, TextureRegion bodyRegion, TextureRegion endRegion, float width, float height) {
        // The +2 here and the -1 offset below make the body reach one unit into each end region,
        // so no gap shows between pieces.
        TiledGroup bubbleBody = new TiledGroup(bodyRegion, width, height - startRegion.t() - endRegion.t() + 2);
        bubbleBody.b(0, endRegion.t() - 1);
        c(bubbleBody);

        RegionActor endEffect = new RegionActor(endRegion);
        c(endEffect);

        RegionActor startEffect = new RegionActor(startRegion);
        startEffect.b(0, height - startRegion.t());
        c(startEffect);

        f(width, height);
    }
}
