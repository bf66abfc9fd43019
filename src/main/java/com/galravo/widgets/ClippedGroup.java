package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Draws its children between clipBegin(getX(), getY(), getWidth(), getHeight()) and clipEnd(). Keep that order around super.draw.
 */
public class ClippedGroup extends Group {
	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.flush();
		if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
			super.draw(batch, parentAlpha);
			clipEnd();
		}
	}
}
