package com.galravo.level;

import com.galravo.widgets.CellView2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback contract between the level logic and the UI; nested interfaces here are implicitly
 * public and static.
 */
public interface GameListener {
    // --- Inner callback interfaces ---

    public interface ActionCallback {
        void onAction();
    }

    public interface ValueCallback {
        void onValue(int x, int y);
    }

    public interface ChoiceCallback {
        void onChoice(String selected, int index);
    }

    /**
     * Has two outcomes, so an implementor must handle both confirm and cancel.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancelled();
    }

    public interface FinishCallback {
        void onFinished();
    }

    public interface ItemsCallback {
        void onItems(List<String> items);
    }

    public interface PairsCallback {
        void onPairs(List<String> keys, List<Integer> values);
    }

    public interface TriplesCallback {
        void onTriples(List<String> keys, List<Integer> values, List<String> extras);
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * onPlace gets one row with a list of columns; onClear carries no position.
     */
    public interface PlaceCallback {
        void onPlace(int row, ArrayList<Integer> col);

        void onClear();
    }

    // --- Actor / UI actions interface ---

    public interface ActorActions {
        void onActivate();

        void addActor(Actor actor);

        void addActorThen(Actor actor, ActionCallback callback);

        void draw(CellView2 view);

        void drawCell(CellView2 view, Cell.CellType type);

        void drawCellOutlined(CellView2 view, Cell.CellType type, boolean outlined);

        void setVisible(boolean visible);

        void setAlpha(float alpha);

        void setPosition(float x, float y);

        void animateMove(float x, float y, ActionCallback callback);

        void setTint(float r, float g, float b);

        void tintTo(float r, float g, float b, ActionCallback callback);

        void moveBy(float x, float y, int duration);

        void setDuration(int seconds);

        void onDeactivate();

        void removeActor(Actor actor);

        void erase(CellView2 view);

        void eraseCell(CellView2 view, Cell.CellType type);

        void setOrigin(float originX);

        void scaleTo(float x, float y, float duration, ActionCallback callback);

        void onReset();

        void hideActor(Actor actor);

        void highlight(CellView2 view);

        void rotateTo(float angle, float x, float y, ActionCallback callback);

        void onDispose();

        void showActor(Actor actor);

        void unhighlight(CellView2 view);

        void onHide();

        void flash(CellView2 view);

        void onClick();

        void shake(CellView2 view);

        void onTap();

        void onDrag();

        void onRelease();

        void onCancel();
    }

    // --- State methods ---

    void logOutFacebook();

    String getLanguageCode();

    String getDeviceLanguageName();

    String getEnglishLanguageName();

    void reset();

    void showSmartWall(int type);

    void submitStars(int stars, int mode);

    void submitWin(int level, int mode, int score, int failCount);

    void submitWinLevel(int level, int stars, int score, int failCount, int mode);

    void shareLevelWin(int level, int mode, int score, int stars, ActionCallback callback);

    void showDialog(int x, int y, int w, ActionCallback callback);

    void saveScore(int score, int level, FinishCallback callback);

    void getFacebookRankers(int cityId, int level, TriplesCallback callback);

    void saveLevelScore(int score, int level, boolean isNext, int stars, int cityId, FinishCallback callback);

    void syncScoresFromServer(PlaceCallback callback);

    void getFriendsLastLevels(PairsCallback callback, int cityId);

    void whenRewardedVideoReady(ActionCallback callback);

    void showRewardedVideo(ConfirmCallback cb);

    void setQuestCallback(ChoiceCallback cb);

    void openStorePage(String packageId);

    void setTextWithListener(String text, ConfirmCallback cb);

    void logButtonClick(String screen, String action);

    void setItems(List<String> items, ItemsCallback cb);

    void changeBannerPosition(boolean bottom);

    boolean rateGame();

    void showMoreApps();

    void logScreen(String name);

    void setUserProperty(String key, String value);

    boolean loginFacebook(PlaceCallback callback);

    void unlockLevelAchievements(int level, int mode);

    void shareHighScore(int mode, int level, int score, ActionCallback callback);

    void whenTriggerAdsReady(ActionCallback callback);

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
