package com.galravo.core;

import com.galravo.action.SplineMoveAction;
import com.galravo.dialog.MissionDialog2;
import com.galravo.dialog.PreGameDialog;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.ConfirmCallback;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.sprite.AnimatedActor;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.PromoButton;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Base64Coder;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for actor animations, asset paths, promo buttons and bonus-level rules; the class
 * holds no state.
 */
public class UiEffects {

    /**
     * Repeats an out-and-back offset the given number of times.
     */
    public static void shakeRepeat(Actor target, float dist, float duration, int times) {
        target.addAction(Actions.repeat(times,
            Actions.sequence(
                Actions.scaleBy(dist, dist, duration, Interpolation.pow5),
                Actions.delay(0.05f),
                Actions.scaleBy(-dist, -dist, duration, Interpolation.pow5)
            )
        ));
    }

    /**
     * Fades in, moves, fades out, then runs the callback.
     */
    public static void fadeInThen(Actor target, RunnableAction onComplete) {
        target.setColor(1f, 1f, 1f, 0f);
        target.addAction(Actions.parallel(
            Actions.alpha(1f, 0.1f),
            Actions.sequence(
                Actions.moveBy(0, 50, 0.9f, Interpolation.linear),
                Actions.alpha(0f, 0.1f),
                onComplete
            )
        ));
    }

    /**
     * Scales toward the target size while moving to the target position.
     * The scaling time grows with distance, with a minimum of 0.085 seconds.
     */
    public static void flyToward(Actor target, float destX, float destY, float finalWidth, float finalHeight, RunnableAction onComplete) {
        // Takes 0.3 s per 100 units of distance from (target.getX(), target.getY()) to the destination;
        // 200 units gives 0.6 s.
        float flightTime = 0.3f * (float)Math.sqrt((destY - target.getY()) * (destY - target.getY())
            + (destX - target.getX()) * (destX - target.getX())) / 100f;
        // Distances under about 28.3 units would give less than 0.085 s, so the time is clamped up
        // to that floor.
        if (flightTime < 0.085f) {
            flightTime = 0.085f;
        }
        // Shifts the destination by half the size difference; target.getWidth() = 100 and finalWidth = 60
        // give destX - 20.
        float finalX = destX - (target.getWidth() - finalWidth) / 2;
        float finalY = destY - (target.getHeight() - finalHeight) / 2;
        // target.getWidth() and target.getHeight() are divisors here, so both must be nonzero when this runs.
        target.addAction(Actions.sequence(
            Actions.parallel(
                Actions.scaleTo(finalWidth / target.getWidth(), finalHeight / target.getHeight(), flightTime),
                SplineMoveAction.create(finalX, finalY)
            ),
            onComplete
        ));
    }

    /**
     * Same as flyToward, but the move takes the same time as the scaling.
     */
    public static void flyTowardScaled(Actor target, float destX, float destY, float finalWidth, float finalHeight, RunnableAction onComplete) {
        // Same timing and clamp as flyToward: 0.3 s per 100 units, never below 0.085 s.
        float flightTime = 0.3f * (float)Math.sqrt((destY - target.getY()) * (destY - target.getY())
            + (destX - target.getX()) * (destX - target.getX())) / 100f;
        if (flightTime < 0.085f) {
            flightTime = 0.085f;
        }
        float finalX = destX - (target.getWidth() - finalWidth) / 2;
        float finalY = destY - (target.getHeight() - finalHeight) / 2;
        // Unlike flyToward, the move is built with flightTime rather than by
        // SplineMoveAction.create.
        target.addAction(Actions.sequence(
            Actions.parallel(
                Actions.scaleTo(finalWidth / target.getWidth(), finalHeight / target.getHeight(), flightTime),
                Actions.moveTo(finalX, finalY, flightTime)
            ),
            onComplete
        ));
    }

