/*
 * Renders one board cell as a 60x60 group whose children are decorations, each marked by a tag
 * string in its user object. The constructor adds the X2 decorations; updateCell then calls
 * applyKeyState and applyCellType, and each swaps the children carrying one tag for a fresh sprite
 * or a looping animation taken from the shared icon atlases.
 */
package com.galravo.widgets;

import com.galravo.core.TextureAtlases;
import com.galravo.level.Cell;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

public class CellView extends Group {
	private static final String CELL_TYPE_TAG = "CELL_TYPE_TAG";
	private static final String KEY_TAG = "KEY_TAG";

	public CellView(Cell cell) {
		// An X2 cell gets an image (if the region exists) and a particle badge, both tagged
		// CELL_TYPE_TAG. findChildByTag returns only the first match, so a replace removes them one
		// by one until none is left.
		if (cell.bonus == Cell.BonusType.X2) {
			TextureAtlas.AtlasRegion ar = TextureAtlases.mainIconAtlas.findRegion("cell_x2");
			if (ar != null) {
				final Actor image = new RegionImage(ar, 60, 60);
				image.setUserObject(CELL_TYPE_TAG);
				addActor(image);
			}
			addX2Badge();
		}

		setSize(60, 60);
	}

	/**
	 * Returns the first child, in draw order, whose user object equals the tag, or null when none
	 * does; children without a user object are skipped.
	 */
	public Actor findChildByTag(String tag) {
		for (Actor actor : getChildren()) {
			if (actor.getUserObject() != null && actor.getUserObject().equals(tag))
				return actor;
		}
		return null;
	}

	private void replaceTaggedSprite(boolean turnOn, String tag,
			String regionName) {
		for (Actor actor = findChildByTag(tag); actor != null; actor = findChildByTag(tag)) {
			actor.remove();
		}
		if (turnOn) {
			TextureAtlas.AtlasRegion ar = TextureAtlases.mainIconAtlas.findRegion(regionName);
			if (ar != null) {
				final RegionImage image = new RegionImage(ar, 60, 60);
				image.setUserObject(tag);
				// The new sprite starts at scale 0 and grows to full size over 0.3 seconds.
				image.setScale(0);
				addActor(image);
				image.addAction(Actions.scaleTo(1, 1, 0.3f));
			}
		}
	}

	private void replaceTaggedAnimation(boolean turnOn, String tag,
			String animationName) {
		for (Actor actor = findChildByTag(tag); actor != null; actor = findChildByTag(tag)) {
			actor.remove();
		}
		if (turnOn) {
			Array frames = TextureAtlases.mainIconEffectAtlas
					.createSprites(animationName);

			// If the effect atlas has no frames for this name, the cell ends up without that
			// decoration, because the old one was already removed.
			if (frames.size > 0) {
				AnimatedSprite anim = new AnimatedSprite(frames, 0.15f);
				anim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
				anim.setUserObject(tag);
				addActor(anim);
			}
		}
	}

	public void applyCellType(Cell cell) {
		if (cell.bonus == Cell.BonusType.Normal) {
			// For example, bonusValue 3 loads frames named cell_type3; a value of 0 or less only
			// clears the old type animation.
			replaceTaggedAnimation(cell.bonusValue > 0, CELL_TYPE_TAG,
					"cell_type" + cell.bonusValue);
		} else if (cell.bonus == Cell.BonusType.Stretch) {
			replaceTaggedSprite(true, CELL_TYPE_TAG, "stretch");
		} else if (cell.bonus == Cell.BonusType.FindKey) {
			replaceTaggedSprite(true, CELL_TYPE_TAG, "find_key" + cell.bonusValue);
		} else if (cell.bonus == Cell.BonusType.None) {
			// Walks down from the last child because each remove shrinks the array; every child
			// goes, including the key sprite and the X2 badge.
			SnapshotArray<Actor> arr = getChildren();
			for (int i = arr.size - 1; i >= 0; i--) {
				arr.get(i).remove();
			}
		}
	}

	public void applyKeyState(Cell cell) {
		replaceTaggedSprite(cell.hasKey, KEY_TAG, "key");
	}

	private void addX2Badge() {
		ParticleActor x2 = new ParticleActor("effects/x2.xml",
				TextureAtlases.playScreenAtlas);
		x2.setPosition(0, -30);
		x2.setUserObject(CELL_TYPE_TAG);
		addActor(x2);
	}

	/**
	 * The key state is applied before the cell type, so for a None cell the key sprite just added
	 * is removed again by the clear.
	 */
	public void updateCell(Cell cell) {
		applyKeyState(cell);
		applyCellType(cell);
	}
}
