package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' Games class (obfuscated b), with the API entry points the game calls:
 * Achievements (g), Events (i), Leaderboards (j) and Quests (q). What the game submits is kept in memory;
 * the UI calls answer intents, which the game starts.
 */
public final class b {
    public static final Achievements g = new Achievements();
    public static final Events i = new Events();
    public static final Leaderboards j = new Leaderboards();
    public static final com.google.android.gms.games.quest.e q = new com.google.android.gms.games.quest.e();

    /** increment(client, id, steps), unlock(client, id) and getAchievementsIntent(client), all named a. */
    public static final class Achievements {
        public final Map<String, Integer> steps = new HashMap<>();
        public final Set<String> unlocked = new HashSet<>();

        public void a(GoogleApiClient client, String id, int numSteps) {
            steps.merge(id, numSteps, Integer::sum);
        }

        public void a(GoogleApiClient client, String id) {
            unlocked.add(id);
        }

        public Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    /** increment(client, id, amount), named a. */
    public static final class Events {
        public final Map<String, Integer> counts = new HashMap<>();

        public void a(GoogleApiClient client, String id, int amount) {
            counts.merge(id, amount, Integer::sum);
        }
    }

    /** submitScore(client, id, score) keeping each board's best, and getAllLeaderboardsIntent(client), named a. */
    public static final class Leaderboards {
        public final Map<String, Long> best = new HashMap<>();

        public void a(GoogleApiClient client, String id, long score) {
            best.merge(id, score, Math::max);
        }

        public Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }
}