    /**
     * Fades in while moving and shrinking, then fades out and runs the callback.
     */
    public static void dropInFrom(Actor target, float startX, float finalY, RunnableAction onComplete) {
        target.setColor(1, 1, 1, 0);
        target.addAction(Actions.parallel(
            Actions.alpha(1f, 0.1f),
            Actions.sequence(
                Actions.parallel(
                    Actions.moveTo(startX, target.getHeight() + finalY, 1f),
                    Actions.scaleTo(0.5f, 0.5f)
                ),
                Actions.alpha(0f, 0.1f),
                onComplete
            )
        ));
    }

    /**
     * Continuous alpha pulse - actor fades out then back in, forever.
     */
    public static void pulse(Actor target, float duration) {
        target.addAction(Actions.forever(
            Actions.sequence(
                Actions.alpha(0.3f, duration),
                Actions.delay(0.02f),
                Actions.alpha(1.0f, duration),
                Actions.delay(0.02f)
            )
        ));
    }

    /**
     * Slide in from the left edge of the stage.
     */
    public static void slideInFromLeft(Actor target, RunnableAction onComplete) {
        target.setPosition(-target.getStage().getWidth(), target.getY());
        target.setVisible(true);
        // With target.getStage().getWidth() = 720 the end value is (720 - 640) / 2 = 40.
        target.addAction(Actions.sequence(
            Actions.moveTo((target.getStage().getWidth() - 640) / 2, target.getY(), 0.4f),
            onComplete
        ));
    }

    /**
     * Slide out to the right.
     */
    public static void slideOutRight(Actor target, RunnableAction onComplete) {
        target.addAction(Actions.sequence(
            Actions.moveBy(760, 0, 0.3f),
            onComplete
        ));
    }

    /**
     * Make the actor visible and fade it in.
     */
    public static void fadeInFromCenter(Actor target, RunnableAction onComplete) {
        target.setColor(1f, 1f, 1f, 0);
        target.setVisible(true);
        target.addAction(Actions.sequence(
            Actions.alpha(0),
            Actions.alpha(1f, 0.4f),
            onComplete
        ));
    }

    /**
     * Move the actor from y = 1150 back to its current position while fading in.
     */
    public static void slideUpFromBelow(Actor target, RunnableAction onComplete) {
        // Read before the reposition below, so the move returns to the position held on entry
        // rather than to 1150.
        float originalY = target.getY();
        target.setPosition(target.getX(), 1150);
        target.setVisible(true);
        target.addAction(Actions.sequence(
            Actions.alpha(0),
            Actions.parallel(
                Actions.alpha(1.0f, 0.1f),
                Actions.moveTo(target.getX(), originalY, 0.4f, Interpolation.swingIn)
            ),
            onComplete
        ));
    }

    /**
     * Fade out, then run the callback.
     */
    public static void fadeOutThen(Actor target, RunnableAction onComplete) {
        target.addAction(Actions.sequence(
            Actions.alpha(0f, 0.3f),
            onComplete
        ));
    }

    /**
     * Move down to y = -1150 while fading out, then run the callback.
     */
    public static void slideOutDown(Actor target, RunnableAction onComplete) {
        // target.getX() is read once when the action is built, not while it runs.
        target.addAction(Actions.sequence(
            Actions.parallel(
                Actions.alpha(0f, 0.4f),
                Actions.moveTo(target.getX(), -1150, 0.4f)
            ),
            onComplete
        ));
    }

    /**
     * Create a repeated action that dips the alpha and swings back and forth.
     */
    public static Action wiggle(float speed, int times) {
        // The three offsets sum to zero (-20 + 40 - 20) and their durations sum to speed, the same
        // total as the alpha dip.
        return Actions.repeat(times,
            Actions.parallel(
                Actions.sequence(
                    Actions.alpha(0.6f, speed / 2),
                    Actions.alpha(1f, speed / 2)
                ),
                Actions.sequence(
                    Actions.rotateBy(-20, speed / 4, Interpolation.linear),
                    Actions.rotateBy(40, speed / 2, Interpolation.linear),
                    Actions.rotateBy(-20, speed / 4, Interpolation.linear)
                )
            )
        );
    }

