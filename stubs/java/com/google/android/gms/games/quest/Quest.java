package com.google.android.gms.games.quest;

/** Stand-in for Play Games' Quest, with the getters the game calls. */
public interface Quest {
    String getQuestId();

    String getName();

    String getDescription();

    Milestone getCurrentMilestone();
}
