/*
 * Fills a w by h box with a grid of one region from the bottom-left and clips drawing to that box.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class TiledGroup extends Group {
    public TiledGroup(TextureRegion r, float w, float h) {

        float rw = r.getRegionWidth();
        float rh = r.getRegionHeight();

        int col = (int) (w / rw);
        // Rounds up: w 100 with 30-wide tiles gives 3, then 4, covering 120; the clip cuts the
        // extra 20.
        if (col * rw < w) col++;

        int row = (int) (h / rh);
        if (row * rh < h) row++;

        for (int y = 0; y < row; y++)
            for (int x = 0; x < col; x++) {
                RegionActor reg = new RegionActor(r);
                reg.setPosition(x * rw, y * rh);
                addActor(reg);
            }

        setSize(w, h);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flushes pending sprites so the clip applies only to this group's tiles.
        batch.flush();
        clipBegin(getX(), getY(), getWidth(), getHeight());
        super.draw(batch, parentAlpha);
        clipEnd();
    }
}
