/*
 * Plays a lightning strike along the origin's row and reports a band of cells three wide to a
 * callback over time. The constructor places two sprites, walks row outward both ways from the
 * origin and reports the origin's col neighbours at once. Each act frame advances along both walks
 * and reports the cell reached with its col neighbours. The group removes itself when both walks
 * end, and collectCells returns the same band as six lists.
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

public class HorizontalThunder extends Group {

	private ValueCallback listener;
	private double elapsed;
	private GridPoint origin;
	/**
	 * leftCells runs from origin.row down to grid.offsetCol and rightCells up to offsetCol + size
	 * - 1; both start with the origin, and each index is the entry last reported.
	 */
	private Matches leftCells;
	private int leftIndex;
	private Matches rightCells;
	private int rightIndex;
	private Board grid;

	public HorizontalThunder(int x, int y, CellType thunderKind, Board board,
							 final ValueCallback listener) {
		setTouchable(Touchable.disabled);
		grid = board;

		// Centres the rotated boom across the board at size / 2 grid units, e.g. size 9 gives 270.
		// Its y is the origin's y, flipped against grid.height, plus half a cell.
		float offsetXR = grid.size / 2f * 60;
		float offsetYR = (grid.height - 1 - y + 0.5f) * 60;

		AnimatedActor thunderRBoom = UiEffects.createSprite("thunder_boom", "thunder_boom");
		thunderRBoom.setAnimation("thunder-lighting_double");
		thunderRBoom.setPosition(offsetXR, offsetYR);
		thunderRBoom.setRotation(90);
		thunderRBoom.playOnce();
		addActor(thunderRBoom);

		float offsetY1 = (grid.height - 1 - y) * 60 + 60 / 2;
		float lightningY = offsetY1 + 467;

		AnimatedActor thunderRLightning1 = new AnimatedActor(thunderRBoom);
		thunderRLightning1.setAnimation("thunder-centerh");
		thunderRLightning1.setPosition(x * 60 + 60 / 2 + 27, lightningY);
		thunderRLightning1.playOnce();
		addActor(thunderRLightning1);

		this.listener = listener;

		this.elapsed = 0;
		this.origin = new GridPoint(x, y);

		leftCells = new Matches();
		leftIndex = 0;

		// e.g. offsetCol 0 and origin row 3 give rows 3, 2, 1, 0.
		for (int i = origin.row; i >= grid.offsetCol; --i) {
			leftCells.add(new GridPoint(i, origin.col));
		}

		rightCells = new Matches();
		rightIndex = 0;

		// The bound is exclusive; with offsetCol 0, size 9 and origin row 3 this gives rows 3 to
		// 8.
		for (int i = origin.row; i < grid.offsetCol + grid.size; ++i) {
			rightCells.add(new GridPoint(i, origin.col));
		}

		// act does not report entry 0 on its first step, so the origin's col neighbours are
		// reported here, each only within offsetRow .. offsetRow + size - 1.
		if (origin.col + 1 < grid.offsetRow + grid.size) {
			listener.onValue(origin.row, origin.col + 1);
		}

		if (origin.col - 1 >= grid.offsetRow) {
			listener.onValue(origin.row, origin.col - 1);
		}
	}

	@Override
	public void act(float delta) {
		int lRow = 0;
		int rRow = 0;
		elapsed += delta;
		if (listener != null) {
			if (leftCells.size() > 1) {
				// Rounded Easing.linear output, with elapsed, a start of 0, the walk length as
				// span and length * 0.08 as duration. It stays 0 for a one-cell walk or a null
				// listener.
				lRow = Math.round(Easing.linear(elapsed, 0, leftCells.size(), leftCells.size()
						* .08f));
				if (lRow != leftIndex && lRow < leftCells.size()) {
					leftIndex = lRow;
					listener.onValue(leftCells.get(leftIndex).row, leftCells.get(leftIndex).col);
					// The cells at col + 1 and col - 1 of each reached cell are reported only when
					// they lie inside the board.
					if (leftCells.get(leftIndex).col + 1 < grid.offsetRow + grid.size) {
						listener.onValue(leftCells.get(leftIndex).row,
								leftCells.get(leftIndex).col + 1);
					}
					if (leftCells.get(leftIndex).col - 1 >= grid.offsetRow + 0) {
						listener.onValue(leftCells.get(leftIndex).row,
								leftCells.get(leftIndex).col - 1);
					}
				}

			}

			if (rightCells.size() > 1) {
				rRow = Math.round(Easing.linear(elapsed, 0, rightCells.size(), rightCells.size()
						* .08f));
				if (rRow != rightIndex && rRow < rightCells.size()) {
					rightIndex = rRow;
					listener.onValue(rightCells.get(rightIndex).row, rightCells.get(rightIndex).col);

					if (rightCells.get(rightIndex).col + 1 < grid.offsetRow + grid.size) {
						listener.onValue(rightCells.get(rightIndex).row,
								rightCells.get(rightIndex).col + 1);
					}
					if (rightCells.get(rightIndex).col - 1 >= grid.offsetRow + 0) {
						listener.onValue(rightCells.get(rightIndex).row,
								rightCells.get(rightIndex).col - 1);
					}
				}
			}
		}

		// Both walks must reach their last entry in the same frame before the group removes
		// itself.
		if (lRow >= leftCells.size() - 1 && rRow >= rightCells.size() - 1) {
			remove();
		}

		super.act(delta);
	}

	public MatchList collectCells() {
		MatchList res = new MatchList();
		res.add(leftCells);
		res.add(rightCells);

		// Add the neighbouring cells above and below each line
		int count = res.size();
		// count is fixed before the loop so the lists appended inside it are not expanded again.
		// The result is left, right, then a col+1 and a col-1 list for each walk.
		for(int i=0; i < count; i++) {
			Matches l = new Matches();
			Matches r = new Matches();
			for(GridPoint p : res.get(i)) {
				if(p.col + 1 < grid.offsetRow + grid.size) {
					l.add(new GridPoint(p.row, p.col+1));
				}
				if(p.col - 1 >= grid.offsetRow) {
					r.add(new GridPoint(p.row, p.col-1));
				}
			}
			res.add(l);
			res.add(r);
		}

		return res;
	}

}
