/*
 * Keeps game settings in the libGDX Preferences named Settings, storing every value as a string
 * passed through UiEffects.encodeBase64 and reading it back through decodeBase64. Typed getters
 * fall back to their default when a key is missing or its decoded text does not parse. Put methods
 * change the preferences in memory and save() flushes them; setPrizeLifeCount, setPrize and
 * updateMaxLevelPlayed call save themselves. Per-level keys are built by concatenating mode and
 * level, and the static helpers read FruitCartoonGame.preferences instead of an instance.
 */
package com.galravo.level;

import com.galravo.core.GameConfig;
import com.galravo.core.UiEffects;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SettingsStore {
    private Preferences prefs;

    public SettingsStore() {
        prefs = Gdx.app.getPreferences("Settings");
    }

    // Values are stored encoded and decoded again on read
    public void putBoolean(String key, boolean value) {
        prefs.putString(key, UiEffects.encodeBase64(String.valueOf(value)));
    }

    public void putInt(String key, int value) {
        prefs.putString(key, UiEffects.encodeBase64(String.valueOf(value)));
    }

    public void putLong(String key, long value) {
        prefs.putString(key, UiEffects.encodeBase64(String.valueOf(value)));
    }

    public void putString(String key, String value) {
        // null is stored as the encoding of an empty string, so getString later returns "" rather
        // than its default.
        prefs.putString(key, UiEffects.encodeBase64(value == null ? "" : value));
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String encoded = prefs.getString(key, null);
        String decoded = encoded != null ? UiEffects.decodeBase64(encoded) : null;
        // Only a decoded "true", in any letter case, gives true; any other decoded text gives
        // false, not the default.
        return decoded != null ? decoded.equalsIgnoreCase("true") : defValue;
    }

    public int getInt(String key, int defValue) {
        String encoded = prefs.getString(key, null);
        String decoded = encoded != null ? UiEffects.decodeBase64(encoded) : null;
        // The \d+ check rejects signs, so a stored -5 reads back as the default; a digit string
        // too long for an int still reaches parseInt, which throws NumberFormatException.
        return decoded != null && decoded.matches("\\d+") ? Integer.parseInt(decoded) : defValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key, long defValue) {
        String encoded = prefs.getString(key, null);
        String decoded = encoded != null ? UiEffects.decodeBase64(encoded) : null;
        return decoded != null && decoded.matches("\\d+") ? Long.parseLong(decoded) : defValue;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        String encoded = prefs.getString(key, null);
        String decoded = encoded != null ? UiEffects.decodeBase64(encoded) : null;
        return decoded != null ? decoded : defValue;
    }

    public void save() {
        prefs.flush();
    }

    // Due once a day has passed since the first launch, unless turned off
    public static boolean isRateDue() {
        boolean dontShow = FruitCartoonGame.preferences.getBoolean("dontshowagain");
        long dateFirstLaunch = FruitCartoonGame.preferences.getLong("date_firstlaunch", 0);
        long now = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, within int range. With no stored date the start is
        // 0, so the time check passes at any current time.
        return !dontShow && now >= (dateFirstLaunch + 1000 * 60 * 60 * 24);
    }

    public static boolean isCooldownElapsed(String key) {
        // A missing or zero timestamp counts as elapsed; otherwise the stored time plus 86,400,000
        // ms must be reached.
        return FruitCartoonGame.preferences.getLong(key, 0) == 0
                || System.currentTimeMillis() >= (FruitCartoonGame.preferences.getLong(key, 0) + 1000 * 60 * 60 * 24);
    }

    public void setActive(int mode, int level) {
        // Example: mode 1, level 5 gives the key "1_Active5"; getScore uses "1_Score5" and
        // getBestScore "1_Score".
        putBoolean(mode + "_Active" + level, true);
    }

    public boolean isActive(int mode, int level) {
        return getBoolean(mode + "_Active" + level);
    }

    /**
     * Reads, adds and writes without calling save; a total below zero reads back as 0 through the
     * digit check in getInt.
     */
    public int addCoins(int amount) {
        int total = getInt("Coin") + amount;
        putInt("Coin", total);
        return total;
    }

    public int getCoins() {
        return getInt("Coin");
    }

    public void setCoins(int coins) {
        putInt("Coin", coins);
    }

    public int getScore(int mode, int level) {
        return getInt(mode + "_Score" + level);
    }

    public void setScore(int mode, int level, int score) {
        putInt(mode + "_Score" + level, score);
    }

    public int getBestScore(int mode) {
        return getInt(mode + "_Score");
    }

    public void setBestScore(int mode, int score) {
        putInt(mode + "_Score", score);
    }

    public int getCurrentLevel(int mode) {
        return getInt(mode + "_CurrentLevel", 1);
    }

    public void setCurrentLevel(int mode, int level) {
        putInt(mode + "_CurrentLevel", level);
    }

    public int getCurrentMode() {
        return getInt("CurrentMode", 1);
    }

    public int getStars(int mode, int level) {
        return getInt(mode + "_Star" + level);
    }

    public static boolean isValidMode(int mode) {
        return mode == 1 || mode == 2 || mode == 0;
    }

    /**
     * Any mode other than 0, 1 or 2 gives 1; these are the three modes isValidMode accepts and
     * getModeCount counts.
     */
    public static int getLevelCount(int mode) {
        int value = 1;
        if (mode == 1) {
            value = GameConfig.storyLevelCount;
        } else if (mode == 2) {
            value = GameConfig.adventureLevelCount;
        } else if (mode == 0) {
            value = GameConfig.dailyLevelCount;
        }
        return value;
    }

    public static int getModeCount() {
        return 3;
    }

    public void setDisplayAdv(boolean display) {
        putBoolean("IsDisplayAdv", display);
    }

    public boolean isDisplayAdv() {
        return getBoolean("IsDisplayAdv", true);
    }

    public int getPrizeLifeCount() {
        return getInt("PrizeLifeCount", 0);
    }

    public void setPrizeLifeCount(int count) {
        putInt("PrizeLifeCount", count);
        save();
    }

    public void setPrize(int level, Boolean prize) {
        putBoolean("Prize_" + level, prize.booleanValue());
        save();
    }

    public boolean isPrize(int level) {
        return getBoolean("Prize_" + level, false);
    }

    public void setRecord(int mode, int level, int value) {
        // The key is mode, underscore, level, as in "2_7", with no word between them, unlike the
        // Score and Star keys.
        putInt(mode + "_" + level, value);
    }

    public int getRecord(int mode, int level) {
        return getInt(mode + "_" + level);
    }

    public int getMaxLevelPlayed(int mode) {
        return getInt(mode + "_MaxLevelPlayed", 1);
    }

    public void updateMaxLevelPlayed(int mode, int level) {
        // Only raises the stored value and saves only when it does; with nothing stored the
        // baseline is 1, so level 1 never causes a write.
        if (getMaxLevelPlayed(mode) < level) {
            putInt(mode + "_MaxLevelPlayed", level);
            save();
        }
    }
}
