/*
 * Drives the running game through its rate, share, Facebook, invite, Play Games, analytics and
 * remote-config entry points. Each result is checked against the game's settings and the static
 * recording fields the Facebook, Play Games, App42 and Firebase classes expose here, plus
 * Robolectric shadows. started() takes the next launched intent, analytics() scans logged events
 * and online() switches the shadowed network. Coin totals build up within a test, so each
 * assertion depends on the taps before it. The @After hook clears the Facebook token and fetched
 * remote-config values so the next test starts signed out with defaults.
 */
package com.galravo.fruitcartoon;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import com.badlogic.gdx.math.MathUtils;
import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;
import com.galravo.AppTest;
import com.galravo.dialog.RateDialog;
import com.galravo.level.Level;
import com.galravo.level.SettingsStore;
import com.galravo.screens.HelpScreen;
import com.galravo.widgets.SyncMode;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shephertz.app42.paas.sdk.android.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.android.social.SocialService;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rate, share, Facebook and cloud sync, friends, invite, mail, Play Games, analytics, remote config. */
public class SocialJobsTest extends AppTest {
    /**
     * Rate entries must open this market address; it is compared with the action plus data that
     * started() reports.
     */
    private static final String STORE = "market://details?id=com.galravo.fruitcartoon";

    @After
    public void signOut() {
        // Both are static, so without this reset a token or a fetched level_version would carry
        // into the next test.
        AccessToken.setCurrentAccessToken(null);
        FirebaseRemoteConfig.FETCHED.clear();
    }

