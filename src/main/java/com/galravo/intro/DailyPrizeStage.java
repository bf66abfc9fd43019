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
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Daily prize list: one row per prize up to GameConfig.gridSize, each playable once per day at the
 * cost of one heart.
 */
public class DailyPrizeStage extends BaseStage {

    private Group prizeGroup;
    TypewriterLabel titleLabel;
    TypewriterLabel heartCountLabel;
    RegionImage heartIcon;
    private int dailyCounter;
    private float dragStartY = 0;
    private float dragLastY = 0;
    SettingsStore prizeData;

    /**
     * Resets all prizes on the first visit of each local day, or when no prize list is stored.
     */
    public DailyPrizeStage() {
        ScreenManager.getInstance().getGame().setTitle("DailyPrizeList Stage");
        prizeData = new SettingsStore();

        boolean needReset = false;
        long lastPlayTime = FruitCartoonGame.preferences.getLong("LastDailyPrizeIncrease", 0L);
        // 0 means no visit was ever recorded; the first visit counts as a new day.
        if(lastPlayTime == 0) {
            FruitCartoonGame.preferences.putLong("LastDailyPrizeIncrease",TimeUtils.b());
            FruitCartoonGame.preferences.save();
            needReset = true;
        }else{
            Calendar lastCheckCal = Calendar.getInstance();
            lastCheckCal.setTimeInMillis(lastPlayTime);

            // Local midnight today; if it falls after the last recorded visit, that visit was on
            // an earlier day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            if (c.after(lastCheckCal)) {
                FruitCartoonGame.preferences.putLong("LastDailyPrizeIncrease",TimeUtils.b());
                FruitCartoonGame.preferences.save();
                needReset = true;
            }
        }
        if(needReset || prizeData.getString("DailyPrizeListLevel", "").equals("") ) {
            // Raises the prize life count to at least 3 but never lowers a larger one.
            if(prizeData.getPrizeLifeCount() < 3){
                prizeData.setPrizeLifeCount(3);
            }

            // reset prize
            for (int i = 1; i <= GameConfig.gridSize; i++) {
                prizeData.setPrize(i, false);
            }
            // Written with System.currentTimeMillis into prizeData, separate from the preferences
            // timestamp above.
            prizeData.putLong("LastDailyPrizeIncrease",System.currentTimeMillis());

            List<Integer> array = new ArrayList<Integer>();
            for (int i = 1; i <= GameConfig.gridSize; i++) {
                array.add(i);
            }
            // Builds "1#2#...#n" in order, e.g. gridSize 3 gives "1#2#3".
            String levelines = "";
            for (int i = 0; i < GameConfig.gridSize; i++) {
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
        dailyCounter = FruitCartoonGame.preferences.getCurrentMode();
        buildUI();
    }


    private
    void buildUI() {
        RegionActor background;

        prizeGroup = new Group();
        int numberOfPrizes = GameConfig.gridSize;

        ////////////////////////////////////Background///////////////////////////////////
        background = new RegionActor(TextureAtlases. mapAtlas.a("map_bg"));
        background.f(ae(), af());
        background.a(Touchable.disabled);
        f(background);

        // One cloud per 200 units of stage height, each at a random position, scale and alpha.
        for(int i = 0; i < af(); i+= 200){
            RegionImage cloud = new RegionImage(TextureAtlases. mapAtlas.a("cloud1"));
            cloud.b(MathUtils.a(-100,500) , MathUtils.a(50,250) + i);
            cloud.d(MathUtils.a(2.6f,3.5f));
            cloud.b(1,1,1, MathUtils.a(0.5f,0.8f));
            f(cloud);
        }

        RegionImage dialogFrame = new RegionImage(TextureAtlases.dialogScreenAtlas.a("box_title_daily_prize"));

        dialogFrame.b( (ae() - dialogFrame.F())/2f, af() - dialogFrame.G() -10f);

        f(dialogFrame);

        titleLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("daily_prize"),
                FontManager.getInstance().getFont("fnt_daily_prize"));
        titleLabel.f(dialogFrame.F() - 100,70);
        titleLabel.b(1);
        titleLabel.b(1f);
        titleLabel.b( (ae() - titleLabel.F())/2f,dialogFrame.E() + 60);
        f(titleLabel);


        heartIcon = new RegionImage(TextureAtlases.dialogScreenAtlas.a("heart"));
        heartIcon.b(dialogFrame.D() + (dialogFrame.F() - heartIcon.F())/2f - 30,dialogFrame.E() + 18);
        f(heartIcon);

        heartCountLabel = new TypewriterLabel("" + FruitCartoonGame.preferences.getPrizeLifeCount(),
                FontManager.getInstance().getFont("fnt_daily_prize"));

        heartCountLabel.b(12);
        heartCountLabel.b(0.8f);
        heartCountLabel.b(heartIcon.D() + 53f, heartIcon.E() + 3f);

        f(heartCountLabel);

        BoosterButton btnHome = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("btn_home"));
        btnHome.b(5,af() - btnHome.G() - 40);
        btnHome.f(btnHome.F(),btnHome.G());
        btnHome.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
            }
        }));
        f(btnHome);

        float width = ae() - 40;
        final float itemHeight = 166;
        float headerHeight = 71;
        // Rows of 166 with 30 gaps plus 10 spare; for 14 prizes: 14*166 + 13*30 + 10 = 2724.
        float screenTotalHeight = (GameConfig.gridSize * itemHeight + (GameConfig.gridSize - 1) * 30) + 10;

        // The first row sits 10 below the top; each row moves down 196, so the last row always
        // lands at y = 0 (2548 - 13*196).
        float lastItemY = screenTotalHeight - itemHeight - 10;
        // Must hold at least gridSize numeric entries, or the parse below throws.
        final String[] levels = FruitCartoonGame.preferences.getString("DailyPrizeListLevel", "").split("#");

        Hashtable<String, String> listText = new Hashtable<String, String>();

        // Mission text keys exist only for level ids 1 to 14; 1 and 14 share one key.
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

        for (int i = 0; i <numberOfPrizes ; i++) {

                RegionImage prizeItem = new RegionImage(TextureAtlases.dialogScreenAtlas.a("bg_prize_item"));
                prizeItem.f(width, 166);
                prizeItem.b((ae() - prizeItem.F()) / 2, lastItemY);
                prizeGroup.c(prizeItem);

                RegionActor headerBox = new RegionActor(TextureAtlases.dialogScreenAtlas.a("bg_title_mission"));
                headerBox.f(248, headerHeight);
                headerBox.b(prizeItem.D()+ (prizeItem.F() - headerBox.F()) / 2f, prizeItem.E() + prizeItem.G()-headerHeight + 13);
                prizeGroup.c(headerBox);

                TypewriterLabel missionLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("prize_title") + " " + (i+1),
                        FontManager.getInstance().getFont("dialog_title"));
                missionLabel.h(headerBox.F() - 40);
                missionLabel.i(headerBox.G());
                missionLabel.b(headerBox.D() + 25, headerBox.E() + 7);
                missionLabel.b(1);
                missionLabel.b(0.7f);

                prizeGroup.c(missionLabel);


                RegionImage booster;
                String needScoreText;

                // Prizes 1-2 give a bomb +1, prizes 3-5 thunder +2, and the rest nova +2.
                if(i <= 1) {
                    booster = new RegionImage(TextureAtlases.dialogScreenAtlas.a("prize_gift_bomb"));
                    needScoreText = "+1";
                }else if(i <= 4) {
                    booster = new RegionImage(TextureAtlases.dialogScreenAtlas.a("prize_gift_thunder"));
                    needScoreText = "+2";
                }else{
                    booster = new RegionImage(TextureAtlases.dialogScreenAtlas.a("prize_gift_nova"));
                    booster.b(missionLabel.D() + missionLabel.F() + 5, prizeItem.E());
                    needScoreText = "+2";
                }

                booster.b_(1);
                booster.d(1.3f);
                booster.a(Touchable.disabled);

                booster.b(prizeItem.D() + 25, prizeItem.E() + 35);
                prizeGroup.c(booster);

                BoosterButton btnNeedScore = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("bg_number_coin"));
                btnNeedScore.setCaption( needScoreText, FontManager.getInstance().getFont("booster"), 5);
                btnNeedScore.b(booster.D() + 65, prizeItem.E() + 20);
                btnNeedScore.d(1.2f);
                prizeGroup.c(btnNeedScore);

                final int levelId = Integer.parseInt(levels[i]);

                TypewriterLabel label = createLabel(LocalizedStrings.getInstance().get(listText.get(Integer.toString(levelId))),
                        20 + 130, prizeItem.E()+10, 0.8f);
                label.a(true);
                label.f(330,100);
                label.b(0.6f);
                label.b(1);
               prizeGroup.c(label);

                // Prize numbers are 1-based while i is 0-based.
                boolean isPlayed = FruitCartoonGame.preferences.isPrize(i+1);
                if(isPlayed == false) {

                    BoosterButton btnBuy = new BoosterButton(TextureAtlases.dialogScreenAtlas.a("bg_button_prize_play"));

                    btnBuy.b_(1);
                    btnBuy.setCaptionScaled(LocalizedStrings.getInstance().get("btnPlay"),
                            FontManager.getInstance().getFont("button"),
                            7, 0, 0.8f);
                    btnBuy.d(0.75f);

                    btnBuy.b(
                            prizeItem.D() + prizeItem.F() - btnBuy.F() * btnBuy.M() - 30,
                            prizeItem.E() + (prizeItem.G() - btnBuy.G() * btnBuy.N()) / 2 - 20);
                    btnBuy.setClickAction(Actions.a(new Runnable() {
                        @Override
                        public void run() {

                            if (FruitCartoonGame.preferences.getPrizeLifeCount() > 0) {
                                // The label drops by one at once; the stored count is lowered only
                                // when the animation ends.
                                heartCountLabel.a("" + (FruitCartoonGame.preferences.getPrizeLifeCount() - 1));
                                SpriteAnimation addHeartAnimation = new SpriteAnimation(TextureAtlases.dialogScreenAtlas.d("hb"),0.1f,1);
                                addHeartAnimation.setPlayMode(Animation.PlayMode.NORMAL);
                                addHeartAnimation.setOnFinish(new GameListener.ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        // Stores the level that RewardStage reads under
                                        // "0_CurrentLevel" before switching screens.
                                        FruitCartoonGame.preferences.putInt("0_CurrentLevel",levelId);
                                        FruitCartoonGame.preferences.setPrizeLifeCount(FruitCartoonGame.preferences.getPrizeLifeCount() - 1);
                                        FruitCartoonGame.preferences.save();
                                        heartIcon.c(true);
                                        ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.DAILY_MISSION);
                                    }
                                });
                                // The icon is hidden while the heart animation plays over it and
                                // shown again on completion.
                                heartIcon.c(false);
                                addHeartAnimation.b(heartIcon.D() + (heartIcon.F() - addHeartAnimation.F()) / 2f + 1, heartIcon.E() + (heartIcon.G() - addHeartAnimation.G()) / 2f -2);
                                f(addHeartAnimation);
                            }else{
                                // With no hearts left, a dialog is shown and the label is
                                // refreshed from preferences when it calls back.
                                DailyPrizeDialog dailyPrizeDialog = new DailyPrizeDialog(new GameListener.ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        heartCountLabel.a(""+FruitCartoonGame.preferences.getPrizeLifeCount());
                                    }
                                });
                                f(dailyPrizeDialog);
                            }

                        }
                    }));

                    prizeGroup.c(btnBuy);
                }else{
                    RegionImage tickIcon = new RegionImage(TextureAtlases.dialogScreenAtlas.a("tick_done"));
                    tickIcon.b_(1);
                    tickIcon.d(0.9f);
                    tickIcon.b(
                            prizeItem.D() + prizeItem.F() - tickIcon.F() * tickIcon.M() - 50,
                            prizeItem.E() + (prizeItem.G() - tickIcon.G() * tickIcon.N()) / 2);
                    prizeGroup.c(tickIcon);
                }
                // Next row sits one row height plus a 30 gap lower.
                lastItemY = lastItemY - itemHeight - 30;
            }
        prizeGroup.f(ae(),  screenTotalHeight );
        ScrollPane scrollPane = new ScrollPane(prizeGroup);
        scrollPane.f(ae(), dialogFrame.E() - 115);
        scrollPane.b(0,100);
        f(scrollPane);
        scrollPane.a(new DragListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Both the start and last positions begin at the touch-down point.
                dragStartY = dragLastY =  y;
                return true;
            }
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if(Math.abs(dragStartY - y) >= 15){
                    dragStartY = y;
                }
                // a short drag still counts as a tap on the button
                boolean enabled = Math.abs(y - dragLastY) < 10;
                if (event.e() != null) {
                    if(event.e() instanceof  LevelButton) {
                        ((LevelButton)event.e()).enabled = enabled;
                    }else if(event.e().y() instanceof  LevelButton){
                        ((LevelButton)event.e().y()).enabled = enabled;
                    }
                }
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(Math.abs(dragStartY - y) >= 15){
                    dragStartY = y;
                }
            }
        });
        prizeData.getCurrentLevel(dailyCounter);
        scrollPane.j_();
        scrollPane.p(0);
        scrollPane.ae();


        ScreenManager.getInstance().getGame().setState(4);
    }

    private TypewriterLabel createLabel(String text , float x, float y, float scl){
        TypewriterLabel label;
        label = new TypewriterLabel(text, FontManager.getInstance().getFont("fntMission"));
        label.b(x,y);

        label.e(scl);
        return label;
    }

    @Override
    protected void onBack() {
        ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);
    }


}
