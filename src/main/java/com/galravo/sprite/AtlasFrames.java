package com.galravo.sprite;

import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.FileReference;
import com.brashmonkey.spriter.Loader;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * Frames loader that renames the atlas's indexed regions when it is built and strips ".png" from
 * names before looking a region up.
 */
public class AtlasFrames extends Loader {
    private TextureAtlas atlas;
    @Override
    protected Object loadResource(FileReference attachment) {
        return createSprite(attachment);
    }

    public AtlasFrames (Data skeletonData, TextureAtlas atlas, String suffix) {
        super(skeletonData);
        this.atlas = atlas;
        Array<TextureAtlas.AtlasRegion> regions = this.atlas.getRegions();
        for(int i=0; i < regions.size; i++){
            TextureAtlas.AtlasRegion region = regions.get(i);
            // indexed regions get their index appended to the name
            if( region.index !=  -1){
                // This changes the shared atlas itself; the index is cleared with it, so a second
                // AtlasFrames over the same atlas leaves the renamed region as it is.
                region.name =  region.name + suffix + region.index;
                region.index = -1;
            }
        }
    }

    public AtlasFrames (Data skeletonData, TextureAtlas atlas) {
        // Default joins name and index with "_".
        this(skeletonData, atlas, "_");

    }

    protected Sprite createSprite (FileReference attachment) {
        // Looks the region up by the name with every ".png" removed.
        return this.atlas.createSprite(data.getFile(attachment).name.replace(".png", ""));
    }
    @Override
    public void dispose () {
        this.atlas.dispose();
    }

    public Data getSkeletonData() { return data; }
}
