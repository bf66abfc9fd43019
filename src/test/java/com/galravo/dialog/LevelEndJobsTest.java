/*
 * Drives whole level endings through the running app. play() opens a story or adventure level from
 * the intro and waits until the board is idle. outOfMoves() and win() then push the play screen
 * into its end state by setting its private fields and calling its own board and handler. The
 * dialogs that follow are worked with taps, and their effects are read back from the same
 * SettingsStore the game uses. get, set and field reach private state by name up the class chain,
 * so a renamed field fails a test with "no field".
 */
package com.galravo.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galravo.AppTest;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.PlayScreen;
import com.galravo.level.Board;
import com.galravo.level.Cell;
import com.galravo.level.SettingsStore;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.screens.HelpScreen;
import com.galravo.screens.SettingsScreen;
import com.galravo.widgets.CellView2;
import com.galravo.widgets.GameBoard;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.ShopHeader;
import com.galravo.widgets.SyncMode;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The end of a level: out of moves, win, lose and pause. A level starts as MissionScreen's Play starts it;
 * the moves run out or the mission is met through the play screen's own state, and the dialogs are worked by taps.
 */
public class LevelEndJobsTest extends AppTest {
    /**
     * The game's own store, FruitCartoonGame.preferences, taken in play(); values written through
     * it are the ones the game reads.
     */
    private SettingsStore prefs;

    @Test
    public void outOfMovesPlaysOnForCoinsOrAVideoOnceThenClosingLosesAndGameOverRetriesOrGoesHome() {
        play(1, 11);
        outOfMoves();
        // No coins have been given yet, so play-on can't be paid: it opens the coin shop and the
        // moves stay at 0.
        tap(labelled("play_on"));
        assertFalse("too few coins: the coin shop", all(CoinShopDialog.class).isEmpty());
        assertEquals(0, get(stage(), "movesLeft"));
        find(CoinShopDialog.class).close();
        prefs.setCoins(20);
        tap(labelled("play_on"));
        runUntil("play goes on", () -> all(OutOfMoveDialog.class).isEmpty());
        // 20 coins minus the play-on price of 15 leaves 5, and the level gets 5 more moves.
        assertEquals(5, prefs.getCoins());
        assertEquals(5, get(stage(), "movesLeft"));
        assertEquals("Wait", String.valueOf(get(stage(), "state")));

        outOfMoves();
        tap(image("bg_btn_video"));
        runUntil("the video's reward", () -> all(OutOfMoveDialog.class).isEmpty());
        assertEquals(5, get(stage(), "movesLeft"));
        outOfMoves();
        // The second out-of-moves in the same level shows no video button.
        assertTrue("one video a level", images("bg_btn_video").isEmpty());

        set(stage(), "score", 150);
        // A score of 150 under a stored best of 900, so game over must show the best rather than
        // this score.
        prefs.putInt("1_Score11", 900);
        tap(image("btn_close"));
        runUntil("game over", () -> !all(GameOverDialog.class).isEmpty());
        run(1);
        // Closing the out-of-moves dialog loses the level, which raises its fail count to 1.
        assertEquals(1, prefs.getInt("1_Fail11", 0));
        assertTrue("best score", shows("900"));

        // A retry builds a new GameBoard, so a change of identity shows that the restart is done.
        Object oldBoard = get(stage(), "gameBoard");
        tap(image("btn_retry"));
        runUntil("the level starts again", () -> get(stage(), "gameBoard") != oldBoard && all(GameOverDialog.class).isEmpty());
        // A restarted level begins with 30 moves.
        assertEquals(30, get(stage(), "movesLeft"));
        runUntil("board waits", this::waiting);
        outOfMoves();
        set(stage(), "score", 1200);
        tap(image("btn_close"));
        runUntil("game over", () -> !all(GameOverDialog.class).isEmpty());
        run(1);
        // 1200 beats the stored 900, so it is shown as the best; this second loss makes the fail
        // count 2.
        assertTrue("this score, the new best", shows("1200"));
        assertEquals(2, prefs.getInt("1_Fail11", 0));
        tap(image("btn_home"));
        runUntil("home", () -> screen() instanceof HelpScreen);
    }