    /**
     * Encode a string to Base64.
     */
    public static String encodeBase64(String input) {
        // Any exception is swallowed and null returned, so callers must handle a null result.
        String result = null;
        try {
            result = Base64Coder.encodeString(input);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Decode a Base64 string.
     */
    public static String decodeBase64(String input) {
        // As in encodeBase64, a failure yields null instead of an exception.
        String result = null;
        try {
            result = Base64Coder.decodeString(input);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Read text from a file.
     * Handles format-specific path and encoding.
     * @param path the file path to read (uses .asq extension and Base64 decoding if not useXmlFormat)
     * @return the file contents as text
     */
    public static String readText(String path) {
        String result;
        if (!GameConfig.useXmlFormat) {
            // String.replace swaps every ".xml" in the path, directories included; "level/1.xml"
            // becomes "level/1.asq".
            String asqPath = path.replace(".xml", ".asq");
            String encoded = Gdx.files.internal(asqPath).readString("UTF-8");
            // The result is null when the .asq contents fail to decode.
            result = decodeBase64(encoded);
        } else {
            result = Gdx.files.internal(path).readString("UTF-8");
        }
        return result;
    }

    /**
     * Check if a file exists, handling format-specific extensions.
     * @param path the file path to check
     * @return true if the file exists
     */
    public static boolean fileExists(String path) {
        String checkPath = path;
        // Uses the same .xml to .asq mapping as readText, so the check matches the file readText
        // opens.
        if (!GameConfig.useXmlFormat) {
            checkPath = path.replace(".xml", ".asq");
        }
        return Gdx.files.internal(checkPath).exists();
    }

    /**
     * Apply fade-in, rise, and fade-out animation to a typewriter label, then remove it.
     * @param label the typewriter label to animate
     * @param holdDuration how long to show the text
     * @param riseDistance how far to rise during the hold
     */
    public static void fadeLabelUp(final TypewriterLabel label, float holdDuration, float riseDistance) {
        label.setColor(1, 1, 1, 0);
        label.addAction(Actions.sequence(
            Actions.parallel(
                Actions.alpha(1f, 0.15f),
                Actions.moveBy(0, riseDistance, holdDuration)
            ),
            Actions.alpha(0f, 0.15f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    label.remove();
                }
            })
        ));
    }

    /**
     * Calculate distance between two points, scaled by GameConfig.unitToMeters.
     */
    public static float scaledDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy) * GameConfig.unitToMeters;
    }

    /**
     * Create an animated sprite with a specific atlas.
     * @param spriteName sprite name
     * @param atlasName texture pack name
     * @return configured AnimatedActor
     */
    public static AnimatedActor createSprite(String spriteName, String atlasName) {
        // For ("apple", "fruits") this loads "sprite/apple.xml" with the atlas
        // "sprite/fruits.pak".
        return new AnimatedActor(
            "sprite/" + spriteName + ".xml",
            FruitCartoonGame.assetManager.get("sprite/" + atlasName + ".pak", TextureAtlas.class)
        );
    }

    /**
     * Create an animated sprite from an already-loaded atlas.
     * @param spriteName sprite name
     * @param atlas the pre-loaded atlas
     * @return configured AnimatedActor
     */
    public static AnimatedActor createSpriteFromAtlas(String spriteName, TextureAtlas atlas) {
        return new AnimatedActor("sprite/" + spriteName + ".xml", atlas);
    }

    /**
     * Get list of logo sprite names of the promoted games.
     */
    public static List<String> getLogoNames() {
        // The three promo lists are parallel: index i in each names the same game, so their order
        // must stay aligned. Each call builds a new list.
        List<String> logos = new ArrayList<String>();
        logos.add("logo_fish_crush");
        logos.add("logo_cookie_star");
        logos.add("logo_jelly_pop");
        logos.add("logo_monster_bubble");
        logos.add("logo_jelly_pop2");
        return logos;
    }

