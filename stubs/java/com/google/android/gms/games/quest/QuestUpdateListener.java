package com.google.android.gms.games.quest;

/** Stand-in for Play Games' QuestUpdateListener. */
public interface QuestUpdateListener {
    void onQuestCompleted(Quest quest);
}
