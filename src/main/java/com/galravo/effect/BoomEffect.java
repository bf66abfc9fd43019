/*
 * Plays a boom animation over one cell and collects the cells of the 3x3 block around it that lie
 * on the board. Once more than half of its 0.5 s has passed, it reports each collected cell once
 * to the callback, then removes itself after the full duration.
 */
package com.galravo.effect;

import com.galravo.core.TextureAtlases;
import com.galravo.level.Board;
import com.galravo.level.GameListener;
import com.galravo.level.GridPoint;
import com.galravo.level.Matches;
import com.badlogic.gdx.scenes.scene2d.Group;

public class BoomEffect extends Group {

	private static float duration = 0.5f;
	private GridPoint cell;
	private double elapsed;

	private Board board;
	private Matches cells;
	private GameListener.ValueCallback target;

	public BoomEffect(GridPoint cell, Board board, GameListener.ValueCallback target) {
		this.target = target;
		this.board = board;
		this.elapsed = 0;
		this.cell = cell;

		collectCells();

		SpriteAnimation boom = new SpriteAnimation(TextureAtlases.mainEffectAtlas.createSprites("boom"), duration / 12f, 1);
		// Uses the same 60 px tile mapping as the larger boom, but without scaling: row 0, col 0,
		// height 9 centres the sprite at (30, 510).
		boom.setPosition(cell.row * 60 + 30 - boom.getWidth() / 2, (board.height - 1 - cell.col) * 60 + 30 + -boom.getHeight() / 2);
		addActor(boom);
	}

	@Override
	public void act(float delta) {
		elapsed += delta;
		if (elapsed > duration / 2) {
			// target is nulled after reporting, so later frames skip the loop.
			if (target != null) {
				for (GridPoint cell : cells)
					target.onValue(cell.row, cell.col);
				target = null;
			}
		}
		if (elapsed > duration) {
			remove();
		}
		super.act(delta);
	}

	private void collectCells() {
		cells = new Matches();
		// Scans rows and columns from -1 to +1, up to 9 cells; a corner cell keeps only 4 after
		// the isInMatrix check.
		for (int tRow = cell.row - 1; tRow <= cell.row + 1; tRow++) {
			for (int tCol = cell.col - 1; tCol <= cell.col + 1; tCol++) {
				if (board.isInMatrix(tRow, tCol)) {
					cells.add(new GridPoint(tRow, tCol));
				}
			}
		}
	}

	public Matches getCells() {
		return cells;
	}
}