    @Test
    public void playOnTappedAgainBeforeTheDialogLeavesPaysOnce() {
        play(1, 11);
        outOfMoves();
        prefs.setCoins(30);
        Actor playOn = labelled("play_on");
        // The tap point is the button's centre, converted from its local space to the stage and
        // then to the screen pixels the input processor expects.
        Vector2 at = playOn.localToStageCoordinates(new Vector2(playOn.getWidth() / 2, playOn.getHeight() / 2));
        stage().stageToScreenCoordinates(at);
        // Two real touches half a second apart, both landing while the dialog is still leaving.
        for (int tap = 0; tap < 2; tap++) {
            Gdx.input.getInputProcessor().touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
            run(0.5f);
        }
        runUntil("play goes on", () -> all(OutOfMoveDialog.class).isEmpty());
        run(1);
        // 30 coins minus a single play-on of 15; a second charge would have left 0.
        assertEquals(15, prefs.getCoins());
        assertEquals(5, get(stage(), "movesLeft"));
    }

    @Test
    public void winStoresTheResultRewardsAndPlayGamesThenShareRetryAndHome() throws Exception {
        play(1, 11);
        ((GameHelper) get(activity, "playGameHelper")).beginUserInitiatedSignIn();
        prefs.setCoins(10);
        prefs.putInt("1_Fail11", 2);
        prefs.putInt("EventBeatTheWorm", 2);
        // A first launch two days ago, so the rate dialog is due after this win.
        prefs.putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 86400000L);
        set(stage(), "score", 3000);
        win();
        int score = ((PlayScreen) stage()).getScore();
        // The bonus round can add points, so the final score is at least the 3000 that was set.
        assertTrue(score >= 3000);
        assertEquals(score, prefs.getScore(1, 11));
        assertEquals(3, prefs.getStars(1, 11));
        assertTrue(prefs.isActive(1, 12));
        // 10 coins plus one for each star past the first: 3 stars give 2, so 12.
        assertEquals("a coin for each star past the first", 12, prefs.getCoins());
        assertEquals(0, prefs.getInt("1_Fail11", 0));
        assertEquals(12, prefs.getCurrentLevel(1));
        assertEquals(12, prefs.getMaxLevelPlayed(1));
        assertEquals(Long.valueOf(3), Games.Leaderboards.best.get("leaderboard_story_mode_achieved_stars"));
        // The stored count of 2 is the one the event report carries.
        assertEquals(Integer.valueOf(2), Games.Events.counts.get("event_beat_the_worms_out_of_sky_farm"));
        assertTrue(Games.Achievements.unlocked.contains("achievement_pass_level_10_story_mode"));
        runUntil("the rate dialog, a day after the first launch", () -> !all(RateDialog.class).isEmpty());
        run(1);
        tap(image("btn_no"));
        runUntil("rate dialog closes", () -> all(RateDialog.class).isEmpty());
        tap(image("btn_share"));
        assertEquals("one coin for the share", 13, prefs.getCoins());
        tap(image("btn_retry"));
        runUntil("the level again", this::waiting);
        // The retry sets the current level back to 11, after the win had moved it to 12.
        assertEquals(11, prefs.getCurrentLevel(1));

