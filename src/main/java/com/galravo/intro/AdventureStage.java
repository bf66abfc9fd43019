/*
 * A play screen for mode 2: onLoad runs the parent's loading and then startLevel, and createLevel
 * builds a Level from the saved "2_CurrentLevel" value, which defaults to 1.
 */
package com.galravo.intro;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.Level;
import com.galravo.manager.ScreenManager;

public class AdventureStage extends PlayScreen {
    public AdventureStage(){
        ScreenManager.getInstance().getGame().logScreen("Page_AdventureStage");
    }
    @Override
    protected void onLoad() {
        super.onLoad();
        startLevel();
    }

    @Override
    protected void createLevel(){
        int currentLevel = FruitCartoonGame.preferences.getInt("2_CurrentLevel",1);
        this.levelState = new Level();
        this.levelState.loadLevelDetails(currentLevel,2);
    }
}
