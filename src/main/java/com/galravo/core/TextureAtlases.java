/*
 * Keeps shared static references to texture atlases taken from FruitCartoonGame.assetManager.
 * Callers use the fields directly after loadAtlases has filled them, and disposeAtlases clears
 * them again.
 */
package com.galravo.core;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class TextureAtlases {
    public static TextureAtlas mainIconAtlas;
    public static TextureAtlas mainEffectAtlas;
    public static TextureAtlas reserveC;
    public static TextureAtlas homeScreenAtlas;
    public static TextureAtlas playScreenAtlas;
    public static TextureAtlas dialogScreenAtlas;
    public static TextureAtlas reserveG;
    public static TextureAtlas mapAtlas;
    public static TextureAtlas mainIconEffectAtlas;
    public static TextureAtlas dragonAtlas;
    
    /**
     * Must run only after the asset manager has finished loading every .pak named here, because
     * AssetManager.get throws for an asset that isn't loaded. Until this runs, the fields are
     * null.
     */
    public static void loadAtlases() {
        dialogScreenAtlas = FruitCartoonGame.assetManager.get("dialog_screen.pak", TextureAtlas.class);
        mainIconAtlas = FruitCartoonGame.assetManager.get("main_icon.pak", TextureAtlas.class);
        homeScreenAtlas = FruitCartoonGame.assetManager.get("home_screen.pak", TextureAtlas.class);
        mainEffectAtlas = FruitCartoonGame.assetManager.get("main_effect.pak", TextureAtlas.class);
        mainIconEffectAtlas = FruitCartoonGame.assetManager.get("main_icon_effect.pak", TextureAtlas.class);
        mapAtlas = FruitCartoonGame.assetManager.get("map.pak", TextureAtlas.class);
        dragonAtlas = FruitCartoonGame.assetManager.get("dragon.pak", TextureAtlas.class);
        playScreenAtlas = FruitCartoonGame.assetManager.get("play_screen.pak", TextureAtlas.class);
    }
    
    /**
     * Only nulls the references, so the textures stay owned by the asset manager, which must
     * unload them. Code that reads these fields afterwards gets null until loadAtlases runs again.
     */
    public static void disposeAtlases() {
        mainIconAtlas = null;
        mainEffectAtlas = null;
        reserveC = null;
        dialogScreenAtlas = null;
        homeScreenAtlas = null;
        playScreenAtlas = null;
        mainIconEffectAtlas = null;
        mapAtlas = null;
        dragonAtlas = null;
    }
}
