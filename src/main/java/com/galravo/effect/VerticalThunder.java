/*
 * Plays a lightning strike through the origin's col and reports each cell along that single line
 * to a callback over time. The constructor places two sprites and walks col outward both ways from
 * the origin. Each act frame advances along both walks and reports the cell reached. Once both
 * walks reach their end, the group drops its sprites and removes itself, and collectCells returns
 * the two walks.
 */
package com.galravo.effect;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.Easing;
import com.galravo.core.UiEffects;
import com.galravo.level.Board;
import com.galravo.level.GridPoint;
import com.galravo.level.MatchList;
import com.galravo.level.Matches;
import com.galravo.level.Cell.CellType;
import com.galravo.level.GameListener.ValueCallback;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class VerticalThunder extends Group {

	private ValueCallback listener;
	private double elapsed;
	private Matches downCells;
	private int downIndex;
	private Matches upCells;
	private int upIndex;
	private GridPoint origin;

	public VerticalThunder(int x, int y, CellType thunderKind, Board board,
						   final ValueCallback listener) {
		setTouchable(Touchable.disabled);

		// Puts the boom at the board's vertical middle, flipped against board.height; e.g. height
		// 9 and size 9 give (8 - 4.5) * 60 = 210.
		float offsetY0 = (board.height - 1 - board.size / 2f) * 60;

		AnimatedActor thunder0Boom = UiEffects.createSprite("thunder_boom", "thunder_boom");
		thunder0Boom.setAnimation("thunder-lighting");
		thunder0Boom.setPosition(x * 60 + 60 / 2, offsetY0);
		thunder0Boom.playOnce();
		addActor(thunder0Boom);

		float offsetY1 = (board.height - 1 - y) * 60 + 60 / 2;
		float lightningY = offsetY1 + 27;

		AnimatedActor thunder0Lightning1 = new AnimatedActor(thunder0Boom);
		thunder0Lightning1.setAnimation("thunder-center");
		thunder0Lightning1.setPosition(x * 60 + 60 / 2 - 467, lightningY);
		thunder0Lightning1.playOnce();
		addActor(thunder0Lightning1);

		this.listener = listener;

		this.elapsed = 0;
		this.origin = new GridPoint(x, y);

		downCells = new Matches();
		downIndex = 0;

		// downCells runs col from the origin down to offsetRow, and upCells runs up to offsetRow +
		// size - 1. Both start with the origin, which is not reported when the index first rounds
		// to 0.
		for (int i = this.origin.col; i >= board.offsetRow; --i) {
			downCells.add(new GridPoint(this.origin.row, i));
		}
		upCells = new Matches();
		upIndex = 0;
		for (int i = this.origin.col; i < board.offsetRow + board.size; ++i) {
			upCells.add(new GridPoint(this.origin.row, i));
		}
	}

	@Override
	public void act(float delta) {
		int downPosition = 0;
		int upPosition = 0;
		elapsed += delta;
		if (this.listener != null) {
			if (downCells.size() > 1) {
				// Easing.linear gets elapsed, a start of 0, the walk length as span and length *
				// 0.08 as duration, and the rounded result picks the entry. A jump of two in one
				// frame skips the entry between.
				downPosition = Math.round(Easing.linear(elapsed, 0, downCells.size(), downCells.size()
						* .08f));
				if (downPosition != downIndex && downPosition < downCells.size()) {
					downIndex = downPosition;
					listener.onValue(downCells.get(downIndex).row, downCells.get(downIndex).col);
				}
			}

			if (upCells.size() > 1) {
				upPosition = Math.round(Easing.linear(elapsed, 0, upCells.size(), upCells.size() * .08f));
				if (upPosition != upIndex && upPosition < upCells.size()) {
					upIndex = upPosition;
					listener.onValue(upCells.get(upIndex).row, upCells.get(upIndex).col);
				}
			}
		}

		// A one-cell list leaves its position at 0, which already meets size - 1.
		if (downPosition >= downCells.size() - 1 && upPosition >= upCells.size() - 1) {
			// Drops the sprite actors before the group leaves its parent.
			clearChildren();
			remove();
		}

		super.act(delta);
	}

	/**
	 * Returns the two walks with no neighbour lists; the origin is in both.
	 */
	public MatchList collectCells() {
		MatchList res = new MatchList();
		res.add(downCells);
		res.add(upCells);
		return res;
	}
}
