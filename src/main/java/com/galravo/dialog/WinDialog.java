/*
 * Builds and runs the popup shown after a level is won. buildLayout reads the finished level and
 * score from the play screen, stores the best score, stars, next-level unlock, coins and fail
 * counter, reports the result to the game object, and lays out the artwork, score labels and
 * buttons. The score count-up is held back until onAnimationEnd sets the phase to IncreasePoint;
 * act then raises the shown score each frame, reveals the stars and schedules a rate, popup or
 * reward dialog. Score saves pass this dialog as their finish callback, so onFinished makes the
 * leaderboard panel fetch scores. Coin gains from stars, sharing, the login bonus and child
 * dialogs all go through the shared coins field and the coin counter.
 */
package com.galravo.dialog;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.core.GameConfig;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.intro.GameData;
import com.galravo.intro.PlayScreen;
import com.galravo.level.GameListener;
import com.galravo.level.Level;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.ScreenManager.ScreenType;
import com.galravo.manager.SoundManager;
import com.galravo.manager.SoundManager.SoundType;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.CoinCounter;
import com.galravo.widgets.LeaderboardPanel;
import com.galravo.widgets.ParticleActor;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.XmlReader;

public class WinDialog extends PopupLayer implements GameListener.FinishCallback {
    /**
     * The level just finished, taken from the play screen at the start of buildLayout; every
     * stored key and report below is built from it.
     */
    private Level levelInfo;
    private SettingsStore saveData;
    private TypewriterLabel scoreLabel;
    private CoinCounter coinCounter;
    /**
     * Coin tag drawn beside the share button. It is set to null once the share reward is paid, so
     * a second share callback on the same dialog pays nothing.
     */
    private RegionActor coinTag;
    /**
     * Score currently written in scoreLabel. It starts at 0 and act moves it toward targetScore.
     */
    private int shownScore;
    private int targetScore;
    /**
     * Always 1, 2 or 3 once buildLayout has run, because the star thresholds fall through to 1.
     */
    private int starRating;
    /**
     * Best score stored before this win. It is read before the store is updated, so the best-score
     * label shows the old best and act can tell whether this score beat it.
     */
    private int bestScore;
    private LeaderboardPanel resultPanel;
    /**
     * Null until onAnimationEnd sets IncreasePoint; act sets it to Active when the count-up
     * reaches the target, so the end-of-count block runs only once.
     */
    private PopupState phase;
    private int gameMode;
    /**
     * Coin total the counter shows. spawnCoinEffect writes this value to the counter when a flying
     * coin lands, so callers update it before they start the effect.
     */
    private int coins;
    private Group popup;
    private BoosterButton shareButton;
    /**
     * Set in buildLayout only for a strong new record; act reads it to choose the reward dialog.
     */
    private boolean newRecord = false;
    private PlayScreen gameScreen;

    /**
     * Only the sound, the screen log and the play screen reference are set here. The layout is
     * built in buildLayout, which reads gameScreen.
     */
    public WinDialog(final PlayScreen screen) {
        SoundManager.getInstance().playSound(SoundType.DailyReward);
        ScreenManager.getInstance().getGame().logScreen("Dialog_WinDlg");
        gameScreen = screen;
    }

