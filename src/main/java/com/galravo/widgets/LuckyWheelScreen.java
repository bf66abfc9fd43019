/*
 * Builds and runs a daily prize wheel overlay as a scene2d group. The constructor only records
 * whether a rewarded video can be shown. build must run once the group is on a stage, because it
 * lays everything out from the stage size and reads the lucky.pak atlas. A tap on the spin button
 * runs the action from createSpinAction, which charges coins after the free first spin and then
 * calls spin. spin picks a weighted prize, animates the wheel and then calls showReward, which
 * credits preferences and re-enables the button. Removing the group unloads lucky.pak.
 */
package com.galravo.widgets;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.dialog.CoinShopDialog;
import com.galravo.dialog.MissionPopup;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.GameListener;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

public class LuckyWheelScreen extends Group {
    RegionActor             blurBackground;
    RegionImage             lightEffect;
    Image                   wheel;
    Image                   arrowImage;
    Group                   rewardGroup;
    BoosterButton           spinButton;
    BoosterButton           handButton;
    RegionActor             rewardLabel;
    CoinCounter             coinCounter;
    BoosterButton           nextButton;
    BoosterButton           homeButton;
    RegionImage             titleImage;
    MissionPopup            tooltip;

    /**
     * True only until the first spin starts; after that, every tap on the spin button costs 7
     * coins.
     */
    boolean                 freeSpin;
    boolean                 active;
    TextureAtlas            atlas;
    String                  rewardType;
    int                     rewardAmount;
    float                   bonusY          = 0;
    private boolean         videoAvailable;

