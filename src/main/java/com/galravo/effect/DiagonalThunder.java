/*
 * Plays a crossed diagonal lightning strike and reports the cells on both diagonals through the
 * origin to a callback over time. The constructor walks four rays outward from the origin until
 * board.isInMatrix rejects a point, then places sprites using the far ends of those rays. Each act
 * frame advances an index along every ray longer than one cell and reports only the cell reached,
 * with no side neighbours. The group removes itself once all four rays reach their last entry, and
 * collectCells returns the four rays.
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

public class DiagonalThunder extends Group {

	private ValueCallback listener;
	private double elapsed;
	private GridPoint origin;
	/**
	 * Each ray holds the origin first, then cells further out; its index is the entry last
	 * reported and starts at 0.
	 */
	private Matches northWestCells;
	private int northWestIndex;
	private Matches southEastCells;
	private int southEastIndex;
	private Matches northEastCells;
	private int northEastIndex;
	private Matches southWestCells;
	private int southWestIndex;

	public DiagonalThunder(int x, int y, CellType thunderKind, Board board,
			final ValueCallback listener) {
		setTouchable(Touchable.disabled);

		this.origin = new GridPoint(x, y);

		this.southEastCells = new Matches();
		this.southEastIndex = 0;
		// bufRow and bufCol are reset to the origin before each ray; x feeds the row and y the col
		// of every GridPoint.
		int bufCol = y;
		int bufRow = x;
		// The do-while adds the origin before any bounds check, so every list holds at least one
		// cell and the get(size - 1) calls below have an entry to read. Each walk stops at the
		// first point board.isInMatrix rejects.
		do {
			// South-east ray: row rises while col falls; e.g. from (4, 4) it goes (5, 3), (6, 2)
			// and on.
			this.southEastCells.add(new GridPoint(bufRow, bufCol));
			++bufRow;
			--bufCol;
		} while (board.isInMatrix(bufRow, bufCol));

		this.northWestCells = new Matches();
		this.northWestIndex = 0;

		bufCol = y;
		bufRow = x;
		do {
			// North-west ray: row falls while col rises, so together with the south-east ray it
			// forms one line through the origin.
			this.northWestCells.add(new GridPoint(bufRow, bufCol));
			--bufRow;
			++bufCol;
		} while (board.isInMatrix(bufRow, bufCol));

		this.southWestCells = new Matches();
		this.southWestIndex = 0;
		bufCol = y;
		bufRow = x;
		do {
			// South-west ray: row and col both fall.
			this.southWestCells.add(new GridPoint(bufRow, bufCol));
			--bufRow;
			--bufCol;
		} while (board.isInMatrix(bufRow, bufCol));

		this.northEastCells = new Matches();
		this.northEastIndex = 0;

		bufCol = y;
		bufRow = x;
		do {
			// North-east ray: row and col both rise, completing the second line with the
			// south-west ray.
			this.northEastCells.add(new GridPoint(bufRow, bufCol));
			++bufRow;
			++bufCol;
		} while (board.isInMatrix(bufRow, bufCol));

		// Midpoint between the two ends of the first diagonal
		GridPoint seCorner = this.southEastCells.get(this.southEastCells.size() - 1);
		GridPoint nwCorner = this.northWestCells.get(this.northWestCells.size() - 1);

		// With offsetCol 0 this reduces to the mean of the two end rows times 60; e.g. end rows 8
		// and 0 give 4 * 60 = 240.
		float boomX = (((seCorner.row - board.offsetCol + nwCorner.row - board.offsetCol) / 2f
				+ board.offsetCol) * 60);
		// Mean of the two end cols, flipped against board.height.
		float boomY = ((board.height - 1 - ((seCorner.col - board.offsetRow + nwCorner.col
				- board.offsetRow) / 2f + board.offsetRow)) * 60);

		AnimatedActor thunder1Boom = UiEffects.createSprite("thunder_boom", "thunder_boom");
		thunder1Boom.setAnimation("thunder-lighting");
		thunder1Boom.setPosition(boomX, boomY);
		// The sprite for the south-east/north-west line gets 315 degrees, and the one for the
		// other line gets 45.
		thunder1Boom.setRotation(315);
		thunder1Boom.playOnce();
		addActor(thunder1Boom);

		GridPoint swCorner = this.southWestCells.get(this.southWestCells.size() - 1);
		GridPoint neCorner = this.northEastCells.get(this.northEastCells.size() - 1);

		// Midpoint of the south-west and north-east end rows plus half a cell; e.g. ends (0, 0)
		// and (8, 8) give (0 + 4 + 0.5) * 60 = 270.
		float lightningX = (swCorner.row + (neCorner.row - swCorner.row)
				/ 2f + 0.5f) * 60;

		// Midpoint of the end cols minus half a cell, flipped against board.height; with those
		// ends and height 9 this gives (8 - 3.5) * 60 = 270.
		float lightningY = (board.height - 1 - (swCorner.col + (neCorner.col - swCorner.col)
				/ 2f - 0.5f)) * 60;

		AnimatedActor thunder1Lightning = new AnimatedActor(thunder1Boom);
		thunder1Lightning.setAnimation("thunder-lighting");
		thunder1Lightning.setPosition(lightningX, lightningY);
		thunder1Lightning.setRotation(45);
		thunder1Lightning.playOnce();
		addActor(thunder1Lightning);

		// Places the centre sprite at the origin cell's middle, flipped against board.height, with
		// the same fixed 27 and -467 offsets as CrossThunder and VerticalThunder.
		float offsetY2 = (board.height - 1 - y) * 60 + 60 / 2;
		float lightning2Y = offsetY2 + 27;

		AnimatedActor thunder1Lightning2 = new AnimatedActor(thunder1Boom);
		thunder1Lightning2.setAnimation("thunder-center");
		thunder1Lightning2.setPosition(x * 60 + 60 / 2 - 467, lightning2Y);
		thunder1Lightning2.playOnce();
		addActor(thunder1Lightning2);

		this.listener = listener;
		elapsed = 0;
	}

	@Override
	public void act(float delta) {
		// Positions stay 0 for a one-cell ray or a null listener, so such a ray passes the removal
		// test at once.
		int seRow = 0;
		int nwRow = 0;
		int swRow = 0;
		int neRow = 0;

		this.elapsed += delta;

		if (this.listener != null) {
			if (this.southEastCells.size() > 1) {
				// Easing.linear gets elapsed, a start of 0, the ray length as span and length *
				// 0.08 as duration. The rounded result picks the entry, so longer rays are given
				// longer durations.
				seRow = Math.round(Easing.linear(this.elapsed, 0, this.southEastCells.size(),
						this.southEastCells.size() * .08f));

				// A report needs a changed, in-range index, and only the ray cell itself is
				// reported.
				if (seRow != this.southEastIndex && seRow < this.southEastCells.size()) {
					this.southEastIndex = seRow;
					this.listener.onValue(this.southEastCells.get(this.southEastIndex).row,
							this.southEastCells.get(this.southEastIndex).col);
				}
			}

			if (this.northWestCells.size() > 1) {
				nwRow = Math.round(Easing.linear(this.elapsed, 0, this.northWestCells.size(),
						this.northWestCells.size() * .08f));
				if (nwRow != this.northWestIndex && nwRow < this.northWestCells.size()) {
					this.northWestIndex = nwRow;
					this.listener.onValue(this.northWestCells.get(this.northWestIndex).row,
							this.northWestCells.get(this.northWestIndex).col);
				}
			}

			if (this.southWestCells.size() > 1) {
				swRow = Math.round(Easing.linear(this.elapsed, 0, this.southWestCells.size(),
						this.southWestCells.size() * .08f));
				if (swRow != this.southWestIndex && swRow < this.southWestCells.size()) {
					this.southWestIndex = swRow;
					this.listener.onValue(this.southWestCells.get(this.southWestIndex).row,
							this.southWestCells.get(this.southWestIndex).col);
				}
			}

			if (this.northEastCells.size() > 1) {
				neRow = Math.round(Easing.linear(this.elapsed, 0, this.northEastCells.size(),
						this.northEastCells.size() * .08f));
				if (neRow != this.northEastIndex && neRow < this.northEastCells.size()) {
					this.northEastIndex = neRow;
					this.listener.onValue(this.northEastCells.get(this.northEastIndex).row,
							this.northEastCells.get(this.northEastIndex).col);
				}
			}
		}

		// All four rays must reach their last entry in the same frame; a position past the end
		// also passes.
		if (seRow >= this.southEastCells.size() - 1 && nwRow >= this.northWestCells.size() - 1
				&& swRow >= this.southWestCells.size() - 1 && neRow >= this.northEastCells.size() - 1) {
			remove();
		}

		super.act(delta);
	}

	/**
	 * Returns the four rays with no neighbour lists. The origin heads every ray, so it appears
	 * four times.
	 */
	public MatchList collectCells() {
		MatchList result = new MatchList();
		result.add(this.southEastCells);
		result.add(this.northWestCells);
		result.add(this.southWestCells);
		result.add(this.northEastCells);
		return result;
	}
}
