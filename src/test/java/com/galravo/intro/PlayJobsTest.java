/*
 * Plays levels on the real PlayScreen by sending touch events through Gdx.input's processor, then
 * checks the board model (board, cells, goal) and the HUD. enter seeds the mode and level and
 * switches screen until the board waits. lay overwrites the matchable cells with a pattern that
 * has neither a line nor a move, so a test can place exactly the fruit it needs, and drag and
 * dragOnto turn cell coordinates into screen points through screenPoint. The private state fields
 * of GameBoard and BabeActor are read by reflection and compared by name, for example "Wait",
 * "Effect" or "AutoMove". clearedCells samples the empty cells every frame until the Effect phase
 * ends, because the board refills them soon after.
 */
package com.galravo.intro;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.galravo.AppTest;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GridPoint;
import com.galravo.level.Matches;
import com.galravo.manager.ScreenManager;
import org.junit.Test;

import static org.junit.Assert.*;

/** Play from the started activity: drags on the board, the HUD, specials, missions, boosters, the tutorial step, the end of moves. */
public class PlayJobsTest extends AppTest {

    /**
     * The cast fails unless the stage is a PlayScreen, so callers use this only after enter has
     * waited for one.
     */
    private PlayScreen play() {
        return (PlayScreen) stage();
    }

    /** Home, then the level as MissionScreen's Play leaves it: "<mode>_CurrentLevel", the mode's screen. */
    private PlayScreen enter(int mode, int level, ScreenManager.ScreenType type, String... counts) {
        // The app is launched only once, so a single test can enter several levels in turn within
        // the same run.
        if (controller == null) launchHome();
        // Each named stock is set to 2, so using a booster shows as a drop from 2 to 1.
        for (String key : counts) FruitCartoonGame.preferences.putInt(key, 2);
        FruitCartoonGame.preferences.putInt("CurrentMode", mode);
        FruitCartoonGame.preferences.setCurrentLevel(mode, level);
        FruitCartoonGame.preferences.save();
        ScreenManager.getInstance().setScreen(type);
        // The level number is checked as well, so a waiting board left from an earlier enter is
        // not taken for the new level.
        runUntil("board waits", () -> stage() instanceof PlayScreen && play().gameBoard != null && play().gameBoard.isWaiting()
                && play().getLevel().level == level);
        return play();
    }

    private Vector2 screenPoint(int x, int y) {
        PlayScreen p = play();
        // Cells are 60 units square, with the row index flipped against the local y. On a 9-high
        // board, cell (4, 0) centres at local (270, 510) and cell (4, 8) at (270, 30); the point
        // then goes from board to stage to screen coordinates.
        Vector2 v = p.gameBoard.localToStageCoordinates(new Vector2(x * 60 + 30, (p.board.height - 1 - y) * 60 + 30));
        return stage().stageToScreenCoordinates(v);
    }

