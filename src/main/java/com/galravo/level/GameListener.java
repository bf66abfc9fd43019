/*
 * Declares the calls the level code makes outward: small callback interfaces with one or two
 * methods that carry results back, ActorActions for board events tied to a CellView2, an Actor or
 * screen coordinates, and top-level methods for accounts, language, ads, purchases, scores,
 * sharing, analytics and counters. There is no behavior here; an implementer decides when and
 * whether each callback fires. Most methods return void, so their results arrive only through the
 * callback passed in.
 */
package com.galravo.level;

import com.galravo.widgets.CellView2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

public interface GameListener {
    // --- Inner callback interfaces ---

    public interface ActionCallback {
        /**
         * Used where a method only needs to signal back, as in flyPointFromMoves, throwMagic and
         * shareGame.
         */
        void onAction();
    }

    public interface ValueCallback {
        void onValue(int x, int y);
    }

    public interface ChoiceCallback {
        /**
         * Passed to setQuestCallback; delivers a string with an index.
         */
        void onChoice(String selected, int index);
    }

    public interface ConfirmCallback {
        /**
         * Has two outcomes, so callers of showRewardedVideo and buyItem must handle both
         * confirmation and cancellation.
         */
        void onConfirm();

        void onCancelled();
    }

    public interface FinishCallback {
        /**
         * Used by saveScore and saveLevelScore.
         */
        void onFinished();
    }

    public interface ItemsCallback {
        void onItems(List<String> items);
    }

    public interface PairsCallback {
        /**
         * Keys and values arrive as two lists; getFriendsLastLevels takes this callback.
         */
        void onPairs(List<String> keys, List<Integer> values);
    }

    public interface TriplesCallback {
        /**
         * Like PairsCallback with a third list of strings; used by getFacebookRankers.
         */
        void onTriples(List<String> keys, List<Integer> values, List<String> extras);
    }

    public interface DoneCallback {
        void onDone();
    }

    public interface PlaceCallback {
        /**
         * Passed to syncScoresFromServer and loginFacebook; onPlace carries an int and an
         * ArrayList of Integer, while onClear has no arguments.
         */
        void onPlace(int row, ArrayList<Integer> col);

        void onClear();
    }

    // --- Actor / UI actions interface ---

    public interface ActorActions {
        /**
         * Five of these methods, flyPointFromMoves, monsterThrowObstacle, throwMagic,
         * throwFromBaby and sendWorm, take an ActionCallback that the implementer is handed to
         * invoke.
         */
        void onOutOfMoves();

        void onWaterCollected(Actor actor);

        void flyPointFromMoves(Actor actor, ActionCallback callback);

        void onChainCleared(CellView2 view);

        void onMonsterKilled(CellView2 view, Cell.CellType type);

        void onFruitCollected(CellView2 view, Cell.CellType type, boolean special);

        void onMoveMade(boolean matched);

        void wormIdleAfter(float time);

        void addCoin(float x, float y);

        void monsterThrowObstacle(float x, float y, ActionCallback callback);

        void addTimeBonus(float x, float y, float bonus);

        void throwMagic(float x, float y, float time, ActionCallback callback);

        void addScore(float x, float y, int delta);

        void onCombo(int combo);

        void scheduleGameOver();

        void onBulletFired(Actor actor);

        void onFruitClimbed(CellView2 view);

        void onPowerCollected(CellView2 view, Cell.CellType type);

        void showMissionHintAfter(float time);

        void throwFromBaby(float x, float y, float time, ActionCallback callback);

        void showShopHelpDelayed();

        void onKeyFound(Actor actor);

        void onSuperChainBroken(CellView2 view);

        void sendWorm(float x, float y, float time, ActionCallback callback);

        void advanceView();

        void onGoldenFound(Actor actor);

        void onIceCleared(CellView2 view);

        void onSpecialBlockerAdded();

        void onBlockerCleared(CellView2 view);

        void onStretch();

        void onSpecialBlockerCleared(CellView2 view);

        void onMoveFinished();

        void requestViewAdvance();

        void lockBoosters();

        void unlockBoosters();
    }

    // --- State methods ---

    void logOutFacebook();

    String getLanguageCode();

    String getDeviceLanguageName();

    String getEnglishLanguageName();

    void turnOffAllAdv();

    void showSmartWall(int type);

    void submitStars(int stars, int mode);

    /**
     * submitWin and submitWinLevel take similar values in different orders: level, mode, score,
     * failCount versus level, stars, score, failCount, mode.
     */
    void submitWin(int level, int mode, int score, int failCount);

    void submitWinLevel(int level, int stars, int score, int failCount, int mode);

    void shareLevelWin(int level, int mode, int score, int stars, ActionCallback callback);

    void showDialog(int x, int y, int w, ActionCallback callback);

    void saveScore(int score, int mode, FinishCallback callback);

    void getFacebookRankers(int cityId, int level, TriplesCallback callback);

    void saveLevelScore(int score, int level, boolean isNext, int stars, int cityId, FinishCallback callback);

    void syncScoresFromServer(PlaceCallback callback);

    void getFriendsLastLevels(PairsCallback callback, int cityId);

    /**
     * ifRewardedVideoReady and ifTriggerAdsReady report through an ActionCallback instead of
     * returning a boolean, leaving the implementer to decide when, or if, to call it.
     */
    void ifRewardedVideoReady(ActionCallback callback);

    void showRewardedVideo(ConfirmCallback cb);

    void setQuestCallback(ChoiceCallback cb);

    void openStorePage(String packageId);

    void buyItem(String productId, ConfirmCallback cb);

    void logButtonClick(String screen, String action);

    void getListPrice(List<String> skuList, ItemsCallback cb);

    void changeBannerPosition(boolean bottom);

    /**
     * rateGame, loginFacebook and isFacebookLoggedIn are the only boolean results; the language
     * getters return strings.
     */
    boolean rateGame();

    void showMoreApps();

    void logScreen(String name);

    void setUserProperty(String key, String value);

    boolean loginFacebook(PlaceCallback callback);

    void unlockLevelAchievements(int level, int mode);

    void shareHighScore(int mode, int level, int score, ActionCallback callback);

    void ifTriggerAdsReady(ActionCallback callback);

    void exitApp();

    void updateLastLevel(int level, int cityId);

    void shareGame(ActionCallback callback);

    void showTriggerAds();

    void inviteFriends(ActionCallback callback);

    void showBanner();

    void hideBanner();

    void showLeaderboards();

    void showAchievements();

    void countWormKilled();

    void countDragonKilled();

    void countFruitRescued();

    void countFruitBabyGrown();

    void countGoldenFruitFound();

    void countKeyFound();

    void countFruitBabiesRescued();

    void countStarCollected();

    void unlockFirstPrizeAchievement();

    void showQuests();

    void submitBeatTheWormEvent();

    void submitGivePowerEvent();

    void submitFeedByWaterEvent();

    void submitRescueDragonEvent();

    void submitGoldenFruitEvent();

    void submitCollectFruitEvent();

    void submitFruitClimbEvent();

    boolean isFacebookLoggedIn();
}
