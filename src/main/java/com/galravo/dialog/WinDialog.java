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

/**
 * Victory popup for a finished level. It records score, stars, unlock and coin rewards, reports
 * results, and offers home, retry, share and next.
 */
public class WinDialog extends PopupLayer implements GameListener.FinishCallback {
    private Level levelInfo;
    private SettingsStore saveData;
    private TypewriterLabel scoreLabel;
    private CoinCounter coinCounter;
    private RegionActor coinTag;
    private int shownScore;
    private int targetScore;
    private int starRating;
    private int bestScore;
    private LeaderboardPanel resultPanel;
    private PopupState phase;
    private int gameMode;
    private int coins;
    private Group popup;
    private BoosterButton shareButton;
    private boolean newRecord = false;
    private PlayScreen gameScreen;

    public WinDialog(final PlayScreen screen) {
        SoundManager.getInstance().playSound(SoundType.DailyReward);
        ScreenManager.getInstance().getGame().setTitle("Dialog_WinDlg");
        gameScreen = screen;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        levelInfo = gameScreen.getLevel();
        gameMode = Level.GameMode.toId(levelInfo.mode);
        saveData = new SettingsStore();
        // Worked example: with af() returning 1110, the group's second coordinate is (1110 - 960)
        // * 2 / 3 = 100.
        contentGroup.b(0, (gameScreen.af() - 960) * 2 / 3);
        float height = gameScreen.af() - 10 - contentGroup.E();
        // Snapshot of the saved coin total. The star-coin grant further down is written from this
        // value, and the coins field is not raised by it.
        coins = saveData.getInt("Coin", 0);
        coinCounter = new CoinCounter();
        coinCounter.b(5, w().af() - coinCounter.G() - 5);
        coinCounter.c(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                CoinShopDialog coinShop = new CoinShopDialog(new GameListener.ActionCallback() {
                    @Override
                    public void onAction() {
                        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                    }
                });
                WinDialog.this.c(coinShop);
                return true;
            }
        });
        c(coinCounter);
        ParticleActor winLight = new ParticleActor("effects/win_bg.xml", TextureAtlases.dialogScreenAtlas);
        winLight.b(-20, 600);
        contentGroup.c(winLight);
        RegionActor lightCircle = new RegionActor(TextureAtlases.dialogScreenAtlas.a("light_circle"));
        lightCircle.b(40, 559);
        contentGroup.c(lightCircle);
        RegionActor light = new RegionActor(TextureAtlases.dialogScreenAtlas.a("light"));
        light.b(-20, 634);
        contentGroup.c(light);
        RegionActor figureWin = new RegionActor(TextureAtlases.dialogScreenAtlas.a("you_win_model"));
        figureWin.b(123, 710);
        contentGroup.c(figureWin);
        RegionActor missionTag = new RegionActor(TextureAtlases.dialogScreenAtlas.a("box_mission"));
        missionTag.f(393, 309);
        missionTag.b(132, 405);
        contentGroup.c(missionTag);
        RegionActor stars1 = new RegionActor(TextureAtlases.dialogScreenAtlas.a("dialog_star_bg"));
        stars1.b(35, 550);
        contentGroup.c(stars1);
        TypewriterLabel levelLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("alert_level") + " " + levelInfo.level, FontManager.getInstance().getFont("dialog_title"));
        if (GameData.pageCount == 0) {
            levelLabel.setText(LocalizedStrings.getInstance().get("level_completed"));
        }
        levelLabel.h(640);
        levelLabel.b(0, 675);
        levelLabel.b(Align.center);
        contentGroup.c(levelLabel);
        // bestScore keeps the value from before this win, even after a higher score is saved
        // below. The best-score label and the newRecord test both read that older value.
        bestScore = 0;
        targetScore = gameScreen.getScore();
        // When isValidMode is false the mode keeps one best score for all levels. Otherwise scores
        // are stored per level.
        if (!SettingsStore.isValidMode(gameMode)) {
            bestScore = saveData.getBestScore(gameMode);
        } else {
            bestScore = saveData.getScore(gameMode, levelInfo.level);
        }
        if (targetScore > bestScore) {
            if (!SettingsStore.isValidMode(gameMode)) {
                saveData.setBestScore(gameMode, targetScore);
            } else {
                saveData.setScore(gameMode, levelInfo.level, targetScore);
            }
            saveData.save();
        }
        // Thresholds are inclusive. With star2 = 500 and star3 = 1000, a score of 1000 earns 3
        // stars, 999 earns 2 and anything under 500 earns 1.
        if (targetScore >= levelInfo.star3) {
            starRating = 3;
        } else if (targetScore >= levelInfo.star2) {
            starRating = 2;
        } else {
            starRating = 1;
        }
        // A first clear never counts, because the old best must be above 0. Example: with star3 =
        // 1000 the score must also exceed 1090.
        if (starRating >= 3 && bestScore > 0 && targetScore > bestScore && targetScore > levelInfo.star3 * 1.09) {
            newRecord = true;
        }
        // The key for the next level is "<mode>_Active<level+1>". Only the first win that unlocks
        // it counts as a new level and sends the level-reached event.
        boolean isHere = saveData.getBoolean(gameMode + "_Active" + (levelInfo.level + 1));
        boolean isNewLevel = false;
        if (!isHere) {
            isNewLevel = true;
            saveData.putBoolean(gameMode + "_Active" + (levelInfo.level + 1), true);
            ScreenManager.getInstance().getGame().setTitleAndMessage("Level_" + gameMode, "" + (levelInfo.level + 1));
        }

        // one coin for each star beyond the first
        saveData.putInt("Coin", coins + starRating - 1);

        // The old fail count is reported below, then reset so the next attempt starts counting
        // from zero.
        int failCount = saveData.getInt(gameMode + "_Fail" + levelInfo.level, 0);
        saveData.putInt(gameMode + "_Fail" + levelInfo.level, 0);

        if (SettingsStore.isValidMode(gameMode)) {
            // The completion event is sent only when selected is 5 or more.
            if (levelInfo.selected >= 5) {
                ScreenManager.getInstance().getGame().setRectWithAnchor(levelInfo.level, levelInfo.selected, targetScore, failCount, gameMode);
            }
            if (ScreenManager.getInstance().getGame().isVideoReady()) {
                // This dialog is passed as the finish callback, so onFinished asks the leaderboard
                // panel for scores once the ad is done.
                ScreenManager.getInstance().getGame().playAnimation(targetScore, levelInfo.level, isNewLevel, starRating, gameMode, this);
            }
        } else {
            ScreenManager.getInstance().getGame().setRect(levelInfo.level, gameMode, targetScore, failCount);
            if (ScreenManager.getInstance().getGame().isVideoReady()) {
                ScreenManager.getInstance().getGame().playEffect(targetScore, gameMode, this);
            }
        }

        // The stored star count only ever rises. A worse replay keeps the earlier rating.
        if (saveData.getInt(gameMode + "_Star" + levelInfo.level) < starRating) {
            saveData.putInt(gameMode + "_Star" + levelInfo.level, starRating);
        }

        int totalStars = 0;
        // Stars are summed over levels 1 to maxLevel inclusive. Mode 1 uses GameConfig.baseWidth
        // as the bound and other modes use GameConfig.baseHeight.
        int maxLevel = (gameMode == 1) ? GameConfig.baseWidth : GameConfig.baseHeight;
        for (int i = 1; i <= maxLevel; i++) {
            totalStars += FruitCartoonGame.preferences.getStars(gameMode, i);
        }
        ScreenManager.getInstance().getGame().playEffect(totalStars, gameMode);
        if (starRating >= 3) {
            ScreenManager.getInstance().getGame().cancelNotification();
        }

        addScoreLabels();
        BoosterButton homeButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("btn_home"));
        homeButton.b(135, 351);
        contentGroup.c(homeButton);
        homeButton.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                WinDialog.this.runOnContent(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ScreenManager.getInstance().getGame().setTextAndDetail("WinDlg", levelInfo.mode + "_Home");
                        ScreenManager.getInstance().setScreen(ScreenType.MAIN);
                    }
                }));
            }
        }));
        BoosterButton retryButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("btn_retry"));
        retryButton.b(237, 343);
        contentGroup.c(retryButton);
        retryButton.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                WinDialog.this.runOnContent(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        // This overrides the level+1 written at the end of buildLayout, so the
                        // same level is replayed.
                        saveData.setCurrentLevel(Level.GameMode.toId(levelInfo.mode), levelInfo.level);
                        saveData.save();
                        ScreenManager.getInstance().getGame().setTextAndDetail("WinDlg", levelInfo.mode + "_Retry");
                        gameScreen.startLevel();
                        ScreenManager.getInstance().getGame().setState(Level.GameMode.toId(levelInfo.mode));
                    }
                }));
            }
        }));
        shareButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("btn_share"));
        shareButton.b(335, 343);
        contentGroup.c(shareButton);
        shareButton.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                int shareCount = FruitCartoonGame.preferences.getInt("ClickShareCount", 0);
                FruitCartoonGame.preferences.putInt("ClickShareCount", ++shareCount);
                FruitCartoonGame.preferences.putBoolean("ShareFBWinClick", true);
                FruitCartoonGame.preferences.save();
                if (SettingsStore.isValidMode(gameMode)) {
                    ScreenManager.getInstance().getGame().showPopup(levelInfo.level, gameMode, targetScore, starRating, new GameListener.ActionCallback() {
                        @Override
                        public void onAction() {
                            // coinTag is cleared after the first share, so the one-coin share
                            // reward is paid at most once per dialog.
                            if (coinTag != null) {
                                coins = FruitCartoonGame.preferences.addCoins(1);
                                FruitCartoonGame.preferences.save();
                                spawnCoinEffect(coinTag.D() - 20, coinTag.E() - 23);
                                coinTag.d_();
                                coinTag = null;
                            }
                        }
                    });
                } else {
                    ScreenManager.getInstance().getGame().animateTo(targetScore, gameMode, starRating, new GameListener.ActionCallback() {
                        @Override
                        public void onAction() {
                            if (coinTag != null) {
                                coins = FruitCartoonGame.preferences.addCoins(1);
                                FruitCartoonGame.preferences.save();
                                spawnCoinEffect(coinTag.D() - 20, coinTag.E() - 23);
                                coinTag.d_();
                                coinTag = null;
                            }
                        }
                    });
                }
            }
        }));

        // Placed relative to the share button. Mode 0 moves the share button, then places the tag
        // again with a different vertical offset.
        coinTag = new RegionActor(TextureAtlases.dialogScreenAtlas.a("tag_coin"));
        coinTag.f(coinTag.F() * 0.8f, coinTag.G() * 0.8f);
        coinTag.b(shareButton.D() + 73, shareButton.E() - 10);
        contentGroup.c(coinTag);

        BoosterButton nextButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("btn_next"));
        nextButton.b(441, homeButton.E());
        contentGroup.c(nextButton);
        nextButton.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                WinDialog.this.runOnContent(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        // Mode 0 goes to the daily list. On the mode's last level, getModeValue,
                        // the end screen opens on top without closing this dialog. Any other level
                        // moves on to level + 1.
                        if (gameMode == 0) {
                            ScreenManager.getInstance().setScreen(ScreenType.DAILY_LIST);
                            close();
                        } else if (levelInfo.level == SettingsStore.getModeValue(gameMode)) {
                            GameEndScreen endScreen = new GameEndScreen();
                            c(endScreen);
                        } else {
                            close();
                            saveData.setCurrentLevel(Level.GameMode.toId(levelInfo.mode), levelInfo.level + 1);
                            saveData.putBoolean("IsNextLevel", true);
                            saveData.save();
                            gameScreen.startLevel();
                            ScreenManager.getInstance().getGame().setTextAndDetail("WinDlg", levelInfo.mode + "_NextLevel");
                            ScreenManager.getInstance().setScreen(ScreenType.LEVEL);
                        }
                    }
                }));
            }
        }));

        // Daily mode hides retry, and the share button takes the next button's place.
        if (gameMode == 0) {
            retryButton.c(false);
            shareButton.b(nextButton.D(), nextButton.E());
            coinTag.b(shareButton.D() + 73, shareButton.E() - 21);

            FruitCartoonGame.preferences.putLong("LastDateReward", TimeUtils.b());
            // This win counter is keyed by GameData.pageCount, not by gameMode.
            int win = FruitCartoonGame.preferences.getInt(GameData.pageCount + "_Win" + levelInfo.level);
            FruitCartoonGame.preferences.putInt(GameData.pageCount + "_Win" + levelInfo.level, win + 1);
            String id = "";
            String value = "";
            int level = levelInfo.level;
            FruitCartoonGame.preferences.setPrize(level, true);
            // Prize by level: levels up to 2 give 1 Boom, levels 3 to 5 give 2 Thunder, and higher
            // levels give 2 Nova. The "count:name" value string only feeds the gift dialog.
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
            ScreenManager.getInstance().getGame().showNotification();
            final MissionDialog3 giftDialog = new MissionDialog3(null, LocalizedStrings.getInstance().get("dlg_special_gift"), 0, LocalizedStrings.getInstance().get("completed_daily_prize") + "\n" + LocalizedStrings.getInstance().get("you_got"), value, id);
            // The gift dialog appears 1.5 s after the layout is built.
            a(Actions.a(Actions.c(1.5f), Actions.a(new Runnable() {
                @Override
                public void run() {
                    c(giftDialog);
                }
            })));
            // Worked example: with F() = 120 the argument is 10 + (640 - 120) / 2 = 270.
            nextButton.f(10 + (640 - nextButton.F()) / 2);
        }

        resultPanel = new LeaderboardPanel(gameMode, levelInfo.level);
        resultPanel.b(0, 100);
        contentGroup.c(resultPanel);
        resultPanel.buildPanel(true, new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                // The first login through the panel grants 20 coins once, guarded by the
                // "PlusFBLogin" flag. The ad is then offered again with isNewLevel false.
                boolean isLogin = saveData.getBoolean("PlusFBLogin", false);
                if (!isLogin) {
                    coins = saveData.getInt("Coin", 0) + 20;
                    saveData.putBoolean("PlusFBLogin", true);
                    saveData.setCoins(coins);
                    saveData.save();
                    spawnCoinEffect(430, 60);
                }
                if (SettingsStore.isValidMode(gameMode)) {
                    ScreenManager.getInstance().getGame().playAnimation(targetScore, levelInfo.level, false, starRating, gameMode, WinDialog.this);
                } else {
                    ScreenManager.getInstance().getGame().playEffect(targetScore, gameMode, WinDialog.this);
                }
            }
        });

        if (levelInfo.comboMission == Level.ComboMission.Mission1) {
            ScreenManager.getInstance().getGame().onCreate22();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission2) {
            ScreenManager.getInstance().getGame().onLoad();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission3) {
            ScreenManager.getInstance().getGame().onSave();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission4) {
            ScreenManager.getInstance().getGame().onRestart();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission5) {
            ScreenManager.getInstance().getGame().onTick();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission6) {
            ScreenManager.getInstance().getGame().onFinish();
        } else if (levelInfo.comboMission == Level.ComboMission.Mission7) {
            ScreenManager.getInstance().getGame().onBackPressed();
        }

        ScreenManager.getInstance().getGame().setHandler(new GameListener.ChoiceCallback() {
            @Override
            public void onChoice(String title, int coins) {
                // The callback stays registered on the game object after this dialog goes away, so
                // calls arriving while it is not showing are ignored.
                if (!hasParent()) return;
                String message = String.format(LocalizedStrings.getInstance().get("quest_message"), title, coins);
                final MissionDialog3 claimDialog = new MissionDialog3(gameScreen, LocalizedStrings.getInstance().get("quest_bonus_gift"), coins, message);
                c(claimDialog);
                WinDialog.this.coins = FruitCartoonGame.preferences.getCoins();
                coinCounter.setCoins(WinDialog.this.coins);
            }
        });

        // Any touch on the dialog removes a pending popup and consumes the touch.
        c(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popup != null) {
                    popup.d_();
                    popup = null;
                }
                return true;
            }
        });

        // This runs on every win and leaves the current level at level + 1. Only the retry button
        // sets it back.
        saveData.setCurrentLevel(Level.GameMode.toId(levelInfo.mode), levelInfo.level + 1);
        saveData.updateMaxLevelPlayed(Level.GameMode.toId(levelInfo.mode), levelInfo.level + 1);
        saveData.save();
        coinTag.R();
        if (gameMode == 1 || gameMode == 2) {
            ScreenManager.getInstance().getGame().showBanner(levelInfo.level, gameMode);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (phase == PopupState.IncreasePoint) {
            // Count-up step: 10% of the remaining gap, but at least 5. From 0 to 1000 the shown
            // score goes 100, 190, 271 and so on. Once a step would reach or pass the target it
            // snaps to the target, and a target of 0 ends on the first frame.
            int jump = (int) ((targetScore - shownScore) * 0.1);
            if (jump < 5) jump = 5;
            if (shownScore + jump < targetScore) {
                shownScore = shownScore + jump;
            } else {
                shownScore = targetScore;
                // The end-of-count effects below run once, because leaving IncreasePoint stops
                // further steps.
                phase = PopupState.Active;
                final RegionImage newHighScore = new RegionImage(TextureAtlases.dialogScreenAtlas.a("new_high_score"));
                newHighScore.b(491, 578);
                newHighScore.d(4);
                newHighScore.b(1, 1, 1, 0);
                if (targetScore > bestScore) contentGroup.c(newHighScore);
                newHighScore.a(Actions.a(Actions.c(2.5f), Actions.e(1, 0.2f), Actions.c(1, 1, 0.5f, Interpolation.M), Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().playSound(SoundType.Select);
                    }
                })));
                // Stars appear at 0, 0.8 and 1.6 s. Unearned slots get a grey star instead.
                // addGreyStar takes angle before time, while addActiveStar takes time before
                // angle.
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

                // Two seconds after the stars start, at most one follow-up opens. The rate dialog
                // has priority, and it is limited to 3 showings by "ShowRateCount". Next comes a
                // pending popup, then the reward dialog for a new record.
                a(Actions.a(Actions.c(2), Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        if (SettingsStore.isRateDue() && saveData.getInt("ShowRateCount", 0) < 3) {
                            saveData.putInt("ShowRateCount", saveData.getInt("ShowRateCount", 0) + 1);
                            saveData.save();
                            showRateDialog();
                        } else if (popup != null) {
                            contentGroup.c(popup);
                            shareButton.R();
                            coinTag.R();
                        } else if (newRecord) {
                            showRewardDialog(Level.GameMode.toId(levelInfo.mode), targetScore, levelInfo.level);
                        }
                    }
                })));
            }
            // The label is refreshed on every frame of the count-up, including the final one that
            // shows the exact target.
            scoreLabel.setText("" + shownScore);
        }
    }

    /**
     * The best-score line shows the previous best, and the current score starts at "0" and is
     * counted up in a(float).
     */
    private void addScoreLabels() {
        RegionActor bestTag = new RegionActor(TextureAtlases.dialogScreenAtlas.a("txt_best_score"));
        bestTag.b(219, 615);
        contentGroup.c(bestTag);
        TypewriterLabel bestScoreLabel = new TypewriterLabel(bestScore + "", FontManager.getInstance().getFont("win_score"));
        bestScoreLabel.h(640);
        bestScoreLabel.b(Align.center);
        bestScoreLabel.b(0, 565);
        contentGroup.c(bestScoreLabel);

        RegionActor current = new RegionActor(TextureAtlases.dialogScreenAtlas.a("txt_current_score"));
        current.b(178, 505);
        contentGroup.c(current);
        scoreLabel = new TypewriterLabel("0", FontManager.getInstance().getFont("win_score"));
        scoreLabel.h(640);
        scoreLabel.b(Align.center);
        scoreLabel.b(0, 455);
        contentGroup.c(scoreLabel);
    }

    /**
     * Only the third star's delay, 1.6, is above 1, so only that star sends a coin flying to the
     * counter and adds 1 to the coins field.
     */
    private void addActiveStar(final float x, final float y, final float time, final float angle) {
        final RegionImage activeStar = new RegionImage(TextureAtlases.dialogScreenAtlas.a("win_star_active"));
        activeStar.a(Touchable.disabled);
        activeStar.a_(activeStar.F() / 2, activeStar.G() / 2);
        activeStar.b_(angle);
        activeStar.b(x, y);
        activeStar.b(1, 1, 1, 0);
        activeStar.c(4, 4);
        contentGroup.c(activeStar);
        activeStar.a(Actions.a(Actions.c(time), Actions.e(1, 0.1f), Actions.c(1, 1, 0.5f, Interpolation.M), Actions.a(new Runnable() {
            @Override
            public void run() {
                ParticleActor starEffect = new ParticleActor("effects/staractive_win.xml",
                        TextureAtlases.playScreenAtlas);
                starEffect.b(x + activeStar.F() / 2, y + activeStar.G() / 2);
                contentGroup.a(activeStar, starEffect);
                starEffect.start();
                SoundManager.getInstance().playSound(SoundType.Select);
                if (time > 1) {
                    coins += 1;
                    spawnCoinEffect(x + 20, y + 20);
                }
            }
        })));
    }

    /**
     * Grey stars only fade in. They are not scaled, get no particle effect and play no sound.
     */
    private void addGreyStar(final float x, final float y, final float angle, final float time) {
        final RegionImage greyStar = new RegionImage(TextureAtlases.dialogScreenAtlas.a("win_star_grey"));
        greyStar.a_(greyStar.F() / 2, greyStar.G() / 2);
        greyStar.b_(angle);
        greyStar.b(x, y);
        greyStar.b(1, 1, 1, 0);
        contentGroup.c(greyStar);
        greyStar.a(Actions.a(Actions.c(time), Actions.e(1, 0.2f)));
    }

    /**
     * The counter is set from the coins field when the flight ends, not when it starts. Coin
     * changes made during the 0.5 s flight are therefore shown.
     */
    private void spawnCoinEffect(final float x, final float y) {
        final RegionActor coinEffect = new RegionActor(TextureAtlases.dialogScreenAtlas.a("coin"));
        coinEffect.b(x, y);
        coinEffect.b(1, 1, 1, 0);
        contentGroup.c(coinEffect);
        SoundManager.getInstance().playSound(SoundType.GetCoin);
        coinEffect.a(Actions.a(
                Actions.e(1, 0.1f),
                Actions.a(coinCounter.D() + 5, coinCounter.E() + 5, 0.5f),
                Actions.e(0, 0.1f),
                Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        coinEffect.d_();
                        coinCounter.setCoins(coins);
                    }
                })));
    }

    private void showRewardDialog(int mode, int score, int level) {
        ShareDialog share = new ShareDialog(mode, score, level);
        c(share);
        share.setListener(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                coins = FruitCartoonGame.preferences.getCoins();
                coinCounter.setCoins(coins);
            }
        });
    }

    private void showRateDialog() {
        RateDialog alert = new RateDialog();
        alert.setListener(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                coins = FruitCartoonGame.preferences.getCoins();
                coinCounter.setCoins(coins);
            }
        });
        c(alert);
    }

    @Override
    public void onFinished() {
        // Scores are fetched only after the ad flow reports that it has finished.
        resultPanel.requestScores();
    }

    /**
     * The score count-up in a(float) starts only after the opening animation has ended.
     */
    @Override
    protected void onAnimationEnd() {
        phase = PopupState.IncreasePoint;

        ParticleActor firework = new ParticleActor("effects/win2.xml", TextureAtlases.dialogScreenAtlas);
        firework.b(w().ae() / 2, 0);
        c(firework);
        firework.start();
        SoundManager.getInstance().playSound(SoundType.Firework);

        // On levels 1, 5 and 15, until the player has pressed share once, a share hint appears
        // after 3.5 s. In that case giveLevelGift is not called for this win.
        if ((levelInfo.level == 1 || levelInfo.level == 5 || levelInfo.level == 15) && !FruitCartoonGame.preferences.getBoolean("ShareFBWinClick")) {
            final MissionPopup helpPopup = new MissionPopup(null, 1, LocalizedStrings.getInstance().get("help_share"),
                    coinTag.D() - 20, coinTag.E() + coinTag.G(), 4, coinTag);
            helpPopup.closable = true;
            a(Actions.a(Actions.c(3.5f), Actions.a(new Runnable() {
                @Override
                public void run() {
                    contentGroup.c(helpPopup);
                }
            })));
        } else {
            a(Actions.a(Actions.c(0.5f), Actions.a(new Runnable() {
                @Override
                public void run() {
                    giveLevelGift();
                }
            })));
        }
    }

    @Override
    protected void onClose() {
        // The main screen is opened only when a play screen was passed in.
        if (gameScreen != null) {
            ScreenManager.getInstance().setScreen(ScreenType.MAIN);
        }
    }

    private void giveLevelGift() {
        // The level gift is never given in mode 0, and only once per mode and level, guarded by
        // the "_GiftLevel_" flag set below.
        if (gameMode != 0 && !FruitCartoonGame.preferences.getBoolean(Level.GameMode.toId(levelInfo.mode) + "_GiftLevel_" + levelInfo.level)) {
            String filePath = "levels/gift_info" + GameConfig.xmlExtension;
            XmlReader reader = new XmlReader();
            XmlReader.Element root = reader.a(UiEffects.readText(filePath));
            Array<XmlReader.Element> dataArray = root.e("Level");
            for (int i = 0; i < dataArray.size; i++) {
                String level = dataArray.a(i).h("value");
                String giftValue = dataArray.a(i).h("GiftValue");
                String giftText = dataArray.a(i).h("GiftText");

                // Levels are matched as text, so the "value" attribute must be the plain decimal
                // level number.
                if (Integer.toString(levelInfo.level).equals(level)) {
                    // GiftValue and GiftText are '#'-separated and paired by index. The part of
                    // each GiftValue entry before ':' is the amount added to the preference named
                    // by the matching GiftText entry. Example: "2:thunder#1:bomb" with
                    // "Thunder#Boom" adds 2 Thunder and 1 Boom. If GiftValue has fewer entries
                    // than GiftText, the index throws. A non-numeric amount makes parseInt throw.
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
                    c(giftDialog);
                    // Mail entries have the form "level$GiftValue$GiftText$Gift" and are joined
                    // with '|'. The first entry has no leading separator.
                    String mailList = FruitCartoonGame.preferences.getString("MailListClaimGift", "");
                    if (mailList.equals("")) {
                        mailList = levelInfo.level + "$" + giftValue + "$" + giftText + "$" + "Gift";
                    } else {
                        mailList += "|" + levelInfo.level + "$" + giftValue + "$" + giftText + "$Gift";
                    }
                    FruitCartoonGame.preferences.putString("MailListClaimGift", mailList);
                    FruitCartoonGame.preferences.putBoolean(Level.GameMode.toId(levelInfo.mode) + "_GiftLevel_" + levelInfo.level, true);
                    FruitCartoonGame.preferences.save();
                    // Only the first matching entry is applied.
                    break;
                }
            }
        }
    }
}
