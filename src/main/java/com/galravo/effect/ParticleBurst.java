/*
 * Scatters one image per atlas region along an arc with a random sideways and downward offset, and
 * each image removes itself when its arc ends. The group removes itself on the first act in which
 * it has no children.
 */
package com.galravo.effect;

import com.galravo.action.ArcMoveAction;
import com.galravo.widgets.RegionImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class ParticleBurst extends Group {

	Array<TextureAtlas.AtlasRegion> regions;

	public ParticleBurst(Array<TextureAtlas.AtlasRegion> regions) {
		this.regions = regions;
		setTouchable(Touchable.disabled);
	}

	public void burst() {
		for (int i = 0; i < regions.size; i++) {
			float offset = MathUtils.random(30, 150);
			// The offset has a random sign, so particles spread left or right by 30 to 150 px.
			float direction = MathUtils.randomBoolean() ? -offset : offset;

			final RegionImage image = new RegionImage(regions.get(i));
			image.setTouchable(Touchable.disabled);
			// MathUtils.random(760f, 100f) still returns a value between 100 and 760, which is
			// negated into a downward drop.
			image.addAction(Actions.sequence(
					ArcMoveAction.create(direction, (-1) * MathUtils.random(760f, 100f)),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							image.remove();
						}
					})));

			addActor(image);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// If burst has not added any images by the first act, the group is removed at once.
		if (!hasChildren()) {
			remove();
		}
	}
}
