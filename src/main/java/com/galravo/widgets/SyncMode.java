/*
 * Acts as a button that syncs scores with the game's online account. A click either logs in with
 * this object as the PlaceCallback or logs out. onClear marks the button complete and asks the
 * game for the server's scores, and onPlace merges the returned scores with local preferences. In
 * the per-level case, a level keeps its local score only when it is active locally and beats the
 * remote one, and that score is then resubmitted. setCallback picks the mode whose merge fires an
 * extra callback.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.DoneCallback;
import com.galravo.level.GameListener.PlaceCallback;
import com.galravo.level.SettingsStore;
import com.galravo.manager.ScreenManager;

public class SyncMode extends BoosterButton implements PlaceCallback {
    private TextureRegion completeRegion;
    private TextureRegion currentRegion;
    private DoneCallback finishListener = null;
    /**
     * Set together with callback by setCallback; while callback is null no notice is sent.
     */
    private int mode = -1;
    private ActionCallback callback;

    public SyncMode(TextureRegion currentRegion, TextureRegion completeRegion, DoneCallback finishListener) {
        super(currentRegion);

        this.completeRegion = completeRegion;
        this.currentRegion = currentRegion;
        this.finishListener =  finishListener;

        // Logs in to Facebook with this button as the PlaceCallback when the player is logged out.
        // Otherwise it logs out and puts currentRegion back on the icon.
        setClickAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                // start listening
                if (!ScreenManager.getInstance().getGame().isFacebookLoggedIn()) {
                    ScreenManager.getInstance().getGame().loginFacebook(SyncMode.this);

                } else {
                    ScreenManager.getInstance().getGame().logOutFacebook();

                    setIcon(SyncMode.this.currentRegion);
                }
            }
        }));
    }

    @Override
    public void onClear() {
        // Does nothing unless the player is logged in to Facebook. finishListener is told before
        // syncScoresFromServer(this) asks for the server's scores.
        if (ScreenManager.getInstance().getGame().isFacebookLoggedIn()) {
            if (completeRegion != null) {
                // Without a completeRegion, the button is hidden instead.
                setIcon(completeRegion);
            } else {
                setVisible(false);
            }
            if (finishListener != null) {
                finishListener.onDone();
            }
            ScreenManager.getInstance().getGame().syncScoresFromServer(this);
        }
    }

    @Override
    public void onPlace(int mode, ArrayList<Integer> scores) {
        ArrayList<Integer> levelsToResubmit = new ArrayList<Integer>();

        // Modes that SettingsStore rejects hold a single best score in scores.get(0), and an empty
        // list changes nothing.
        if(!SettingsStore.isValidMode(mode)) {
            // single score: keep the higher of the local best and the remote one
            if (scores.size() > 0) {
                // A remote score lower than the local best sends the local best back to the
                // server; an equal or higher one becomes the local best.
                if (scores.get(0) < FruitCartoonGame.preferences.getBestScore(mode)) {
                    ScreenManager.getInstance().getGame()
                            .saveScore(FruitCartoonGame.preferences.getBestScore(mode), mode, null);
                } else {
                    FruitCartoonGame.preferences.setBestScore(mode, scores.get(0));
                }
            }

        } else {
            // scores.get(i) belongs to level i + 1. A level active locally with a higher local
            // score is queued for resubmission, and any other level is marked active and takes the
            // remote score.
            for (int i = 0; i < scores.size(); i++) {
                if (FruitCartoonGame.preferences.isActive(mode, i + 1) && FruitCartoonGame.preferences.getScore(mode, i + 1) > scores.get(i)) {
                    levelsToResubmit.add(i + 1);
                } else {
                    FruitCartoonGame.preferences.setActive(mode, i + 1);
                    FruitCartoonGame.preferences.setScore(mode, i + 1, scores.get(i));
                }
            }
            FruitCartoonGame.preferences.save();

            // Levels past the remote list that are active locally are also queued: with 3 remote
            // scores and levels 1 to 5 active, levels 4 and 5 are added and j stops at 6.
            int j = scores.size() + 1;
            while (FruitCartoonGame.preferences.isActive(mode, j)) {
                levelsToResubmit.add(j);
                j++;
            }

            // resubmit the local scores that the remote side lacks or holds lower
            for (int k = 0; k < levelsToResubmit.size(); k++) {
                // Only positive local scores are sent, each with its stored stars.
                if (FruitCartoonGame.preferences.getScore(mode, levelsToResubmit.get(k)) > 0) {
                    ScreenManager.getInstance().getGame()
                            .saveLevelScore(FruitCartoonGame.preferences.getScore(mode, levelsToResubmit.get(k)),
                                    levelsToResubmit.get(k), false, FruitCartoonGame.preferences.getStars(mode, levelsToResubmit.get(k)),
                                    mode, null);
                }
            }

            // j - 1 is the last level counted, which is 5 in the example above.
            ScreenManager.getInstance().getGame().updateLastLevel(j - 1, mode);

            // The callback fires only in the per-level branch, and only for the mode chosen in
            // setCallback.
            if(mode == this.mode && callback != null)
                callback.onAction();
        }

        System.out.println("My Syn app Mode " + mode + " Complete");
    }

    public void setCallback(int mode, ActionCallback callback) {
        this.mode = mode;
        this.callback = callback;
    }
}
