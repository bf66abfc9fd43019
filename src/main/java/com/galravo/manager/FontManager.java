/*
 * Queues bitmap fonts on the game's shared AssetManager with linear filtering and hands them out
 * by short name, preferring a suffixed variant when one is loaded. initFonts must run first: it
 * queues the fixed font list, then calls setSuffix, which unloads the variants for the old suffix
 * and queues variants for the new one for each name in fontNames. Loading is only queued here, and
 * getFont works only after the asset manager has finished loading, since AssetManager.get throws
 * for an asset that isn't loaded. The single instance is kept in a static field that dispose
 * drops.
 */
package com.galravo.manager;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;

public class FontManager {
    /**
     * Lazily created on the first getInstance call and reset to null by dispose, so the next call
     * after dispose builds a fresh manager that initFonts has not yet set up.
     */
    private static FontManager instance = null;
    
    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }
    
    /**
     * Base font paths whose suffixed variants setSuffix unloads and queues; initFonts replaces it
     * with a new empty list before calling setSuffix.
     */
    private ArrayList<String> fontNames;
    /**
     * Text inserted before the .fnt extension when looking up a variant; null until initFonts sets
     * it.
     */
    private String suffix = null;

    public void initFonts(String idSuffix) {
        // Linear min and mag filtering keeps glyphs smooth when text is scaled; the same parameter
        // object is passed for every queued font.
        BitmapFontParameter parameter = new BitmapFontParameter();
        parameter.minFilter = TextureFilter.Linear;
        parameter.magFilter = TextureFilter.Linear;
        FruitCartoonGame.assetManager.load("fonts/booster.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/cart_number.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/play_score.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/play_level.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/score_move.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/win_score.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/fntLevelIcon.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/shop_number.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/Type1.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/Type2.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/Type3.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/Type4.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/Type5.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/Type6.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/icon_special.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/chain.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/mission_number.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/fnt_daily_prize.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/button.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/dialog_title.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/fntMission.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/fnttime_move.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/fb_username.fnt", BitmapFont.class, parameter);
        FruitCartoonGame.assetManager.load("fonts/fnt_shop.fnt", BitmapFont.class, parameter);
        fontNames = new ArrayList<String>();        
        setSuffix(idSuffix);
    }
    
    public void setSuffix(String value) {
        // Skipped on the first call, when suffix is still null and there are no old variants to
        // release.
        if (suffix != null) {
            for (String fontName : fontNames) {
                // The variant key puts the old suffix before each dot: with suffix "_x",
                // "fonts/button.fnt" becomes "fonts/button_x.fnt".
                String key = fontName.replace(".", this.suffix + ".");
                // Only variants that have finished loading are unloaded; ones still pending in the
                // queue are left there.
                if (FruitCartoonGame.assetManager.isLoaded(key)) {
                    FruitCartoonGame.assetManager.unload(fontName.replace(".", this.suffix + "."));
                }
            }
        }
        // The new suffix is stored before queuing, so the keys built below and later getFont
        // lookups both use it.
        this.suffix = value;
        BitmapFontParameter parameter = new BitmapFontParameter();
        parameter.minFilter = TextureFilter.Linear;
        parameter.magFilter = TextureFilter.Linear;
        // New variants get the same linear filtering as the base fonts queued in initFonts.
        for (String fontName : fontNames) {
            FruitCartoonGame.assetManager.load(fontName.replace(".", this.suffix + "."), BitmapFont.class, parameter);
        }
    }
    
    public BitmapFont getFont(String name) {
        // With suffix "_x", getFont("button") first tries "fonts/button_x.fnt"; if that is not
        // loaded it falls back to "fonts/button.fnt", and get throws if that base font isn't
        // loaded either. A null suffix puts the text null into the path, so the fallback is used.
        String fontName = "fonts/" + name + this.suffix + ".fnt";
        BitmapFont retVal;
        if (FruitCartoonGame.assetManager.isLoaded(fontName)) {
            retVal = FruitCartoonGame.assetManager.get(fontName, BitmapFont.class);
        } else {
            fontName = "fonts/" + name + ".fnt";
            retVal = FruitCartoonGame.assetManager.get(fontName, BitmapFont.class);
        }
        return retVal;
    }
    
    /**
     * Only forgets this manager's state; the fonts stay loaded in the asset manager.
     */
    public void dispose() {
        suffix = null;
        fontNames = null;
        instance = null;
    }
}
