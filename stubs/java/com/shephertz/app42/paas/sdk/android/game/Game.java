package com.shephertz.app42.paas.sdk.android.game;

import java.math.BigDecimal;
import java.util.ArrayList;

/** Stand-in for App42's Game: a board's scores. */
public class Game {
    private final ArrayList<Score> scores = new ArrayList<>();

    public ArrayList<Score> getScoreList() {
        return scores;
    }

    /** A user's score; the user's Facebook profile is the user name (a Facebook id) with no other name. */
    public static class Score {
        private final String userName;
        private final BigDecimal value;

        public Score(String userName, BigDecimal value) {
            this.userName = userName;
            this.value = value;
        }

        public String getUserName() {
            return userName;
        }

        public BigDecimal getValue() {
            return value;
        }

        public FacebookProfile getFacebookProfile() {
            return new FacebookProfile(userName);
        }
    }

    public static class FacebookProfile {
        private final String id;

        FacebookProfile(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return id;
        }
    }
}
