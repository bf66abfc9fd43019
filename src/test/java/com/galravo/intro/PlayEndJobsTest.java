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

/** Play from the started activity: the tutorial's scripted swap, the end of moves, the shuffle (issue 9). */
public class PlayEndJobsTest extends AppTest {

    private PlayScreen play() {
        return (PlayScreen) stage();
    }

    /** Home, then the level as MissionScreen's Play leaves it: "<mode>_CurrentLevel", the mode's screen. */
    private PlayScreen enter(int mode, int level, ScreenManager.ScreenType type) {
        if (controller == null) launchHome();
        FruitCartoonGame.preferences.putInt("CurrentMode", mode);
        FruitCartoonGame.preferences.setCurrentLevel(mode, level);
        FruitCartoonGame.preferences.save();
        ScreenManager.getInstance().setScreen(type);
        runUntil("board waits", () -> stage() instanceof PlayScreen && play().gameBoard != null && play().gameBoard.isWaiting());
        return play();
    }

    private Vector2 screenPoint(int x, int y) {
        PlayScreen p = play();
        Vector2 v = p.gameBoard.localToStageCoordinates(new Vector2(x * 60 + 30, (p.board.height - 1 - y) * 60 + 30));
        return stage().stageToScreenCoordinates(v);
    }

    private void drag(GridPoint a, GridPoint b) {
        Vector2 from = screenPoint(a.row, a.col), to = screenPoint(b.row, b.col);
        Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, Input.Buttons.LEFT);
        Gdx.input.getInputProcessor().touchDragged((int) to.x, (int) to.y, 0);
        Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, Input.Buttons.LEFT);
    }

    private String boardState() {
        try {
            java.lang.reflect.Field f = com.galravo.widgets.GameBoard.class.getDeclaredField("state");
            f.setAccessible(true);
            return String.valueOf(f.get(play().gameBoard));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String cells() {
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < 9; x++) for (int y = 0; y < 9; y++) sb.append(play().board.getCell(x, y).getType()).append(' ');
        return sb.toString();
    }

    /** Story level 1: during the help step another swap is refused; the step's own two cells swap and match. */
    @Test
    public void tutorialAcceptsOnlyTheScriptedSwap() {
        PlayScreen p = enter(1, 1, ScreenManager.ScreenType.STORY);
        assertTrue(p.board.goal.hasHelp);
        Matches step = p.board.goal.helpHints.get(0);
        int moves = p.movesLeft;
        String before = cells();
        Matches other = p.board.searchHint(false);
        drag(other.get(0), other.get(1));
        run(0.5f);
        assertEquals("Wait", boardState());
        assertEquals(before, cells());
        assertEquals(moves, p.movesLeft);
        drag(step.get(0), step.get(1));
        run(0.1f);
        assertEquals(moves - 1, p.movesLeft);
        boolean cleared = false;
        for (int i = 0; i < 100 && !cleared; i++) {
            run(0.016f);
            for (int k = 0; k < step.size(); k++) cleared |= p.board.getCell(step.get(k).row, step.get(k).col).isEmpty();
        }
        assertTrue(cleared);
    }

    /** A move-limited level at zero moves: a drag does nothing. */
    @Test
    public void noDragAtZeroMoves() {
        PlayScreen p = enter(1, 11, ScreenManager.ScreenType.STORY);
        p.movesLeft = 1;
        p.board.goal.collectTargets.set(0, 999);
        Matches hint = p.board.searchHint(false);
        drag(hint.get(0), hint.get(1));
        runUntil("the board stops", () -> boardState().equals("None"));
        assertEquals(0, p.movesLeft);
        String before = cells();
        hint = p.board.searchHint(false);
        drag(hint.get(0), hint.get(1));
        run(0.5f);
        assertEquals(before, cells());
        assertEquals(0, p.movesLeft);
    }
}
