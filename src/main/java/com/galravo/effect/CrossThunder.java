/*
 * Plays a lightning strike along the origin's col and reports a band of cells three wide to a
 * callback over time. The constructor places two sprites and builds two walks outward from the
 * origin along col. It also reports the origin's row neighbours at once. Each act frame then
 * advances an index along both walks and reports the cell reached together with its row
 * neighbours. The group removes itself when both walks reach their last entry, and collectCells
 * returns the same band as lists.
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

public class CrossThunder extends Group {

    private Board grid;
    private ValueCallback listener;
    /**
     * Seconds summed from act's delta since construction; it drives the position along both walks.
     */
    private double elapsed;
    private GridPoint origin;
    /**
     * Cells from origin.col down to board.offsetRow inclusive, origin first; downIndex is the
     * entry last reported and starts at 0.
     */
    private Matches downCells;
    private int downIndex;
    /**
     * Cells from origin.col up to board.offsetRow + size - 1, origin first; upIndex works like
     * downIndex.
     */
    private Matches upCells;
    private int upIndex;

    public CrossThunder(int x, int y, CellType thunderKind, Board board,
            final ValueCallback listener) {
        setTouchable(Touchable.disabled);
        grid = board;

        // Puts the boom size / 2 grid units below the top row, flipped against board.height
        // because scene2d's y axis points up; e.g. height 9, size 9 gives (8 - 4.5) * 60 = 210.
        float offsetY0 = (board.height - 1 - board.size / 2f) * 60;

        AnimatedActor thunder0Boom = UiEffects.createSprite("thunder_boom", "thunder_boom");
        thunder0Boom.setAnimation("thunder-lighting_double");
        // 60 / 2 is integer division and yields 30, so x * 60 + 30 is the middle of the origin's
        // column.
        thunder0Boom.setPosition(x * 60 + 60 / 2, offsetY0);
        thunder0Boom.playOnce();
        addActor(thunder0Boom);

        // Flips the origin's y the same way and adds 30 for the cell middle; e.g. height 9, y 2
        // gives 6 * 60 + 30 = 390.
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

        // Walks col downward with both ends included; e.g. offsetRow 0 and origin col 3 give cols
        // 3, 2, 1, 0.
        for (int i = this.origin.col; i >= board.offsetRow; --i) {
            downCells.add(new GridPoint(this.origin.row, i));
        }
        upCells = new Matches();
        upIndex = 0;
        // The upper bound is exclusive; with offsetRow 0, size 9 and origin col 3 this gives cols
        // 3 to 8, six entries that share the origin with downCells.
        for (int i = this.origin.col; i < board.offsetRow + board.size; ++i) {
            upCells.add(new GridPoint(this.origin.row, i));
        }

        // act skips index 0 on its first step, so the origin's row neighbours are reported here.
        // Each one is checked against offsetCol .. offsetCol + size - 1.
        if (this.origin.row + 1 < board.offsetCol + board.size) {
            listener.onValue(this.origin.row + 1, this.origin.col);
        }

        if (this.origin.row - 1 >= board.offsetCol + 0) {
            listener.onValue(this.origin.row - 1, this.origin.col);
        }
    }

    @Override
    public void act(float delta) {
        // Positions are recomputed each frame. They stay 0 for a one-cell walk or a null listener,
        // and the removal test below relies on that.
        int downPosition = 0;
        int upPosition = 0;
        elapsed += delta;
        if (this.listener != null) {
            if (downCells.size() > 1) {
                // Passes elapsed, a start of 0, the walk length as span and length * 0.08 as
                // duration to Easing.linear, then rounds the result to an entry index.
                downPosition = Math.round(Easing.linear(elapsed, 0, downCells.size(), downCells.size() * .08f));
                // A report needs a changed index that is still inside the list. If one frame moves
                // the index by two, the entry between is not reported.
                if (downPosition != downIndex && downPosition < downCells.size()) {
                    downIndex = downPosition;
                    listener.onValue(downCells.get(downIndex).row, downCells.get(downIndex).col);
                    // Each reached cell also reports the rows on either side that lie within
                    // offsetCol .. offsetCol + size - 1.
                    if (downCells.get(downIndex).row + 1 < grid.offsetCol + grid.size) {
                        listener.onValue(downCells.get(downIndex).row + 1,
                                downCells.get(downIndex).col);
                    }
                    if (downCells.get(downIndex).row - 1 >= grid.offsetCol + 0) {
                        listener.onValue(downCells.get(downIndex).row - 1,
                                downCells.get(downIndex).col);
                    }
                }
            }

            if (upCells.size() > 1) {
                upPosition = Math.round(Easing.linear(elapsed, 0, upCells.size(), upCells.size() * .08f));
                if (upPosition != upIndex && upPosition < upCells.size()) {
                    upIndex = upPosition;
                    listener.onValue(upCells.get(upIndex).row, upCells.get(upIndex).col);
                    if (upCells.get(upIndex).row + 1 < grid.offsetCol + grid.size) {
                        listener.onValue(upCells.get(upIndex).row + 1, upCells.get(upIndex).col);
                    }
                    if (upCells.get(upIndex).row - 1 >= grid.offsetCol + 0) {
                        listener.onValue(upCells.get(upIndex).row - 1, upCells.get(upIndex).col);
                    }
                }
            }
        }

        // Both positions must reach their last entry in the same frame. A position past the end
        // also passes, and a one-cell walk counts as done from the start.
        if (downPosition >= downCells.size() - 1 && upPosition >= upCells.size() - 1) {
            remove();
        }

        // Still runs after remove, so the child sprites' actions advance on the frame the group
        // leaves its parent.
        super.act(delta);
    }

    /**
     * Returns the two walks, then a row+1 list and a row-1 list for each walk, six lists in all.
     * The origin is in both walks, so it and its neighbours are listed twice.
     */
    public MatchList collectCells() {
        MatchList res = new MatchList();
        res.add(downCells);
        res.add(upCells);

        // Add the neighbouring cells on both sides of each column
        int count = res.size();
        // count is read before the loop because res grows inside it. Looping to res.size() would
        // also expand the neighbour lists just added.
        for (int i = 0; i < count; i++) {
            Matches d = new Matches();
            Matches u = new Matches();
            for (GridPoint p : res.get(i)) {
                if (p.row + 1 < grid.offsetCol + grid.size) {
                    d.add(new GridPoint(p.row + 1, p.col));
                }
                if (p.row - 1 >= grid.offsetCol) {
                    u.add(new GridPoint(p.row - 1, p.col));
                }
            }
            res.add(d);
            res.add(u);
        }

        return res;
    }

}
