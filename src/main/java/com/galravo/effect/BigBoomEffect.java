/*
 * Plays a scaled boom animation over one cell and collects the cells of the 5x5 block around it
 * that lie on the board. Halfway through its 0.5 s life, it reports every collected cell once to
 * the callback. It then removes itself once the full duration has passed.
 */
package com.galravo.effect;

import com.galravo.core.TextureAtlases;
import com.galravo.level.Board;
import com.galravo.level.GameListener;
import com.galravo.level.GridPoint;
import com.galravo.level.Matches;
import com.badlogic.gdx.scenes.scene2d.Group;

public class BigBoomEffect extends Group {

	private static float duration = 0.5f;
	private GridPoint cell;
	private double elapsed;

	private Board board;
	private Matches cells;
	private GameListener.ValueCallback target;

	public BigBoomEffect(GridPoint cell, Board board, GameListener.ValueCallback target) {
		this.target = target;
		this.board = board;
		this.elapsed = 0;
		this.cell = cell;

		collectCells();

		SpriteAnimation boom = new SpriteAnimation(TextureAtlases.mainEffectAtlas.createSprites("boom"), duration / 12f, 1);
		// Tiles are 60 px, with cell.row giving x and cell.col flipped against board.height for y.
		// For row 2, col 0 and height 9: x = 150 - w/2, y = 510 - h/2, centring the sprite on the
		// tile.
		boom.setPosition(cell.row * 60 + 30 - boom.getWidth() / 2, (board.height - 1 - cell.col) * 60 + 30 + -boom.getHeight() / 2);
		boom.setScale(1.45f);
		addActor(boom);
	}

	@Override
	public void act(float delta) {
		elapsed += delta;
		if (elapsed > duration / 2) {
			// Clearing target after the loop makes the report happen on only one frame.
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
		// Scans rows and columns from -2 to +2 around the cell, up to 25 cells, keeping only those
		// isInMatrix accepts. A corner cell yields 9.
		for (int tRow = cell.row - 2; tRow <= cell.row + 2; tRow++) {
			for (int tCol = cell.col - 2; tCol <= cell.col + 2; tCol++) {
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
