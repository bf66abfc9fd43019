/*
 * Builds the popup shown before a level starts. It loads that level's missions and draws one icon
 * and target count per goal on a panel, with play, close, coin-shop, shop and leaderboard controls
 * around it. buildLayout creates the SettingsStore that the play handler, the leaderboard reward
 * and buildMissionItems all use. It also places missionBox before the trees, labels and icons that
 * are positioned from it. Play stores the level as current for the saved mode and switches screen.
 * The leaderboard callback can grant a one-time coin reward, which flyCoin animates toward
 * coinCounter.
 */
package com.galravo.dialog;

import com.galravo.sprite.AnimatedActor;
import com.galravo.level.GameListener;
import com.galravo.level.Level;
import com.galravo.level.Level.MissionType;
import com.galravo.level.SettingsStore;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.intro.LevelMapScreen;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.widgets.AnimatedSprite;
import com.galravo.widgets.BabeActor;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.CoinCounter;
import com.galravo.widgets.LeaderboardPanel;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.ShopHeader;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

public class MissionScreen extends PopupLayer {
    /**
     * Anchor for the trees, mission labels and icons; buildMissionItems reads its getX() and
     * getY(), so the box must be positioned before that call.
     */
    private RegionActor missionBox;
    /**
     * Level number: shown in the title, loaded by buildMissionItems, and written as the current
     * level when play is pressed.
     */
    private int alertLevel;
    /**
     * Created in buildLayout and shared by the play handler, the leaderboard reward callback and
     * buildMissionItems.
     */
    private SettingsStore profile;
    /**
     * Added to the popup itself rather than to contentGroup, so the final contentGroup offset does
     * not move it; flyCoin uses its position as the coin's destination.
     */
    CoinCounter coinCounter;
    /**
     * Read once in buildLayout; it selects the screen opened by play, is passed to the
     * leaderboard, and is the mode under which the current level is saved.
     */
    private int gameMode;

    /**
     * Only stores the level; all actors are built in buildLayout, which reads getStage().
     */
    public MissionScreen(int level) {
        super();
        this.alertLevel = level;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // Extra height beyond 960, applied to contentGroup as the last step of buildLayout; for
        // example a getStage().getHeight() of 1140 gives 180, so the offset is
        // 180 * 2 / 3 + 150 = 270.
        float extraHeight = getStage().getHeight() - 960;
        profile = new SettingsStore();
        gameMode = profile.getCurrentMode();
        RegionActor lightActor = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("light"));
        lightActor.setPosition(-36, 521);
        contentGroup.addActor(lightActor);

