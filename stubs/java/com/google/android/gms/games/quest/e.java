package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' Quests (obfuscated e): SELECT_ALL_QUESTS is a; registerQuestUpdateListener,
 * claim and getQuestsIntent are all named a. No quest completes without a server; the listener is kept
 * and claims are recorded.
 */
public final class e {
    public static final int[] a = {};

    public d listener;
    public final List<String> claimed = new ArrayList<>();

    public void a(GoogleApiClient client, d listener) {
        this.listener = listener;
    }

    public void a(GoogleApiClient client, String questId, String milestoneId) {
        claimed.add(questId + "/" + milestoneId);
    }

    public Intent a(GoogleApiClient client, int[] questSelectors) {
        return new Intent("com.google.android.gms.games.VIEW_QUESTS");
    }
}
