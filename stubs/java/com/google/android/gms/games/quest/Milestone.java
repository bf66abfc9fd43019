package com.google.android.gms.games.quest;

/** Stand-in for Play Games' quest Milestone, with the getter the game calls. */
public interface Milestone {
    String getMilestoneId();
}
