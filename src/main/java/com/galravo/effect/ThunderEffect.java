/*
 * Plays two lightning animations at a cell, then sweeps outward from that cell through the cells
 * of its line, one list going down in row index and one going up. Each new index along either list
 * is reported to the callback as time advances. The group clears and removes itself once both
 * sweeps reach their last index. getStruckCells gives both lists for callers that need the whole
 * affected line.
 */
package com.galravo.effect;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.Easing;
import com.galravo.core.UiEffects;
import com.galravo.level.Board;
import com.galravo.level.Cell;
import com.galravo.level.GameListener;
import com.galravo.level.GridPoint;
import com.galravo.level.MatchList;
import com.galravo.level.Matches;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ThunderEffect extends Group {

	private GridPoint origin;
	private Matches upCells;
	private Matches downCells;

	private GameListener.ValueCallback listener;
	private double elapsed;

	private int upIndex;
	private int downIndex;

	public ThunderEffect(int row, int col, Cell.CellType cType, Board board, GameListener.ValueCallback cellCallback) {
		setTouchable(Touchable.disabled);
		// The first bolt is centred across the board (size / 2 tiles of 60 px) at the centre of
		// the tile row for col.
		float x = board.size / 2f * 60;
		float y = (board.height - 1 - col + 0.5f) * 60;

		AnimatedActor thunder1 = UiEffects.createSprite("thunder_boom", "thunder_boom");
		thunder1.setAnimation("thunder-lighting");
		thunder1.setPosition(x, y);
		thunder1.setAngle(90);
		thunder1.playOnce();
		addActor(thunder1);

		// The second bolt is placed at the cell's tile centre plus fixed offsets of 27 px and 467
		// px.
		x = row * 60 + 30 + 27;
		y = (board.height - 1 - col) * 60 + 30 + 467;
		AnimatedActor thunder2 = new AnimatedActor(thunder1);
		thunder2.setAnimation("thunder-centerh");
		thunder2.setPosition(x, y);
		thunder2.playOnce();
		addActor(thunder2);

		// ----------

		listener = cellCallback;
		elapsed = 0;
		origin = new GridPoint(row, col);

		upCells = new Matches();
		upIndex = 0;
		// Both lists start at origin, so index 0 is the origin cell, which act() never reports
		// because it only reports changed indices.
		for (int tR = origin.row; tR >= board.offsetCol; tR--)
			upCells.add(new GridPoint(tR, origin.col));

		downCells = new Matches();
		downIndex = 0;
		// With offsetCol 0, size 9 and origin row 3, upCells holds rows 3..0 (4 cells) and
		// downCells holds rows 3..8 (6 cells).
		for (int tR = origin.row; tR < board.offsetCol + board.size; tR++)
			downCells.add(new GridPoint(tR, origin.col));
	}

	@Override
	public void act(float delta) {
		elapsed += delta;

		int upPosition = 0;
		int downPosition = 0;

		if (listener != null) {
			if (upCells.size() > 1) {
				// The duration passed is 0.08 s per cell in the list. At most one index is
				// reported per frame, so if the position jumps by more than one in a single frame,
				// the skipped cells are never reported.
				upPosition = Math.round(Easing.linear(elapsed, 0, upCells.size(), upCells.size() * 0.08f));
				if (upPosition != upIndex && upPosition < upCells.size()) {
					upIndex = upPosition;
					listener.onValue(upCells.get(upIndex).row, upCells.get(upIndex).col);
				}
			}

			if (downCells.size() > 1) {
				downPosition = Math.round(Easing.linear(elapsed, 0, downCells.size(), downCells.size() * 0.08f));

				if (downPosition != downIndex && downPosition < downCells.size()) {
					downIndex = downPosition;
					listener.onValue(downCells.get(downIndex).row, downCells.get(downIndex).col);
				}

			}

		}
		// The positions are locals reset to 0 on every frame. A list of one cell, or a null
		// listener, leaves them at 0. With a null listener, the group is removed only when each
		// list has at most one cell.
		if (upPosition >= upCells.size() - 1 && downPosition >= downCells.size() - 1) {
			clearChildren();
			remove();
		}
		super.act(delta);
	}

	public MatchList getStruckCells() {
		// Each call builds a new MatchList holding both lists; the origin cell appears in each of
		// them.
		MatchList cells = new MatchList();
		cells.add(upCells);
		cells.add(downCells);
		return cells;
	}
}
