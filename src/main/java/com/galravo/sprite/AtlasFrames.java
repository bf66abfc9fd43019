package com.galravo.sprite;

import com.b.a.e;
import com.b.a.j;
import com.b.a.m;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * Frames loader that renames the atlas's indexed regions when it is built and strips ".png" from
 * names before looking a region up.
 */
public class AtlasFrames extends m {
    private TextureAtlas atlas;
    @Override
    protected Object b(j attachment) {
        return createSprite(attachment);
    }

    public AtlasFrames (e skeletonData, TextureAtlas atlas, String suffix) {
        super(skeletonData);
        this.atlas = atlas;
        Array r = this.atlas.a();
        for(int i=0; i < r.size; i++){
            TextureAtlas.AtlasRegion re = (TextureAtlas.AtlasRegion)r.a(i);
            // indexed regions get their index appended to the name
            if( re.index !=  -1){
                // This changes the shared atlas itself; the index is cleared with it, so a second
                // AtlasFrames over the same atlas leaves the renamed region as it is.
                re.name =  re.name + suffix + re.index;
                re.index = -1;
            }
        }
    }

    public AtlasFrames (e skeletonData, TextureAtlas atlas) {
        // Default joins name and index with "_".
        this(skeletonData, atlas, "_");

    }

    protected Sprite createSprite (j attachment) {
        // Looks the region up by the name with every ".png" removed.
        return this.atlas.c(b.a(attachment).b.replace(".png", ""));
    }
    @Override
    public void a () {
        this.atlas.c();
    }

    public e getSkeletonData() { return b; }
}