    /**
     * Get list of package IDs of the promoted games.
     */
    public static List<String> getPackageIds() {
        List<String> ids = new ArrayList<String>();
        ids.add("com.example.fishcrush");
        ids.add("com.example.cookiestar");
        ids.add("com.example.jellypop");
        ids.add("com.example.monsterbubble");
        ids.add("com.example.jellypop2");
        return ids;
    }

    /**
     * Get list of game titles for promo buttons.
     */
    public static List<String> getGameTitles() {
        List<String> titles = new ArrayList<String>();
        titles.add("Fish Crush");
        titles.add("Cookie Star");
        titles.add("Jelly Pop");
        titles.add("Monster Bubble");
        titles.add("Jelly Pop 2");
        return titles;
    }

    /**
     * Create a promo button with the specified configuration.
     * @param parent Group to add the button to
     * @param spriteName button sprite name
     * @param title button label text
     * @param x center x position
     * @param y y position
     * @param promoType action type for the button
     * @param downloadUrl identifier of the promoted game for download actions
     * @param onClickCallback custom callback (null for default behavior per promoType)
     * @return the created button
     */
    public static PromoButton createPromoButton(final Group parent, final String spriteName, final String title, float x, float y, final PromoButton.PromoType promoType, final String downloadUrl, final ActionCallback onClickCallback) {
        // Only Ad buttons show the title; other types get an empty label.
        PromoButton btn = new PromoButton(spriteName, promoType == PromoButton.PromoType.Ad ? title : "");
        // x is the button's center, so half of btn.getWidth() is subtracted.
        btn.setPosition(x - btn.getWidth() / 2, y);
        parent.addActor(btn);

        if (promoType == PromoButton.PromoType.DownloadGame) {
            btn.setY(y);
        } else if (promoType == PromoButton.PromoType.Ad) {
            btn.setScale(0.8f);
        } else {
            // Other types get 100 / btn.getWidth(), e.g. 0.5 when btn.getWidth() is 200.
            btn.setScale(100 / btn.getWidth());
        }

        btn.setClickAction(Actions.run(
            new Runnable() {
                @Override
                public void run() {
                    // A non-null callback replaces every default branch below, including the
                    // MoreGames call to showMoreApps.
                    if (onClickCallback != null) {
                        onClickCallback.onAction();
                    } else {
                        // MoreGames opens the developer's page first, then also reaches its dialog branch below.
                        if (promoType == PromoButton.PromoType.MoreGames) {
                            ScreenManager.getInstance().getGame().showMoreApps();
                        }
                        if (promoType == PromoButton.PromoType.DownloadGame) {
                            String downloadText = "";
                            // downloadUrl must be non-null here; an id matching none of the names
                            // leaves the text empty.
                            if (downloadUrl.contains("fishcrush")) {
                                downloadText = LocalizedStrings.getInstance().get("intro_fishcrush");
                            } else if (downloadUrl.contains("cookiestar")) {
                                downloadText = LocalizedStrings.getInstance().get("intro_cookiestar");
                            } else if (downloadUrl.contains("jellypop2")) {
                                downloadText = LocalizedStrings.getInstance().get("intro_jellypop2");
                            } else if (downloadUrl.contains("jellypop")) {
                                downloadText = LocalizedStrings.getInstance().get("intro_jellypop");
                            } else if (downloadUrl.contains("monsterbubble")) {
                                downloadText = LocalizedStrings.getInstance().get("intro_monsterbubble");
                            }
                            MissionDialog2 dialog = new MissionDialog2(title, downloadText, spriteName, downloadUrl);
                            parent.getStage().addActor(dialog);
                        } else if (promoType == PromoButton.PromoType.FreeCoin) {
                            // Show "+15 coins" text with fade/rise, then hand a callback to the game
                            TypewriterLabel label = new TypewriterLabel("+15 " + LocalizedStrings.getInstance().get("coins"), FontManager.getInstance().getFont("fntMission"));
                            label.setFontScale(0.8f);
                            label.setAlignment(Align.center);
                            // Centers the label on the button's x using label.getWidth(), at the button's
                            // y.
                            label.setPosition(x - label.getWidth() / 2, y);
                            fadeLabelUp(label, 0.7f, 100);
                            parent.addActor(label);
                            ScreenManager.getInstance().getGame().showRewardedVideo(new ConfirmCallback() {
                                @Override
                                public void onConfirm() {}
                                @Override
                                public void onCancelled() {}
                            });
                        } else if (promoType == PromoButton.PromoType.MoreGames) {
                            PreGameDialog dialog = new PreGameDialog("More Games");
                            parent.getStage().addActor(dialog);
                        } else if (promoType == PromoButton.PromoType.Ad) {
                            ScreenManager.getInstance().getGame().showTriggerAds();
                            btn.setVisible(false);
                        } else if (promoType == PromoButton.PromoType.TopGames) {
                            PreGameDialog dialog = new PreGameDialog("Top Games");
                            parent.getStage().addActor(dialog);
                        }
                    }
                }
            }
        ));

        return btn;
    }

