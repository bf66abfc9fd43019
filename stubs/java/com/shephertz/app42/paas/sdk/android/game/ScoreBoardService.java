package com.shephertz.app42.paas.sdk.android.game;

import com.shephertz.app42.paas.sdk.android.App42CallBack;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for App42's ScoreBoardService: scores per board name, kept in memory. */
public class ScoreBoardService {
    public static final Map<String, List<Game.Score>> BOARDS = new HashMap<>();

    public void saveUserScore(String gameName, String userName, BigDecimal score, App42CallBack callBack) {
        Game game = new Game();
        Game.Score saved = new Game.Score(userName, score);
        synchronized (BOARDS) {
            BOARDS.computeIfAbsent(gameName, k -> new ArrayList<>()).add(saved);
        }
        game.getScoreList().add(saved);
        callBack.onSuccess(game);
    }

    /** The user's best score on the board; an empty list when there is none. */
    public Game getHighestScoreByUser(String gameName, String userName) {
        Game game = new Game();
        synchronized (BOARDS) {
            BOARDS.getOrDefault(gameName, new ArrayList<>()).stream().filter(s -> s.getUserName().equals(userName))
                    .max(Comparator.comparing(Game.Score::getValue)).ifPresent(game.getScoreList()::add);
        }
        return game;
    }

    /** Each user's best score on the board, highest first, at most max. */
    public void getTopNRankersFromFacebook(String gameName, String fbAccessToken, int max, App42CallBack callBack) {
        // The access token is ignored, so every user on the board is ranked, where App42 ranks
        // only the token owner's Facebook friends.
        Game game = new Game();
        synchronized (BOARDS) {
            Map<String, Game.Score> best = new HashMap<>();
            for (Game.Score s : BOARDS.getOrDefault(gameName, new ArrayList<>()))
                best.merge(s.getUserName(), s, (a, b) -> a.getValue().compareTo(b.getValue()) >= 0 ? a : b);
            best.values().stream().sorted(Comparator.comparing(Game.Score::getValue).reversed()).limit(max)
                    .forEach(game.getScoreList()::add);
        }
        callBack.onSuccess(game);
    }
}
