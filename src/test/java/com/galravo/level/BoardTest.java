/*
 * Tests the match-three board end to end: a real level file is read by Level, loaded into a Board,
 * and the board's swap, match, clear and refill calls are driven and checked. Every test starts
 * from the same level 11 board built in the @Before method. The pattern tests first overwrite all
 * 81 cells with a match-free layout and then plant the lines they need, so only the planted cells
 * can match.
 */
package com.galravo.level;

import com.galravo.GdxTestSupport;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** A level file read by Level's own loader, the Board built from it, and the match rules the play rests on. */
public class BoardTest {
    private Level level;
    private Board board;

    @Before
    public void loadStoryLevel() throws Exception {
        GdxTestSupport.start();
        level = new Level();
        // Level 11 of mode 1 is the board every test begins from; loadLevel then fills the Board
        // from it.
        level.loadLevelDetails(11, 1);
        board = new Board();
        board.loadLevel(level);
    }

    /** Types that make no line of three and no 2x2 square anywhere: (column + row) % 3 over Type3..Type5. */
    private void layPattern() {
        // For example, cell (4,4) gets code 3 + 8 % 3 = 5 and its neighbour (5,4) gets code 3 + 9
        // % 3 = 3, so cells next to each other in a row or column always differ by one step of the
        // cycle.
        for (int c = 0; c < 9; c++)
            for (int r = 0; r < 9; r++)
                board.getCell(c, r).setType(Cell.typeFromCode(3 + (c + r) % 3));
    }

    /**
     * Sets the given columns of one row to a type, overwriting whatever layPattern put there.
     */
    private void set(Cell.CellType type, int row, int... columns) {
        for (int c : columns) board.getCell(c, row).setType(type);
    }

    /**
     * True only if every listed column of the row is in the match; extra points in the match do
     * not make it fail.
     */
    private static boolean holds(Matches match, int row, int... columns) {
        for (int c : columns) if (!match.containsPoint(new GridPoint(c, row))) return false;
        return true;
    }

    @Test
    public void levelFileBuildsAFullBoardWithAMoveAndNoReadyMatch() {
        assertEquals(11, level.level);
        assertEquals(30, level.moves);
        assertEquals(Level.MissionType.CollectType, level.current().missionType);
        assertEquals(9, board.chains.size());
        for (int c = 0; c < 9; c++)
            for (int r = 0; r < 9; r++)
                assertTrue(Cell.isMatchable(board.getCell(c, r).getType()));
        // A fresh board must offer no ready match, yet still have one swap that makes a match.
        assertTrue(board.findMatches().isEmpty());
        assertFalse(board.searchHint(false).isEmpty());
    }

    @Test
    public void nextLevelAndItsReplayInTheSameBoardStartAfresh() {
        Level dragon = new Level(), stretch = new Level();
        dragon.loadLevelDetails(1, 2); // KillDragon: 3 bullets go on its 3 iced cells
        stretch.loadLevelDetails(23, 1); // Stretch: 1 stretched cell
        // Both levels are loaded twice into one board. Each count below is what a single load
        // gives, so any state carried over from the earlier loads would show as a larger number.
        for (int play = 0; play < 2; play++) {
            board.loadLevel(stretch);
            board.loadLevel(dragon);
        }
        assertEquals(1, stretch.current().stretchProgress);
        assertEquals(9, board.chains.size());
        assertEquals(9, board.anchors.size());
        int bullets = 0;
        for (int c = 0; c < 9; c++)
            for (int r = 0; r < 9; r++)
                if (board.getCell(c, r).isType(Cell.CellType.Bullet)) bullets++;
        assertEquals(3, bullets);
    }

    @Test
    public void aLevelOfTheSameSizeKeepsNoCellOfTheLastOne() {
        Level tall = new Level(), top = new Level();
        tall.loadLevelDetails(901, 1); // 9 by 18 in two windows (test resources)
        top.loadLevelDetails(902, 1); // 9 by 18, one window over rows 0 to 8
        board.loadLevel(tall);
        board.loadLevel(top);
        // Row 12 lies outside the one window of level 902, so every cell there must be a hole
        // rather than what level 901 had put there.
        for (int c = 0; c < 9; c++) assertTrue(board.getCell(c, 12).isType(Cell.CellType.Hole));
    }

