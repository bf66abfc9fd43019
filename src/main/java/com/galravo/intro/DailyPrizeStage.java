/*
 * Builds the daily prize list screen and decides once per calendar day whether to reset it. The
 * constructor compares the stored "LastDailyPrizeIncrease" time with local midnight. On a new day,
 * or when the level list is empty, it raises hearts to 3, clears the played flags and rewrites the
 * "#"-separated level order. onLoad sets the menu music, reads the current mode and calls buildUI,
 * which lays out the background, header, heart counter and a scroll pane of prize rows. A Play
 * button spends one heart through an animation before saving the chosen level and switching to the
 * daily mission screen; with no hearts it opens DailyPrizeDialog instead.
 */
package com.galravo.intro;

import com.galravo.core.GameConfig;
import com.galravo.core.TextureAtlases;
import com.galravo.dialog.DailyPrizeDialog;
import com.galravo.effect.SpriteAnimation;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.LevelButton;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Daily prize list: one row per prize up to GameConfig.dailyLevelCount, each playable once per day at the
 * cost of one heart.
 */
public class DailyPrizeStage extends BaseStage {

    private Group prizeGroup;
    TypewriterLabel titleLabel;
    TypewriterLabel heartCountLabel;
    RegionImage heartIcon;
    /**
     * Read from preferences in onLoad and passed to prizeData.getCurrentLevel at the end of
     * buildUI.
     */
    private int currentMode;
    /**
     * Drag tracking for the scroll pane's capture listener: dragLastY keeps the touch-down y,
     * while dragStartY moves in steps of 15 or more units.
     */
    private float dragStartY = 0;
    private float dragLastY = 0;
    /**
     * Settings store that the constructor resets and stamps; a new one is created for each stage.
     */
    SettingsStore prizeData;

