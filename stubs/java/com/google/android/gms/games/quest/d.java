package com.google.android.gms.games.quest;

/** Stand-in for Play Games' QuestUpdateListener (obfuscated d): onQuestCompleted(Quest) is a(Quest). */
public interface d {
    void a(Quest quest);
}
