/*
 * A play screen for mode 0: createLevel loads the level stored under "0_CurrentLevel", defaulting
 * to 1, and onLoad starts it after the parent's loading.
 */
package com.galravo.intro;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.Level;
import com.galravo.manager.ScreenManager;

public class RewardStage extends PlayScreen {

    public RewardStage(){
        ScreenManager.getInstance().getGame().logScreen("Page_RewardMode");
    }
    @Override
    protected void onLoad() {
        super.onLoad();
        startLevel();
    }

    @Override
    protected void createLevel(){
        int currentLevel = FruitCartoonGame.preferences.getInt("0_CurrentLevel",1);
        this.levelState = new Level();
        this.levelState.loadLevelDetails(currentLevel,0);
    }
}
