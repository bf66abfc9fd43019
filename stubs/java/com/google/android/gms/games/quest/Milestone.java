package com.google.android.gms.games.quest;

/** Stand-in for Play Games' quest Milestone: getMilestoneId() is b(). */
public interface Milestone {
    String b();
}
