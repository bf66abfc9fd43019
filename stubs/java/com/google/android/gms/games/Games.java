package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;

/**
 * Stand-in for Play Games' Games class, with the API entry points the game calls: Achievements, Events,
 * Leaderboards and Quests. What the game submits is kept in memory; the UI calls answer intents, which
 * the game starts.
 */
public final class Games {
    /**
     * These are shared in-memory objects here, not calls to the Play Games service.
     */
    public static final Achievements Achievements = new Achievements();
    public static final Events Events = new Events();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Quests Quests = new Quests();
}
