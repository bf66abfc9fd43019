/*
 * Maps each ScreenType to a lazily built screen, caches it by the constant's ordinal, and shows it
 * through the game object registered with setGame. Screens are created once and reused, so a
 * screen keeps its state between visits until dispose, which disposes every cached screen and
 * drops the singleton. setGame must be called before setScreen, or setScreen does nothing.
 */
package com.galravo.manager;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.screens.BaseScreen;
import com.galravo.screens.GameScreen;
import com.galravo.screens.HelpScreen;
import com.galravo.screens.LoadingScreen;
import com.galravo.screens.MenuScreen;
import com.galravo.screens.PlayScreen;
import com.galravo.screens.ResultScreen;
import com.galravo.screens.SettingsScreen;
import com.galravo.screens.ShopScreen;
import com.galravo.screens.SplashScreen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.IntMap;

public final class ScreenManager {

    // Screen Types
    public enum ScreenType {
        LOADING {
            @Override
            public BaseScreen createScreen() {
                return new LoadingScreen();
            }
        },
        LUCKY {
            @Override
            public BaseScreen createScreen() {
                return new SplashScreen();
            }
        },
        MAIN {
            @Override
            public BaseScreen createScreen() {
                return new HelpScreen();
            }
        },
        LEVEL {
            @Override
            public BaseScreen createScreen() {
                return new SettingsScreen();
            }
        },
        STORY {
            @Override
            public BaseScreen createScreen() {
                return new GameScreen();
            }
        },
        DAILY_MISSION {
            @Override
            public BaseScreen createScreen() {
                return new PlayScreen();
            }  
        },
        DAILY_LIST{
            @Override
            public BaseScreen createScreen() {
                return new ShopScreen();
            }    
        },
        ADVENTURE {
            @Override
            public BaseScreen createScreen() {
                return new MenuScreen();
            }
        },
        INTRO {
            @Override
            public BaseScreen createScreen() {
                return new ResultScreen();
            }
        };
        
        /**
         * Each constant supplies its own factory, and the class it builds is set there, not by the
         * constant's name: MAIN builds a HelpScreen and ADVENTURE a MenuScreen.
         */
        public abstract BaseScreen createScreen();
    };
    
    private static ScreenManager instance;
    private FruitCartoonGame game;
    
    /**
     * Cache keyed by ScreenType ordinal; it lives only in memory, so reordering the constants
     * changes keys but not behaviour.
     */
    private IntMap<BaseScreen> screens = new IntMap<BaseScreen>();
    
    private ScreenManager() {
    }
    
    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }
    
    public void setGame(FruitCartoonGame game) {
        this.game = game;
    }
    
    public void setScreen(ScreenType screenType) {       
        if (this.game != null) {
            // Only the first request for a type calls createScreen; later requests reuse the
            // cached instance.
            if (!screens.containsKey(screenType.ordinal())) {
                BaseScreen screen = screenType.createScreen();
                screens.put(screenType.ordinal(), screen);
            }
            // libGDX Game.setScreen hides the current screen and shows this one.
            getGame().setScreen(screens.get(screenType.ordinal()));
        }
    }
    
    public FruitCartoonGame getGame() {
        return this.game;
    }

    public void dispose() {
        // Disposes each screen built so far; types that were never requested have nothing to
        // dispose.
        for (Screen screen : screens.values()) {
            screen.dispose();       
        }
        screens.clear();
        
        // A later getInstance returns a new manager with no game set, so setGame is needed again.
        instance = null;
    }
}
