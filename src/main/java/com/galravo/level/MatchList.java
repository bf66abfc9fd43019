/*
 * A list of Matches whose containsPoint reports whether any member holds a point with the same row
 * and column.
 */
package com.galravo.level;

import java.util.ArrayList;

public class MatchList extends ArrayList<Matches> {
    public boolean containsPoint(GridPoint point) {
        final int count = this.size();
        for (int i = 0; i < count; i++) {
            if (this.get(i).containsPoint(point)) {
                return true;
            }
        }
        return false;
    }
}
