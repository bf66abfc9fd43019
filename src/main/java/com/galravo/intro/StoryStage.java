/*
 * Play screen for story mode: it loads the level saved under 1_CurrentLevel and starts it once the
 * base screen has loaded.
 */
package com.galravo.intro;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.Level;
import com.galravo.manager.ScreenManager;

public class StoryStage extends PlayScreen {

    public StoryStage() {
        ScreenManager.getInstance().getGame().logScreen("Page_StoryStage");
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        startLevel();
    }

    @Override
    protected void createLevel() {
        // Falls back to level 1 when no progress has been saved.
        int currentLevel = FruitCartoonGame.preferences.getInt("1_CurrentLevel", 1);
        levelState = new Level();
        levelState.loadLevelDetails(currentLevel, 1);
    }

}
