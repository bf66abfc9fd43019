/*
 * Holds mutable static settings read across the game, so changing a field affects every later
 * read.
 */
package com.galravo.core;

public class GameConfig {
    public static String prefix = "";
    /**
     * Also the level limit for gameMode 1 in UiEffects.isBonusLevel; adventureLevelCount covers the other
     * modes.
     */
    public static int storyLevelCount = 300;
    public static int adventureLevelCount = 100;
    public static int dailyLevelCount = 10;
    public static int maxLives = 6;
    public static int columnCount = 10;
    public static int timeCountSpeed = 14;
    public static String soundExtension = ".ogg";
    public static float powerDuration = 1.8f;
    /**
     * 1280 units map to 3 meters, so 640 units give 1.5.
     */
    public static float unitToMeters = 3.0f / 1280.0f;
    /**
     * When false, UiEffects.readText and fileExists swap ".xml" for ".asq", and readText also
     * Base64-decodes the contents.
     */
    public static boolean useXmlFormat = true;
    public static String xmlExtension = ".xml";
}