        set(stage(), "score", score + 400);
        win();
        // 400 points over the stored score makes a new record, which shows the share dialog.
        assertEquals(((PlayScreen) stage()).getScore(), prefs.getScore(1, 11));
        runUntil("the new record's share dialog", () -> !all(ShareDialog.class).isEmpty());
        find(ShareDialog.class).close();
        tap(image("btn_home"));
        runUntil("home", () -> screen() instanceof HelpScreen);
    }

    @Test
    public void aWinUnderTheBestShowsNoNewHighScoreAndThePanelsFirstLoginKeepsTheStarCoins() throws Exception {
        play(1, 11);
        // A first launch just now, so no rate dialog comes between the win and the checks.
        prefs.putLong("date_firstlaunch", System.currentTimeMillis());
        prefs.setCoins(10);
        // A stored best of 90000, which a score of 3000 can't reach.
        prefs.setScore(1, 11, 90000);
        set(stage(), "score", 3000);
        win();
        // Waits for the WinDialog's phase field to read Active, after the score has counted up,
        // before looking for the new-best image.
        runUntil("the score counted up", () -> "Active".equals(String.valueOf(get(find(WinDialog.class), "phase"))));
        assertTrue("not a new best", images("new_high_score").isEmpty());
        tap(find(SyncMode.class));
        runUntil("the login's coins", () -> prefs.getBoolean("PlusFBLogin"));
        // 10 coins, plus 2 for three stars, plus 20 for the first login, make 32.
        assertEquals("two star coins and twenty for the login", 32, prefs.getCoins());
    }

    @Test
    public void newRecordsTellItSharesTheLevelAndTheScore() throws Exception {
        play(1, 11);
        prefs.putLong("date_firstlaunch", System.currentTimeMillis());
        // A stored best of 1, so any win is a new record.
        prefs.setScore(1, 11, 1);
        set(stage(), "score", 3000);
        win();
        int score = ((PlayScreen) stage()).getScore(), posts = com.facebook.share.widget.ShareDialog.posts;
        runUntil("the new record's share dialog", () -> !all(ShareDialog.class).isEmpty());
        run(1);
        tap(labelled("btn_tell_it"));
        runUntil("shared", () -> com.facebook.share.widget.ShareDialog.posts > posts);
        String text = LocalizedStrings.getInstance().get("fb_share_high_score_content");
        // The format text is cut at its last %s, so only its leading part, filled with level 11
        // and the score, is compared.
        assertTrue(com.facebook.share.widget.ShareDialog.last.getContentDescription()
                .startsWith(String.format(text.substring(0, text.lastIndexOf("%s")), 11, score)));
    }

    @Test
    public void winningTheModesLastLevelGivesItsGiftAndNextShowsTheGameEnd() throws Exception {
        // Mode 2, level 99: winning it and then level 100 reaches the mode's last level.
        play(2, 99);
        win();
        tap(image("btn_next"));
        runUntil("the map opens the next mission", () -> screen() instanceof SettingsScreen && !all(MissionScreen.class).isEmpty());
        run(1);
        tap(labelled("play"));
        runUntil("level 100", () -> waiting() && ((PlayScreen) stage()).getLevel().level == 100);
        win();
        runUntil("the level's gift", () -> !all(MissionDialog3.class).isEmpty());
        assertEquals(1, prefs.getInt("Color", 0));
        assertTrue(prefs.getBoolean("2_GiftLevel_100"));
        // The gift entry exactly as it is stored under MailListClaimGift.
        assertEquals("100$1:harvest$Color$Gift", prefs.getString("MailListClaimGift", ""));
        find(MissionDialog3.class).close();
        tap(image("btn_next"));
        // After the mode's last level, Next opens GameEndScreen instead of another mission.
        runUntil("the game's end", () -> !all(GameEndScreen.class).isEmpty());
        run(1);
        tap(image("btn_close"));
        runUntil("home", () -> screen() instanceof HelpScreen);
    }

    @Test
    public void pauseFromTheHudOrBackKeyContinuesReplaysAndGoesHomeAndItsButtonsWork() {
        play(1, 11);
        tap(image("btn_pause"));
        runUntil("paused", () -> !all(PauseDialog.class).isEmpty());
        run(1);
        assertEquals("Pause", String.valueOf(get(stage(), "state")));
        // Each toggle is tapped through whichever image matches its current state, and afterwards
        // both must have flipped.
        boolean sound = SoundManager.getInstance().isSoundEnabled(), music = SoundManager.getInstance().isMusicEnabled();
        tap(image(sound ? "btn_sound" : "btn_sound_off"));
        tap(image(music ? "btn_music" : "btn_music_off"));
        assertEquals(!sound, SoundManager.getInstance().isSoundEnabled());
        assertEquals(!music, SoundManager.getInstance().isMusicEnabled());
        tap(find(ShopHeader.class));
        runUntil("the shop", () -> !all(ShopPopup.class).isEmpty());
        find(ShopPopup.class).close();
        tap(labelled("btn_topgames"));
        runUntil("top games", () -> !all(PreGameDialog.class).isEmpty());
        find(PreGameDialog.class).close();
        tap(labelled("btn_continue"));
        runUntil("play goes on", () -> all(PauseDialog.class).isEmpty() && waiting());

        back();
        runUntil("paused by the back key", () -> !all(PauseDialog.class).isEmpty());
        run(1);
        ((PlayScreen) stage()).getLevel().selected = 11;
        Object oldBoard = get(stage(), "gameBoard");
        tap(labelled("btn_replay"));
        runUntil("the level again", () -> get(stage(), "gameBoard") != oldBoard && waiting());
        assertEquals("a replay after more than 10 matches counts a fail", 1, prefs.getInt("1_Fail11", 0));

        tap(image("btn_pause"));
        runUntil("paused", () -> !all(PauseDialog.class).isEmpty());
        run(1);
        tap(labelled("btn_home"));
        runUntil("home", () -> screen() instanceof HelpScreen);
    }

    // ---- helpers: start a level, drive its own state, find buttons by their image

    private void play(int mode, int level) {
        // A fresh launch to the intro before each level.
        launchIntro();
        prefs = FruitCartoonGame.preferences;
        prefs.putInt("CurrentMode", mode);
        // Saved before the screen switch, so the play screen opens with this mode and level.
        prefs.setCurrentLevel(mode, level);
        prefs.save();
        // Mode 1 opens the story screen; any other mode opens the adventure screen.
        ScreenManager.getInstance().setScreen(mode == 1 ? ScreenManager.ScreenType.STORY : ScreenManager.ScreenType.ADVENTURE);
        runUntil("board waits", this::waiting);
    }

    private boolean waiting() {
        // True only when the play screen is shown, its board exists and is idle, and its state
        // reads Wait. String.valueOf keeps a null state from throwing.
        return stage() instanceof PlayScreen && get(stage(), "gameBoard") != null
                && ((GameBoard) get(stage(), "gameBoard")).isWaiting() && "Wait".equals(String.valueOf(get(stage(), "state")));
    }

    /** As the last move does: no moves left, the board's auto-move run, then its end reports to the play screen. */
    private void outOfMoves() {
        set(stage(), "movesLeft", 0);
        GameBoard board = (GameBoard) get(stage(), "gameBoard");
        // Asks for the board's auto-move and resumes its check, as after a last move, so the board
        // itself reports the end to the play screen.
        board.requestAutoMove();
        board.resumeCheck();
        runUntil("out of moves", () -> !all(OutOfMoveDialog.class).isEmpty());
        // One more second lets the dialog finish appearing before any tap.
        run(1);
    }

    /** The last fruit of a collect mission comes in through the play screen's own handler. */
    private void meetMission() throws Exception {
        Board board = (Board) get(stage(), "board");
        // The first collect goal is set one short of its target, so a target of 20 becomes
        // progress 19 and one fruit through the handler completes it.
        board.goal.collectProgress.set(0, board.goal.collectTargets.get(0) - 1);
        // onFruitCollected is private, so it is called by reflection with the cell actor at (4, 4)
        // and the first goal's fruit type.
        Method collected = PlayScreen.class.getDeclaredMethod("onFruitCollected", CellView2.class, Cell.CellType.class, boolean.class);
        collected.setAccessible(true);
        collected.invoke(stage(), ((GameBoard) get(stage(), "gameBoard")).getActorAt(4, 4, true), board.goal.collectTypes.get(0), false);
    }

    /** With one move left, so the bonus round that turns the moves into specials stays short. */
    private void win() throws Exception {
        set(stage(), "movesLeft", 1);
        meetMission();
        // The level-complete dialog comes first, then the win dialog, then a second so it is fully
        // shown.
        runUntil("level complete", () -> !all(LevelCompleteDialog.class).isEmpty());
        runUntil("the win dialog", () -> !all(WinDialog.class).isEmpty());
        run(1);
    }

    /** The shown images of an atlas region (a button's image: a tap on it reaches the button). */
    private List<RegionImage> images(String region) {
        List<RegionImage> found = new ArrayList<>();
        // Only RegionImages whose region is an AtlasRegion with this exact name are kept.
        for (RegionImage image : all(RegionImage.class))
            if (image.getRegion() instanceof AtlasRegion && region.equals(((AtlasRegion) image.getRegion()).name)) found.add(image);
        return found;
    }

    private Actor image(String region) {
        List<RegionImage> found = images(region);
        // fail throws, so get(0) never runs on an empty list.
        if (found.isEmpty()) fail("no " + region);
        return found.get(0);
    }

    /**
     * Package-visible so other tests here can read private fields; an IllegalAccessException
     * becomes an AssertionError.
     */
    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object o, String name) {
        // Walks from the runtime class up through its superclasses. The first class that declares
        // the name wins, so a subclass field hides one of the same name above it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        throw new AssertionError("no field " + name);
    }
}
