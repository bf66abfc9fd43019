package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' Achievements API (Games.Achievements): increment(client, id, steps),
 * unlock(client, id) and getAchievementsIntent(client).
 */
public final class Achievements {
    public final Map<String, Integer> steps = new HashMap<>();
    public final Set<String> unlocked = new HashSet<>();

    public void increment(GoogleApiClient client, String id, int numSteps) {
        // Steps are summed with no cap and no unlock, where the service unlocks the achievement at
        // its total.
        steps.merge(id, numSteps, Integer::sum);
    }

    public void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
