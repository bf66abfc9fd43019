package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws one texture region at the actor's bounds.
 */
public class RegionActor extends Actor {
	protected TextureRegion region;

	public RegionActor(TextureRegion region) {
		float width = 0, height = 0;

		// A null region gives a 0 by 0 actor that draws nothing.
		if (region != null) {
			width = region.s();
			height = region.t();
		}

		setRegion(region, width, height);
	}

	public void setRegion(TextureRegion region, float width, float height) {
		this.region = region;
		super.f(width, height);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (P().a < parentAlpha)
			parentAlpha = P().a;
		batch.a(P().r, P().g, P().b, parentAlpha);
		if (region != null) {
			batch.a(region, D(), E(), K(), L(), F(), G(), 1, 1, O());
		}
	}
}