    private SettingsStore prefs() {
        return FruitCartoonGame.preferences;
    }

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // true installs a connected Wi-Fi network as the active one; false clears it, so the game
        // finds no connection at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The action and address of the next activity the game started, "" when none. */
    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The data part is empty when the intent has none, which is why the Play Games checks
        // below end in a bare trailing space.
        return intent == null ? "" : intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData());
    }

    private boolean analytics(String event, String key, String value) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        synchronized (analytics) {
            // events and params are parallel lists: params.get(i) is the bundle logged with
            // events.get(i), and a match needs both the event name and the key's string value.
            for (int i = 0; i < analytics.events.size(); i++) {
                Bundle params = analytics.params.get(i);
                if (analytics.events.get(i).equals(event) && value.equals(params.getString(key))) return true;
            }
        }
        return false;
    }

    @Test
    public void rateEntriesPayOnceAndOpenTheStoreOrToastOffline() {
        launchHome();
        // Offline, the first rate tap only toasts: no coins are paid and no activity starts.
        online(false);
        tap(button("btn_rate"));
        assertEquals("Error with Connection: No Connection Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getCoins());
        assertEquals("", started());

        online(true);
        tap(button("btn_rate"));
        assertEquals("android.intent.action.VIEW " + STORE, started());
        // The first online rate pays 10 and sets dontshowagain.
        assertEquals(10, prefs().getCoins());
        assertTrue(prefs().getBoolean("dontshowagain"));
        assertTrue(analytics("button_click", "action", "RateButton"));
        tap(button("btn_rate"));
        assertEquals("android.intent.action.VIEW " + STORE, started());
        // A second rate still opens the store, but coins stay at 10, so the reward is paid only
        // once.
        assertEquals(10, prefs().getCoins());

        // the win's rate dialog: Yes pays 10 and rates
        stage().addActor(new RateDialog());
        // One frame lets the newly added dialog lay out before its Yes button is tapped.
        run(1);
        tap(button("btn_yes"));
        assertEquals("android.intent.action.VIEW " + STORE, started());
        assertEquals(20, prefs().getCoins());

        // the exit dialog offers "rate game" one time in five
        for (int i = 0; i < 40 && !rateOffered(); i++) {
            // Each miss closes the dialog so that rateOffered can reopen it; 40 tries bound the
            // one-in-five roll.
            tap(labelled("btn_no_thanks"));
        }
        tap(labelled("btn_rate_game"));
        assertEquals("android.intent.action.VIEW " + STORE, started());
    }

    private boolean rateOffered() {
        // back() on home opens the exit dialog, and the check then looks for the localized "rate
        // game" text inside it.
        back();
        return shows(com.galravo.manager.LocalizedStrings.getInstance().get("btn_rate_game"));
    }

    @Test
    public void homeShareAndPlayGamesButtons() {
        launchHome();
        // The post counter is static and never reset, so the check uses the change from this
        // snapshot rather than an absolute count.
        int posts = ShareDialog.posts;
        tap(button("btn_share"));
        assertEquals(posts + 1, ShareDialog.posts);
        // Sharing from home pays 10 and records ShareButtonHomeClick.
        assertEquals(10, prefs().getCoins());
        assertTrue(prefs().getBoolean("ShareButtonHomeClick"));

        // Each Play Games button launches a view intent that carries no data.
        tap(button("btn_achieve"));
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS ", started());
        tap(button("btn_leaderboard"));
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS ", started());
        tap(button("btn_quest"));
        assertEquals("com.google.android.gms.games.VIEW_QUESTS ", started());
    }

    @Test
    public void mapMailConnectsFacebookOnceInvitesWithACooldownAndTheMissionShowsFriendsScores() {
        launchHome();
        prefs().putBoolean("ShowWelcome", true);
        prefs().save();
        tap(labelled("story"));
        run(2);
        tap(button("btn_mail"));
        tap(find(SyncMode.class));
        // Connecting runs asynchronously, so the test waits for the coin total instead of
        // asserting right after the tap.
        runUntil("connected", () -> prefs().getCoins() == 20);
        assertTrue(prefs().getBoolean("PlusFBLogin"));
        assertEquals("local-token", SocialService.LINKED.get("local"));
        back();
        tap(button("btn_invite"));
        // An invite adds 5, taking 20 to 25.
        assertEquals(25, prefs().getCoins());
        tap(labelled("btn_claim"));  // the invite's praise
        tap(button("btn_invite"));
        // A second invite inside the cooldown pays nothing, so coins stay at 25.
        assertEquals(25, prefs().getCoins());

        // a friend's best on story level 1, as the friend's own run saved it
        ScoreBoardService.BOARDS.put("FruitCartoon_1_1", new java.util.ArrayList<>(java.util.List.of(
                new com.shephertz.app42.paas.sdk.android.game.Game.Score("friend_7", java.math.BigDecimal.valueOf(2400)))));
        // Tapping the story's level-1 button opens its mission, which should read the seeded board
        // and list friend_7 with 2400.
        for (com.galravo.widgets.LevelButton level : all(com.galravo.widgets.LevelButton.class))
            if (level.getLevel() == 1) tap(level);
        runUntil("the friend's row", () -> shows("friend_7") && shows("2400"));
    }

    @Test
    public void playGamesCountersEventsAndLevelsReachTheStandIn() {
        launchIntro();
        FruitCartoonGame game = game();
        // Signs in first, so the counter pushes below go to Play Games instead of only being
        // stored.
        game.showAchievements();   // the achievements screen signs in
        run(1);
        // Cleared after sign-in so that only the worm kills below are counted.
        Games.Achievements.steps.clear();
        // A fixed seed makes the random batching of pushes repeat the same way on every run.
        MathUtils.random.setSeed(13);
        for (int i = 0; i < 30; i++) {
            game.countWormKilled();
            // Idling the main looper after each kill runs whatever work the kill posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        run(1);
        int pushed = Games.Achievements.steps.getOrDefault(activity.getString(R.string.achievement_beat_10_worms), 0);
        assertTrue(pushed > 0);
        // Every kill is either pushed or still held in KillWorm. For example, 20 pushed leaves 10
        // stored, and the two always add up to 30.
        assertEquals(30, pushed + prefs().getInt("KillWorm", 0));

        prefs().putInt("EventBeatTheWorm", 4);
        // A stored count of 4 is sent as one event increment of 4 and then zeroed. Level 35
        // unlocks the level-30 achievement but not the level-80 one, and 12 stars become the
        // recorded best.
        game.submitBeatTheWormEvent();
        game.unlockLevelAchievements(35, 1);
        game.submitStars(12, 1);
        run(1);
        assertEquals(4, (int) Games.Events.counts.get(activity.getString(R.string.event_beat_the_worms_out_of_sky_farm)));
        assertEquals(0, prefs().getInt("EventBeatTheWorm", 0));
        assertTrue(Games.Achievements.unlocked.contains(activity.getString(R.string.achievement_pass_level_30_story_mode)));
        assertFalse(Games.Achievements.unlocked.contains(activity.getString(R.string.achievement_pass_level_80_story_mode)));
        assertEquals(12L, (long) Games.Leaderboards.best.get(activity.getString(R.string.leaderboard_story_mode_achieved_stars)));
    }

    @Test
    public void analyticsAndANewerLevelVersionReachTheGame() {
        // Seeded before launch, so the startup fetch sees version 5 as newer and applies Mode1_1.
        FirebaseRemoteConfig.FETCHED.put("level_version", "5");
        FirebaseRemoteConfig.FETCHED.put("Mode1_1", "0,17");
        launchIntro();
        // "0,17" maps to levels 1 and 2 of mode 1; getRecord takes the mode first.
        assertEquals(17, prefs().getRecord(1, 2));
        assertEquals(0, prefs().getRecord(1, 1));
        assertEquals(5, prefs().getInt("level_version"));
        Level level = new Level();
        // loadLevelDetails takes the level first, then the mode, so this reads mode 1 level 2 and
        // gets the 17 moves.
        level.loadLevelDetails(2, 1);
        assertEquals(17, level.moves);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        assertNotNull(analytics.userProperties.get("LastPlay"));
        assertNotNull(analytics.userProperties.get("CurrentLanguage"));
        assertTrue(analytics("view_item", "item_category", "Screen"));
    }
}