    /** A finger from cell a to its neighbour b: touchDown, touchDragged, touchUp. */
    private void drag(GridPoint a, GridPoint b) {
        // A GridPoint's row is used as the board x and its col as the y, matching getCell(row,
        // col) elsewhere in this class.
        Vector2 from = screenPoint(a.row, a.col), to = screenPoint(b.row, b.col);
        Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, Input.Buttons.LEFT);
        // A single drag event jumps straight to the neighbour's centre; no intermediate points are
        // sent.
        Gdx.input.getInputProcessor().touchDragged((int) to.x, (int) to.y, 0);
        Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, Input.Buttons.LEFT);
    }

    private Object boardState() {
        try {
            // Read afresh on every call; callers compare the value's toString with state names.
            java.lang.reflect.Field f = com.galravo.widgets.GameBoard.class.getDeclaredField("state");
            f.setAccessible(true);
            return f.get(play().gameBoard);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Cells seen empty frame by frame until the board refills them (Effect -> Fall). */
    private java.util.Set<String> clearedCells() {
        java.util.Set<String> cleared = new java.util.TreeSet<>();
        boolean effect = false;
        // At most 300 frames of 16 ms, about 4.8 seconds of game time.
        for (int i = 0; i < 300; i++) {
            run(0.016f);
            String st = boardState().toString();
            if (st.equals("Effect")) effect = true;
            // Stops on the first frame after Effect has been seen and ended; cells found empty
            // before Effect are counted too.
            if (effect && !st.equals("Effect")) break;
            for (int x = 0; x < play().board.width; x++)
                for (int y = 0; y < play().board.height; y++)
                    if (play().board.getCell(x, y).isEmpty()) cleared.add(x + "," + y);
        }
        return cleared;
    }

    /** A finger from the centre of an actor (a booster) to a cell. */
    private void dragOnto(com.badlogic.gdx.scenes.scene2d.Actor from, int x, int y) {
        // The actor's centre goes from local to stage to screen coordinates, the same path
        // screenPoint uses for cells.
        Vector2 a = stage().stageToScreenCoordinates(from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2)));
        Vector2 to = screenPoint(x, y);
        Gdx.input.getInputProcessor().touchDown((int) a.x, (int) a.y, 0, Input.Buttons.LEFT);
        Gdx.input.getInputProcessor().touchDragged((int) to.x, (int) to.y, 0);
        Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, Input.Buttons.LEFT);
    }

    /** Plain fruit in a pattern with no line and no move (types 3..5 by (x + y) % 3), then the given cells as Type2; other items stay. */
    private void lay(int... xy) {
        com.galravo.level.Board b = play().board;
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
                if (com.galravo.level.Cell.isMatchable(b.getCell(x, y).getType()))
                    b.getCell(x, y).setType(com.galravo.level.Cell.typeFromCode(3 + (x + y) % 3));
        // The arguments are read as x, y pairs: lay(2, 4, 3, 4, 4, 5) makes (2, 4), (3, 4) and (4,
        // 5) Type2, so dragging (4, 5) onto (4, 4) lines up three in row 4.
        for (int k = 0; k < xy.length; k += 2) b.getCell(xy[k], xy[k + 1]).setType(com.galravo.level.Cell.CellType.Type2);
    }

    /** Drags (sx, sy) onto (4, 4) and runs until the match is resolved; the cell (4, 4) then holds the special. */
    private com.galravo.level.Cell swapInto(int sx, int sy) {
        drag(new GridPoint(sx, sy), new GridPoint(4, 4));
        // Stops as soon as Effect begins, before any refill, so the special made at (4, 4) can
        // still be read; gives up after 100 frames.
        for (int i = 0; i < 100 && !boardState().toString().equals("Effect"); i++) run(0.016f);
        return play().board.getCell(4, 4);
    }

    private void settle() {
        runUntil("settles", () -> play().gameBoard.isWaiting());
    }

    private static java.util.Set<String> square(int cx, int cy, int r) {
        java.util.Set<String> cells = new java.util.TreeSet<>();
        // r 0 gives the single cell, r 1 a 3x3 square and r 2 a 5x5 square.
        for (int x = cx - r; x <= cx + r; x++) for (int y = cy - r; y <= cy + r; y++) cells.add(x + "," + y);
        return cells;
    }

    /**
     * One run of the app (a second launch in the same JVM does not start its frame loop here): a story, a
     * daily and a campaign level in turn, entered as MissionScreen's Play enters them.
     */
    @Test
    public void storyDailyAndCampaignLevels() {
        // Run in this order within one test, because each enter after the first reuses the app
        // that is already running.
        storySwapsMovesAndLockedBoosters();
        dailyBoostersDraggedOntoTheBoard();
        campaignShapesSpecialsMissionsAndShuffle();
    }

    private void storySwapsMovesAndLockedBoosters() {
        PlayScreen p = enter(1, 11, ScreenManager.ScreenType.STORY);
        int moves = p.movesLeft;
        Matches hint = p.board.searchHint(false);
        drag(hint.get(0), hint.get(1));
        run(0.1f);
        // The hint's swap costs one move, and the HUD label shows the new count a tenth of a
        // second later.
        assertEquals(moves - 1, p.movesLeft);
        assertEquals(String.valueOf(moves - 1), p.movesLabel.getText().toString());
        settle();
        assertTrue(p.score > 0);
        // Once settled, every one of the 81 cells has been refilled.
        for (int x = 0; x < 9; x++) for (int y = 0; y < 9; y++) assertFalse(p.board.getCell(x, y).isEmpty());
        // a swap that matches nothing is swapped back and costs nothing
        lay();
        drag(new GridPoint(4, 4), new GridPoint(5, 4));
        settle();
        assertEquals(moves - 1, p.movesLeft);
        // With lay() and no extras, (4, 4) keeps code 3 + 8 % 3 = 5, Type5, so the swap was undone
        // and no move was spent.
        assertEquals(com.galravo.level.Cell.CellType.Type5, p.board.getCell(4, 4).getType());
        // a locked cell refuses the swap that would match
        lay(2, 4, 3, 4, 4, 5);
        // Blocking (4, 5) means the drag that would complete Type2 at x 2 to 4 in row 4 leaves the
        // state at Wait and the moves unchanged.
        p.board.getCell(4, 5).blocked = true;
        drag(new GridPoint(4, 5), new GridPoint(4, 4));
        run(0.5f);
        assertEquals("Wait", boardState().toString());
        assertEquals(moves - 1, p.movesLeft);
        // the bomb is locked below level 14: its tip; the hammer (unlocked, none stored) opens its shop
        tap(p.bombBooster);
        assertNotNull(p.helpPopup);
        tap(p.hammerBooster);
        find(com.galravo.dialog.BoosterShopDialog.class);
    }

    private void dailyBoostersDraggedOntoTheBoard() {
        // Mode 0 is the daily mission here, and all six booster stocks start at 2.
        PlayScreen p = enter(0, 1, ScreenManager.ScreenType.DAILY_MISSION, "Hammer", "Boom", "Thunder", "ThunderV", "Nova", "Color");
        // A collect target of 999 keeps the level from being won in the middle of the test.
        p.board.goal.collectTargets.set(0, 999);
        // a hammer dropped on a locked cell is handed back
        p.board.getCell(4, 4).blocked = true;
        dragOnto(p.hammerBooster, 4, 4);
        run(0.5f);
        assertEquals(2, p.hammerBooster.getCount());
        p.board.getCell(4, 4).blocked = false;
        // Expected areas: the Thunder booster clears rows 3 to 5, the ThunderV booster column 4,
        // and Nova both diagonals through (4, 4), that is (k, k) and (k, 8 - k).
        java.util.Set<String> row = new java.util.TreeSet<>(), column = new java.util.TreeSet<>(), diagonals = new java.util.TreeSet<>();
        for (int k = 0; k < 9; k++) {
            for (int y = 3; y <= 5; y++) row.add(k + "," + y);
            column.add("4," + k);
            diagonals.add(k + "," + k);
            diagonals.add(k + "," + (8 - k));
        }
        Object[][] boosters = {{p.hammerBooster, "Hammer", square(4, 4, 0)}, {p.bombBooster, "Boom", square(4, 4, 1)},
                {p.thunderBooster, "Thunder", row}, {p.superThunderBooster, "ThunderV", column}, {p.novaBooster, "Nova", diagonals}};
        for (Object[] b : boosters) {
            com.galravo.widgets.ItemCounterActor booster = (com.galravo.widgets.ItemCounterActor) b[0];
            dragOnto(booster, 4, 4);
            // containsAll allows further clears from cascades; both the counter and the stored
            // stock must drop from 2 to 1.
            assertTrue(b[1].toString(), clearedCells().containsAll((java.util.Set<?>) b[2]));
            assertEquals(1, booster.getCount());
            assertEquals(1, FruitCartoonGame.preferences.getInt(b[1].toString(), 0));
            settle();
        }
        dragOnto(p.harvestBooster, 4, 4);
        run(0.5f);
        // The harvest booster turns (4, 4) into the colour bomb, icon_special, and the Color stock
        // drops from 2 to 1.
        assertEquals(com.galravo.level.Cell.CellType.icon_special, p.board.getCell(4, 4).getType());
        assertEquals(1, FruitCartoonGame.preferences.getInt("Color", 0));
    }

    private void campaignShapesSpecialsMissionsAndShuffle() {
        PlayScreen p = enter(2, 2, ScreenManager.ScreenType.ADVENTURE);
        // cell specialKind: 2 thunder across, 3 thunder down, 4 boom, 5 nova
        lay(2, 4, 3, 4, 5, 4, 4, 5);
        // Dragging (4, 5) up to (4, 4) makes four across in row 4, x 2 to 5, which the board turns
        // into kind 3.
        assertEquals(3, swapInto(4, 5).specialKind);
        settle();
        lay(4, 2, 4, 3, 4, 5, 5, 4);
        // Four down in column 4, y 2 to 5, with (5, 4) dragged in, gives kind 2.
        assertEquals(2, swapInto(5, 4).specialKind);
        settle();
        lay(2, 4, 3, 4, 4, 2, 4, 3, 5, 4);
        // Row 4 from x 2 to 4 joined with column 4 from y 2 to 4 forms an L, which gives kind 4,
        // the boom.
        assertEquals(4, swapInto(5, 4).specialKind);
        settle();
        lay(3, 4, 5, 4, 4, 2, 4, 3, 4, 5);
        // Column 4 from y 2 to 5 crossed by row 4 from x 3 to 5 gives kind 5.
        assertEquals(5, swapInto(4, 5).specialKind);
        settle();
        lay(2, 4, 3, 4, 5, 4, 6, 4, 4, 5);
        // Five in a row, x 2 to 6, makes the colour bomb.
        assertEquals(com.galravo.level.Cell.CellType.icon_special, swapInto(4, 5).getType());
        settle();
        // a 2x2 square clears its four cells
        lay(3, 4, 3, 5, 4, 5, 5, 4);
        swapInto(5, 4);
        assertTrue(clearedCells().containsAll(java.util.Arrays.asList("3,4", "3,5", "4,4", "4,5")));
        settle();
        // two booms swapped together: the big boom, 5x5
        lay(4, 4);
        p.board.getCell(4, 4).specialKind = 4;
        p.board.getCell(5, 4).specialKind = 4;
        drag(new GridPoint(5, 4), new GridPoint(4, 4));
        assertTrue(clearedCells().containsAll(square(4, 4, 2)));
        settle();
        // a boom and a row thunder: three rows; a row and a column thunder: their row and column
        java.util.Set<String> rows = new java.util.TreeSet<>(), cross = new java.util.TreeSet<>(), colour = new java.util.TreeSet<>();
        for (int k = 0; k < 9; k++) {
            for (int y = 3; y <= 5; y++) rows.add(k + "," + y);
            cross.add(k + ",4");
            cross.add("4," + k);
        }
        // The first pair, boom and row thunder, clears rows 3 to 5; the second, column and row
        // thunder, clears row 4 and column 4.
        int[][] pairs = {{4, 2}, {3, 2}};
        for (int i = 0; i < 2; i++) {
            lay(4, 4);
            p.board.getCell(4, 4).specialKind = pairs[i][0];
            p.board.getCell(5, 4).specialKind = pairs[i][1];
            drag(new GridPoint(5, 4), new GridPoint(4, 4));
            assertTrue(clearedCells().containsAll(i == 0 ? rows : cross));
            settle();
        }
        // the colour bomb swapped with a fruit clears every fruit of that colour
        lay();
        p.board.getCell(4, 4).setType(com.galravo.level.Cell.CellType.icon_special);
        // (5, 4) holds code 3 + 9 % 3 = 3, so the colour to clear is every cell where (x + y) % 3
        // == 0, the cells lay gave code 3.
        for (int x = 0; x < 9; x++) for (int y = 0; y < 9; y++) if ((x + y) % 3 == 0) colour.add(x + "," + y);
        drag(new GridPoint(5, 4), new GridPoint(4, 4));
        assertTrue(clearedCells().containsAll(colour));
        settle();
        // the collect target counts down on the HUD
        int goal = p.board.goal.collectTargets.get(0);
        runUntil("the HUD shows the collect count", () -> String.valueOf(goal - p.board.goal.collectProgress.get(0))
                .equals(p.targetLabels.get(0).getText().toString()));
    }

    private String cells() {
        StringBuilder sb = new StringBuilder();
        // Lists all 81 types as one string, so a whole board can be compared before and after a
        // drag.
        for (int x = 0; x < 9; x++) for (int y = 0; y < 9; y++) sb.append(play().board.getCell(x, y).getType()).append(' ');
        return sb.toString();
    }

    /** Story level 1: during the help step another swap is refused; the step's own two cells swap and match. */
    @Test
    public void tutorialAcceptsOnlyTheScriptedSwap() {
        PlayScreen p = enter(1, 1, ScreenManager.ScreenType.STORY);
        assertTrue(p.board.goal.hasHelp);
        // The tutorial's first scripted swap; any other swap must be refused while hasHelp is set.
        Matches step = p.board.goal.helpHints.get(0);
        int moves = p.movesLeft;
        String before = cells();
        Matches other = p.board.searchHint(false);
        drag(other.get(0), other.get(1));
        run(0.5f);
        // Refused means state Wait, an unchanged board and no move spent.
        assertEquals("Wait", String.valueOf(boardState()));
        assertEquals(before, cells());
        assertEquals(moves, p.movesLeft);
        drag(step.get(0), step.get(1));
        run(0.1f);
        assertEquals(moves - 1, p.movesLeft);
        boolean cleared = false;
        // For up to 100 frames, succeeds once any cell of the step has been emptied by the match.
        for (int i = 0; i < 100 && !cleared; i++) {
            run(0.016f);
            for (int k = 0; k < step.size(); k++) cleared |= p.board.getCell(step.get(k).row, step.get(k).col).isEmpty();
        }
        assertTrue(cleared);
    }

    /** Story level 6: the free booster dropped on the tip's cell is used, the tutorial moves on, and a swap then counts. */
    @Test
    public void boosterTutorialTakesTheFreeBoosterOnItsCell() {
        PlayScreen p = enter(1, 6, ScreenManager.ScreenType.STORY);
        // helpLocked holds the level at the booster step until the free booster is used on the
        // hinted cell.
        assertTrue(p.board.goal.helpLocked);
        GridPoint cell = p.board.goal.helpHints.get(0).get(0);
        int moves = p.movesLeft;
        dragOnto(p.activeBooster, cell.row, cell.col);
        assertTrue(clearedCells().contains(cell.row + "," + cell.col));
        settle();
        assertFalse(p.board.goal.helpLocked);
        // The free booster is used up, and only then does a swap count as a move.
        assertEquals(0, p.activeBooster.getCount());
        Matches hint = p.board.searchHint(false);
        drag(hint.get(0), hint.get(1));
        run(0.1f);
        assertEquals(moves - 1, p.movesLeft);
    }

    /** Back closes play's dialogs as their X does: the pause ends (back pauses again, a swap counts); out of moves ends in the game over, which shows the level's score. */
    @Test
    public void backClosesPlaysDialogsAsTheirCloseButtons() {
        PlayScreen p = enter(1, 11, ScreenManager.ScreenType.STORY);
        // A target of 999 keeps the level from being won, so running out of moves is the only way
        // it ends.
        p.board.goal.collectTargets.set(0, 999);
        // A stored score far above anything one play can reach, so a label equal to p.getScore()
        // shows the current play's score rather than the stored one.
        FruitCartoonGame.preferences.putInt("1_Score11", 99999);
        for (int i = 0; i < 2; i++) { // the second pause shows that play went on after the first
            back();
            runUntil("paused", () -> !all(com.galravo.dialog.PauseDialog.class).isEmpty());
            back();
            runUntil("play goes on", () -> all(com.galravo.dialog.PauseDialog.class).isEmpty());
        }
        // With one move left, the hinted swap brings the count to 0 and opens the out-of-moves
        // dialog.
        p.movesLeft = 1;
        Matches hint = p.board.searchHint(false);
        drag(hint.get(0), hint.get(1));
        run(0.1f);
        assertEquals(0, p.movesLeft);
        runUntil("out of moves", () -> !all(com.galravo.dialog.OutOfMoveDialog.class).isEmpty());
        run(1);
        // Back on the out-of-moves dialog leads to the game over; back there again goes home.
        back();
        runUntil("game over", () -> !all(com.galravo.dialog.GameOverDialog.class).isEmpty());
        run(1);
        com.galravo.dialog.GameOverDialog over = find(com.galravo.dialog.GameOverDialog.class);
        assertTrue(p.getScore() > 0);
        assertTrue(all(com.badlogic.gdx.scenes.scene2d.ui.Label.class).stream()
                .anyMatch(l -> l.isDescendantOf(over) && String.valueOf(p.getScore()).contentEquals(l.getText())));
        back();
        runUntil("home", () -> screen() instanceof com.galravo.screens.HelpScreen);
    }

    /** A move-limited level at zero moves: a drag does nothing. */
    @Test
    public void noDragAtZeroMoves() {
        PlayScreen p = enter(1, 11, ScreenManager.ScreenType.STORY);
        p.movesLeft = 1;
        p.board.goal.collectTargets.set(0, 999);
        Matches hint = p.board.searchHint(false);
        drag(hint.get(0), hint.get(1));
        // Waits for state None, which the board reaches once the last move has been played out.
        runUntil("the board stops", () -> String.valueOf(boardState()).equals("None"));
        assertEquals(0, p.movesLeft);
        String before = cells();
        hint = p.board.searchHint(false);
        drag(hint.get(0), hint.get(1));
        run(0.5f);
        // At zero moves the second drag changes neither the board nor the count.
        assertEquals(before, cells());
        assertEquals(0, p.movesLeft);
    }

    private static long glows(com.galravo.widgets.CellView2 view) {
        // Counts only direct ParticleActor children, the glows added to the cell's view.
        return java.util.Arrays.stream(view.getChildren().toArray(com.badlogic.gdx.scenes.scene2d.Actor.class))
                .filter(a -> a instanceof com.galravo.widgets.ParticleActor).count();
    }

    /** Story level 19: the Power cell's view keeps one glow however often it is refreshed, and none once the cell is a fruit. */
    @Test
    public void powerCellRefreshedKeepsOneGlow() {
        PlayScreen p = enter(1, 19, ScreenManager.ScreenType.STORY);
        int k = 0;
        while (p.board.getCell(k / 9, k % 9).getType() != com.galravo.level.Cell.CellType.Power) k++;
        com.galravo.level.Cell cell = p.board.getCell(k / 9, k % 9);
        com.galravo.widgets.CellView2 view = (com.galravo.widgets.CellView2) p.gameBoard.getActorAt(k / 9, k % 9, true);
        view.refresh(cell);
        // Refreshing twice must not stack a second glow.
        view.refresh(cell);
        assertEquals(1, glows(view));
        cell.setType(com.galravo.level.Cell.CellType.Type1);
        // Once the cell is a fruit, a refresh removes the glow.
        view.refresh(cell);
        assertEquals(0, glows(view));
    }

    /** Story levels past their tutorial: a match reaches the mission's item and the HUD target counts down. */
    @Test
    public void missionTargetsCountDownOnTheHud() {
        mission(2, "3", 4, 1, 1);  // the water on (4, 1) is collected with its fruit
        mission(5, "2", 4, 2, 1);  // the super chain on (4, 2) breaks with its fruit
        mission(8, "1", 3, 5, 1);  // the special blocker on (2, 5) breaks beside the match
        mission(17, "2", 4, 1, 2); // a row special fired in row 1 hits both worms once
        mission(12, "2", 4, 3, 1); // the ice on (4, 2) breaks beside the match
        mission(15, "2", 4, 2, 1); // the chain on (4, 2) breaks with its fruit
        mission(19, "0", 4, 6, 1); // the power on (4, 5) falls to the bottom row and is collected
        mission(18, "0", -1, 2, 1); // the key under one of the marks on row 2 is found with its fruit
        mission(23, "78", 4, 2, 1); // the stretch on (4, 2) spreads to the two fruit matched with it
        mission(26, "0", 4, 2, 1); // clear all: the chain on (4, 2) with its fruit, the ice and blocker beside (4, 3)
        // After the last call, for level 26, polls until every target label shows 0.
        runUntil("ice and blocker", () -> play().targetLabels.stream().allMatch(l -> "0".contentEquals(l.getText())));
    }

    /** Story 15's chain cart holds its food at the chain's height, walking in and standing; story 11's cart, its count met, shows the finish mark, which then hides the count. */
    @Test
    public void cartsHoldTheirFoodAndAFinishedCartShowsItsMark() {
        PlayScreen p = enter(1, 15, ScreenManager.ScreenType.STORY);
        // The food sits at y 42 both before and after the carts walk in.
        assertEquals(42, p.targetIcons.get(0).getY(), 0);
        run(4); // the babes have walked in
        assertEquals(42, p.targetIcons.get(0).getY(), 0);
        p = enter(1, 11, ScreenManager.ScreenType.STORY);
        com.galravo.widgets.BabeActor babe = p.babies.get(0);
        com.badlogic.gdx.scenes.scene2d.ui.Label count = p.targetLabels.get(0);
        // One more collected item meets the target.
        p.board.goal.collectTargets.set(0, p.board.goal.collectProgress.get(0) + 1);
        lay(4, 2, 4, 3, 5, 4);
        // (4, 2), (4, 3) and (5, 4) get the collect type, so dragging (5, 4) to (4, 4) makes a
        // column at x 4, y 2 to 4.
        for (int[] c : new int[][]{{4, 2}, {4, 3}, {5, 4}}) p.board.getCell(c[0], c[1]).setType(p.board.goal.collectTypes.get(0));
        drag(new GridPoint(5, 4), new GridPoint(4, 4));
        // Both must hold at once: the count is hidden and a region named "finish" is drawn under
        // the cart.
        runUntil("the finish mark on the cart hides the count", () -> !count.isVisible() && all(com.galravo.widgets.RegionImage.class).stream()
                .anyMatch(i -> i.isDescendantOf(babe) && i.getRegion() instanceof com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion
                        && "finish".equals(((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) i.getRegion()).name)));
    }

    /** A sadness asked for mid-laugh (out of moves) comes when the laugh ends, and only then: after the extra moves a later laugh ends in Normal. */
    @Test
    public void aSadnessWaitingOnALaughComesOnce() {
        PlayScreen p = enter(1, 11, ScreenManager.ScreenType.STORY);
        run(4); // the babes have walked in
        com.galravo.widgets.BabeActor babe = p.babies.get(0);
        babe.laugh(); // a target collected
        babe.makeSad(); // out of moves meanwhile
        runUntil("sad", () -> "Sad".equals(babeState(babe)));
        babe.returnToNormal(); // the extra moves taken
        babe.laugh();
        runUntil("the laugh ends", () -> !"Laugh".equals(babeState(babe)));
        assertEquals("Normal", babeState(babe));
    }

    private static String babeState(com.galravo.widgets.BabeActor babe) {
        try {
            // Read by reflection on each call and compared by name, for example "Sad", "Laugh" or
            // "Normal".
            java.lang.reflect.Field f = com.galravo.widgets.BabeActor.class.getDeclaredField("state");
            f.setAccessible(true);
            return String.valueOf(f.get(babe));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Story level 22: its first mission met, the second starts on the same board; the fruit it brings climbs out when matched. */
    @Test
    public void secondMissionOnTheSameBoardAndItsClimbingFruit() {
        mission(22, "0", 4, 3, 1);
        PlayScreen p = play();
        // The second mission starts on the board the first one left.
        runUntil("the fruit mission", () -> p.board.goal.missionType == com.galravo.level.Level.MissionType.FruitClimb);
        assertEquals(p.babies.size(), p.hitCounts.size());  // the first mission's idle counts are gone
        run(5); // the babe's magic lands on the fruit
        settle();
        // The climbing fruit stands at (4, 0).
        assertTrue(p.board.getCell(4, 0).isFruit);
        // (4, 1) and (5, 2) copy the fruit's type, so dragging (5, 2) to (4, 2) makes the column
        // (4, 0) to (4, 2).
        for (int[] c : new int[][]{{4, 1}, {5, 2}}) p.board.getCell(c[0], c[1]).setType(p.board.getCell(4, 0).getType());
        drag(new GridPoint(5, 2), new GridPoint(4, 2));
        runUntil("the fruit is out", () -> p.board.goal.fruitClimbProgress == 1);
        runUntil("won", () -> !all(com.galravo.dialog.WinDialog.class).isEmpty());
    }

    /** Campaign level 1 has the dragon: the tutorial's swap breaks the ice on three bullets, each flies at it, and it falls. */
    @Test
    public void bulletsFreedFromTheIceHitTheDragonUntilItFalls() {
        PlayScreen p = enter(2, 1, ScreenManager.ScreenType.ADVENTURE);
        // The dragon needs three hits.
        assertEquals("3", p.targetLabels.get(0).getText().toString());
        Matches step = p.board.goal.helpHints.get(0);
        drag(step.get(0), step.get(1));
        runUntil("three hits", () -> "0".equals(p.targetLabels.get(0).getText().toString()));
        // A positive "EventBeatTheDragon" count records the dragon's fall.
        assertTrue(FruitCartoonGame.preferences.getInt("EventBeatTheDragon", 0) > 0);
        runUntil("won", () -> !all(com.galravo.dialog.WinDialog.class).isEmpty());
    }

    /** A column match (x, y)..(x, y + 2), its last fruit dragged in from the right; (x, y) holds the special; x -1: the key's column. */
    private void mission(int level, String left, int x, int y, int special) {
        PlayScreen p = enter(1, level, ScreenManager.ScreenType.STORY);
        // With x below 0, the scan walks row y from x 0 to the first cell with a key, for example
        // on level 18's row 2.
        if (x < 0) for (x = 0; !p.board.getCell(x, y).hasKey; x++) ;
        p.board.goal.hasHelp = false; // as after the tutorial's last step
        // Chain and ice hit points are kept here and written back after lay, so each layer stays
        // on its own cell while the fruit change.
        int[] layers = new int[81 * 2];
        for (int k = 0; k < 81; k++) {
            layers[2 * k] = p.board.getCell(k / 9, k % 9).chainHp;
            layers[2 * k + 1] = p.board.getCell(k / 9, k % 9).iceHp;
        }
        // (x, y) and (x, y + 1) plus (x + 1, y + 2) become Type2; dragging (x + 1, y + 2) left
        // into (x, y + 2) completes the column from y to y + 2.
        lay(x, y, x, y + 1, x + 1, y + 2);
        for (int k = 0; k < 81; k++) { // the level's chains and ice stay on their fruit
            p.board.getCell(k / 9, k % 9).chainHp = layers[2 * k];
            p.board.getCell(k / 9, k % 9).iceHp = layers[2 * k + 1];
        }
        p.board.getCell(x, y).specialKind = special;
        drag(new GridPoint(x + 1, y + 2), new GridPoint(x, y + 2));
        // The message names the mission type, so a timeout shows which mission stalled.
        runUntil(p.board.goal.missionType + " shows " + left, () -> left.equals(p.targetLabels.get(0).getText().toString()));
    }

    /** Story level 22's fruit mission: four fruit in a line match, make no special and climb out (the match read index -1). */
    @Test
    public void fourFruitInALineClimbOut() {
        mission(22, "0", 4, 3, 1);
        PlayScreen p = play();
        runUntil("the fruit mission", () -> p.board.goal.missionType == com.galravo.level.Level.MissionType.FruitClimb);
        run(5);
        settle();
        // Four Type2 in row 5, x 2 to 5, each marked as fruit; resumeCheck makes the board look
        // for matches without a swap.
        lay(2, 5, 3, 5, 4, 5, 5, 5);
        for (int x = 2; x <= 5; x++) p.board.getCell(x, 5).isFruit = true;
        p.gameBoard.resumeCheck();
        runUntil("a fruit is out", () -> p.board.goal.fruitClimbProgress > 0);
    }

    /** With no move left the board shuffles its fruit into a board with a move; a board no shuffle can mend ends the level. */
    @Test
    public void noMoveLeftShufflesOrEndsTheLevel() {
        PlayScreen p = enter(1, 11, ScreenManager.ScreenType.STORY);
        int[] types = {1, 1, 2, 1, 2, 3}; // (3,4) (3,5) (4,4) (4,5) (5,4) (5,5): no line, no move
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++) {
                boolean inside = x >= 3 && x <= 5 && y >= 4 && y <= 5;
                // Index (x - 3) * 2 + y - 4: (3, 4) gets 1, (3, 5) 1, (4, 4) 2, (4, 5) 1, (5, 4) 2
                // and (5, 5) 3; every other cell gets code 7.
                p.board.getCell(x, y).setType(com.galravo.level.Cell.typeFromCode(inside ? types[(x - 3) * 2 + y - 4] : 7));
            }
        // resumeCheck makes the board look for a line or a move on the laid cells without any
        // swap.
        p.gameBoard.resumeCheck();
        runUntil("shuffled", () -> p.gameBoard.isWaiting());
        java.util.List<String> after = new java.util.ArrayList<>();
        for (int x = 3; x <= 5; x++) for (int y = 4; y <= 5; y++) after.add(p.board.getCell(x, y).getType().toString());
        java.util.Collections.sort(after);
        // The shuffle rearranges the same six fruit; sorting compares them as a multiset.
        assertEquals("[Type1, Type1, Type1, Type2, Type2, Type3]", after.toString());
        assertTrue(p.board.findMatches().isEmpty());
        assertFalse(p.board.searchHint(false).isEmpty());
        lay(); // two of each kind: no shuffle of these six has a move without a line
        p.gameBoard.resumeCheck();
        runUntil("game over", () -> !all(com.galravo.dialog.GameOverDialog.class).isEmpty());
    }

    /** Story level 28 is timed: played from the map, its first match starts the clock; at zero the out-of-moves dialog comes. */
    @Test
    public void timedLevelStopsAtZero() {
        launchHome();
        // Unlocks levels 1 to 28 through the keys, so level 28 can be entered from the map as a
        // player would.
        for (int level = 1; level <= 28; level++) FruitCartoonGame.preferences.putBoolean("1_Active" + level, true);
        FruitCartoonGame.preferences.putInt("1_MaxLevelPlayed", 28);
        FruitCartoonGame.preferences.putBoolean("ShowWelcome", true);
        FruitCartoonGame.preferences.save();
        tap(labelled("story"));
        runUntil("map", () -> !all(com.galravo.widgets.LevelButton.class).isEmpty());
        run(1);
        tap(all(com.galravo.widgets.LevelButton.class).stream().filter(b -> b.getLevel() == 28).findFirst().get());
        run(2);
        tap(labelled("play"));
        runUntil("board waits", () -> stage() instanceof PlayScreen && play().gameBoard != null && play().gameBoard.isWaiting());
        PlayScreen p = play();
        // The moves label shows the clock, 60, before the first match.
        assertEquals("60", p.movesLabel.getText().toString());
        Matches hint = p.board.searchHint(false);
        drag(hint.get(0), hint.get(1));
        run(0.1f);
        // The first match starts the clock.
        assertTrue(p.timerRunning);
        runUntil("out of time", () -> !all(com.galravo.dialog.OutOfMoveDialog.class).isEmpty());
        // When time runs out the label shows 0 and the out-of-moves dialog opens.
        assertEquals("0", p.movesLabel.getText().toString());
    }

    /** The congratulation banner (count 3) shows its picture over the board and goes again. */
    @Test
    public void congratulationBannerComesAndGoes() {
        PlayScreen p = enter(1, 11, ScreenManager.ScreenType.STORY);
        int images = all(com.galravo.widgets.RegionImage.class).size();
        p.gameBoard.showBanner(3);
        // The banner adds exactly one RegionImage, which is gone again once it leaves.
        assertEquals(images + 1, all(com.galravo.widgets.RegionImage.class).size());
        runUntil("the banner goes", () -> all(com.galravo.widgets.RegionImage.class).size() == images);
    }

    /** The last target met with moves left: each move left becomes a special on the board, they fire, then the win. */
    @Test
    public void missionMetTurnsTheMovesLeftIntoSpecials() {
        PlayScreen p = enter(1, 11, ScreenManager.ScreenType.STORY);
        // Every target is met except the first, which is left one short.
        for (int i = 0; i < p.board.goal.collectTargets.size(); i++) p.board.goal.collectTargets.set(i, p.board.goal.collectProgress.get(i));
        p.board.goal.collectTargets.set(0, p.board.goal.collectProgress.get(0) + 1);
        lay(4, 2, 4, 3, 5, 4);
        // Three collect-type fruit; dragging (5, 4) to (4, 4) makes the column at x 4, y 2 to 4
        // that meets the last target.
        for (int[] c : new int[][]{{4, 2}, {4, 3}, {5, 4}}) p.board.getCell(c[0], c[1]).setType(p.board.goal.collectTypes.get(0));
        // Four moves, one of them spent on the swap; the three left each become a special.
        p.movesLeft = 4;
        drag(new GridPoint(5, 4), new GridPoint(4, 4));
        runUntil("the bonus round", () -> "AutoMove".equals(String.valueOf(boardState())));
        int before = p.score, specials = 0;
        // Counts specials seen on every frame until the win, with at most 1000 steps of 0.05 s;
        // the same special is counted on each frame it stays.
        while (all(com.galravo.dialog.WinDialog.class).isEmpty() && specials < 1000) {
            run(0.05f);
            for (int x = 0; x < 9; x++) for (int y = 0; y < 9; y++) if (p.board.getCell(x, y).specialKind > 1) specials++;
        }
        assertFalse(all(com.galravo.dialog.WinDialog.class).isEmpty());
        assertTrue(specials > 0);
        assertEquals(0, p.movesLeft);
        // Three moves left at 200 each add at least 600 points.
        assertTrue("200 a move left", p.score - before >= 3 * 200);
    }

    private int obstacles() {
        int count = 0;
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++) {
                com.galravo.level.Cell c = play().board.getCell(x, y);
                // A cell counts once, whether it has chain, ice, blocker or several of them.
                if (c.chainHp > 0 || c.iceHp > 0 || c.blockerHp > 0) count++;
            }
        return count;
    }

    /** A daily level whose every fruit is iced when the turn ends: the worm's throw finds no cell and the board waits on. */
    @Test
    public void wormFindsNoCellOnAFullyIcedBoard() {
        PlayScreen p = enter(0, 1, ScreenManager.ScreenType.DAILY_MISSION);
        p.board.goal.collectTargets.set(0, 999);
        // The shared generator is swapped for a seeded counting one and restored in finally, so
        // later tests draw from the usual generator.
        java.util.Random dice = com.badlogic.gdx.math.MathUtils.random;
        int[] draws = {0, 0};
        com.badlogic.gdx.math.MathUtils.random = new com.badlogic.gdx.math.RandomXS128(7) {
            @Override
            public int nextInt(int n) {
                // More than a million draws fails the test rather than letting the throw search
                // for a cell without end.
                if (++draws[0] > 1_000_000) throw new AssertionError("the throw draws cells without end");
                int r = super.nextInt(n);
                if (n == 20 && r == 9) draws[1]++; // the one turn in twenty
                return r;
            }
        };
        try {
            for (int moves = 0; draws[1] == 0 && moves < 200; moves++) {
                p.movesLeft = 30;
                // Ice is cleared before each swap so the hint can be played, then laid on every
                // cell once the board reaches PrepareWait, so the throw finds only iced fruit.
                for (int k = 0; k < 81; k++) p.board.getCell(k / 9, k % 9).iceHp = 0; // iced fruit does not swap
                Matches hint = p.board.searchHint(false);
                drag(hint.get(0), hint.get(1));
                for (int i = 0; i < 1000 && !"PrepareWait".equals(String.valueOf(boardState())); i++) run(0.016f);
                for (int k = 0; k < 81; k++) p.board.getCell(k / 9, k % 9).iceHp = 1;
                // The loop runs until a throw has been drawn, or for at most 200 moves.
                settle();
            }
            assertTrue("a throw was drawn", draws[1] > 0);
        } finally {
            com.badlogic.gdx.math.MathUtils.random = dice;
        }
    }

    /** On a daily level the worm now and then (the code's one turn in twenty) throws an obstacle onto a fruit and says so. */
    @Test
    public void wormThrowsAnObstacleOntoTheBoard() {
        PlayScreen p = enter(0, 1, ScreenManager.ScreenType.DAILY_MISSION);
        p.board.goal.collectTargets.set(0, 999);
        // A fixed seed makes the throw come on the same move in every run.
        com.badlogic.gdx.math.MathUtils.random.setSeed(7);
        int before = obstacles();
        for (int moves = 0; obstacles() == before && moves < 200; moves++) {
            p.movesLeft = 30;
            Matches hint = p.board.searchHint(false);
            drag(hint.get(0), hint.get(1));
            run(0.1f);
            // A turn ends when the board waits again or as soon as an obstacle appears.
            runUntil("the turn ends", () -> p.gameBoard.isWaiting() || obstacles() != before);
        }
        // Exactly one obstacle was added by the throw.
        assertEquals(before + 1, obstacles());
        String words = com.galravo.manager.LocalizedStrings.getInstance().get("through_obstacle0");
        runUntil("the worm says so", () -> shows(words));
        settle();
    }
}