    /**
     * Check if a level is a bonus level.
     * Levels 7, 15 and 25 always are; beyond that, every 12th level from 37 on
     * marks a bonus level five levels before or after it, depending on where the
     * nearest multiple of 20 lies.
     * @param level the level to check
     * @param gameMode 1 checks up to GameConfig.storyLevelCount, any other value up to GameConfig.adventureLevelCount
     * @return true if the level is a bonus level
     */
    public static boolean isBonusLevel(int level, int gameMode) {
        // gameMode 1 scans up to GameConfig.storyLevelCount (300 by default), others up to adventureLevelCount
        // (100 by default).
        int levelLimit = gameMode == 1 ? GameConfig.storyLevelCount : GameConfig.adventureLevelCount;
        if (level == 7 || level == 15 || level == 25) {
            return true;
        }
        // Every anchor is rescanned on each call. With limit 100 the marked levels are 32, 66 and
        // 92, plus the fixed 7, 15 and 25.
        for (int i = 26; i <= levelLimit; i++) {
            // Anchors are i = 37, 49, 61, 73, and so on, every 12 levels after 25.
            if ((i - 25) % 12 == 0) {
                // Look ahead 4 levels (i+1 to i+4) for a multiple of 20
                boolean blocked = false;
                int next = i;
                for (int j = 1; j < 5; j++) {
                    next++;
                    if (next % 20 == 0) {
                        blocked = true;
                        break;
                    }
                }
                // For i = 37 the window 38..41 holds 40, so level 32 is a bonus and i + 5 is not
                // considered for this anchor.
                if (blocked) {
                    if (level == i - 5) {
                        return true;
                    }
                    continue;
                }
                // Look back 4 levels (i-1 to i-4) for a multiple of 20
                int checkStart = i;
                for (int j = 1; j < 5; j++) {
                    checkStart--;
                    if (checkStart % 20 == 0) {
                        blocked = true;
                        break;
                    }
                }
                // For i = 61 the window 57..60 holds 60, so level 66 is a bonus. When neither
                // window holds a multiple of 20, as for i = 49, checkStart ends at i - 4 and no
                // level is marked.
                if (blocked ? level == i + 5 : i == checkStart) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Find the next level after the given one that is a bonus level or a multiple of 20.
     */
    public static int nextBonusLevel(int level, int gameMode) {
        int step = 20;
        int bonusLevel = 0;
        // Below 25 the answers are fixed at 7, 15, 20 and 25; level 7 itself returns 15.
        if (level < 7) {
            return 7;
        } else if (level < 15) {
            return 15;
        } else if (level < 20) {
            return 20;
        } else if (level < 25) {
            return 25;
        }
        // Any 20 consecutive levels hold a multiple of 20, so this loop always returns for level
        // 25 and up; level 25 gives 32, level 32 gives 40.
        for (int i = level + 1; i <= level + step; i++) {
            if (i % 20 == 0) {
                return i;
            } else if (isBonusLevel(i, gameMode)) {
                return i;
            }
        }
        return bonusLevel;
    }
}
