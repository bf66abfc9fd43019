package com.google.android.gms.games.quest;

/**
 * Stand-in for Play Games' Quest, with the getters the game calls: getQuestId() b(), getName() c(),
 * getDescription() d(), getCurrentMilestone() g().
 */
public interface Quest {
    String b();

    String c();

    String d();

    Milestone g();
}