    public DailyPrizeStage() {
        ScreenManager.getInstance().getGame().logScreen("DailyPrizeList Stage");
        prizeData = new SettingsStore();

        boolean needReset = false;
        // A stored 0 means no time has been stamped yet, so the first visit stamps the current
        // time and forces a reset.
        long lastPlayTime = FruitCartoonGame.preferences.getLong("LastDailyPrizeIncrease", 0L);
        if(lastPlayTime == 0) {
            FruitCartoonGame.preferences.putLong("LastDailyPrizeIncrease",TimeUtils.millis());
            FruitCartoonGame.preferences.save();
            needReset = true;
        }else{
            Calendar lastCheckCal = Calendar.getInstance();
            lastCheckCal.setTimeInMillis(lastPlayTime);

            // c becomes today's local midnight. A stamp earlier than that means a new day: a last
            // play at 23:50 yesterday triggers a reset, while one at 00:05 today does not.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            if (c.after(lastCheckCal)) {
                FruitCartoonGame.preferences.putLong("LastDailyPrizeIncrease",TimeUtils.millis());
                FruitCartoonGame.preferences.save();
                needReset = true;
            }
        }
        // An empty level list also forces the reset, so buildUI has level ids to parse even
        // without a day change.
        if(needReset || prizeData.getString("DailyPrizeListLevel", "").equals("") ) {
            // Hearts below 3 are raised to 3; a count above 3 is kept as it is.
            if(prizeData.getPrizeLifeCount() < 3){
                prizeData.setPrizeLifeCount(3);
            }

            // reset prize
            for (int i = 1; i <= GameConfig.dailyLevelCount; i++) {
                prizeData.setPrize(i, false);
            }
            // Stamped again in prizeData, next to the preferences stamp written above.
            prizeData.putLong("LastDailyPrizeIncrease",System.currentTimeMillis());

            // Holds 1..dailyLevelCount in ascending order and is never reordered, so row i gets
            // level i+1.
            List<Integer> array = new ArrayList<Integer>();
            for (int i = 1; i <= GameConfig.dailyLevelCount; i++) {
                array.add(i);
            }
            // Builds "1#2#...#n" in order, e.g. dailyLevelCount 3 gives "1#2#3".
            String levelines = "";
            for (int i = 0; i < GameConfig.dailyLevelCount; i++) {
                if(levelines.equals("")){
                    levelines +=  array.get(i);
                }else{
                    levelines +=  "#" +array.get(i);
                }
            }
            prizeData.putString("DailyPrizeListLevel", levelines);
            prizeData.save();
        }

    }
    @Override
    protected void onLoad() {
        super.onLoad();
        SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, true);
        currentMode = FruitCartoonGame.preferences.getCurrentMode();
        buildUI();
    }


    /**
     * Every position comes from getWidth, getHeight and the sizes of atlas regions, so the rows
     * and the header follow the viewport size.
     */
    private
    void buildUI() {
        RegionActor background;

        prizeGroup = new Group();
        int numberOfPrizes = GameConfig.dailyLevelCount;

        ////////////////////////////////////Background///////////////////////////////////
        background = new RegionActor(TextureAtlases. mapAtlas.findRegion("map_bg"));
        background.setSize(getWidth(), getHeight());
        background.setTouchable(Touchable.disabled);
        addActor(background);

        // Places one cloud per 200 units of height, each with a random x, a random offset within
        // its band, a random scale and a random alpha. A height of 960 gives five clouds, at i =
        // 0, 200, 400, 600 and 800.
        for(int i = 0; i < getHeight(); i+= 200){
            RegionImage cloud = new RegionImage(TextureAtlases. mapAtlas.findRegion("cloud1"));
            cloud.setPosition(MathUtils.random(-100,500) , MathUtils.random(50,250) + i);
            cloud.setScale(MathUtils.random(2.6f,3.5f));
            cloud.setColor(1,1,1, MathUtils.random(0.5f,0.8f));
            addActor(cloud);
        }

        RegionImage dialogFrame = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("box_title_daily_prize"));

        // The header frame is centred horizontally and sits 10 units below the top edge.
        dialogFrame.setPosition( (getWidth() - dialogFrame.getWidth())/2f, getHeight() - dialogFrame.getHeight() -10f);

        addActor(dialogFrame);

        titleLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("daily_prize"),
                FontManager.getInstance().getFont("fnt_daily_prize"));
        titleLabel.setSize(dialogFrame.getWidth() - 100,70);
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(1f);
        titleLabel.setPosition( (getWidth() - titleLabel.getWidth())/2f,dialogFrame.getY() + 60);
        addActor(titleLabel);


        heartIcon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("heart"));
        // The heart is centred on the frame and then shifted 30 to the left, which leaves room for
        // the count label placed 53 units to its right.
        heartIcon.setPosition(dialogFrame.getX() + (dialogFrame.getWidth() - heartIcon.getWidth())/2f - 30,dialogFrame.getY() + 18);
        addActor(heartIcon);

        // The count shows the value from preferences at build time; the Play button and the dialog
        // callback update the text later.
        heartCountLabel = new TypewriterLabel("" + FruitCartoonGame.preferences.getPrizeLifeCount(),
                FontManager.getInstance().getFont("fnt_daily_prize"));

        heartCountLabel.setAlignment(Align.bottomLeft);
        heartCountLabel.setFontScale(0.8f);
        heartCountLabel.setPosition(heartIcon.getX() + 53f, heartIcon.getY() + 3f);

        addActor(heartCountLabel);

        BoosterButton btnHome = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_home"));
        // Home sits 5 units from the left and 40 below the top; both it and onBack go to MAIN.
        btnHome.setPosition(5,getHeight() - btnHome.getHeight() - 40);
        btnHome.setSize(btnHome.getWidth(),btnHome.getHeight());
        btnHome.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
            }
        }));
        addActor(btnHome);

        float width = getWidth() - 40;
        final float itemHeight = 166;
        float headerHeight = 71;
        // Content height is n rows of 166, plus n-1 gaps of 30, plus 10. For 7 prizes that is
        // 7*166 + 6*30 + 10 = 1352.
        float screenTotalHeight = (GameConfig.dailyLevelCount * itemHeight + (GameConfig.dailyLevelCount - 1) * 30) + 10;

        // The first row goes at the top of the content, at 1352 - 166 - 10 = 1176 for 7 prizes;
        // each later row sits 196 lower.
        float lastItemY = screenTotalHeight - itemHeight - 10;
        // Must hold at least dailyLevelCount numeric entries, or the parse below throws.
        final String[] levels = FruitCartoonGame.preferences.getString("DailyPrizeListLevel", "").split("#");

        // Maps level ids 1 to 14 to description keys in pairs (2-3, 4-5, ... 12-13), with 1 and 14
        // sharing prize_mission1. An id outside 1..14 gets null from the table.
        Hashtable<String, String> listText = new Hashtable<String, String>();

        for(int i = 1; i <= 14; i++) {
            if(i == 1 || i == 14) {
                listText.put(Integer.toString(i),"prize_mission1");
            }else if(i == 2 || i == 3) {
                listText.put(Integer.toString(i),"prize_mission2");
            }else if(i == 4 || i == 5) {
                listText.put(Integer.toString(i),"prize_mission3");
            }else if(i == 6 || i == 7) {
                listText.put(Integer.toString(i),"prize_mission4");
            }else if(i == 8 || i == 9) {
                listText.put(Integer.toString(i),"prize_mission5");
            }else if(i == 10 || i == 11) {
                listText.put(Integer.toString(i),"prize_mission6");
            }else if(i == 12 || i == 13) {
                listText.put(Integer.toString(i),"prize_mission7");
            }

        }

        // Each row stacks a background, header, title, booster icon, reward badge and description,
        // then either a Play button or a tick. lastItemY then steps down one row plus its gap.
        for (int i = 0; i <numberOfPrizes ; i++) {

                RegionImage prizeItem = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("bg_prize_item"));
                prizeItem.setSize(width, 166);
                prizeItem.setPosition((getWidth() - prizeItem.getWidth()) / 2, lastItemY);
                prizeGroup.addActor(prizeItem);

                RegionActor headerBox = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
                headerBox.setSize(248, headerHeight);
                // The header is centred on the row and reaches 13 units above the row's top edge.
                headerBox.setPosition(prizeItem.getX()+ (prizeItem.getWidth() - headerBox.getWidth()) / 2f, prizeItem.getY() + prizeItem.getHeight()-headerHeight + 13);
                prizeGroup.addActor(headerBox);

                // The title numbers rows from 1 by their position, not by levelId.
                TypewriterLabel missionLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("prize_title") + " " + (i+1),
                        FontManager.getInstance().getFont("dialog_title"));
                missionLabel.setWidth(headerBox.getWidth() - 40);
                missionLabel.setHeight(headerBox.getHeight());
                missionLabel.setPosition(headerBox.getX() + 25, headerBox.getY() + 7);
                missionLabel.setAlignment(Align.center);
                missionLabel.setFontScale(0.7f);

                prizeGroup.addActor(missionLabel);


                RegionImage booster;
                String rewardText;

                // Rows 0-1 show a bomb with +1, rows 2-4 a thunder with +2, and later rows a nova
                // with +2. This only chooses what is displayed; nothing here grants a reward.
                if(i <= 1) {
                    booster = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("prize_gift_bomb"));
                    rewardText = "+1";
                }else if(i <= 4) {
                    booster = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("prize_gift_thunder"));
                    rewardText = "+2";
                }else{
                    booster = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("prize_gift_nova"));
                    booster.setPosition(missionLabel.getX() + missionLabel.getWidth() + 5, prizeItem.getY());
                    rewardText = "+2";
                }

                booster.setOrigin(Align.center);
                booster.setScale(1.3f);
                booster.setTouchable(Touchable.disabled);

                booster.setPosition(prizeItem.getX() + 25, prizeItem.getY() + 35);
                prizeGroup.addActor(booster);

                BoosterButton btnReward = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_number_coin"));
                btnReward.setCaption( rewardText, FontManager.getInstance().getFont("booster"), 5);
                btnReward.setPosition(booster.getX() + 65, prizeItem.getY() + 20);
                btnReward.setScale(1.2f);
                prizeGroup.addActor(btnReward);

                // levelId comes from the stored order, not from i, and is final so the Play
                // callback can capture it.
                final int levelId = Integer.parseInt(levels[i]);

                // The description sits at x 150 and the row's y + 10, using the key that listText
                // holds for levelId.
                TypewriterLabel label = createLabel(LocalizedStrings.getInstance().get(listText.get(Integer.toString(levelId))),
                        20 + 130, prizeItem.getY()+10, 0.8f);
                label.setWrap(true);
                label.setSize(330,100);
                label.setFontScale(0.6f);
                label.setAlignment(Align.center);
               prizeGroup.addActor(label);

                // Played flags are read 1-based by row position, the same 1..dailyLevelCount
                // numbering that the reset loop clears.
                boolean isPlayed = FruitCartoonGame.preferences.isPrize(i+1);
                if(isPlayed == false) {

                    BoosterButton btnPlay = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_button_prize_play"));

                    btnPlay.setOrigin(Align.center);
                    btnPlay.setCaptionScaled(LocalizedStrings.getInstance().get("btnPlay"),
                            FontManager.getInstance().getFont("button"),
                            7, 0, 0.8f);
                    btnPlay.setScale(0.75f);

                    btnPlay.setPosition(
                            prizeItem.getX() + prizeItem.getWidth() - btnPlay.getWidth() * btnPlay.getScaleX() - 30,
                            prizeItem.getY() + (prizeItem.getHeight() - btnPlay.getHeight() * btnPlay.getScaleY()) / 2 - 20);
                    btnPlay.setClickAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            // Hearts are checked at click time. The label shows the reduced count
                            // at once, but the stored count drops only when the animation
                            // finishes.
                            if (FruitCartoonGame.preferences.getPrizeLifeCount() > 0) {
                                heartCountLabel.setText("" + (FruitCartoonGame.preferences.getPrizeLifeCount() - 1));
                                // Plays the "hb" sprite frames once, since the mode is NORMAL;
                                // saving the level and leaving the screen wait for its finish
                                // callback.
                                SpriteAnimation addHeartAnimation = new SpriteAnimation(TextureAtlases.dialogScreenAtlas.createSprites("hb"),0.1f,1);
                                addHeartAnimation.setPlayMode(Animation.PlayMode.NORMAL);
                                addHeartAnimation.setOnFinish(new GameListener.ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        // Stores the chosen level under "0_CurrentLevel", the key
                                        // RewardStage.createLevel reads, then spends the heart and
                                        // saves before switching screens.
                                        FruitCartoonGame.preferences.putInt("0_CurrentLevel",levelId);
                                        FruitCartoonGame.preferences.setPrizeLifeCount(FruitCartoonGame.preferences.getPrizeLifeCount() - 1);
                                        FruitCartoonGame.preferences.save();
                                        heartIcon.setVisible(true);
                                        ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.DAILY_MISSION);
                                    }
                                });
                                // The static heart hides while the animation plays centred over
                                // it, and the finish callback shows it again.
                                heartIcon.setVisible(false);
                                addHeartAnimation.setPosition(heartIcon.getX() + (heartIcon.getWidth() - addHeartAnimation.getWidth()) / 2f + 1, heartIcon.getY() + (heartIcon.getHeight() - addHeartAnimation.getHeight()) / 2f -2);
                                addActor(addHeartAnimation);
                            }else{
                                // With no hearts left, the dialog is added instead; its callback
                                // resets the count text from preferences.
                                DailyPrizeDialog dailyPrizeDialog = new DailyPrizeDialog(new GameListener.ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        heartCountLabel.setText(""+FruitCartoonGame.preferences.getPrizeLifeCount());
                                    }
                                });
                                addActor(dailyPrizeDialog);
                            }

                        }
                    }));

                    prizeGroup.addActor(btnPlay);
                }else{
                    // Rows already played get a tick in place of the Play button, so they cannot
                    // be started again that day.
                    RegionImage tickIcon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("tick_done"));
                    tickIcon.setOrigin(Align.center);
                    tickIcon.setScale(0.9f);
                    tickIcon.setPosition(
                            prizeItem.getX() + prizeItem.getWidth() - tickIcon.getWidth() * tickIcon.getScaleX() - 50,
                            prizeItem.getY() + (prizeItem.getHeight() - tickIcon.getHeight() * tickIcon.getScaleY()) / 2);
                    prizeGroup.addActor(tickIcon);
                }
                // Moves down one row height plus the 30-unit gap for the next row.
                lastItemY = lastItemY - itemHeight - 30;
            }
        // The group's size must match the computed content height so the scroll pane gets the
        // right scroll range.
        prizeGroup.setSize(getWidth(),  screenTotalHeight );
        ScrollPane scrollPane = new ScrollPane(prizeGroup);
        // The pane runs from y 100 up to 15 units below the header frame.
        scrollPane.setSize(getWidth(), dialogFrame.getY() - 115);
        scrollPane.setPosition(0,100);
        addActor(scrollPane);
        // As a capture listener it sees touches before the buttons inside the pane; touchDown
        // returns true so the listener keeps receiving the drag.
        scrollPane.addCaptureListener(new DragListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dragStartY = dragLastY =  y;
                return true;
            }
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if(Math.abs(dragStartY - y) >= 15){
                    dragStartY = y;
                }
                // a short drag still counts as a tap on the button
                boolean enabled = Math.abs(y - dragLastY) < 10;
                // Disables a LevelButton under the finger once the finger is 10 or more units from
                // its touch-down y: touching at 300 and dragging to 312 sets enabled to false, and
                // moving back within 10 sets it true again.
                if (event.getTarget() != null) {
                    if(event.getTarget() instanceof  LevelButton) {
                        ((LevelButton)event.getTarget()).enabled = enabled;
                    }else if(event.getTarget().getParent() instanceof  LevelButton){
                        ((LevelButton)event.getTarget().getParent()).enabled = enabled;
                    }
                }
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(Math.abs(dragStartY - y) >= 15){
                    dragStartY = y;
                }
            }
        });
        prizeData.getCurrentLevel(currentMode);
        // layout must run before setScrollPercentY so the pane knows its sizes; percent 0 followed
        // by updateVisualScroll shows the top row at once, without a scroll animation.
        scrollPane.layout();
        scrollPane.setScrollPercentY(0);
        scrollPane.updateVisualScroll();


        ScreenManager.getInstance().getGame().showSmartWall(4);
    }

    /**
     * Builds a label in the fntMission font at (x, y), with only the horizontal font scale set to
     * scl.
     */
    private TypewriterLabel createLabel(String text , float x, float y, float scl){
        TypewriterLabel label;
        label = new TypewriterLabel(text, FontManager.getInstance().getFont("fntMission"));
        label.setPosition(x,y);

        label.setFontScaleX(scl);
        return label;
    }

    @Override
    protected void onBack() {
        ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
    }


}
