/*
 * A row and column pair with an optional CellFlags connector; the no-argument constructor gives
 * -1, -1, and the copy constructor shares the connector object.
 */
package com.galravo.level;

public class GridPoint {
    public CellFlags connector;
    public int row;
    public int col;

    public GridPoint() {
        row = -1;
        col = -1;
    }

    public GridPoint(GridPoint other) {
        row = other.row;
        col = other.col;
        connector = other.connector;
    }

    public GridPoint(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public boolean isSamePosition(GridPoint point) {
        return (row == point.row) && (col == point.col);
    }
}
