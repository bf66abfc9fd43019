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

    void onResume2();

    String getLanguageCode();

    String getMessage();

    String getButtonText();

    void reset();

    void setState(int state);

    void setPosition(int x, int y);

    void setRect(int x, int y, int w, int h);

    void setRectWithAnchor(int x, int y, int w, int h, int anchor);

    void showPopup(int x, int y, int w, int h, ActionCallback callback);

    void showDialog(int x, int y, int w, ActionCallback callback);

    void playEffect(int x, int y, FinishCallback callback);

    void playEffectWithList(int x, int y, TriplesCallback callback);

    void playAnimation(int x, int y, boolean loop, int frame, int speed, FinishCallback callback);

    void handleEvent(PlaceCallback callback);

    void setValue(PairsCallback callback, int value);

    void runAction(ActionCallback callback);

    void setListener(ConfirmCallback cb);

    void setHandler(ChoiceCallback cb);

    void setText(String text);

    void setTextWithListener(String text, ConfirmCallback cb);

    void setTextAndDetail(String line1, String line2);

    void setItems(List<String> items, ItemsCallback cb);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void hide();

    void setTitle(String title);

    void setTitleAndMessage(String title, String message);

    boolean canHandle(PlaceCallback callback);

    void moveTo(int x, int y);

    void animateTo(int x, int y, int duration, ActionCallback callback);

    void runWhen(ActionCallback callback);

    void show2();

    void setSize(int w, int h);

    void addAction(ActionCallback callback);

    void dismiss();

    void removeAction(ActionCallback callback);

    void clear();

    void onPause2();

    void update();

    void onHide();

    void layout();

    void onTouch();

    void onKey();

    void onFocus();

    void onBlur();

    void onEnter();

    void onExit();

    void onStart2();

    void onStop2();

    void onDestroy2();

    void onCreate22();

    void onLoad();

    void onSave();

    void submitRescueDragonEvent();

    void submitGoldenFruitEvent();

    void onTick();

    void onFinish();

    boolean isFinished();
}