    @Override
    protected void buildLayout() {
        // The base layout runs before any actor is added to contentGroup below.
        super.buildLayout();
        // gameMode is the numeric id of the level's mode and keys most of the stored values below.
        levelInfo = gameScreen.getLevel();
        gameMode = Level.GameMode.toId(levelInfo.mode);
        saveData = new SettingsStore();
        // Worked example: with getHeight() returning 1110, the group's second coordinate is
        // (1110 - 960) * 2 / 3 = 100.
        contentGroup.setPosition(0, (gameScreen.getHeight() - 960) * 2 / 3);
        // Snapshot taken before any coin is awarded here; the star reward further down is added to
        // this value.
        coins = saveData.getInt("Coin", 0);
        coinCounter = new CoinCounter();
        // The counter is added to the dialog, not to contentGroup, so it stays 5 units from the
        // stage's top-left corner and ignores the vertical offset given to the content.
        coinCounter.setPosition(5, getStage().getHeight() - coinCounter.getHeight() - 5);
        coinCounter.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                CoinShopDialog coinShop = new CoinShopDialog(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                    }
                });
                WinDialog.this.addActor(coinShop);
                return true;
            }
        });
        addActor(coinCounter);
        // Decorations are added in drawing order, so each actor draws over the ones added before
        // it.
        ParticleActor winLight = new ParticleActor("effects/win_bg.xml", TextureAtlases.dialogScreenAtlas);
        winLight.setPosition(-20, 600);
        contentGroup.addActor(winLight);
        RegionActor lightCircle = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("light_circle"));
        lightCircle.setPosition(40, 559);
        contentGroup.addActor(lightCircle);
        RegionActor light = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("light"));
        light.setPosition(-20, 634);
        contentGroup.addActor(light);
        RegionActor figureWin = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("you_win_model"));
        figureWin.setPosition(123, 710);
        contentGroup.addActor(figureWin);
        RegionActor missionTag = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
        missionTag.setSize(393, 309);
        missionTag.setPosition(132, 405);
        contentGroup.addActor(missionTag);
        RegionActor starBg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("dialog_star_bg"));
        starBg.setPosition(35, 550);
        contentGroup.addActor(starBg);
        // The title reads the localized "level" text plus the level number, except when
        // GameData.currentMode is 0, where it is replaced by the level-completed text.
        TypewriterLabel levelLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("alert_level") + " " + levelInfo.level, FontManager.getInstance().getFont("dialog_title"));
        if (GameData.currentMode == 0) {
            levelLabel.setText(LocalizedStrings.getInstance().get("level_completed"));
        }
        levelLabel.setWidth(640);
        levelLabel.setPosition(0, 675);
        levelLabel.setAlignment(Align.center);
        contentGroup.addActor(levelLabel);
        bestScore = 0;
        targetScore = gameScreen.getScore();
        // When isValidMode is false, one best score per mode is kept; otherwise the score is kept
        // per mode and level.
        if (!SettingsStore.isValidMode(gameMode)) {
            bestScore = saveData.getBestScore(gameMode);
        } else {
            bestScore = saveData.getScore(gameMode, levelInfo.level);
        }
        // Only a strictly higher score is written and saved; an equal score leaves the store
        // untouched.
        if (targetScore > bestScore) {
            if (!SettingsStore.isValidMode(gameMode)) {
                saveData.setBestScore(gameMode, targetScore);
            } else {
                saveData.setScore(gameMode, levelInfo.level, targetScore);
            }
            saveData.save();
        }
        // Example: star2 = 1000, star3 = 2000 and a score of 1500 give 2 stars; any score under
        // 1000 still gives 1.
        if (targetScore >= levelInfo.star3) {
            starRating = 3;
        } else if (targetScore >= levelInfo.star2) {
            starRating = 2;
        } else {
            starRating = 1;
        }
        // All four tests must hold: 3 stars, an earlier best above 0 (so a first clear never
        // counts), a beaten best, and a score above star3 times 1.09. Example: with star3 = 2000
        // the bound is about 2180, so 2200 qualifies and 2150 does not.
        if (starRating >= 3 && bestScore > 0 && targetScore > bestScore && targetScore > levelInfo.star3 * 1.09) {
            newRecord = true;
        }
        // The key for mode 2, level 7 is "2_Active8". Only when the next level was not yet
        // unlocked is isNewLevel true and the user property updated.
        boolean isHere = saveData.getBoolean(gameMode + "_Active" + (levelInfo.level + 1));
        boolean isNewLevel = false;
        if (!isHere) {
            isNewLevel = true;
            saveData.putBoolean(gameMode + "_Active" + (levelInfo.level + 1), true);
            ScreenManager.getInstance().getGame().setUserProperty("Level_" + gameMode, "" + (levelInfo.level + 1));
        }

        // one coin for each star beyond the first
        saveData.putInt("Coin", coins + starRating - 1);

        // The fail count is read and then reset to 0, so the reports below carry the failures that
        // came before this win.
        int failCount = saveData.getInt(gameMode + "_Fail" + levelInfo.level, 0);
        saveData.putInt(gameMode + "_Fail" + levelInfo.level, 0);

        if (SettingsStore.isValidMode(gameMode)) {
            // The level-win event is sent only when levelInfo.selected is 5 or more.
            if (levelInfo.selected >= 5) {
                ScreenManager.getInstance().getGame().submitWinLevel(levelInfo.level, levelInfo.selected, targetScore, failCount, gameMode);
            }
            if (ScreenManager.getInstance().getGame().isFacebookLoggedIn()) {
                // This dialog is passed as the finish callback, so onFinished asks the leaderboard
                // panel for scores once the score is saved.
                ScreenManager.getInstance().getGame().saveLevelScore(targetScore, levelInfo.level, isNewLevel, starRating, gameMode, this);
            }
        } else {
            // For modes where isValidMode is false, the win and the per-mode score are reported
            // instead of a per-level score.
            ScreenManager.getInstance().getGame().submitWin(levelInfo.level, gameMode, targetScore, failCount);
            if (ScreenManager.getInstance().getGame().isFacebookLoggedIn()) {
                ScreenManager.getInstance().getGame().saveScore(targetScore, gameMode, this);
            }
        }

        // The stored star count for a level is only ever raised; a replay with fewer stars keeps
        // the earlier record.
        if (saveData.getInt(gameMode + "_Star" + levelInfo.level) < starRating) {
            saveData.putInt(gameMode + "_Star" + levelInfo.level, starRating);
        }

        int totalStars = 0;
        // Stars are summed over levels 1 to maxLevel inclusive. Mode 1 uses GameConfig.storyLevelCount
        // as the bound and other modes use GameConfig.adventureLevelCount.
        int maxLevel = (gameMode == 1) ? GameConfig.storyLevelCount : GameConfig.adventureLevelCount;
        for (int i = 1; i <= maxLevel; i++) {
            totalStars += FruitCartoonGame.preferences.getStars(gameMode, i);
        }
        // The total is the sum of the stars read from the shared preferences for each level of the
        // mode.
        ScreenManager.getInstance().getGame().submitStars(totalStars, gameMode);
        if (starRating >= 3) {
            ScreenManager.getInstance().getGame().countStarCollected();
        }

        // The score labels are added only after bestScore holds the earlier best, because the
        // best-score label shows that value as a fixed string.
        addScoreLabels();
        BoosterButton homeButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_home"));
        homeButton.setPosition(135, 351);
        contentGroup.addActor(homeButton);
        // Home closes the dialog, logs the click with the mode name and switches to the main
        // screen.
        homeButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                WinDialog.this.runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ScreenManager.getInstance().getGame().logButtonClick("WinDlg", levelInfo.mode + "_Home");
                        ScreenManager.getInstance().setScreen(ScreenType.MAIN);
                    }
                }));
            }
        }));
        BoosterButton retryButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_retry"));
        retryButton.setPosition(237, 343);
        contentGroup.addActor(retryButton);
        // Retry sets the current level back to this level, undoing the level + 1 written at the
        // end of buildLayout, before the play screen restarts, so the same level is replayed.
        retryButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                WinDialog.this.runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        saveData.setCurrentLevel(Level.GameMode.toId(levelInfo.mode), levelInfo.level);
                        saveData.save();
                        ScreenManager.getInstance().getGame().logButtonClick("WinDlg", levelInfo.mode + "_Retry");
                        gameScreen.startLevel();
                        ScreenManager.getInstance().getGame().showSmartWall(Level.GameMode.toId(levelInfo.mode));
                    }
                }));
            }
        }));
        shareButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_share"));
        shareButton.setPosition(335, 343);
        contentGroup.addActor(shareButton);
        // Each click raises the stored share click count and sets ShareFBWinClick; that flag stops
        // onAnimationEnd from showing the share help popup on later wins.
        shareButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                int shareCount = FruitCartoonGame.preferences.getInt("ClickShareCount", 0);
                FruitCartoonGame.preferences.putInt("ClickShareCount", ++shareCount);
                FruitCartoonGame.preferences.putBoolean("ShareFBWinClick", true);
                FruitCartoonGame.preferences.save();
                if (SettingsStore.isValidMode(gameMode)) {
                    // Per-level modes share the level win and other modes share the high score.
                    // Both callbacks pay the same single coin.
                    ScreenManager.getInstance().getGame().shareLevelWin(levelInfo.level, gameMode, targetScore, starRating, new GameListener.ActionCallback() {
                        @Override
                        public void onAction() {
                            if (coinTag != null) {
                                coins = FruitCartoonGame.preferences.addCoins(1);
                                FruitCartoonGame.preferences.save();
                                // The coin flies to the counter from just left of and below the
                                // tag, and the tag is then removed.
                                spawnCoinEffect(coinTag.getX() - 20, coinTag.getY() - 23);
                                coinTag.remove();
                                coinTag = null;
                            }
                        }
                    });
                } else {
                    ScreenManager.getInstance().getGame().shareHighScore(targetScore, gameMode, starRating, new GameListener.ActionCallback() {
                        @Override
                        public void onAction() {
                            if (coinTag != null) {
                                coins = FruitCartoonGame.preferences.addCoins(1);
                                FruitCartoonGame.preferences.save();
                                spawnCoinEffect(coinTag.getX() - 20, coinTag.getY() - 23);
                                coinTag.remove();
                                coinTag = null;
                            }
                        }
                    });
                }
            }
        }));

        // The tag is scaled to 80% and placed to the right of the share button; in mode 0 it is
        // placed again after the share button moves.
        coinTag = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("tag_coin"));
        coinTag.setSize(coinTag.getWidth() * 0.8f, coinTag.getHeight() * 0.8f);
        coinTag.setPosition(shareButton.getX() + 73, shareButton.getY() - 10);
        contentGroup.addActor(coinTag);

        BoosterButton nextButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_next"));
        nextButton.setPosition(441, homeButton.getY());
        contentGroup.addActor(nextButton);
        // Next runs inside runOnContent, like Home and Retry.
        nextButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                WinDialog.this.runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Mode 0 goes to the daily list. On the mode's last level, getLevelCount,
                        // the end screen opens on top without closing this dialog. Any other level
                        // moves on to level + 1.
                        if (gameMode == 0) {
                            ScreenManager.getInstance().setScreen(ScreenType.DAILY_LIST);
                            close();
                        } else if (levelInfo.level == SettingsStore.getLevelCount(gameMode)) {
                            GameEndScreen endScreen = new GameEndScreen();
                            addActor(endScreen);
                        } else {
                            close();
                            // The next level is stored as current and IsNextLevel is set before
                            // the play screen restarts and the level screen is shown.
                            saveData.setCurrentLevel(Level.GameMode.toId(levelInfo.mode), levelInfo.level + 1);
                            saveData.putBoolean("IsNextLevel", true);
                            saveData.save();
                            gameScreen.startLevel();
                            ScreenManager.getInstance().getGame().logButtonClick("WinDlg", levelInfo.mode + "_NextLevel");
                            ScreenManager.getInstance().setScreen(ScreenType.LEVEL);
                        }
                    }
                }));
            }
        }));

        // In mode 0 the retry button is hidden, share takes the next button's place, and next is
        // centred later in this block.
        if (gameMode == 0) {
            retryButton.setVisible(false);
            shareButton.setPosition(nextButton.getX(), nextButton.getY());
            coinTag.setPosition(shareButton.getX() + 73, shareButton.getY() - 21);

            // The reward time is stored in milliseconds from TimeUtils.millis().
            FruitCartoonGame.preferences.putLong("LastDateReward", TimeUtils.millis());
            // This win counter is keyed by GameData.currentMode, not by gameMode.
            int win = FruitCartoonGame.preferences.getInt(GameData.currentMode + "_Win" + levelInfo.level);
            FruitCartoonGame.preferences.putInt(GameData.currentMode + "_Win" + levelInfo.level, win + 1);
            String id = "";
            String value = "";
            int level = levelInfo.level;
            FruitCartoonGame.preferences.setPrize(level, true);
            // Prize tiers: levels up to 2 add 1 Boom, levels 3 to 5 add 2 Thunder, and higher
            // levels add 2 Nova. Example: level 4 adds 2 to "Thunder" and passes "2:thunder" to
            // the gift dialog, in the same count:item form that giveLevelGift splits on ":".
            if (level <= 2) {
                id = "Boom";
                FruitCartoonGame.preferences.putInt(id, FruitCartoonGame.preferences.getInt(id) + 1);
                value = "1:bomb";
            } else if (level <= 5) {
                id = "Thunder";
                FruitCartoonGame.preferences.putInt(id, FruitCartoonGame.preferences.getInt(id) + 2);
                value = "2:thunder";
            } else {
                id = "Nova";
                FruitCartoonGame.preferences.putInt(id, FruitCartoonGame.preferences.getInt(id) + 2);
                value = "2:super_nova";
            }
            FruitCartoonGame.preferences.save();
            ScreenManager.getInstance().getGame().unlockFirstPrizeAchievement();
            final MissionDialog3 giftDialog = new MissionDialog3(null, LocalizedStrings.getInstance().get("dlg_special_gift"), 0, LocalizedStrings.getInstance().get("completed_daily_prize") + "\n" + LocalizedStrings.getInstance().get("you_got"), value, id);
            // The gift dialog is built now but added 1.5 s later by an action on this dialog.
            addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    addActor(giftDialog);
                }
            })));
            // Worked example: with getWidth() = 120 the argument is 10 + (640 - 120) / 2 = 270.
            nextButton.setX(10 + (640 - nextButton.getWidth()) / 2);
        }

        // The panel sits at y 100 inside the content. Its scores are requested in onFinished,
        // after a score save reports that it has finished.
        resultPanel = new LeaderboardPanel(gameMode, levelInfo.level);
        resultPanel.setPosition(0, 100);
        contentGroup.addActor(resultPanel);
        resultPanel.buildPanel(true, new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                // The first login through the panel grants 20 coins once, guarded by the
                // "PlusFBLogin" flag. The score is then saved again with isNewLevel false.
                boolean isLogin = saveData.getBoolean("PlusFBLogin", false);
                if (!isLogin) {
                    coins = saveData.getInt("Coin", 0) + 20;
                    saveData.putBoolean("PlusFBLogin", true);
                    saveData.setCoins(coins);
                    saveData.save();
                    // The bonus coin flies from a fixed point near the panel to the counter.
                    spawnCoinEffect(430, 60);
                }
                if (SettingsStore.isValidMode(gameMode)) {
                    ScreenManager.getInstance().getGame().saveLevelScore(targetScore, levelInfo.level, false, starRating, gameMode, WinDialog.this);
                } else {
                    ScreenManager.getInstance().getGame().saveScore(targetScore, gameMode, WinDialog.this);
                }
            }
        });

        // At most one mission event is sent, chosen by the level's combo mission; no event is sent
        // when none of the seven matches.
        if (levelInfo.comboMission == Level.ComboMission.Mission1) {
            ScreenManager.getInstance().getGame().submitBeatTheWormEvent();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission2) {
            ScreenManager.getInstance().getGame().submitGivePowerEvent();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission3) {
            ScreenManager.getInstance().getGame().submitFeedByWaterEvent();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission4) {
            ScreenManager.getInstance().getGame().submitRescueDragonEvent();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission5) {
            ScreenManager.getInstance().getGame().submitCollectFruitEvent();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission6) {
            ScreenManager.getInstance().getGame().submitFruitClimbEvent();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission7) {
            ScreenManager.getInstance().getGame().submitGoldenFruitEvent();
        }

        // The quest callback is registered on the shared game object and can fire after this
        // dialog has gone, so it returns early when the dialog has no parent. Its coins parameter
        // hides the field, so the field is set through WinDialog.this.
        ScreenManager.getInstance().getGame().setQuestCallback(new GameListener.ChoiceCallback() {
            @Override
            public void onChoice(String title, int coins) {
                if (!hasParent()) return;
                String message = String.format(LocalizedStrings.getInstance().get("quest_message"), title, coins);
                final MissionDialog3 claimDialog = new MissionDialog3(gameScreen, LocalizedStrings.getInstance().get("quest_bonus_gift"), coins, message);
                addActor(claimDialog);
                WinDialog.this.coins = FruitCartoonGame.preferences.getCoins();
                coinCounter.setCoins(WinDialog.this.coins);
            }
        });

        // Any touch on the dialog removes the popup if one is shown.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popup != null) {
                    popup.remove();
                    popup = null;
                }
                return true;
            }
        });

        // The next level is stored as current and as the highest played. Retry and Next each write
        // their own current level before restarting.
        saveData.setCurrentLevel(Level.GameMode.toId(levelInfo.mode), levelInfo.level + 1);
        saveData.updateMaxLevelPlayed(Level.GameMode.toId(levelInfo.mode), levelInfo.level + 1);
        saveData.save();
        // The coin tag is brought to the front so it draws over the next button and the panel
        // added after it.
        coinTag.toFront();
        // Level achievements are unlocked only for modes 1 and 2.
        if (gameMode == 1 || gameMode == 2) {
            ScreenManager.getInstance().getGame().unlockLevelAchievements(levelInfo.level, gameMode);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (phase == PopupState.IncreasePoint) {
            int jump = (int) ((targetScore - shownScore) * 0.1);
            if (jump < 5) jump = 5;
            if (shownScore + jump < targetScore) {
                shownScore = shownScore + jump;
            } else {
                shownScore = targetScore;
                phase = PopupState.Active;
                final RegionImage newHighScore = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("new_high_score"));
                newHighScore.setPosition(491, 578);
                newHighScore.setScale(4);
                newHighScore.setColor(1, 1, 1, 0);
                // The badge is added only for a score above the earlier best. Without a parent it
                // is never acted on, so its delayed fade and sound do not run.
                if (targetScore > bestScore) contentGroup.addActor(newHighScore);
                newHighScore.addAction(Actions.sequence(Actions.delay(2.5f), Actions.alpha(1, 0.2f), Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().playSound(SoundType.Select);
                    }
                })));
                // starRating is at least 1, so the first star is always active. The delays of 0,
                // 0.8 and 1.6 s reveal the stars one after another, and a missing star is drawn
                // grey on the same timing.
                if (starRating >= 1) {
                    addActiveStar(292, 839, 0, 10);
                }

                if (starRating >= 2) {
                    addActiveStar(389, 865, 0.8f, 0f);
                } else {
                    addGreyStar(389, 865, 0, 0.8f);
                }

                if (starRating >= 3) {
                    addActiveStar(481, 824, 1.6f, -10);
                } else {
                    addGreyStar(481, 824, -10, 1.6f);
                }

                // Two seconds after the count-up ends, exactly one follow-up is chosen: the rate
                // dialog if rating is due and it has been shown fewer than 3 times, else the
                // pending popup, else the reward dialog for a new record.
                addAction(Actions.sequence(Actions.delay(2), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (SettingsStore.isRateDue() && saveData.getInt("ShowRateCount", 0) < 3) {
                            saveData.putInt("ShowRateCount", saveData.getInt("ShowRateCount", 0) + 1);
                            saveData.save();
                            showRateDialog();
                        } else if (popup != null) {
                            contentGroup.addActor(popup);
                            shareButton.toFront();
                            coinTag.toFront();
                        } else if (newRecord) {
                            showRewardDialog(Level.GameMode.toId(levelInfo.mode), targetScore, levelInfo.level);
                        }
                    }
                })));
            }
            // Runs on every count-up frame, including the final one, so the label ends on
            // targetScore.
            scoreLabel.setText("" + shownScore);
        }
    }

    /**
     * The best-score line shows the previous best, and the current score starts at "0" and is
     * counted up in act(float).
     */
    private void addScoreLabels() {
        RegionActor bestTag = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("txt_best_score"));
        bestTag.setPosition(219, 615);
        contentGroup.addActor(bestTag);
        TypewriterLabel bestScoreLabel = new TypewriterLabel(bestScore + "", FontManager.getInstance().getFont("win_score"));
        bestScoreLabel.setWidth(640);
        bestScoreLabel.setAlignment(Align.center);
        bestScoreLabel.setPosition(0, 565);
        contentGroup.addActor(bestScoreLabel);

        RegionActor current = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("txt_current_score"));
        current.setPosition(178, 505);
        contentGroup.addActor(current);
        scoreLabel = new TypewriterLabel("0", FontManager.getInstance().getFont("win_score"));
        scoreLabel.setWidth(640);
        scoreLabel.setAlignment(Align.center);
        scoreLabel.setPosition(0, 455);
        contentGroup.addActor(scoreLabel);
    }

    /**
     * The star starts transparent at 4 times its size and, after the given delay, fades in over
     * 0.1 s and shrinks to normal size with a swing-out ease. It is untouchable, so it does not
     * catch clicks meant for the widgets under it.
     */
    private void addActiveStar(final float x, final float y, final float time, final float angle) {
        final RegionImage activeStar = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("win_star_active"));
        activeStar.setTouchable(Touchable.disabled);
        activeStar.setOrigin(activeStar.getWidth() / 2, activeStar.getHeight() / 2);
        activeStar.rotateBy(angle);
        activeStar.setPosition(x, y);
        activeStar.setColor(1, 1, 1, 0);
        activeStar.setScale(4, 4);
        contentGroup.addActor(activeStar);
        activeStar.addAction(Actions.sequence(Actions.delay(time), Actions.alpha(1, 0.1f), Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut), Actions.run(new Runnable() {
            @Override
            public void run() {
                ParticleActor starEffect = new ParticleActor("effects/staractive_win.xml",
                        TextureAtlases.playScreenAtlas);
                starEffect.setPosition(x + activeStar.getWidth() / 2, y + activeStar.getHeight() / 2);
                // The burst is inserted just behind the star and centred on it, so the star stays
                // drawn on top.
                contentGroup.addActorBefore(activeStar, starEffect);
                starEffect.start();
                SoundManager.getInstance().playSound(SoundType.Select);
                // Only a star whose delay is over 1 s earns a coin; of the calls in act, that is
                // the third star at 1.6 s.
                if (time > 1) {
                    coins += 1;
                    spawnCoinEffect(x + 20, y + 20);
                }
            }
        })));
    }

    /**
     * A grey star only rotates, waits and fades in over 0.2 s, with no scaling, sound or coin.
     */
    private void addGreyStar(final float x, final float y, final float angle, final float time) {
        final RegionImage greyStar = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("win_star_grey"));
        greyStar.setOrigin(greyStar.getWidth() / 2, greyStar.getHeight() / 2);
        greyStar.rotateBy(angle);
        greyStar.setPosition(x, y);
        greyStar.setColor(1, 1, 1, 0);
        contentGroup.addActor(greyStar);
        greyStar.addAction(Actions.sequence(Actions.delay(time), Actions.alpha(1, 0.2f)));
    }

    /**
     * The coin fades in, moves over 0.5 s to 5 units inside the counter's corner, fades out and
     * removes itself. On arrival the counter shows the coins field as it is at that moment.
     */
    private void spawnCoinEffect(final float x, final float y) {
        final RegionActor coinEffect = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("coin"));
        coinEffect.setPosition(x, y);
        coinEffect.setColor(1, 1, 1, 0);
        contentGroup.addActor(coinEffect);
        SoundManager.getInstance().playSound(SoundType.GetCoin);
        coinEffect.addAction(Actions.sequence(
                Actions.alpha(1, 0.1f),
                Actions.moveTo(coinCounter.getX() + 5, coinCounter.getY() + 5, 0.5f),
                Actions.alpha(0, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        coinEffect.remove();
                        coinCounter.setCoins(coins);
                    }
                })));
    }

    /**
     * Shows the share-reward dialog; when it reports an action the counter reloads its total from
     * the shared preferences.
     */
    private void showRewardDialog(int mode, int score, int level) {
        ShareDialog share = new ShareDialog(mode, score, level);
        addActor(share);
        share.setListener(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                coins = FruitCartoonGame.preferences.getCoins();
                coinCounter.setCoins(coins);
            }
        });
    }

    /**
     * The rate dialog refreshes the coin counter in the same way when it reports an action.
     */
    private void showRateDialog() {
        RateDialog alert = new RateDialog();
        alert.setListener(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                coins = FruitCartoonGame.preferences.getCoins();
                coinCounter.setCoins(coins);
            }
        });
        addActor(alert);
    }

    @Override
    public void onFinished() {
        // Scores are fetched only after the score save reports that it has finished.
        resultPanel.requestScores();
    }

    /**
     * The score count-up in act(float) starts only after the opening animation has ended.
     */
    @Override
    protected void onAnimationEnd() {
        phase = PopupState.IncreasePoint;

        // The firework is placed at the bottom centre of the stage and added to the dialog, not to
        // contentGroup.
        ParticleActor firework = new ParticleActor("effects/win2.xml", TextureAtlases.dialogScreenAtlas);
        firework.setPosition(getStage().getWidth() / 2, 0);
        addActor(firework);
        firework.start();
        SoundManager.getInstance().playSound(SoundType.Firework);

        // On levels 1, 5 and 15, until the player has clicked share once, a help popup pointing at
        // the coin tag appears after 3.5 s. In that branch the level gift is not scheduled;
        // otherwise it is given after 0.5 s.
        if ((levelInfo.level == 1 || levelInfo.level == 5 || levelInfo.level == 15) && !FruitCartoonGame.preferences.getBoolean("ShareFBWinClick")) {
            final MissionPopup helpPopup = new MissionPopup(null, 1, LocalizedStrings.getInstance().get("help_share"),
                    coinTag.getX() - 20, coinTag.getY() + coinTag.getHeight(), 4, coinTag);
            helpPopup.closable = true;
            addAction(Actions.sequence(Actions.delay(3.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    contentGroup.addActor(helpPopup);
                }
            })));
        } else {
            addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    giveLevelGift();
                }
            })));
        }
    }

    @Override
    protected void onClose() {
        // Closing returns to the main screen only when a play screen is attached.
        if (gameScreen != null) {
            ScreenManager.getInstance().setScreen(ScreenType.MAIN);
        }
    }

    private void giveLevelGift() {
        // Mode 0 gets no level gift, and the per-mode, per-level GiftLevel flag makes each gift a
        // one-time grant.
        if (gameMode != 0 && !FruitCartoonGame.preferences.getBoolean(Level.GameMode.toId(levelInfo.mode) + "_GiftLevel_" + levelInfo.level)) {
            String filePath = "levels/gift_info" + GameConfig.xmlExtension;
            XmlReader reader = new XmlReader();
            // Each Level element of the gift file gives a level number in "value", counts in
            // "GiftValue" and preference keys in "GiftText", with entries separated by "#".
            XmlReader.Element root = reader.parse(UiEffects.readText(filePath));
            Array<XmlReader.Element> dataArray = root.getChildrenByName("Level");
            for (int i = 0; i < dataArray.size; i++) {
                String level = dataArray.get(i).get("value");
                String giftValue = dataArray.get(i).get("GiftValue");
                String giftText = dataArray.get(i).get("GiftText");

                if (Integer.toString(levelInfo.level).equals(level)) {
                    // Names and counts are paired by index, and only the part before ":" is used
                    // as the count. Example: GiftValue "2:thunder#1:bomb" with GiftText
                    // "Thunder#Boom" adds 2 to Thunder and 1 to Boom. GiftValue must have at least
                    // as many entries as GiftText.
                    String[] itemField = giftValue.split("#");
                    String[] itemNames = giftText.split("#");
                    for (int k = 0; k < itemNames.length; k++) {
                        String name = itemNames[k];
                        String value = itemField[k].split(":")[0];
                        FruitCartoonGame.preferences.putInt(name, FruitCartoonGame.preferences.getInt(name) + Integer.parseInt(value));
                    }

                    FruitCartoonGame.preferences.save();
                    MissionDialog3 giftDialog = new MissionDialog3(null, LocalizedStrings.getInstance().get("dlg_special_gift"), 0,
                            LocalizedStrings.getInstance().get("you_completed_level") + " " + levelInfo.level + "\n" +
                                    LocalizedStrings.getInstance().get("you_got"), giftValue, giftText);
                    addActor(giftDialog);
                    // Mail entries are joined by "|" and their fields by "$". Example: a gift for
                    // level 7 becomes "7$value$text$Gift", and it is appended after a "|" when
                    // earlier entries exist.
                    String mailList = FruitCartoonGame.preferences.getString("MailListClaimGift", "");
                    if (mailList.equals("")) {
                        mailList = levelInfo.level + "$" + giftValue + "$" + giftText + "$" + "Gift";
                    } else {
                        mailList += "|" + levelInfo.level + "$" + giftValue + "$" + giftText + "$Gift";
                    }
                    FruitCartoonGame.preferences.putString("MailListClaimGift", mailList);
                    FruitCartoonGame.preferences.putBoolean(Level.GameMode.toId(levelInfo.mode) + "_GiftLevel_" + levelInfo.level, true);
                    FruitCartoonGame.preferences.save();
                    // Only the first matching Level element is used.
                    break;
                }
            }
        }
    }
}