        RegionActor model = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("model_mission"));
        model.setPosition(98, 556);
        contentGroup.addActor(model);

        missionBox = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
        // The box is widened before centering so the centering uses the final width; a region
        // width of 500 becomes 530, giving x = (640 - 530) / 2 = 55.
        missionBox.setWidth(missionBox.getWidth() + 30);
        missionBox.setPosition((640 - missionBox.getWidth()) / 2, 238);
        contentGroup.addActor(missionBox);

        RegionActor bgTitle = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
        bgTitle.setPosition((640 - bgTitle.getWidth()) / 2, 548);
        contentGroup.addActor(bgTitle);

        RegionActor tree1 = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("tree1"));
        // The tree offsets read missionBox.getX() and getY(), so missionBox must get its
        // setPosition() call before these lines.
        tree1.setPosition(missionBox.getX() - 25, missionBox.getY() + 17);
        contentGroup.addActor(tree1);

        RegionActor tree2 = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("tree2"));
        tree2.setPosition(missionBox.getX(), missionBox.getY() + 3);
        contentGroup.addActor(tree2);

        RegionActor tree3 = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("tree3"));
        tree3.setPosition(missionBox.getX() + missionBox.getWidth() - 60, missionBox.getY() + 17);
        contentGroup.addActor(tree3);

        BitmapFont titleFont = FontManager.getInstance().getFont(
                "dialog_title");
        // The title is the localized "alert_level" text, a space, then the level number, shrunk by
        // fitToBounds after its width and alignment are set.
        TypewriterLabel text = new TypewriterLabel(LocalizedStrings
                .getInstance().get("alert_level")
                + " " + alertLevel, titleFont);
        text.setWidth(bgTitle.getWidth() - 40);
        text.setPosition(bgTitle.getX() + 26,
                552);
        text.setAlignment(Align.center);
        text.fitToBounds();
        contentGroup.addActor(text);

        BoosterButton playButton = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 235, 100);
        playButton.setPosition(bgTitle.getX()
                        + (bgTitle.getWidth() - playButton.getWidth()) / 2,
                186);
        BitmapFont font = FontManager.getInstance().getFont("button");
        playButton.setCaption(
                LocalizedStrings.getInstance().get("play"), font, 15);
        contentGroup.addActor(playButton);
        playButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Marks the popup as leaving before the queued action runs.
                state = PopupState.Out;
                // The remove, save and screen switch run inside the action handed to runOnContent,
                // not directly in the click handler.
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        // The level is saved under gameMode before any screen change; mode 1 opens
                        // STORY, mode 2 opens ADVENTURE, and any other mode only removes the popup
                        // and saves.
                        profile.setCurrentLevel(gameMode, alertLevel);
                        profile.save();
                        if (gameMode == 1)
                            ScreenManager.getInstance().setScreen(
                                    ScreenManager.ScreenType.STORY);
                        else if (gameMode == 2)
                            ScreenManager.getInstance().setScreen(
                                    ScreenManager.ScreenType.ADVENTURE);
                    }
                }));
            }
        }));

        BoosterButton closeBtn = new BoosterButton(
                TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
        closeBtn.setPosition(530,
                bgTitle.getY() + 8);
        contentGroup.addActor(closeBtn);
        closeBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Closing goes through runOnContent like play, but it leaves state unchanged.
                runOnContent(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }));
            }
        }));

        coinCounter = new CoinCounter();
        // The y value is taken from the stage height, so the counter's top sits 22 below the top
        // of the stage on any screen height.
        coinCounter.setPosition(5, getStage().getHeight()
                - coinCounter.getHeight() - 22);
        addActor(coinCounter);
        // Touch is enabled so the listener below receives touchDown.
        coinCounter.setTouchable(Touchable.enabled);
        coinCounter.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event,
                                      float x, float y, int pointer, int button) {
                // The shop's callback re-reads the coin total from FruitCartoonGame.preferences,
                // so coins bought in the shop appear on the counter once the dialog fires it.
                CoinShopDialog dialog = new CoinShopDialog(
                        new GameListener.ActionCallback() {
                            @Override
                            public void onAction() {
                                coinCounter.setCoins(FruitCartoonGame.preferences
                                        .getCoins());
                            }
                        });
                MissionScreen.this.addActor(dialog);
                // Returning true marks the touch as handled.
                return true;
            }
        });

        ShopHeader shopHeader = new ShopHeader();
        // Pinned 5 from the right edge and 25 from the top of the stage, outside contentGroup like
        // the coin counter.
        shopHeader.setPosition(getStage().getWidth()
                - shopHeader.getWidth() - 5, getStage().getHeight()
                - shopHeader.getHeight()
                - 25);
        addActor(shopHeader);
        shopHeader.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                      int button) {
                ShopPopup dialog = new ShopPopup(null);
                MissionScreen.this.addActor(dialog);
                return true;
            }
        });

        // Must run after missionBox is positioned and profile is created, since buildMissionItems
        // reads both.
        buildMissionItems();

        final LeaderboardPanel leaderboard = new LeaderboardPanel(gameMode,
                alertLevel);
        leaderboard.setPosition(0, -60);
        contentGroup.addActor(leaderboard);
        leaderboard.buildPanel(true, new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                // The PlusFBLogin flag limits the reward to once per stored profile: the first
                // callback sets it, adds 20 to "Coin" and saves, and every later callback does
                // nothing.
                if (!profile.getBoolean("PlusFBLogin", false)) {
                    profile.putBoolean("PlusFBLogin", true);
                    profile.putInt("Coin", profile.getInt("Coin", 0) + 20);
                    profile.save();
                    // The coin starts at the leaderboard's horizontal midpoint, 40 above its getY()
                    // value, the same point as the "+20" label.
                    flyCoin(leaderboard.getX() + leaderboard.getWidth()
                                    / 2,
                            leaderboard.getY() + 40);

                    final TypewriterLabel coins = new TypewriterLabel(
                            "+20 "
                                    + LocalizedStrings.getInstance().get(
                                    "coins"), FontManager.getInstance()
                            .getFont("fntMission"));
                    coins.setFontScale(0.8f);
                    coins.setPosition(
                            leaderboard.getX()
                                    + leaderboard.getWidth()
                                    / 2,
                            leaderboard.getY() + 40);
                    // The "+20" label starts at the same point as the flying coin and is animated
                    // by fadeLabelUp with 0.7f and 100.
                    UiEffects.fadeLabelUp(coins, 0.7f, 100);
                    contentGroup.addActor(coins);
                }
            }
        });
        // Scores are requested first; the loadScores callback refreshes the level map only when
        // this popup sits on a LevelMapScreen stage, and does nothing on any other stage.
        leaderboard.requestScores();
        leaderboard.loadScores(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                if (getStage() instanceof LevelMapScreen) {
                    ((LevelMapScreen) getStage()).refresh();
                }
            }
        });

        contentGroup.setPosition(0, extraHeight * 2 / 3 + 150);
    }

    /**
     * Adds a coin at (x, y) on the popup, fades it in over 0.1 s, moves it to 5 past the counter's
     * corner over 0.5 s, fades it out over 0.1 s, then removes it and reloads the counter, about
     * 0.7 s in total.
     */
    private void flyCoin(float x, float y) {
        final RegionActor coin = new RegionActor(
                TextureAtlases.dialogScreenAtlas.findRegion("coin"));
        // Shrinks the coin to 80% of its region size; a 50 by 50 region becomes 40 by 40.
        coin.setSize(coin.getWidth() * 0.8f, coin.getHeight() * 0.8f);
        coin.setPosition(x, y);
        // Starts fully transparent so the first step of the sequence is a fade-in.
        coin.setColor(1, 1, 1, 0);
        addActor(coin);
        SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
        coin.addAction(Actions.sequence(
                Actions.alpha(1f, 0.1f),
                Actions.moveTo(coinCounter.getX() + 5,
                        coinCounter.getY() + 5, .5f),
                Actions.alpha(0f, 0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removal happens in the last step, so the coin leaves the popup only
                        // after its fade-out ends, and the counter updates as it disappears.
                        coin.remove();
                        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                    }
                })));
        SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
    }

    /**
     * Loads the level and its missions, collects one icon and one target count per goal, writes
     * the combo mission text as labels, then lays the icons out in up to two rows on missionBox.
     */
    private void buildMissionItems() {
        Level level = new Level();
        level.loadLevel(alertLevel, profile.getCurrentMode());

        // list and numberList stay index-aligned: every add to one is matched by an add to the
        // other, so numberList.get(i) is the count shown under list.get(i).
        List<Actor> list = new ArrayList<Actor>();
        List<Integer> numberList = new ArrayList<Integer>();

        for (Level.Mission mission : level.missions) {
            if (mission.missionType == MissionType.CollectType) {
                // A collect mission adds one entry per collect type, using the type's toString()
                // as the icon region name and the collectTargets value at the same index as its
                // count.
                for (int i = 0; i < mission.collectTypes.size(); i++) {
                    list.add(new RegionImage(
                            TextureAtlases.mainIconAtlas.findRegion(mission.collectTypes
                                    .get(i).toString())));
                    numberList.add(mission.collectTargets.get(i));
                }
            } else if (mission.missionType == MissionType.ClearChain) {
                list.add(new RegionImage(
                        TextureAtlases.mainIconAtlas.findRegion("chain3")));
                numberList.add(mission.clearChain);
            } else if (mission.missionType == MissionType.ClearIce) {
                list.add(new RegionImage(
                        TextureAtlases.mainIconAtlas.findRegion("ice2")));
                numberList.add(mission.clearIce);
            } else if (mission.missionType == MissionType.CellType) {
                AnimatedSprite sprite = new AnimatedSprite(
                        TextureAtlases.mainIconEffectAtlas.createSprites("cell_type1"),
                        0.15f);
                sprite.setScale(0.85f);
                sprite.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
                list.add(sprite);
                numberList.add(mission.cellType);
            } else if (mission.missionType == MissionType.Kill) {
                // The worm actor comes from UiEffects.createSprite and plays its "normal"
                // animation at 0.87 scale.
                AnimatedActor worm = UiEffects.createSprite("worm", "worm");
                worm.setScale(0.87f);
                worm.setAnimation("normal");
                list.add(worm);
                numberList.add(mission.killMonster);
            } else if (mission.missionType == MissionType.ClearAll) {
                // ClearAll adds up to three entries and skips any count that is zero or below;
                // with all three at zero it adds nothing.
                if (mission.clearChain > 0) {
                    list.add(new RegionImage(
                            TextureAtlases.mainIconAtlas.findRegion("chain3")));
                    numberList.add(mission.clearChain);
                }
                if (mission.clearIce > 0) {
                    list.add(new RegionImage(
                            TextureAtlases.mainIconAtlas.findRegion("ice2")));
                    numberList.add(mission.clearIce);
                }
                if (mission.clearBlocker > 0) {
                    list.add(new RegionImage(
                            TextureAtlases.mainIconAtlas.findRegion("blocker1")));
                    numberList.add(mission.clearBlocker);
                }
            } else if (mission.missionType == MissionType.ClearBlockerSpecial) {
                list.add(new RegionImage(
                        TextureAtlases.mainIconAtlas.findRegion("blocker_special")));
                numberList.add(mission.clearBlockerSpecial);
            } else if (mission.missionType == MissionType.FruitClimb) {
                BabeActor babe = new BabeActor("baby1");
                babe.setOrigin(Align.center);
                // Factor is 70 divided by getHeight(); a height of 140 gives 0.5.
                babe.setScale(70 / babe.getHeight());
                list.add(babe);
                numberList.add(mission.fruitClimb);
            } else if (mission.missionType == MissionType.SuperChain) {
                list.add(new RegionImage(
                        TextureAtlases.mainIconAtlas.findRegion("super_chain")));
                numberList.add(mission.superChain);
            } else if (mission.missionType == MissionType.FindKey) {
                list.add(new RegionImage(
                        TextureAtlases.mainIconAtlas.findRegion("key")));
                numberList.add(mission.findKey);
            } else if (mission.missionType == MissionType.CollectPower) {
                list.add(new RegionImage(
                        TextureAtlases.mainIconAtlas.findRegion("power")));
                numberList.add(mission.collectPower);
            } else if (mission.missionType == MissionType.KillDragon) {
                // The icon depends on the combo mission, golden for Mission7 and bullet otherwise,
                // while the count is mission.kill in both cases.
                if (level.comboMission == Level.ComboMission.Mission7) {
                    list.add(new RegionImage(
                            TextureAtlases.mainIconAtlas.findRegion("golden")));
                } else {
                    list.add(new RegionImage(
                            TextureAtlases.mainIconAtlas.findRegion("bullet")));
                }
                numberList.add(mission.kill);
            } else if (mission.missionType == MissionType.Stretch) {
                list.add(new RegionImage(
                        TextureAtlases.mainIconAtlas.findRegion("stretch")));
                // Shows the amount still left rather than the total; a stretch of 10 with progress
                // 4 shows 6.
                numberList.add(mission.stretch - mission.stretchProgress);
            }
        }

        // Spreads n tiles 94 wide across 420: n = 3 gives (420 - 282) / 2 = 69, n = 2 gives 232
        // capped to 120, n = 5 gives -12.5 so tiles overlap, and n of 0 or 1 keeps 0.
        float space = 0;
        // Index at which the icons move to the lower row: the last icon by default, or index 1 for
        // Mission3, so for Mission3 every icon from index 1 on goes to the lower row.
        int endIdx = list.size() - 1;
        if (list.size() > 1) {
            space = (420f - list.size() * 94f) / (list.size() - 1);
        }
        if (space > 120) {
            space = 120;
        }

        // Stays empty when comboMission is none of Mission1 to Mission7.
        String missionString = "";
        if (level.comboMission == Level.ComboMission.Mission1) {
            missionString = LocalizedStrings.getInstance().get("mission_text1");
        } else if (level.comboMission == Level.ComboMission.Mission2) {
            missionString = LocalizedStrings.getInstance().get("mission_text2");
        } else if (level.comboMission == Level.ComboMission.Mission3) {
            missionString = LocalizedStrings.getInstance().get("mission_text3");
            endIdx = 1;
        } else if (level.comboMission == Level.ComboMission.Mission4) {
            missionString = LocalizedStrings.getInstance().get("mission_text4");
        } else if (level.comboMission == Level.ComboMission.Mission5) {
            missionString = LocalizedStrings.getInstance().get("mission_text5");
        } else if (level.comboMission == Level.ComboMission.Mission6) {
            missionString = LocalizedStrings.getInstance().get("mission_text6");
        } else if (level.comboMission == Level.ComboMission.Mission7) {
            missionString = LocalizedStrings.getInstance().get("mission_text7");
        }

        // Each "#"-separated part becomes its own label, stacked downward 110 apart from 200 above
        // the box's y.
        String[] stringList = missionString.split("#");
        float x = 70 + missionBox.getX(), y = 200 + missionBox.getY();
        // With exactly two icons the labels move 100 right, matching the 110 shift applied to the
        // icons below.
        if (list.size() == 2) {
            x += 100;
        }
        for (int i = 0; i < stringList.length; i++) {
            TypewriterLabel label = new TypewriterLabel(stringList[i],
                    FontManager.getInstance().getFont("fntMission"));
            label.setPosition(x, y);
            label.setWidth(135);
            label.setWrap(true);
            contentGroup.addActor(label);
            y -= 110;
            // For Mission2, 4, 5, 6 and 7 each label widens to 220 (290 for the last Mission4
            // line), moves to 80 past the box's x and is right-aligned; Mission1 and Mission3 keep
            // 135 at 70 past it.
            if (level.comboMission == Level.ComboMission.Mission2
                    || level.comboMission == Level.ComboMission.Mission4
                    || level.comboMission == Level.ComboMission.Mission5
                    || level.comboMission == Level.ComboMission.Mission6
                    || level.comboMission == Level.ComboMission.Mission7) {
                label.setWidth(220);
                if (i == stringList.length - 1
                        && level.comboMission == Level.ComboMission.Mission4) {
                    label.setWidth(290);
                }
                label.setX(missionBox.getX() + 80);
                label.setAlignment(Align.right);
            }
            label.setFontScale(0.9f);
        }

        x = 200 + missionBox.getX();
        if (list.size() == 2) {
            x += 110;
        }
        y = 195 + missionBox.getY();
        float tempx = x;
        // Each icon gets a 94 by 94 background tile, is centered on it, and has its count placed
        // at the tile's lower right.
        for (int i = 0; i < list.size(); i++) {
            // Reaching endIdx drops y from 195 to 80 above the box and resets tempx to x, or x +
            // 80 for Mission4; with three icons and space 69 the first row holds x and x + 163,
            // and the third icon sits at x below.
            if (i == endIdx) {
                y = 80 + missionBox.getY();
                if (level.comboMission == Level.ComboMission.Mission4) {
                    tempx = x + 80;
                } else {
                    tempx = x;
                }
            }
            // background
            RegionActor bg = new RegionActor(
                    TextureAtlases.dialogScreenAtlas.findRegion("bg_collect_type"));
            bg.setSize(94, 94);
            bg.setPosition(tempx, y);

            // Mission7 leaves out the background tile at index 1, but its icon and count are still
            // added.
            if (level.comboMission != Level.ComboMission.Mission7 || i != 1)
                contentGroup.addActor(bg);
            // type image
            float tempy = (bg.getHeight() - list.get(i).getHeight())
                    / 2;
            list.get(i).setPosition(
                    bg.getX()
                            + (bg.getWidth() - list.get(i).getWidth()) / 2,
                    bg.getY() + tempy);
            if (list.get(i) instanceof RegionImage) {
                // Only RegionImage icons get this factor, min(65 / getWidth(), 65 / getHeight());
                // width 130 and height 100 give 0.5.
                list.get(i).setScale(
                        Math.min(65 / list.get(i).getWidth(),
                                65 / list.get((i)).getHeight()));
            }
            contentGroup.addActor(list.get(i));

            // target number
            TypewriterLabel targetNumber = new TypewriterLabel(""
                    + numberList.get(i), FontManager.getInstance().getFont(
                    "mission_number"));
            targetNumber.setFontScaleX(0.8f);
            // The count label sits 10 in from the tile's right edge, level with its bottom.
            targetNumber.setPosition(
                    bg.getX() + bg.getWidth()
                            - 10, bg.getY());
            contentGroup.addActor(targetNumber);
            // Advances by the tile width plus the computed gap, which may be negative.
            tempx += 94 + space;
        }
    }

}
