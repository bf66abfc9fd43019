/*
 * Holds the cell grid of a match-three level and runs its set-up, refill and match search.
 * loadLevel turns the mission's grid codes into cells one window at a time, where a window is size
 * by size cells starting at offsetRow and offsetCol. It rerolls cells until a window has no
 * starting match but still has a possible move, then builds the chains that cells fall along and
 * places mission items. fillEmpty moves cells down the chains into sqEmpty slots, drops random
 * cells in from each chain's anchor, and slides cells sideways into slots that drops cannot reach.
 * scanMatches, matchPair and searchHint look for matches and hints in the current window. The goal
 * counters live on the shared Mission object: countGoalProgress and applyGoalSetup set them, and
 * isGoalReached and canContinue read them, while the dirty flag tells updateSettled when to
 * recompute which slots drops can reach.
 */
package com.galravo.level;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Board {
    /**
     * The six plain types plus icon_special. A horizontal or vertical run in scanMatches may only
     * start on one of these, and isPartOfMatch tests the same list.
     */
    private static List<Cell.CellType> matchableTypes = Arrays.asList(
            Cell.CellType.Type1, Cell.CellType.Type2, Cell.CellType.Type3,
            Cell.CellType.Type4, Cell.CellType.Type5, Cell.CellType.Type6,
            Cell.CellType.icon_special);
    public Level level;
    public Level.Mission goal;
    /**
     * The same list object as level.scrollCells, so the default point that loadLevel adds for an
     * empty list goes into the level's own list. Each entry is the origin of one window, used in
     * order through startIndex.
     */
    public ArrayList<GridPoint> spawnPoints;
    // level dimensions
    public int width = 9;
    public int height = 9;
    /**
     * Side length of the square window that the scans, hints and window loops cover. Its value is
     * 9 and loadLevel sets it back to 9.
     */
    public int size = 9;
    /**
     * Origin of the current window. loadLevel and the window loop set both from a spawn point,
     * with the point's col going to offsetRow and its row to offsetCol.
     */
    public int offsetRow = 0;
    public int offsetCol = 0;
    /**
     * The expanded paths that cells fall along, one list per level path, in the order of
     * level.paths. Each chain cell's links field refers to its own chain list, so two cells are on
     * the same chain when their links are the same object.
     */
    public ArrayList<ArrayList<GridPoint>> chains = new ArrayList<ArrayList<GridPoint>>();
    /**
     * One entry per level.startFlags entry, matched to chains by index. It holds the point one
     * step before the chain's start where new cells drop in from, or null for a chain that never
     * gets drops.
     */
    public ArrayList<GridPoint> anchors = new ArrayList<GridPoint>();
    /**
     * resetLevel adds the origin of each fruit cell, and refreshKillTargets rebuilds it from the
     * next mission for Kill missions.
     */
    public Matches targets = new Matches();
    /**
     * Index into spawnPoints of the window being built or played. canContinue(true) reports false
     * once it reaches the last spawn point.
     */
    public int startIndex = 0;
    /**
     * Set by any change that can alter which chain cells are blocked. updateSettled recomputes the
     * settled map only while this is true, then clears it.
     */
    private boolean dirty;
    /**
     * Chain or window cells where a key or a Bullet/Golden cell may be placed. countGoalProgress
     * fills it and applyGoalSetup removes each point it uses.
     */
    private Matches candidates = new Matches();
    /**
     * Indexed [column][row], and sized width by height in the constructor and in loadLevel.
     */
    private Cell[][] cells;
    /**
     * True for a slot that drops from the anchor cannot reach: every slot of an unanchored chain,
     * and every slot from the first blocked cell of an anchored chain onward. fillEmpty drops only
     * into unsettled sqEmpty slots, and tryShift slides only into settled ones.
     */
    private boolean[][] settled;

    /**
     * Allocates the default 9 by 9 arrays, so the board has arrays before the first loadLevel.
     * loadLevel allocates new ones only when the mission's size differs.
     */
    public Board() {
        cells = new Cell[width][height];
        settled = new boolean[width][height];
    }

    public Cell getCell(int column, int row) {
        // Returns null for any point outside width by height instead of throwing. Callers that use
        // the result at once, such as addRandomObstacle and setupCell, need a point on the board.
        if (column < 0 || column >= width || row < 0 || row >= height) return null;
        return cells[column][row];
    }

    /**
     * Swaps the contents of two slots. Moving a fruit can change blocking along a chain, so a swap
     * that involves a fruit marks the settled map for recomputing. searchHint calls this twice to
     * try a swap and undo it, which can also set dirty.
     */
    public void linkCells(int fromColumn, int fromRow, int toColumn, int toRow) {
        cells[fromColumn][fromRow].swapWith(cells[toColumn][toRow]);
        if (cells[fromColumn][fromRow].isFruit || cells[toColumn][toRow].isFruit) dirty = true;
    }

    /**
     * blocked is read before reset is called, so the settled map is recomputed whenever the cell
     * was blocking before the reset.
     */
    public void triggerCell(int column, int row) {
        if (cells[column][row].blocked) dirty = true;
        cells[column][row].reset();
    }

    /**
     * Builds the whole board for the level's current mission. The steps run in this order: reset
     * the state, fill and check each window in spawn-point order, turn uncovered slots into Holes,
     * build chains and anchors, place mission items, then set visibility on chain cells.
     */
    public void loadLevel(Level newLevel) {
        int colIndex, rowIndex;
        candidates.clear();
        // buildChains appends to chains and anchors, and resetLevel to targets, so a board loaded
        // before drops its own first.
        chains.clear();
        anchors.clear();
        targets.clear();
        level = newLevel;
        spawnPoints = level.scrollCells;
        // Gives an empty scrollCells list one point at 0,0, so that spawnPoints.get(0) below
        // always has a window to start from.
        if (spawnPoints.size() == 0) spawnPoints.add(new GridPoint(0, 0));
        startIndex = 0;
        // goal is the mission object itself, so every counter reset and update below changes the
        // level's mission.
        goal = newLevel.current();
        // The arrays are reallocated only when the size changes. Otherwise the old cells are
        // cleared, so that cells no window covers become Hole below.
        if (height != goal.row || width != goal.col) {
            height = goal.row;
            width = goal.col;
            cells = new Cell[width][height];
            settled = new boolean[width][height];
        } else {
            for (Cell[] column : cells) Arrays.fill(column, null);
        }
        dirty = true;
        offsetRow = spawnPoints.get(0).col;
        offsetCol = spawnPoints.get(0).row;
        // next is true when a window is built for the first time and false when the same window is
        // rebuilt after it failed. Only a first build counts goal progress and adds the daily
        // reward obstacles.
        boolean next = true;
        goal.stretch = 0;
        goal.stretchProgress = 0;
        goal.fruitClimb = 0;
        goal.clearBlockerSpecial = 0;
        goal.killMonster = 0;
        goal.superChain = 0;
        goal.clearChain = 0;
        goal.cellType = 0;
        goal.clearBlocker = 0;
        goal.clearIce = 0;
        // The ToPlace counters start at the full target. countGoalProgress lowers them for items
        // already in the grid, and applyGoalSetup and fillEmpty place the rest.
        goal.collectPowerToPlace = goal.collectPower;
        goal.findKeyToPlace = goal.findKey;
        goal.killToPlace = goal.kill;
        // Hold the ToPlace and cellType counters saved at the last pass, so a retry of the same
        // window can restore them.
        int koUndo = 0, fkUndo = 0, cpUndo = 0, ctUndo = 0;
        // Runs once per window attempt. It ends only after the window of the last spawn point has
        // passed, so a window that keeps failing is rebuilt again and again.
        while (true) {
            for (rowIndex = offsetRow; rowIndex < offsetRow + size; rowIndex++) {
                for (colIndex = offsetCol; colIndex < offsetCol + size; colIndex++) {
                    String cell = goal.grid[rowIndex][colIndex];
                    cells[colIndex][rowIndex] = createCell(cell);
                    // The grid is indexed [row][col] while cells is indexed [column][row].
                    // Progress is counted only on a first build, so a rebuild does not count a
                    // window twice.
                    if (next) countGoalProgress(cells[colIndex][rowIndex], colIndex, rowIndex);
                }
            }
            int saveKo, saveFk, saveCp, saveCt;
            // Saves the counters after counting and before the daily reward obstacles are added. A
            // failed window can then roll back to the values the counting produced.
            if (next) {
                saveKo = goal.killToPlace;
                saveFk = goal.findKeyToPlace;
                saveCp = goal.collectPowerToPlace;
                saveCt = goal.cellType;
                applyDailyRewardBlockers();
            } else {
                saveKo = koUndo;
                saveFk = fkUndo;
                saveCp = cpUndo;
                saveCt = ctUndo;
            }
            boolean ok;
            // Gathers every starting match with cross shapes, so that each reroll round below
            // changes one cell in each match found.
            MatchList m = scanMatches(true);
            if (!m.isEmpty()) {
                MatchList matches = m;
                // One reroll round changes one rolled cell in each current match, then scans
                // again. A reroll can create a new match somewhere else, which is why the scan
                // repeats.
                int retryCount = 0;
                while (true) {
                    int size = matches.size();
                    for (int i = 0; i < size; i++) {
                        int c;
                        // Picks a cell of the match whose type was rolled rather than fixed by
                        // level data (fixedType marks it). This loop only ends if every
                        // starting match holds at least one rolled cell.
                        do {
                            c = MathUtils.random(0, matches.get(i).size() - 1);
                        } while (cells[matches.get(i).get(c).row][matches.get(i).get(c).col].fixedType);
                        int typeCode = Cell.codeOf(cells[matches.get(i).get(c).row][matches.get(i).get(c).col].getType());
                        int newTypeCode;
                        // The replacement code lies in 1..level.typeCount and differs from the old one.
                        // This needs level.typeCount of at least 2 to end.
                        do {
                            newTypeCode = MathUtils.random(1, level.typeCount);
                        } while (newTypeCode == typeCode);
                        cells[matches.get(i).get(c).row][matches.get(i).get(c).col].setTypeDirect(Cell.typeFromCode(newTypeCode));
                    }
                    m = scanMatches(true);
                    retryCount++;
                    // The retry limit is checked before the new scan's result. An eleventh round
                    // fails the window even if its scan came back empty, so a window passes only
                    // if a scan is empty within ten rounds.
                    if (retryCount > 10) {
                        ok = false;
                        break;
                    }
                    if (!m.isEmpty()) {
                        matches = m;
                    } else {
                        ok = true;
                        break;
                    }
                }
            } else {
                // A window with no starting match must still offer at least one swap that makes a
                // match. findHint returns an empty Matches only when it finds no such swap.
                if (findHint().isEmpty()) {
                    ok = false;
                } else {
                    ok = true;
                }
            }
            boolean more;
            if (ok) {
                // A passed window moves on to the next spawn point, if there is one, by shifting
                // the window origin the same way the first point did.
                startIndex += 1;
                if (startIndex < spawnPoints.size()) {
                    more = true;
                    offsetRow = spawnPoints.get(startIndex).col;
                    offsetCol = spawnPoints.get(startIndex).row;
                } else {
                    more = false;
                }
            } else {
                // restore the counters and retry the same area
                goal.killToPlace = saveKo;
                goal.findKeyToPlace = saveFk;
                goal.collectPowerToPlace = saveCp;
                goal.cellType = saveCt;
                more = false;
            }
            // A failed window leaves next false, so the next pass rebuilds the same area with
            // freshly drawn random types. A passed window with more spawn points left sets next
            // true for the new area.
            if (ok && !more) break;
            // Keeps this pass's save points, which a following retry (next false) uses as its own.
            koUndo = saveKo;
            fkUndo = saveFk;
            cpUndo = saveCp;
            ctUndo = saveCt;
            next = more;
        }
        // Slots that no window covered are still null here. They become Hole, so later code can
        // read every slot of cells without a null check.
        rowIndex = 0;
        while (rowIndex < height) {
            for (colIndex = 0; colIndex < width; colIndex++) {
                if (cells[colIndex][rowIndex] == null) cells[colIndex][rowIndex] = new Cell(Cell.CellType.Hole);
            }
            rowIndex++;
        }
        // The field is set back to 9. The size inside the reroll loop is a local variable that
        // hides this field.
        size = 9;
        // buildChains must come before applyGoalSetup, because the CollectPower pick walks chains.
        // The candidates that countGoalProgress gathered in the window loop feed the FindKey and
        // KillDragon placement.
        buildChains();
        applyGoalSetup();
        int chainCount = chains.size();
        for (int a = 0; a < chainCount; a++) {
            ArrayList<GridPoint> path = chains.get(a);
            int pathLen = path.size();
            for (int b = 0; b < pathLen; b++) {
                Cell c = cells[path.get(b).row][path.get(b).col];
                if (c != null) {
                    // A chain cell starts visible only when it carries something to show: a bonus
                    // other than None or X2, any blocker, ice, superChain or chain hit points, a
                    // monster, or a fruit.
                    c.visible = (c.bonus != Cell.BonusType.None && c.bonus != Cell.BonusType.X2) || c.blockerHp > 0 || c.iceHp > 0 || c.superChainHp > 0 || c.chainHp > 0 || c.isMonster() || c.isFruit;
                }
            }
        }
    }

    /**
     * Expands each level path, given as corner waypoints, into a list with one point per cell. A
     * waypoint whose row is -1 splits a path into parts, and connectors record where it leaves and
     * re-enters. It then links the cells to their points and works out the anchors.
     */
    private void buildChains() {
        int p, i;
        // With no paths there are no chains and no anchors, so fillEmpty has nothing to move.
        if (level.paths.isEmpty()) return;
        int numChains = level.paths.size();
        for (int pathIdx = 0; pathIdx < numChains; pathIdx++) {
            final ArrayList<GridPoint> path = new ArrayList<>();
            chains.add(path);
            final List<GridPoint> list = level.paths.get(pathIdx);
            // The first waypoint is added as it is. Every later waypoint adds only the cells after
            // the previous one.
            path.add(list.get(0));
            for (int k = 1; k < list.size(); k++) {
                p = k;
                // A -1 marker ends the current part. The last added point gets an exit connector
                // half a cell beyond it, in the direction of the last step. This reads the two
                // waypoints before the marker, so a marker needs at least two waypoints ahead of
                // it.
                if (list.get(k).row == -1) {
                    CellFlags con = new CellFlags();
                    con.exit = true;
                    if (list.get(p - 1).row == list.get(p - 2).row) {
                        con.offsetY = (list.get(p - 1).col > list.get(p - 2).col) ? 0.5f : -0.5f;
                    } else {
                        con.offsetX = (list.get(p - 1).row > list.get(p - 2).row) ? 0.5f : -0.5f;
                    }
                    path.get(path.size() - 1).connector = con;
                } else if (list.get(p - 1).row == -1) {
                    int y = list.get(p).col;
                    int x = list.get(p).row;
                    GridPoint point = new GridPoint(x, y);
                    path.add(point);
                    CellFlags con = new CellFlags();
                    con.entry = true;
                    if (list.get(p + 1).row == list.get(p).row) {
                        con.offsetY = (list.get(p + 1).col > list.get(p).col) ? -0.5f : 0.5f;
                    } else {
                        con.offsetX = (list.get(p + 1).row > list.get(p).row) ? -0.5f : 0.5f;
                    }
                    path.get(path.size() - 1).connector = con;
                } else if (list.get(p).row == list.get(p - 1).row && list.get(p).col != list.get(p - 1).col) {
                    p = list.get(p - 1).col;
                    while (p != list.get(k).col) {
                        p += (list.get(k).col > list.get(k - 1).col) ? 1 : -1;
                        int x = list.get(k).row;
                        path.add(new GridPoint(x, p));
                    }
                } else if (list.get(p).col == list.get(p - 1).col && list.get(p).row != list.get(p - 1).row) {
                    int x = list.get(p - 1).row;
                    while (x != list.get(k).row) {
                        x += (list.get(k).row > list.get(k - 1).row) ? 1 : -1;
                        int y = list.get(k).col;
                        path.add(new GridPoint(x, y));
                    }
                }
            }
            // Each chain cell gets its own point as origin and the shared chain list as links. The
            // cells are indexed with the point's row as the first index.
            p = 0;
            while (p < path.size()) {
                cells[path.get(p).row][path.get(p).col].origin = path.get(p);
                cells[path.get(p).row][path.get(p).col].links = path;
                p++;
            }
        }
        // The anchor lies one step before the chain's first point, along the line from the second
        // point back to the first. For example, a start at row 0 col 4 with the next point at row
        // 1 col 4 gives row -1 col 4. This needs chains of at least two points and no more
        // startFlags than chains.
        final int size = level.startFlags.size();
        i = 0;
        while (i < size) {
            if (level.startFlags.get(i)) {
                ArrayList<GridPoint> path = chains.get(i);
                anchors.add(new GridPoint(
                        path.get(0).row + (path.get(0).row - path.get(1).row),
                        path.get(0).col + (path.get(0).col - path.get(1).col)));
            } else anchors.add(null);
            i++;
        }
    }

    /**
     * Places the mission items that the level data did not already hold. It runs after
     * countGoalProgress has set the ToPlace counters and gathered the candidates.
     */
    private void applyGoalSetup() {
        // Only while no Power has been placed yet. A reset of a board that already held one leaves
        // this out.
        if (goal.missionType == Level.MissionType.CollectPower
                && goal.collectPowerToPlace == goal.collectPower) {
            GridPoint pick = new GridPoint(-1, -1);
            int chainCount = chains.size();
            int pathLen;
            boolean done = false;
            for (int a = 0; a < chainCount && !done; a++) {
                ArrayList<GridPoint> path = chains.get(a);
                pathLen = path.size();
                for (int b = 0; b < pathLen && !done; b++) {
                    int x = path.get(b).row;
                    int y = path.get(b).col;
                    final Cell cell = cells[x][y];
                    if (goal.missionType == Level.MissionType.CollectPower
                            && goal.collectPowerToPlace == goal.collectPower) {
                        if (!cell.blocked && Cell.isMatchable(cell.getType())) {
                            // Only the first two points of a chain can hold the Power. The last
                            // qualifying one seen is kept, and each qualifying hit also ends the
                            // whole walk with a 1 in 4 chance. Once a qualifying cell shows up at
                            // index 2 or later, that chain is left.
                            if (b < 2) {
                                pick.row = x;
                                pick.col = y;
                                if (MathUtils.random(1, 4) == 1) done = true;
                            } else break;
                        }
                    }
                }
            }
            // Nothing is placed when no chain starts with an unblocked matchable cell.
            if (pick.row != -1) {
                goal.collectPowerToPlace--;
                cells[pick.row][pick.col].setType(Cell.CellType.Power);
            }
        } else if (goal.missionType == Level.MissionType.FindKey) {
            // Marks exactly findKeyToPlace random candidates as keys, each at most once, and only
            // when enough candidates exist. Otherwise none are marked.
            if (goal.findKeyToPlace > 0 && goal.findKeyToPlace <= candidates.size()) {
                int pick;
                do {
                    pick = MathUtils.random(0, candidates.size() - 1);
                    cells[candidates.get(pick).row][candidates.get(pick).col].hasKey = true;
                    goal.findKeyToPlace--;
                    candidates.remove(pick);
                } while (goal.findKeyToPlace > 0);
            }
        } else if (goal.missionType == Level.MissionType.KillDragon && goal.killToPlace > 0) {
            if (goal.killToPlace <= candidates.size()) {
                int pick;
                do {
                    pick = MathUtils.random(0, candidates.size() - 1);
                    Cell cell = cells[candidates.get(pick).row][candidates.get(pick).col];
                    if (level.comboMission == Level.ComboMission.Mission7) {
                        cell.setTypeDirect(Cell.CellType.Golden);
                    } else {
                        cell.setTypeDirect(Cell.CellType.Bullet);
                    }
                    cell.animating = true;
                    goal.killToPlace--;
                    candidates.remove(pick);
                } while (goal.killToPlace > 0);
            }
        }
    }

    /**
     * Adds one cell's share to the totals of the current mission type, or records it as a
     * candidate or as an item that is already placed. Holes never count, and each mission type
     * reads only its own layer.
     */
    private void countGoalProgress(final Cell cell, int x, int y) {
        if (!cell.isType(Cell.CellType.Hole)) {
            if (goal.missionType == Level.MissionType.ClearChain) {
                if (cell.chainHp > 0) goal.clearChain += cell.chainHp;
            } else if (goal.missionType == Level.MissionType.ClearIce) {
                if (cell.iceHp > 0) goal.clearIce += cell.iceHp;
            } else if (goal.missionType == Level.MissionType.ClearAll) {
                if (cell.chainHp > 0) goal.clearChain += cell.chainHp;
                if (cell.iceHp > 0) goal.clearIce += cell.iceHp;
                if (cell.blockerHp > 0) goal.clearBlocker += cell.blockerHp;
            } else if (goal.missionType == Level.MissionType.CellType) {
                if (cell.bonusValue > 0) goal.cellType += cell.bonusValue;
            } else if (goal.missionType == Level.MissionType.SuperChain) {
                if (cell.superChainHp > 0) goal.superChain += cell.superChainHp;
            } else if (goal.missionType == Level.MissionType.Kill) {
                // A Kill total is the sum of each monster's hits, so two monsters with 3 hits each
                // need 6.
                if (cell.isType(Cell.CellType.monster)) {
                    goal.killMonster += cell.hits;
                }
            } else if (goal.missionType == Level.MissionType.ClearBlockerSpecial) {
                if (cell.isType(Cell.CellType.blockerSpecial)) goal.clearBlockerSpecial++;
            } else if (goal.missionType == Level.MissionType.FruitClimb) {
                if (cell.isFruit) {
                    goal.fruitClimb++;
                    goal.collectTypes.add(cell.getType());
                }
            } else if (goal.missionType == Level.MissionType.KillDragon) {
                // An iced cell that is already Bullet or Golden lowers the number left to place.
                // Any other iced cell whose type was rolled becomes a candidate.
                if (cell.iceHp > 0) {
                    if (cell.isType(Cell.CellType.Bullet) || cell.isType(Cell.CellType.Golden)) goal.killToPlace--;
                    else {
                        if (!cell.fixedType) candidates.add(new GridPoint(x, y));
                    }
                }
            } else if (goal.missionType == Level.MissionType.FindKey) {
                // A bonus cell already holding a key lowers findKeyToPlace. Any other bonus cell
                // becomes a key candidate.
                if (cell.bonusValue > 0) {
                    if (cell.hasKey) goal.findKeyToPlace--;
                    else candidates.add(new GridPoint(x, y));
                }
            } else if (goal.missionType == Level.MissionType.Stretch) {
                // stretch counts every non-hole cell and stretchProgress counts those that already
                // have the Stretch bonus.
                if (cell.bonus == Cell.BonusType.Stretch) goal.stretchProgress++;
                goal.stretch++;
            } else if (goal.missionType == Level.MissionType.CollectPower && cell.isType(Cell.CellType.Power)) {
                goal.collectPowerToPlace--;
            }
        }
    }

    /**
     * Replays the current mission onto the existing chains without rebuilding them. Only chain
     * cells are updated, and layers are only ever raised, never lowered. Counters and candidates
     * are rebuilt from scratch, and targets gains the origin of every fruit.
     */
    public void resetLevel() {
        candidates.clear();
        goal = level.current();
        goal.collectPowerToPlace = goal.collectPower;
        goal.findKeyToPlace = goal.findKey;
        goal.killToPlace = goal.kill;
        goal.stretch = 0;
        goal.stretchProgress = 0;
        goal.fruitClimb = 0;
        goal.clearBlockerSpecial = 0;
        goal.killMonster = 0;
        goal.superChain = 0;
        goal.clearChain = 0;
        goal.cellType = 0;
        goal.clearBlocker = 0;
        goal.clearIce = 0;
        int chainCount = chains.size();
        for (int a = 0; a < chainCount; a++) {
            ArrayList<GridPoint> path = chains.get(a);
            int pathLen = path.size();
            for (int b = 0; b < pathLen; b++) {
                int x = path.get(b).row;
                int y = path.get(b).col;
                // The grid is indexed [row][col], and a chain point's row is the cells column
                // index here.
                String cell = goal.grid[y][x];
                updateCellFromCode(cells[x][y], cell);
                if (cells[x][y].isFruit) targets.add(cells[x][y].origin);
                countGoalProgress(cells[x][y], x, y);
            }
        }
        // Rechecks the blocked cells before the next fill, because the update may have added
        // chains or ice.
        dirty = true;
        applyGoalSetup();
    }

    /**
     * Code layout: characters 0-1 give the type, 2 the bonus, 3 the chain, 4 the ice, and 5-6
     * the value. A hole reads only the type, so it may be two characters
     * long. Type 0 rolls a random type in 1..level.typeCount and leaves fixedType false.
     */
    private Cell createCell(String cell) {
        boolean hasType = false;
        // The first two characters are parsed as one number, so a code whose leading characters
        // are not digits throws NumberFormatException.
        int typeNum = Integer.parseInt(cell.substring(0, 2));
        if (typeNum == 0) {
            typeNum = MathUtils.random(1, level.typeCount);
        } else if (typeNum == 23 && level.comboMission == Level.ComboMission.Mission7) {
            typeNum = 25;
            hasType = true;
        } else {
            hasType = true;
        }

        Cell c = new Cell(Cell.typeFromCode(typeNum));
        c.fixedType = hasType;
        // Bonus, chain, ice and value each parse a single digit, except the value, which takes
        // two. A value field of 07 gives 7.
        if (!c.isType(Cell.CellType.Hole)) {
            int bonus = Integer.parseInt("" + cell.charAt(2));
            c.setBonus(bonus, goal.missionType);
            int chain = Integer.parseInt("" + cell.charAt(3));
            c.setChainHp(chain);
            int ice = Integer.parseInt("" + cell.charAt(4));
            c.setIceHp(ice);
            int value = Integer.parseInt(cell.substring(5, 7));
            c.setValue(value);
        }
        return c;
    }

    /**
     * Merges a grid code into an existing cell. A nonzero, non-hole type overwrites the cell's
     * type, while bonus, chain, ice and value apply only when they are higher than what the cell
     * already has.
     */
    private void updateCellFromCode(final Cell cell, final String code) {
        final boolean wasBlocked = cell.blocked;
        int typeCode = Integer.parseInt(code.substring(0, 2));
        // A random or hole code keeps the cell's current type but marks it as not fixed.
        if (typeCode == 0 || Cell.isHoleCode(typeCode)) {
            cell.fixedType = false;
        } else {
            cell.visible = true;
            cell.fixedType = true;
            cell.setType(Cell.typeFromCode(typeCode));
            // A cell that cannot match, or that holds a fruit, drops all of its chain, ice and
            // superChain hit points.
            if (!Cell.isMatchable(cell.getType()) || cell.isFruit) {
                cell.chainHp = 0;
                cell.iceHp = 0;
                cell.superChainHp = 0;
            }
        }
        int newBonus = Integer.parseInt("" + code.charAt(2));
        // A bonus digit of 5 is never applied here, and a bonus no higher than the current
        // bonusValue leaves the cell as it is.
        if (newBonus > cell.bonusValue && newBonus != 5) {
            cell.visible = true;
            cell.setBonus(newBonus, goal.missionType);
        }
        // countGoalProgress counts a CellType mission's bonuses, so they are not added here too.
        if (goal.missionType != Level.MissionType.CellType && cell.bonusValue > 0 && (cell.bonus == Cell.BonusType.FindKey || cell.bonus == Cell.BonusType.Normal))
            goal.cellType += cell.bonusValue;
        int chain = Integer.parseInt("" + code.charAt(3));
        if (chain > cell.chainHp) {
            // A chain needs a matchable cell under it, so a blocker, empty or
            // icon_special cell first gets a random type.
            if ((goal.missionType == Level.MissionType.ClearChain) || (goal.missionType == Level.MissionType.ClearAll)) {
                if (cell.isType(Cell.CellType.blocker) || cell.isEmpty() || cell.isType(Cell.CellType.icon_special))
                    cell.setType(Cell.typeFromCode(MathUtils.random(1, level.typeCount)));
            }
            cell.visible = true;
            cell.setChainHp(chain);
        }
        int ice = Integer.parseInt("" + code.charAt(4));
        if (ice > cell.iceHp) {
            if ((goal.missionType == Level.MissionType.ClearIce) || (goal.missionType == Level.MissionType.ClearAll) || (goal.missionType == Level.MissionType.KillDragon)) {
                if (cell.isType(Cell.CellType.blocker) || cell.isEmpty())
                    cell.setType(Cell.typeFromCode(MathUtils.random(1, level.typeCount)));
            }
            cell.visible = true;
            cell.setIceHp(ice);
        }
        int value = Integer.parseInt(code.substring(5, 7));
        // The two-digit value is compared against superChainHp. In a SuperChain mission a
        // non-matchable cell first gets a random type so that it can carry the layer.
        if (value > cell.superChainHp) {
            if ((goal.missionType == Level.MissionType.SuperChain) && !Cell.isMatchable(cell.getType()))
                cell.setType(Cell.typeFromCode(MathUtils.random(1, level.typeCount)));
            cell.visible = true;
            cell.setValue(value);
        }
        // A ClearAll mission hides every updated cell, whatever the steps above set.
        if (goal.missionType == Level.MissionType.ClearAll) cell.visible = false;
        // A ClearChain mission removes any bonus and shows the cell.
        if ((goal.missionType == Level.MissionType.ClearChain) && (cell.bonusValue > 0)) {
            cell.bonusValue = 0;
            cell.bonus = Cell.BonusType.None;
            cell.visible = true;
        }
    }

    /**
     * Moves the cell at index down the chain into the farthest sqEmpty slot it can reach. The move
     * only happens when the slot right after it is sqEmpty or a hole. Holes are passed over,
     * sqEmpty slots move the target on, and any other cell stops the search.
     */
    private void shiftChain(int index, ArrayList<GridPoint> path) {
        int r1, c1, r2, c2;
        r1 = path.get(index).row;
        c1 = path.get(index).col;
        c2 = path.get(index + 1).col;
        r2 = path.get(index + 1).row;
        if (cells[r1][c1].isClearable()) {
            if (cells[r2][c2].isType(Cell.CellType.sqEmpty) || cells[r2][c2].isHole()) {
                int targetIndex = index;
                int plen = path.size();
                // Example: with the slots after index being sqEmpty, hole, sqEmpty, blocker, the
                // target becomes the second sqEmpty, three steps down.
                for (int pi = index + 1; pi < plen; pi++) {
                    if (cells[path.get(pi).row][path.get(pi).col].isType(Cell.CellType.sqEmpty)) {
                        targetIndex = pi;
                        continue;
                    }
                    if (!cells[path.get(pi).row][path.get(pi).col].isHole()) break;
                }
                // If only holes followed, targetIndex stays at index and nothing moves. Otherwise
                // the moved cell is marked touched and its fall path gets the turn points from
                // index to the target.
                if (targetIndex != index) {
                    cells[r1][c1].swapWith(cells[path.get(targetIndex).row][path.get(targetIndex).col]);
                    cells[path.get(targetIndex).row][path.get(targetIndex).col].touched = true;
                    collectSegment(
                            cells[path.get(targetIndex).row][path.get(targetIndex).col].fallPath,
                            path, index, targetIndex);
                }
            }
        }
    }

    /**
     * Refills every chain after cells were removed. Each pass moves cells down the chains, drops
     * new cells at the anchors, then slides one cell per chain sideways into a settled empty slot.
     * Passes repeat while any slide happened.
     */
    public void fillEmpty() {
        updateSettled();
        int i, r, c, sp, p2, nextRows, nextCols, firstChainChanged = 0, lastChainChanged;
        boolean activeChains = true;
        int nPower, restCount;
        boolean powerDrop;
        int chainCount = chains.size();
        lastChainChanged = chainCount - 1;
        // One delay counter per chain, kept across passes. Each new drop on a chain waits 0.085
        // longer than the one before: the first gets 0, the third 0.17.
        ArrayList<Float> unitTime = new ArrayList<Float>(chains.size());
        for (i = 0; i <= lastChainChanged; i++) unitTime.add(0f);
        for (i = 0; i < chainCount; i++) {
            ArrayList<GridPoint> path = chains.get(i);
            int pathLen = path.size();
            // touched is cleared on every chain cell first, so after the call it marks only the
            // cells that moved or were dropped during this fill.
            for (int j = 0; j < pathLen; j++) cells[path.get(j).row][path.get(j).col].touched = false;
        }
        while (activeChains) {
            // After the first pass only the chains between the first and last one that had a slide
            // are shifted and refilled again.
            for (nextRows = firstChainChanged; nextRows <= lastChainChanged; nextRows++) {
                ArrayList<GridPoint> path = chains.get(nextRows);
                // Going from the second-to-last point back to the first moves the lowest cells
                // first. The cells above them then find open slots in the same pass.
                for (nextCols = path.size() - 2; nextCols >= 0; nextCols--) {
                    shiftChain(nextCols, path);
                }
            }
            // Counts sqEmpty slots on all chains, including settled ones that no drop can reach.
            int holesCount = 0;

            int pathCount = chains.size();
            for (i = 0; i < pathCount; i++) {
                ArrayList<GridPoint> path = chains.get(i);
                int pathLen = path.size();
                for (int j = 0; j < pathLen; j++) {
                    holesCount = cells[path.get(j).row][path.get(j).col].isType(Cell.CellType.sqEmpty) ? (holesCount + 1) : holesCount;
                }
            }
            // Power cells on the board or already dropped, equal to collectPower minus
            // collectPowerProgress minus collectPowerToPlace. With none out, a drop this pass is
            // forced. Otherwise a drop happens one pass in five, and only while some remain to place.
            nPower = goal.collectPower - goal.collectPowerProgress - goal.collectPowerToPlace;
            // restCount counts down with each drop and forces the Power drop when it reaches the
            // last counted slot.
            restCount = holesCount;
            powerDrop = goal.collectPowerToPlace > 0 && (nPower == 0 || MathUtils.random(1, 5) == 1);
            for (r = firstChainChanged; r <= lastChainChanged; r++) {
                // Only anchored chains get drops. A chain whose anchor is null is filled only by
                // cells sliding in from beside it.
                if (anchors.get(r) != null) {
                    ArrayList<GridPoint> path = chains.get(r);
                    // Drops are handed out from the chain's end back to its start, so the lowest
                    // empty slot gets the shortest delay.
                    for (c = path.size() - 1; c >= 0; c--) {
                        sp = path.get(c).row;
                        p2 = path.get(c).col;
                        if (cells[sp][p2].isType(Cell.CellType.sqEmpty)) {
                            // Settled slots lie behind a blocker or on an unanchored chain and are
                            // left to tryShift.
                            if (!settled[sp][p2]) {
                                Cell.CellType dropType = Cell.typeFromCode(MathUtils.random(1, level.typeCount));
                                restCount--;
                                if (goal.missionType == Level.MissionType.CollectPower) {
                                    // With powerDrop set, each drop becomes Power one time in
                                    // four, or for certain once restCount has reached 0, and
                                    // powerDrop is then cleared. So one pass places at most one
                                    // Power. For example, with three empty slots the third drop
                                    // has restCount 0 and becomes Power if neither earlier drop
                                    // did.
                                    if (powerDrop && (MathUtils.random(1, 4) == 2 || restCount <= 0)) {
                                        dropType = Cell.CellType.Power;
                                        goal.collectPowerToPlace--;
                                        nPower++;
                                        powerDrop = false;
                                    }
                                }
                                cells[sp][p2].setType(dropType);
                                cells[sp][p2].matched = true;
                                cells[sp][p2].fallDelay = unitTime.get(r);
                                unitTime.set(r, (unitTime.get(r) + 0.085f));
                                cells[sp][p2].fallPath.clear();
                                cells[sp][p2].touched = true;
                                // The fall path starts at the anchor, one step before the chain,
                                // then follows the chain's turn points down to the slot.
                                cells[sp][p2].fallPath.add(anchors.get(r));
                                collectSegment(cells[sp][p2].fallPath, path, 0, c);
                                if (Cell.isMatchable(dropType)) {
                                    // In a Protector mission, one matchable drop in five gets the
                                    // Monster special.
                                    if (goal.missionType == Level.MissionType.Protector && MathUtils.random(1, 5) == 2) {
                                        cells[sp][p2].special = Cell.SpecialType.Monster;
                                    } else if (MathUtils.random(1, 45) == sp + p2) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Resets the chain range. Only chains that get a slide below are refilled in the next
            // pass, and a pass with no slide ends the loop.
            activeChains = false;
            firstChainChanged = -1;
            lastChainChanged = -1;
            pathCount = chains.size();
            for (i = 0; i < pathCount; i++) {
                ArrayList<GridPoint> path = chains.get(i);
                int pathLen = path.size();
                for (int j = 0; j < pathLen - 1; j++) {
                    int r1, c1, r2, c2;
                    r1 = path.get(j).row;
                    c1 = path.get(j).col;
                    c2 = path.get(j + 1).col;
                    r2 = path.get(j + 1).row;
                    // Looks for a clearable cell whose next chain slot is occupied. Only that cell
                    // may slide sideways, and the first slide on a chain moves on to the next
                    // chain.
                    if (cells[r1][c1].isClearable() && !cells[r2][c2].isType(Cell.CellType.sqEmpty) && !cells[r2][c2].isHole()) {
                        if (tryShift(r1, c1, r2, c2)) {
                            activeChains = true;
                            if (firstChainChanged == -1) firstChainChanged = i;
                            lastChainChanged = i;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries to move the cell at from sideways into a settled sqEmpty slot beside to. to is the
     * next slot of from's chain and is occupied. On success the moved cell continues down whatever
     * chain runs through its new slot, and the method returns true.
     */
    private boolean tryShift(int fromX, int fromY, int toX, int toY) {
        int index;
        int dx, dy;
        // At an entry connector the direction of motion comes from which connector offset is
        // nonzero. Otherwise it is the step from from to to.
        if (cells[toX][toY].origin.connector != null && cells[toX][toY].origin.connector.entry) {
            dx = (cells[toX][toY].origin.connector.offsetX != 0.0f) ? 1 : 0;
            dy = (cells[toX][toY].origin.connector.offsetY != 0.0f) ? 1 : 0;
        } else {
            dx = Math.abs(toX - fromX);
            dy = Math.abs(toY - fromY);
        }
        // the two cells beside the target, across the direction of movement
        int c = toX - dy;
        // Example: moving from 2,3 to 3,3 gives dx 1 and dy 0, so the two sides checked are 3,2
        // and 3,4.
        int d = toY - dx;
        int na = toX + dy;
        int nb = toY + dx;
        int targetX = 0, targetY = 0;
        boolean found = false;
        // The lower side is tried first. It is refused if the moving cell already passed through
        // that slot, or if the slot belongs to the cell's own chain.
        if (c >= 0 && d >= 0 && cells[c][d].isType(Cell.CellType.sqEmpty) && settled[c][d]) {
            if (cells[fromX][fromY].fallPath.contains(cells[c][d].origin) || cells[fromX][fromY].links == cells[c][d].links) {
                return false;
            }
            targetX = c;
            targetY = d;
            found = true;
        } else if (na < width && nb < height && cells[na][nb].isType(Cell.CellType.sqEmpty) && settled[na][nb]) {
            if (cells[fromX][fromY].fallPath.contains(cells[na][nb].origin)) {
                return false;
            }
            targetX = na;
            targetY = nb;
            found = true;
        }
        if (found) {
            // The target's fall path starts from the source slot when it was empty, then gets the
            // target's own point.
            cells[fromX][fromY].swapWith(cells[targetX][targetY]);
            if (cells[targetX][targetY].fallPath.size() == 0) {
                cells[targetX][targetY].touched = true;
                cells[targetX][targetY].fallPath.add(cells[fromX][fromY].origin);
            }
            cells[targetX][targetY].fallPath.add(cells[targetX][targetY].origin);
            int chainCount = chains.size();
            // Every chain that runs through the target point, and does not end there, is shifted
            // from that point. The slid cell can then keep falling.
            for (index = 0; index < chainCount; index++) {
                int k = chains.get(index).indexOf(cells[targetX][targetY].origin);
                if (k >= 0 && k < chains.get(index).size() - 1) {
                    shiftChain(k, chains.get(index));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Recomputes the settled map, only after something set dirty. Example: on an anchored chain of
     * five with only index 2 blocked, slots 0 and 1 become false and slots 2 to 4 true.
     */
    private void updateSettled() {
        if (!dirty) return;
        dirty = false;
        int chainCount = chains.size();
        for (int i = 0; i < chainCount; i++) {
            final ArrayList<GridPoint> path = chains.get(i);
            final boolean anchored = (anchors.get(i) != null);
            final int pathLen = path.size();
            int j = 0;
            while (j < pathLen) {
                int x = path.get(j).row;
                int y = path.get(j).col;
                // Slots stay reachable until the first blocked cell. From there on, or from the
                // start on a chain with no anchor, every slot is settled.
                if (!cells[x][y].blocked && anchored) settled[x][y] = false;
                else {
                    while (j < pathLen) {
                        settled[path.get(j).row][path.get(j).col] = true;
                        j++;
                    }
                    break;
                }
                j++;
            }
        }
    }

    /**
     * A yes-or-no check that stops at the first match found, without cross shapes.
     */
    public MatchList findMatches() {
        return scanMatches(false);
    }

    /**
     * Scans rows, then columns, of the current window. Cells with iceHp above 0 never take part.
     * With includeCross false it returns on the first match, as a yes or no test. With true it
     * gathers all matches and keeps one per overlap.
     */
    public MatchList scanMatches(final boolean includeCross) {
        MatchList matches = new MatchList();
        int i, j, r, c;
        for (r = offsetRow; r < offsetRow + size; r++) {
            // end is the last column a run of three can start in. The last two columns are checked
            // as a pair after the loop.
            int end = offsetCol + size - 2;
            for (c = offsetCol; c < end; c++) {
                if (matchableTypes.contains(cells[c][r].getType()) && cells[c][r].iceHp == 0) {
                    Matches match = new Matches();
                    match.add(new GridPoint(c, r));
                    // A run grows while cells have the same type and no ice, up to the window's
                    // last column.
                    for (i = c + 1; i < end + 2 && cells[c][r].sameType(cells[i][r]) && cells[i][r].iceHp == 0; i++) {
                        match.add(new GridPoint(i, r));
                    }
                    if (match.size() >= 3) {
                        if (match.size() >= 5) {
                            match.setIndex(6);
                        } else if (match.size() == 4) {
                            if (match.get(0).col == match.get(1).col) match.setIndex(3);// line
                            else match.setIndex(2);// vertical line
                        }
                        // With cross shapes, a run of three first takes any crossing arm. If it is
                        // still three long, it then takes cells next to it through extendLine.
                        if (includeCross) {
                            addCrossCells(match);
                            if (match.size() == 3) {
                                extendLine(match, includeCross);
                            }
                        }
                        addMatch(matches, match);
                        if (!includeCross) return matches;
                    } else if (match.size() == 2) {
                        extendLine(match, includeCross);
                        if (match.size() >= 4) {
                            addMatch(matches, match);
                            if (!includeCross) return matches;
                        }
                    }
                    // The scan jumps past the run, so cells already tested as part of a run do not
                    // start a new one.
                    c = i - 1;
                }
            }
            // the last two cells of the row can only start a match together with the rows below
            if (isPartOfMatch(cells[end][r].getType()) && cells[end][r].iceHp == 0
                    && cells[end][r].sameType(cells[end + 1][r]) && cells[end + 1][r].iceHp == 0) {
                Matches match = new Matches();
                match.add(new GridPoint(end, r));
                match.add(new GridPoint(end + 1, r));
                extendLine(match, includeCross);
                if (match.size() >= 4) {
                    addMatch(matches, match);
                    if (!includeCross) return matches;
                }
            }
        }

        // The vertical pass finds straight runs of three or more only. It adds no crosses and no
        // pairs, and addMatch drops any run that overlaps a stronger match.
        for (c = offsetCol; c < offsetCol + size; c++) {
            int end = offsetRow + size - 2;
            for (r = offsetRow; r < end; r++) {
                if (matchableTypes.contains(cells[c][r].getType()) && cells[c][r].iceHp == 0) {
                    Matches match = new Matches();
                    match.add(new GridPoint(c, r));
                    for (j = r + 1; j < end + 2 && cells[c][r].sameType(cells[c][j]) && cells[c][j].iceHp == 0; j++) {
                        match.add(new GridPoint(c, j));
                    }
                    if (match.size() > 2) {
                        if (match.size() >= 5) {
                            match.setIndex(6);
                        } else if (match.size() == 4) {
                            if (match.get(0).col == match.get(1).col) match.setIndex(3);// line
                            else match.setIndex(2);// vertical line
                        }
                        addMatch(matches, match);
                        if (!includeCross) return matches;
                    }
                    r = j - 1;
                }
            }
        }
        return matches;
    }

    /**
     * Keeps at most one match for each overlap. A new match is compared only with the first stored
     * match it shares a cell with, and replaces it only when its index is strictly higher. For
     * example, a run of five (index 6) replaces a run of four (index 2 or 3) that it crosses,
     * while the reverse is dropped.
     */
    private void addMatch(MatchList matches, Matches m) {
        for (Matches n : matches) {
            boolean overlaps = false;
            for (GridPoint point : m) {
                if (n.containsPoint(point)) {
                    overlaps = true;
                    break;
                }
            }
            if (overlaps) {
                if (m.getIndex() > n.getIndex()) {
                    matches.remove(n);
                    matches.add(m);
                }
                return;
            }
        }
        matches.add(m);
    }

    /**
     * Without cross shapes the scan stops at the first match, so the result tells only whether the
     * swap matches.
     */
    public MatchList matchPair(GridPoint src, GridPoint dst) {
        return matchPair(src, dst, false);
    }

    public MatchList matchPair(GridPoint src, GridPoint dst, final boolean includeCross) {
        MatchList matches;
        // icon_special with any matchable type, or two cells both with specialKind 2 or more,
        // always match as the pair itself without a scan. Any other swap scans the whole window.
        if ((cells[src.row][src.col].isType(Cell.CellType.icon_special) && matchableTypes.contains(cells[dst.row][dst.col].getType())) || (cells[dst.row][dst.col].isType(Cell.CellType.icon_special) && matchableTypes.contains(cells[src.row][src.col].getType())) || ((cells[src.row][src.col].specialKind >= 2) && cells[dst.row][dst.col].specialKind >= 2)) {
            matches = new MatchList();
            Matches m = new Matches();
            m.add(src);
            m.add(dst);
            matches.add(m);
        } else {
            matches = scanMatches(includeCross);
        }
        return matches;
    }

    /**
     * Same test as the start check in scanMatches.
     */
    public static boolean isPartOfMatch(Cell.CellType type) {
        return matchableTypes.contains(type);
    }

    /**
     * Adds cells beside a line, stepping col forward by up to depth. For a pair, both cells must
     * find a neighbour. When two or more cells are found they join the match and it gets index 1.
     * Example: a pair at row 3 col 4 and row 4 col 4, with the same type at col 5 of both rows,
     * becomes a four-cell match.
     */
    private void extendLine(Matches match, boolean includeCross) {
        Matches add = new Matches();
        int j, d;
        // depth 2, used for full scans, also looks two cells ahead. depth 1, used for yes-or-no
        // checks, looks only at the next cell.
        int depth = includeCross ? 2 : 1;
        for (int index = 0; index < match.size(); index++) {
            j = 0;
            for (d = match.get(index).col + 1; d <= match.get(index).col + depth && isInMatrix(match.get(index).row, d) && cells[match.get(index).row][match.get(index).col].isType(cells[match.get(index).row][d].getType()) && cells[match.get(index).row][d].iceHp == 0; d++) {
                add.add(new GridPoint(match.get(index).row, d));
                j++;
            }
            // A run of three stops as soon as one of its cells finds two neighbours. A pair stops
            // as soon as either cell finds none. Nothing is added in either case.
            if ((match.size() == 3 && j == 2) || (j == 0 && (index == 1 || (index == 0 && match.size() == 2)))) return;
        }
        // Fewer than two found cells leave the match unchanged.
        if (add.size() >= 2) {
            match.addAll(add);
            match.setIndex(1);
            // With cross shapes and exactly four cells, the first of four further neighbour
            // positions that has the same type and no ice becomes a fifth cell.
            if (includeCross && match.size() == 4) {
                if (isInMatrix(match.get(0).row - 1, match.get(0).col + 1) && cells[match.get(0).row][match.get(0).col].isType(cells[match.get(0).row - 1][match.get(0).col + 1].getType()) && cells[match.get(0).row - 1][match.get(0).col + 1].iceHp == 0) {
                    match.add(new GridPoint(match.get(0).row - 1, match.get(0).col + 1));
                } else if (isInMatrix(match.get(1).row + 1, match.get(0).col + 1) && cells[match.get(0).row][match.get(0).col].isType(cells[match.get(1).row + 1][match.get(0).col + 1].getType()) && cells[match.get(1).row + 1][match.get(0).col + 1].iceHp == 0) {
                    match.add(new GridPoint(match.get(1).row + 1, match.get(0).col + 1));
                } else if (isInMatrix(match.get(0).row, match.get(0).col - 1) && cells[match.get(0).row][match.get(0).col].isType(cells[match.get(0).row][match.get(0).col - 1].getType()) && cells[match.get(0).row][match.get(0).col - 1].iceHp == 0) {
                    match.add(new GridPoint(match.get(0).row, match.get(0).col - 1));
                } else if (isInMatrix(match.get(1).row, match.get(1).col - 1) && cells[match.get(1).row][match.get(1).col].isType(cells[match.get(1).row][match.get(1).col - 1].getType()) && cells[match.get(1).row][match.get(1).col - 1].iceHp == 0) {
                    match.add(new GridPoint(match.get(1).row, match.get(1).col - 1));
                }
            }
        }
    }

    // check for cross line
    private void addCrossCells(final Matches m) {
        // Looks for an arm of at least two same-type, ice-free cells that crosses the three-cell
        // run m, and appends it. An arm of four gives index 6. Otherwise index 4 or 5 follows from
        // where the arm sits.
        int x;
        boolean full = false;
        Matches match = new Matches();
        // For each run cell, cells are collected in both directions along the other axis, inside
        // the board and the window. The first run cell whose arm reaches two cells is used, and
        // shorter arms are thrown away.
        if (m.get(0).row == m.get(1).row) {// vertical
            for (int index = 0; index < m.size(); index++) {
                for (int c = m.get(index).row - 1; c >= 0 && isInMatrix(c, m.get(index).col) && cells[m.get(index).row][m.get(index).col].isType(cells[c][m.get(index).col].getType()) && cells[c][m.get(index).col].iceHp == 0; c--) {
                    match.add(new GridPoint(c, m.get(index).col));
                }
                for (int i = m.get(index).row + 1; i < width && isInMatrix(i, m.get(index).col) && cells[m.get(index).row][m.get(index).col].isType(cells[i][m.get(index).col].getType()) && cells[i][m.get(index).col].iceHp == 0; i++) {
                    match.add(new GridPoint(i, m.get(index).col));
                }
                if (match.size() >= 2) {
                    break;
                }
                match.clear();
            }
        } else {// horizontal
            for (int index = 0; index < m.size(); index++) {
                for (int c = m.get(index).col - 1; c >= 0 && isInMatrix(m.get(index).row, c) && cells[m.get(index).row][m.get(index).col].isType(cells[m.get(index).row][c].getType()) && cells[m.get(index).row][c].iceHp == 0; c--) {
                    match.add(new GridPoint(m.get(index).row, c));
                }
                for (int i = m.get(index).col + 1; i < height && isInMatrix(m.get(index).row, i) && cells[m.get(index).row][m.get(index).col].isType(cells[m.get(index).row][i].getType()) && cells[m.get(index).row][i].iceHp == 0; i++) {
                    match.add(new GridPoint(m.get(index).row, i));
                }
                if (match.size() >= 2) {
                    break;
                }
                match.clear();
            }
        }
        if (match.size() >= 2) {
            if (match.size() == 4) {
                m.setIndex(6);
            }
            // An arm whose first cell lines up with an end of the run gets index 4 when every arm
            // cell lies on the same side of the run, and 5 when they straddle it. Any other arm
            // gets 5.
            if (m.getIndex() != 6) {
                if (match.get(0).row == m.get(0).row || match.get(0).row == m.get(m.size() - 1).row) {
                    x = m.get(0).col - match.get(0).col;
                    int i = 1;
                    while (i < match.size()) {
                        if ((m.get(0).col - match.get(i).col) * x >= 0) {
                            i++;
                            continue;
                        }
                        break;
                    }
                    if (i == match.size()) full = true;
                    if (full) m.setIndex(4);
                    else m.setIndex(5);
                } else
                    m.setIndex(5);
            }
            m.addAll(match);
        }
    }

    /**
     * Used by loadLevel as a test for a possible move. A non-empty result means at least one swap
     * makes a match.
     */
    public Matches findHint() {
        return searchHint(true);
    }

    /**
     * For each removable window cell, tries swapping it with the cell at row minus 1 and the cell
     * at column minus 1. The board is restored after each try. The hint holds the two swapped
     * points plus the points of the match found.
     */
    public Matches searchHint(final boolean includeExtra) {
        Matches match = new Matches();
        int row, column;
        GridPoint src;
        for (column = offsetCol; column < offsetCol + size; column++) {
            for (row = offsetRow; row < offsetRow + size; row++) {
                src = new GridPoint(column, row);
                if (cells[column][row].isRemovable()) {
                    if (row > 0 && cells[column][row - 1].isRemovable()) {
                        if (isInMatrix(column, row - 1)) {
                            // The second linkCells swaps the pair back, so the board is left as it
                            // was. The dirty flag can still be set by a fruit swap.
                            linkCells(column, row, column, row - 1);
                            MatchList result = matchPair(src, new GridPoint(column, row - 1));
                            linkCells(column, row, column, row - 1);
                            if (!result.isEmpty()) {
                                match.clear();
                                match.add(src);
                                match.add(new GridPoint(column, row - 1));
                                for (GridPoint point : result.get(0)) {
                                    if (!match.containsPoint(point)) match.add(point);
                                }
                                // With includeExtra, each hint found is returned with a 1 in 4
                                // chance, and otherwise the search goes on. So the last hint found
                                // is returned if none was picked, and an empty Matches only when
                                // no swap matches.
                                if (MathUtils.random(1, 4) == 1 || !includeExtra) return match;
                            }
                        }
                    }
                    if (column > 0 && cells[column - 1][row].isRemovable()) {
                        if (isInMatrix(column - 1, row)) {
                            linkCells(column, row, column - 1, row);
                            MatchList result = matchPair(src, new GridPoint(column - 1, row));
                            linkCells(column, row, column - 1, row);
                            if (!result.isEmpty()) {
                                match.clear();
                                match.add(src);
                                match.add(new GridPoint(column - 1, row));
                                for (GridPoint point : result.get(0)) {
                                    if (!match.containsPoint(point)) match.add(point);
                                }
                                if (MathUtils.random(1, 4) == 1 || !includeExtra) return match;
                            }
                        }
                    }
                }
            }
        }
        return match;
    }

    /**
     * Clears revealed and tag on the window cells only. Cells outside the window keep their
     * values.
     */
    public void clearFlags() {
        int i, j;
        for (i = offsetRow; i < offsetRow + size; i++) {
            for (j = offsetCol; j < offsetCol + size; j++) {
                cells[j][i].revealed = false;
                cells[j][i].tag = null;
            }
        }
    }

    /**
     * True when the cell has blocker or ice hit points. Chains are not counted.
     */
    public boolean hasBlocker(int column, int row) {
        return (cells[column][row].blockerHp > 0) || (cells[column][row].iceHp > 0);
    }

    /**
     * Returns distinct cells on repeated calls by marking each pick isNew. Only unblocked
     * matchable cells with specialKind exactly 1 qualify, and the loop ends only if one exists.
     */
    public GridPoint randomCell() {
        GridPoint c = new GridPoint();
        do {
            c.row = MathUtils.random(offsetCol, offsetCol + size - 1);
            c.col = MathUtils.random(offsetRow, offsetRow + size - 1);
        }
        while (!isPartOfMatch(cells[c.row][c.col].getType()) || cells[c.row][c.col].specialKind != 1 || cells[c.row][c.col].blocked || cells[c.row][c.col].isNew);
        // isNew stays set on the returned cell, which is what keeps later calls from returning it
        // again.
        cells[c.row][c.col].isNew = true;
        return c;
    }

    /**
     * A swap needs two removable cells that are next to each other. A fruit may take part only in
     * a FruitClimb mission.
     */
    public boolean canSwapCells(GridPoint src, GridPoint dst) {
        Cell cell0 = cells[src.row][src.col];
        Cell cell1 = cells[dst.row][dst.col];
        if (!cell0.isRemovable() || !cell1.isRemovable()) return false;
        // The distances must add up to exactly one. So 2,3 and 2,4 pass, while 2,3 and 3,4 (a
        // diagonal) fail.
        if (Math.abs(src.row - dst.row) + Math.abs(src.col - dst.col) != 1) return false;
        if ((!cell0.isFruit && !cell1.isFruit) || (level.current().missionType == Level.MissionType.FruitClimb)) {
        } else return false;
        return true;
    }

    /**
     * Tests against the current window, not the whole board, so cells outside the window never
     * join a match or hint.
     */
    public boolean isInMatrix(int col, int row) {
        return ((col >= offsetCol) && (col < offsetCol + size) && (row >= offsetRow) && (row < offsetRow + size));
    }

    /**
     * Chain one time in two, ice or blocker one time in four each. Strength grows
     * with level.level: 1 below 15, 2 below 40, 2-3 below 65, then 3-4. The cell must lie on the
     * board.
     */
    public void addRandomObstacle(int col, int row) {
        int digit, value = 1;
        Cell entry = getCell(col, row);
        // A roll of 1 or 2 gives a chain, 3 gives ice and 4 gives a blocker.
        digit = MathUtils.random(1, 4);
        if (level.level < 15) value = 1;
        else if (level.level < 40) value = 2;
        else if (level.level < 65) value = MathUtils.random(2, 3);
        else value = MathUtils.random(3, 4);
        switch (digit) {
            case 1:// chain
            case 2:
                entry.chainHp = value;
                break;
            case 3:// ice
                entry.iceHp = value;
                break;
            case 4:// blocker
                Cell.CellType ct = Cell.CellType.blocker;
                // The blocker type follows the strength, from blocker for 1 up to blocker4 for 4.
                switch (value) {
                    case 1:
                        ct = Cell.CellType.blocker;
                        break;
                    case 2:
                        ct = Cell.CellType.blocker2;
                        break;
                    case 3:
                        ct = Cell.CellType.blocker3;
                        break;
                    case 4:
                        ct = Cell.CellType.blocker4;
                        break;
                }
                entry.setType(ct);
                break;
        }
        // blocked is set for every kind of obstacle. dirty is not touched here, so the settled map
        // picks this up only once markDirty or another change sets it.
        entry.blocked = true;
    }

    /**
     * Returns true when the current window holds nothing more of the mission's kind, meaning play
     * may move on to the next window. With checkMore it returns false while on the last spawn
     * point.
     */
    public boolean canContinue(boolean checkMore) {
        if (checkMore && startIndex >= spawnPoints.size() - 1) return false;
        boolean not_ok = true;
        // The loops stop at the first window cell that still holds work for the mission. Mission
        // types not listed leave the result true.
        for (int r = offsetRow; not_ok && r < offsetRow + size; r++) {
            for (int c = offsetCol; not_ok && c < offsetCol + size; c++) {
                if (goal.missionType == Level.MissionType.ClearChain) {
                    if (cells[c][r].chainHp > 0) not_ok = false;
                } else if (goal.missionType == Level.MissionType.ClearIce) {
                    if (cells[c][r].iceHp > 0) not_ok = false;
                } else if (goal.missionType == Level.MissionType.ClearAll) {
                    if (cells[c][r].iceHp > 0 || cells[c][r].chainHp > 0 || cells[c][r].superChainHp > 0 || cells[c][r].blockerHp > 0)
                        not_ok = false;
                } else if (goal.missionType == Level.MissionType.CellType) {
                    if (cells[c][r].bonusValue > 0) not_ok = false;
                } else if (goal.missionType == Level.MissionType.ClearBlocker) {
                    if (cells[c][r].blockerHp > 0) not_ok = false;
                } else if (goal.missionType == Level.MissionType.FindKey) {
                    if (cells[c][r].hasKey) not_ok = false;
                } else if (goal.missionType == Level.MissionType.Kill) {
                    if (cells[c][r].isMonster()) not_ok = false;
                } else if (goal.missionType == Level.MissionType.SuperChain) {
                    if (cells[c][r].superChainHp > 0) not_ok = false;
                } else if (goal.missionType == Level.MissionType.KillDragon) {
                    if (cells[c][r].isType(Cell.CellType.Bullet) || cells[c][r].isType(Cell.CellType.Golden))
                        not_ok = false;
                } else if (goal.missionType == Level.MissionType.CollectPower) {
                    // A CollectPower window is not finished while a Power is on it or some remain
                    // to be placed.
                    if (cells[c][r].isPower()) not_ok = false;
                    if (goal.collectPowerToPlace > 0) not_ok = false;
                } else if (goal.missionType == Level.MissionType.FruitClimb) {
                    if (cells[c][r].isFruit) not_ok = false;
                } else if (goal.missionType == Level.MissionType.ClearBlockerSpecial) {
                    if (cells[c][r].isType(Cell.CellType.blockerSpecial)) not_ok = false;
                } else if (goal.missionType == Level.MissionType.Stretch) {
                    // A Stretch window is finished only once every non-hole cell has the Stretch
                    // bonus.
                    if (!cells[c][r].isType(Cell.CellType.Hole) && cells[c][r].bonus != Cell.BonusType.Stretch)
                        not_ok = false;
                } else if (goal.missionType == Level.MissionType.FindKing) {
                    if (cells[c][r].bonus == Cell.BonusType.Stretch) not_ok = false;
                } else if (goal.missionType == Level.MissionType.CollectType) {
                    // CollectType never lets the window finish here, because the first cell
                    // checked already sets not_ok false.
                    not_ok = false;
                }
            }
        }
        return not_ok;
    }

    /**
     * Compares each mission's progress with the totals that countGoalProgress built. Mission types
     * not listed are never reached.
     */
    public boolean isGoalReached() {
        boolean fulfilled = false;
        if (goal.missionType == Level.MissionType.ClearChain) {
            fulfilled = goal.chainProgress >= goal.clearChain;
        } else if (goal.missionType == Level.MissionType.SuperChain) {
            fulfilled = goal.superChainProgress >= goal.superChain;
        } else if (goal.missionType == Level.MissionType.CellType) {
            fulfilled = goal.cellTypeProgress >= goal.cellType;
        } else if (goal.missionType == Level.MissionType.ClearIce) {
            fulfilled = goal.iceProgress >= goal.clearIce;
        } else if (goal.missionType == Level.MissionType.ClearBlocker) {
            fulfilled = goal.blockerProgress >= goal.clearBlocker;
        } else if (goal.missionType == Level.MissionType.ClearAll) {
            fulfilled = goal.chainProgress >= goal.clearChain
                    && goal.iceProgress >= goal.clearIce
                    && goal.blockerProgress >= goal.clearBlocker;
        } else if (goal.missionType == Level.MissionType.FindKey) {
            fulfilled = goal.findKeyProgress >= goal.findKey;
        } else if (goal.missionType == Level.MissionType.CollectPower) {
            fulfilled = goal.collectPowerProgress >= goal.collectPower;
        } else if (goal.missionType == Level.MissionType.Kill) {
            fulfilled = goal.killMonsterProgress >= goal.killMonster;
        } else if (goal.missionType == Level.MissionType.KillDragon) {
            fulfilled = goal.killProgress >= goal.kill;
        } else if (goal.missionType == Level.MissionType.FruitClimb) {
            fulfilled = goal.fruitClimbProgress >= goal.fruitClimb;
        } else if (goal.missionType == Level.MissionType.CollectType) {
            // CollectType needs every collectProgress entry to reach the target at the same index.
            // An empty progress list counts as reached.
            fulfilled = true;
            for (int i = 0; i < goal.collectProgress.size(); i++) {
                if (goal.collectProgress.get(i) < goal.collectTargets.get(i)) {
                    fulfilled = false;
                }
            }
        } else if (goal.missionType == Level.MissionType.ClearBlockerSpecial) {
            // ClearBlockerSpecial counts down instead. Its goal is met once the counter reaches 0
            // or below.
            fulfilled = goal.clearBlockerSpecial <= 0;
        } else if (goal.missionType == Level.MissionType.Stretch) {
            fulfilled = goal.stretchProgress >= goal.stretch;
        }
        return fulfilled;
    }

    /**
     * Unblocks a cell left with no chain, ice, superChain, monster, plain blocker type or fruit.
     * dirty is set only when the cell was blocked, so the settled map is recomputed only after a
     * real change.
     */
    public void clearIdleFlag(final Cell cell) {
        if (cell.iceHp == 0 && cell.chainHp == 0 && cell.superChainHp == 0 && !cell.isType(Cell.CellType.monster) && !cell.isType(Cell.CellType.blocker) && !cell.isFruit) {
            if (cell.blocked) dirty = true;
            cell.blocked = false;
        }
    }

    /**
     * For Kill missions, targets become the window cells of the next mission that hold a type or a
     * chain or ice. Targets stay empty when there is no next mission.
     */
    public void refreshKillTargets() {
        // Kill missions only. The old targets are always cleared, then replaced by a new list when
        // a next mission exists.
        if (goal.missionType == Level.MissionType.Kill) {
            targets.clear();
            if (level.next() == null) return;
            targets = new Matches();
            for (int r = offsetRow; r < offsetRow + size; r++) {
                for (int c = offsetCol; c < offsetCol + size; c++) {
                    String cell = level.next().grid[r][c];
                    int typenum = Integer.parseInt(cell.substring(0, 2));
                    // A random or hole code counts only when its chain or ice digit is above 0.
                    // Any other type counts at once.
                    if (typenum == 0 || Cell.isHoleCode(typenum)) {
                        int layer = Integer.parseInt("" + cell.charAt(3));
                        if (layer > 0) targets.add(new GridPoint(c, r));
                        else {
                            layer = Integer.parseInt("" + cell.charAt(4));
                            if (layer > 0) targets.add(new GridPoint(c, r));
                        }
                    } else targets.add(new GridPoint(c, r));
                }
            }
        }
    }

    /**
     * Copies the next mission's cell onto this one. Layers apply only to matchable cells, and a
     * chain first replaces a blocker, empty or icon_special type with a random one.
     */
    public void setupCell(int column, int row) {
        // Does nothing when there is no next mission. The point must be on the board, because
        // getCell returns null elsewhere.
        Level.Mission next = level.next();
        if (next == null) return;
        Cell cell = getCell(column, row);
        String data = next.grid[row][column];
        int typenum = Integer.parseInt(data.substring(0, 2));
        if (typenum != 0 && !Cell.isHoleCode(typenum)) cell.setType(Cell.typeFromCode(typenum));
        if (Cell.isMatchable(cell.getType())) {
            int layer = Integer.parseInt("" + data.charAt(3));
            if (layer > 0) {
                if (cell.isType(Cell.CellType.blocker) || cell.isEmpty() || cell.isType(Cell.CellType.icon_special))
                    cell.setType(Cell.typeFromCode(MathUtils.random(1, level.typeCount)));
                // A chain replaces any chain hit points the cell had, while ice is only raised.
                // Both set blocked, but dirty is left as it is.
                cell.blocked = true;
                cell.chainHp = layer;
            }
            layer = Integer.parseInt("" + data.charAt(4));
            if (layer > 0 && cell.iceHp < layer) {
                cell.blocked = true;
                cell.iceHp = layer;
            }
        }
    }

    /**
     * Forces the next fillEmpty to recompute the settled map.
     */
    public void markDirty() {
        dirty = true;
    }

    /**
     * Adds to segment the points of path from index from to index to that a falling cell turns at.
     * These are points with a connector or where the direction changes, plus the end. It starts
     * with the from point only when segment is empty. Example: a straight run 0 to 4 with a turn
     * at 2 gives 0, 2 and 4.
     */
    private void collectSegment(final Matches segment, final ArrayList<GridPoint> path, int from, int to) {
        if (segment.size() == 0) segment.add(path.get(from));
        for (int i = from + 1; i < to; i++) {
            // A point counts when it has a connector, or when it shares its row or col with the
            // point before it but not with the point after.
            if (cells[path.get(i).row][path.get(i).col].origin.connector != null ||
                    (path.get(i).row == path.get(i - 1).row && path.get(i).row != path.get(i + 1).row) ||
                    (path.get(i).col == path.get(i - 1).col && path.get(i).col != path.get(i + 1).col)) {
                segment.add(path.get(i));
            }
        }
        segment.add(path.get(to));
    }

    /**
     * Only in DailyReward mode. The number of obstacles is wins mod 4, so 13 wins give 1, of
     * strength 2 or 3. Ice two times in five, blocker two in five, chain one in five.
     */
    private void applyDailyRewardBlockers() {
        // Runs inside the window loop of loadLevel, before the match check, so the obstacles it
        // adds change which starting matches are found.
        if (level.mode == Level.GameMode.DailyReward) {
            int modeNum = Level.GameMode.toId(level.mode);
            // The win count is read from the stored preferences under a key built from the mode
            // id, the text _Win and the level number. libGDX returns 0 for a key that is not
            // there.
            String winKey = modeNum + "_Win" + level.level;
            int winCount = FruitCartoonGame.preferences.getInt(winKey);
            int nb = winCount % 4;
            int min = 1, max = 2;
            // The strength range grows with the win count: 1 to 2 below 10 wins, 2 to 3 below 20,
            // then 3 to 4.
            if (winCount < 10) {
                min = 1;
                max = 2;
            } else if (winCount < 20) {
                min = 2;
                max = 3;
            } else {
                min = 3;
                max = 4;
            }
            for (; nb > 0; nb--) {
                int c, r;
                do {
                    c = MathUtils.random(offsetCol, offsetCol + size - 1);
                    r = MathUtils.random(offsetRow, offsetRow + size - 1);
                } while (!isPartOfMatch(cells[c][r].getType()) || cells[c][r].blocked);
                int tc = MathUtils.random(min, max);
                int wt = MathUtils.random(1, 5);
                if (wt <= 2) cells[c][r].setIceHp(tc);
                else if (wt <= 4) {
                    Cell.CellType ct = Cell.CellType.blocker;
                    switch (tc) {
                        case 1:
                            ct = Cell.CellType.blocker;
                            break;
                        case 2:
                            ct = Cell.CellType.blocker2;
                            break;
                        case 3:
                            ct = Cell.CellType.blocker3;
                            break;
                        case 4:
                            ct = Cell.CellType.blocker4;
                            break;
                    }
                    cells[c][r].setType(ct);
                } else cells[c][r].setChainHp(tc);
            }
        }
    }
}
