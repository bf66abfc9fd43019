/*
 * An ordered list of grid points, used as a match or a fall path, with a lookup by row and column
 * that ignores connector, an extra index value, and a toString listing each point as "(row, col)"
 * with no separator.
 */
package com.galravo.level;

import java.util.ArrayList;

public class Matches extends ArrayList<GridPoint> {
    private int index = 0;

    public boolean containsPoint(GridPoint point) {
        for (GridPoint p : this) {
            if (p.isSamePosition(point)) {
                return true;
            }
        }
        return false;
    }

    public void setIndex(int newIndex) {
        index = newIndex;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        String s = new String("Matches: ");
        for (int i = 0; i < this.size(); i++) {
            s += new String("(" + this.get(i).row + ", " + this.get(i).col + ")");
        }
        return s;
    }
}
