/*
 * Draws one texture region at the actor's position, size, origin and rotation, sized by default to
 * the region's pixel dimensions.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class RegionActor extends Actor {
	protected TextureRegion region;

	public RegionActor(TextureRegion region) {
		// A null region leaves the actor 0 by 0, and draw skips it.
		float width = 0, height = 0;

		if (region != null) {
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		}

		setRegion(region, width, height);
	}

	public void setRegion(TextureRegion region, float width, float height) {
		this.region = region;
		super.setSize(width, height);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Uses the smaller alpha rather than their product, e.g. actor 0.5 under parent 0.8 draws
		// at 0.5; the actor's scale is not applied.
		if (getColor().a < parentAlpha)
			parentAlpha = getColor().a;
		batch.setColor(getColor().r, getColor().g, getColor().b, parentAlpha);
		if (region != null) {
			batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, getRotation());
		}
	}
}