    @Test
    public void resetLevelCountsTheCellTypeTargetOnce() {
        Level water = new Level();
        water.loadLevelDetails(2, 1); // CellType 4: four cells with a bonus
        board.loadLevel(water);
        // resetLevel after loadLevel must not add the four bonus cells to the target a second
        // time, which would give 8.
        board.resetLevel();
        assertEquals(4, water.current().cellType);
    }

    @Test
    public void emptyTextInCdataReadsAsNoEntries() {
        Level level = new Level();
        level.loadLevelDetails(903, 1); // CollectType, CollectTarget and Scroll are <![CDATA[]]>
        assertTrue(level.current().collectTypes.isEmpty());
        board.loadLevel(level);
        assertEquals(9, board.chains.size());
    }

    @Test
    public void swapThatMatchesClearsAndRefills() {
        Matches hint = board.searchHint(false);
        // The hint's first two points are the pair of cells whose swap makes the match.
        GridPoint src = hint.get(0), dst = hint.get(1);
        assertTrue(board.canSwapCells(src, dst));
        board.linkCells(src.row, src.col, dst.row, dst.col);
        MatchList matches = board.matchPair(src, dst, true);
        assertFalse(matches.isEmpty());
        // Triggering each point of the first match empties it; fillEmpty must then leave none of
        // the 81 cells empty.
        for (GridPoint p : matches.get(0)) board.triggerCell(p.row, p.col);
        for (GridPoint p : matches.get(0)) assertTrue(board.getCell(p.row, p.col).isEmpty());
        board.fillEmpty();
        for (int c = 0; c < 9; c++)
            for (int r = 0; r < 9; r++)
                assertFalse(board.getCell(c, r).isEmpty());
    }

    @Test
    public void swapThatMatchesNothingIsRefused() {
        layPattern();
        GridPoint src = new GridPoint(4, 4), dst = new GridPoint(5, 4);
        assertTrue(board.canSwapCells(src, dst));
        // canSwapCells accepted these neighbours above, but after the swap puts codes 3 and 5
        // where 5 and 3 were, matchPair finds nothing.
        board.linkCells(4, 4, 5, 4);
        assertTrue(board.matchPair(src, dst, true).isEmpty());
        // Cells two apart, or diagonal, are refused outright.
        assertFalse(board.canSwapCells(new GridPoint(4, 4), new GridPoint(6, 4)));
        assertFalse(board.canSwapCells(new GridPoint(4, 4), new GridPoint(5, 5)));
    }

    @Test
    public void longerLinesRankAsSpecials() {
        layPattern();
        set(Cell.CellType.Type1, 2, 0, 1, 2);
        set(Cell.CellType.Type2, 5, 1, 2, 3, 4);
        set(Cell.CellType.Type6, 8, 2, 3, 4, 5, 6);
        // Three separate lines of 3, 4 and 5 cells give indices 0, 3 and 6.
        MatchList matches = board.scanMatches(true);
        assertEquals(3, matches.size());
        for (Matches m : matches) {
            if (holds(m, 2, 0, 1, 2)) assertEquals(0, m.getIndex());
            else if (holds(m, 5, 1, 2, 3, 4)) assertEquals(3, m.getIndex());
            else assertTrue(holds(m, 8, 2, 3, 4, 5, 6) && m.getIndex() == 6);
        }
    }

    @Test
    public void fallingCellsCascadeIntoANewMatch() {
        layPattern();
        set(Cell.CellType.Type1, 8, 0, 1, 2);
        set(Cell.CellType.Type2, 8, 3, 4);
        set(Cell.CellType.Type2, 7, 2);
        // Row 7 column 2 and row 8 columns 3 and 4 hold Type2 but are not in one line, so only the
        // Type1 line at row 8 columns 0 to 2 is found first.
        MatchList first = board.findMatches();
        assertEquals(1, first.size());
        assertTrue(holds(first.get(0), 8, 0, 1, 2));
        for (GridPoint p : first.get(0)) board.triggerCell(p.row, p.col);
        // Clearing row 8 columns 0 to 2 lets the Type2 cell from row 7 fall into column 2 of row
        // 8, so rows count downward. It then lines up with the two Type2 cells at columns 3 and 4.
        board.fillEmpty();
        assertEquals(Cell.CellType.Type2, board.getCell(2, 8).getType());
        boolean cascade = false;
        for (Matches m : board.scanMatches(true)) cascade |= holds(m, 8, 2, 3, 4);
        assertTrue(cascade);
    }
}
