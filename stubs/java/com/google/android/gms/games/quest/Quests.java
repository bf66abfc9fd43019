package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' Quests API (Games.Quests). No quest completes without a server; the listener
 * is kept and claims are recorded.
 */
public final class Quests {
    /**
     * Empty here, where the SDK's array lists every quest selector.
     */
    public static final int[] SELECT_ALL_QUESTS = {};

    public QuestUpdateListener listener;
    public final List<String> claimed = new ArrayList<>();

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        this.listener = listener;
    }

    public void claim(GoogleApiClient client, String questId, String milestoneId) {
        claimed.add(questId + "/" + milestoneId);
    }

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        return new Intent("com.google.android.gms.games.VIEW_QUESTS");
    }
}