    /**
     * videoAvailable becomes true only when the callback passed to ifRewardedVideoReady runs; it
     * is read when the video button would be added, after the first spin.
     */
    public LuckyWheelScreen() {
        this.freeSpin = true;
        this.active = true;
        videoAvailable = false;
        ScreenManager.getInstance().getGame().ifRewardedVideoReady(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                videoAvailable = true;
            }
        });
    }

    /**
     * Reads getStage() for sizes, so it fails with a null stage if called before the group is
     * added to one; atlas is fetched from the asset manager here, so lucky.pak must already be
     * loaded.
     */
    public void build() {
        blurBackground = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("blur"));
        blurBackground.setPosition(0, 0);
        blurBackground.setSize(760, 1150);

        addActor(blurBackground);

        atlas = FruitCartoonGame.assetManager.get("lucky.pak", TextureAtlas.class);

        SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, true);

        // Bánh xe chính
        Image bgSpinWheel = new Image(atlas.findRegion("on_circle"));
        // Centred horizontally; the vertical offset grows with extra stage height, e.g. a stage
        // 1150 high gives 250 + (1150 - 960) * 0.75 = 392.5.
        bgSpinWheel.setPosition((getStage().getWidth() -bgSpinWheel.getWidth()) / 2, 250 + (getStage().getHeight() - 960) * 0.75f);
        bgSpinWheel.setOrigin(bgSpinWheel.getWidth() / 2, bgSpinWheel.getHeight() / 2);
        addActor(bgSpinWheel);

        float titleY = bgSpinWheel.getY() + bgSpinWheel.getHeight() + 20;

        wheel = new Image(atlas.findRegion("bonus"));
        // The wheel is centred on its background with a small fixed nudge, and its origin is set
        // to its centre so rotations turn it in place.
        wheel.setPosition(bgSpinWheel.getX() + (bgSpinWheel.getWidth()- wheel.getWidth()) / 2-2, bgSpinWheel.getY() + (bgSpinWheel.getHeight() - wheel.getHeight()) / 2+1);
        wheel.setOrigin(wheel.getWidth() / 2, wheel.getHeight() / 2);
        addActor(wheel);

        RegionImage centerCircle = new RegionImage(atlas.findRegion("center_circle"));
        centerCircle.setScale(1);
        centerCircle.setPosition(wheel.getX() + (wheel.getWidth() - centerCircle.getWidth()) / 2, wheel.getY() + (wheel.getHeight() - centerCircle.getHeight()) / 2);
        addActor(centerCircle);

        // Nút quay
        spinButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 170, 72);
        spinButton.setCaptionScaled(LocalizedStrings.getInstance().get("btn_spin"), FontManager.getInstance().getFont("button"), 12, 0,0.7f);
        // The spin button sits 50 units below the wheel; the coin-priced button made after the
        // first spin reuses exactly this placement.
        spinButton.setPosition(wheel.getX() + (wheel.getWidth() - spinButton.getWidth()) / 2, wheel.getY() - spinButton.getHeight() - 50);
        addActor(spinButton);

        // Khung tiêu đề
        titleImage = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("box_title_daily_prize"));
        titleImage.setSize(408, 151);
        titleImage.setPosition((getStage().getWidth() - titleImage.getWidth()) / 2, titleY);
        addActor(titleImage);

        rewardLabel = new RegionActor(atlas.findRegion("txt_daily_reward"));
        rewardLabel.setPosition(titleImage.getX() + (titleImage.getWidth() - rewardLabel.getWidth()) / 2, titleImage.getY() + (titleImage.getHeight() - rewardLabel.getHeight()) / 2-13);
        addActor(rewardLabel);

        // Bàn tay chỉ vào nút quay
        handButton = new BoosterButton(atlas.findRegion("hand"));
        // The hand is placed relative to spinButton, so the spin button has to exist first; it
        // ignores touches so taps reach the button beneath it.
        handButton.setPosition(spinButton.getX() + spinButton.getWidth() / 2 - 5, spinButton.getY() + spinButton.getHeight() / 2-handButton.getHeight()-10);
        handButton.setTouchable(Touchable.disabled);
        addActor(handButton);
        handButton.press();

        arrowImage = new Image(atlas.findRegion("arrow"));
        arrowImage.setPosition((getStage().getWidth() - arrowImage.getWidth()) / 2, bgSpinWheel.getY() + bgSpinWheel.getHeight()- arrowImage.getHeight()-3);
        addActor(arrowImage);

        bonusY = bgSpinWheel.getY();

        homeButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_home"));
        homeButton.setPosition(5, getStage().getHeight() - homeButton.getHeight()-1);
        addActor(homeButton);

        homeButton.setClickAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                // Removing the screen also unloads lucky.pak (see remove below), so this comes before
                // switching screens, and nothing from atlas may be drawn afterwards.
                remove();
                ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);

            }
        }));

        // The first click action is the free spin; the button itself is later replaced inside
        // spin.
        spinButton.setClickAction(createSpinAction(false));

        coinCounter = new CoinCounter();
        coinCounter.setPosition(getStage().getWidth() - coinCounter.getWidth() - 3, getStage().getHeight() - coinCounter.getHeight() - 3);
        addActor(coinCounter);

        coinCounter.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // When the shop invokes its callback, the counter is refreshed from the stored
                // coins.
                CoinShopDialog sp = new CoinShopDialog(new GameListener.ActionCallback() {

                    @Override
                    public void onAction() {
                        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());

                    }
                });
                LuckyWheelScreen.this.addActor(sp);
                return true;
            }
        });
    }

    private RunnableAction createSpinAction(final boolean video) {
        return Actions.run(new Runnable() {

            @Override
            public void run() {

                // A tooltip left from an earlier tap is cleared on every tap, before any coin
                // check.
                if (tooltip != null) {
                    tooltip.remove();
                    tooltip = null;
                }
                if (!freeSpin) {
                    // With fewer than 7 coins, the tap only shows a not-enough-coins tooltip near
                    // the button and returns, leaving the wheel and the buttons untouched.
                    if (FruitCartoonGame.preferences.getCoins() < 7) {
                        if (tooltip != null) {
                            tooltip.remove();
                            tooltip = null;
                        }
                        tooltip = new MissionPopup(null, 6, LocalizedStrings.getInstance().get("tooltip_shop_not_enough_coin"), spinButton.getX() + spinButton.getWidth() / 2 - 20,
                                spinButton.getY() + spinButton.getHeight() - 10, 4, null);

                        tooltip.closable = true;
                        addActor(tooltip);

                        return;
                    }
                    // Coins are taken and saved before the wheel moves; the counter is then
                    // refreshed from the stored value.
                    FruitCartoonGame.preferences.addCoins(-7);
                    FruitCartoonGame.preferences.save();

                    TypewriterLabel coinLabel = new TypewriterLabel("-7 " + LocalizedStrings.getInstance().get("coins"), FontManager.getInstance().getFont("fntMission"));
                    coinLabel.shrinkToWidth(0.8f);
                    coinLabel.setPosition(spinButton.getX() + 15, spinButton.getY());

                    UiEffects.fadeLabelUp(coinLabel, 0.7f, 100);

                    addActor(coinLabel);

                    coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                }
                handButton.setVisible(false);
                // The spin button is locked here and unlocked only at the end of showReward, so a
                // second tap cannot start an overlapping spin.
                spinButton.setTouchable(Touchable.disabled);
                wheel.setRotation(0);
                spin();
                
                if(lightEffect!=null)
                	lightEffect.setVisible(false);
                
                // On the free spin the original button is hidden for good, and spin's finish step
                // swaps in a new priced button; freeSpin must still be true when read here, so it
                // is cleared last.
                if(freeSpin)
                	spinButton.setVisible(false);
                freeSpin = false;
            }
        });
    }

    /**
     * Picks the prize and stores it in rewardType and rewardAmount before any animation, then
     * turns the wheel and schedules the reward step.
     */
    private void spin() {
        // The rotation is reset to 0 because rotateBy is relative: starting from 0 makes the
        // resting angle exactly -totalSpinAngle.
        wheel.setRotation(0);
        SoundManager.getInstance().playSound(SoundManager.SoundType.DailyReward);

        // Các ô trên bánh xe
        String[] wheelCharacters = {
            "Boom",  
            "4", 
            "Hammer", 
            "3", 
            "ThunderV", 
            "2",
            "ThunderH",  
            "1",
        };

        int targetIndex ;

        // Bảng phần thưởng: ô xuất hiện nhiều lần có tỉ lệ trúng cao hơn
        String[] lootTable = {
            "Boom",  
            "4", 
            "Hammer", 
            "3", 
            "ThunderV", 
            "2",
            "ThunderH",  
            "1",
            "2",  
            "Hammer", 
            "3",
            "4",
            "4",
            "3",
        };
        // Both bounds are inclusive, so each of the 14 entries is equally likely; 4 and 3 each
        // appear three times and so have a 3/14 chance each, against 1/14 for Boom.
        targetIndex = MathUtils.random(0, lootTable.length - 1);
        
        String cTarget = lootTable[targetIndex];
        // The drawn entry is mapped back to its first position on the eight-slot wheel, which
        // becomes targetIndex.
        for (int i = 0; i < wheelCharacters.length; i++) {
            if (wheelCharacters[i].equals(cTarget)) {
                targetIndex = i;
                break;
            }
        }

        // Các thông số vòng quay
        int numberOfRounds = MathUtils.random(4, 8); 
        // With eight slots, each spans 45 degrees; the random offset between 5 and 40 keeps the
        // stop at least 5 degrees inside the chosen slot's span.
        float characterAngle = 360f / wheelCharacters.length; 
        
        float randomOffset = MathUtils.random(5, characterAngle - 5);
        float finalRotation = (targetIndex * characterAngle) + randomOffset;
        // Example: slot 2 (Hammer), 5 rounds and offset 20 give 2 * 45 + 20 = 110 and a total of
        // 1800 + 110 = 1910; the wheel turns by -1910 and ends at -110 degrees modulo 360.
        float totalSpinAngle = (numberOfRounds * 360) + finalRotation;

        rewardType = wheelCharacters[targetIndex];
        rewardAmount = 1;
        // Digit slots are coin prizes whose amount is the digit, e.g. "3" becomes rewardType Coin
        // with amount 3; the other slots give one item.
        if(rewardType.equals("1")||rewardType.equals("2")||rewardType.equals("3")||rewardType.equals("4")){
           rewardAmount =  Integer.parseInt(rewardType);
           rewardType = "Coin";
        }

        // Three seconds of exp5Out easing, a half-second pause, then the reward step; while this
        // runs, wheel.hasActions() is true, which the video button checks.
        wheel.addAction(Actions.sequence(
        		Actions.rotateBy(-totalSpinAngle, 3, Interpolation.exp5Out),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {

                    @Override
                    public void run() {
                    	SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
                    	// The light is created once and afterwards only shown or hidden;
                    	// addActorAfter puts it just above the blurred background, so it draws
                    	// beneath the wheel and every other actor added later.
                    	if(lightEffect==null) {
		                	lightEffect = new RegionImage(atlas.findRegion("light"));
		                    lightEffect.setAlign(Align.center);
		                    lightEffect.setScale(1.4f);
		                    lightEffect.setOrigin(lightEffect.getWidth()/2,lightEffect.getHeight()/2);
		                    lightEffect.setTouchable(Touchable.disabled);
		                    
		                    lightEffect.setPosition(wheel.getX() + (wheel.getWidth()- lightEffect.getWidth()) / 2, wheel.getY() + (wheel.getHeight() - lightEffect.getHeight()) / 2);

		                    addActorAfter(blurBackground,lightEffect);
		                
                    	}else  {
                    		lightEffect.setVisible(true);
                    	}
		                    
		                    
                    	// nextButton is null only when the first spin finishes, so the next
                    	// button, the priced spin button and the video button are each created
                    	// once.
                    	if(nextButton==null) {

                            nextButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_next"));
                            nextButton.setPosition(spinButton.getX() + 250, spinButton.getY() + (spinButton.getHeight()-nextButton.getHeight())/2);
                            addActor(nextButton);

                            nextButton.setClickAction(Actions.run(new Runnable() {

                                @Override
                                public void run() {
                                    remove();
                                    ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);

                                }
                            }));
                    		// The spinButton field is reassigned here, so the later unlock in
                    		// showReward acts on the new priced button.
                    		spinButton.remove();
                    		spinButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_btn_play_coin"), 170, 72);
                            spinButton.setCaptionScaled(LocalizedStrings.getInstance().get("btn_spin")+"   7", FontManager.getInstance().getFont("button"), 12, 2,0.7f);
                            spinButton.setPosition(wheel.getX() + (wheel.getWidth() - spinButton.getWidth()) / 2, wheel.getY() - spinButton.getHeight() - 50);
                            spinButton.setClickAction(createSpinAction(true));
                            addActor(spinButton);
                            addVideoSpinButton();
                    	}
                    	
                        // The static label is hidden, but showReward still uses its position to
                        // place the reward line.
                        rewardLabel.setVisible(false);
                        showReward();

                    }
                })));
    }

    /**
     * Adds the video button only if videoAvailable was set by the time the first spin finished; it
     * sits at x 20, level with the spin button.
     */
    private void addVideoSpinButton() {
        if (videoAvailable) {
            final BoosterButton button = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_btn_video"), 170, 72);
            button.setCaptionScaled("+ " + LocalizedStrings.getInstance().get("btn_spin"), FontManager.getInstance().getFont("button"), 12, 17, 0.7f);
            button.setPosition(20, spinButton.getY());
            
            button.setClickAction(Actions.run(new Runnable() {

                @Override
                public void run() {
                	// Refused while a paid spin still turns the wheel.
                	if (wheel.hasActions()) return;
                	ScreenManager.getInstance().getGame().showRewardedVideo(new GameListener.ConfirmCallback() {
						
						@Override
						public void onConfirm() {
							// The video button is single use: the flag is cleared and the button
							// removed. The time is recorded under "LastDateRunSpin", then the spin
							// starts directly, without a coin charge, the paid button locked until
							// showReward as for a paid spin.
							videoAvailable = false;
							 button.remove();
			            	
			                FruitCartoonGame.preferences.putLong("LastDateRunSpin", TimeUtils.millis());
			                FruitCartoonGame.preferences.save();
			                spinButton.setTouchable(Touchable.disabled);
			                spin();
						}
						
						@Override
						public void onCancelled() {
							
						}
					});
                }
            }));

            addActor(button);
        }
    }

    /**
     * Replaces any earlier reward display, so only the latest prize is shown, and adds the prize
     * to its stored count.
     */
    private void showReward() {
        // Thêm phần thưởng vào kho
        if (rewardGroup != null) {
            rewardGroup.remove();
            rewardGroup = null;
        }

        rewardGroup = new Group();
        // Here rewardLabel is still the field; the TypewriterLabel declared below shadows it,
        // which is why that label's own placement reads this.rewardLabel.
        rewardGroup.setY(rewardLabel.getY()-20);
        addActor(rewardGroup);

        TypewriterLabel rewardLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("you_got") + " +" + rewardAmount, FontManager.getInstance().getFont("dialog_title"));
        rewardLabel.setAlignment(Align.left);
        rewardLabel.setFontScaleX(0.7f);
        rewardLabel.setPosition(this.rewardLabel.getX() - 67, 0);
        rewardLabel.setWrap(true);

        rewardGroup.addActor(rewardLabel);

        String name = "";
        String key = "";

        // Maps the wheel slot to an icon region and a preference key; ThunderH is stored under
        // Thunder and every coin amount under Coin.
        if (rewardType.equals("Boom")) {
            name = "bomb";
            key = "Boom";
        }
        else if (rewardType.equals("ThunderV")) {
            name = "super_thunder";
            key = "ThunderV";
        }
        else if (rewardType.equals("ThunderH")) {
            name = "thunder";
            key =  "Thunder";
        }
        else if (rewardType.equals("Hammer")) {
            name = "collect_fruit";
            key = "Hammer";
        }
        else {
            key = "Coin";
            name = "coin";
        }

        // Read, add, write: e.g. 5 stored hammers plus a Hammer prize store 6, which is then saved
        // before the display updates.
        int value = FruitCartoonGame.preferences.getInt(key);
        FruitCartoonGame.preferences.putInt(key, value + rewardAmount);
        FruitCartoonGame.preferences.save();
        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());

        TextureRegion rewardRegion = TextureAtlases.dialogScreenAtlas.findRegion(name);

        RegionImage reward = new RegionImage(rewardRegion);
        reward.setOrigin(reward.getWidth() / 2, reward.getHeight() / 2);
        // The local label sits 67 units left of the field label, so the icon lands 183 units right
        // of the field label's x; coin icons sit 3 units higher than item icons.
        reward.setX(rewardLabel.getX() +250);
        if(name.equals("coin"))
        	reward.setY(18);
        else
        	reward.setY(15);
        rewardGroup.addActor(reward);
        // Unlocks the current spin button, ending the lock set when the spin began.
        spinButton.setTouchable(Touchable.enabled);
        handButton.toFront();
    }

    @Override
    public boolean remove() {
        // Unloading is skipped when lucky.pak is not loaded, so a second remove call does not
        // unload it again.
        if (FruitCartoonGame.assetManager.isLoaded("lucky.pak")) {
            FruitCartoonGame.assetManager.unload("lucky.pak");
        }

        return super.remove();
    }
}
