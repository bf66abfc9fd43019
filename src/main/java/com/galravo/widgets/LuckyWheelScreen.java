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
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Daily lucky wheel. The first spin is free, every later spin costs 7 coins, and a video spin may
 * be offered once the first result is shown.
 */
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
     * This is true only until the first spin starts, and it decides whether a press is free or
     * charged.
     */
    boolean                 canSpin;
    boolean                 active;
    TextureAtlas            atlas;
    String                  rewardType;
    int                     rewardAmount;
    float                   bonusY          = 0;
    private boolean         videoAvailable;

    public LuckyWheelScreen() {
        this.canSpin = true;
        this.active = true;
        videoAvailable = false;
        // videoAvailable turns true only when the game fires this callback. The video button is
        // offered only if that happened before the first spin finished.
        ScreenManager.getInstance().getGame().runAction(new GameListener.ActionCallback() {
            @Override
            public void onAction() {
                videoAvailable = true;
            }
        });
    }

    public void build() {
        blurBackground = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("blur"));
        blurBackground.b(0, 0);
        blurBackground.f(760, 1150);

        c(blurBackground);

        atlas = FruitCartoonGame.assetManager.get("lucky.pak", TextureAtlas.class);

        SoundManager.getInstance().applyMusicState(SoundManager.MusicState.Menu, true);

        // Bánh xe chính
        Image bgSpinWheel = new Image(atlas.a("on_circle"));
        // Extra height above 960 lifts the wheel by three quarters of it. For example, 1120 gives
        // y = 250 + 120 = 370.
        bgSpinWheel.b((w().ae() -bgSpinWheel.F()) / 2, 250 + (w().af() - 960) * 0.75f);
        bgSpinWheel.a_(bgSpinWheel.F() / 2, bgSpinWheel.G() / 2);
        c(bgSpinWheel);

        // The title sits 20 above the top of the wheel rim.
        float tilteY = bgSpinWheel.E() + bgSpinWheel.G() + 20;

        wheel = new Image(atlas.a("bonus"));
        wheel.b(bgSpinWheel.D() + (bgSpinWheel.F()- wheel.F()) / 2-2, bgSpinWheel.E() + (bgSpinWheel.G() - wheel.G()) / 2+1);
        wheel.a_(wheel.F() / 2, wheel.G() / 2);
        c(wheel);

        RegionImage centerCircle = new RegionImage(atlas.a("center_circle"));
        centerCircle.d(1);
        centerCircle.b(wheel.D() + (wheel.F() - centerCircle.F()) / 2, wheel.E() + (wheel.G() - centerCircle.G()) / 2);
        c(centerCircle);

        // Nút quay
        spinButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"), 170, 72);
        spinButton.setCaptionScaled(LocalizedStrings.getInstance().get("btn_spin"), FontManager.getInstance().getFont("button"), 12, 0,0.7f);
        spinButton.b(wheel.D() + (wheel.F() - spinButton.F()) / 2, wheel.E() - spinButton.G() - 50);
        c(spinButton);

        // Khung tiêu đề
        titleImage = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("box_title_daily_prize"));
        titleImage.f(408, 151);
        titleImage.b((w().ae() - titleImage.F()) / 2, tilteY);
        c(titleImage);

        rewardLabel = new RegionActor(atlas.a("txt_daily_reward"));
        rewardLabel.b(titleImage.D() + (titleImage.F() - rewardLabel.F()) / 2, titleImage.E() + (titleImage.G() - rewardLabel.G()) / 2-13);
        c(rewardLabel);

        // Bàn tay chỉ vào nút quay
        handButton = new BoosterButton(atlas.a("hand"));
        handButton.b(spinButton.D() + spinButton.F() / 2 - 5, spinButton.E() + spinButton.G() / 2-handButton.G()-10);
        handButton.a(Touchable.disabled);
        c(handButton);
        handButton.press();

        arrowImage = new Image(atlas.a("arrow"));
        arrowImage.b((w().ae() - arrowImage.F()) / 2, bgSpinWheel.E() + bgSpinWheel.G()- arrowImage.G()-3);
        c(arrowImage);

        bonusY = bgSpinWheel.E();

        homeButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_home"));
        homeButton.b(5, w().af() - homeButton.G()-1);
        c(homeButton);

        homeButton.setClickAction(Actions.a(new Runnable() {

            @Override
            public void run() {
                // Removing the screen also unloads lucky.pak (see remove below), so this comes before
                // switching screens, and nothing from atlas may be drawn afterwards.
                d_();
                ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);

            }
        }));

        spinButton.setClickAction(createSpinAction(false));

        coinCounter = new CoinCounter();
        coinCounter.b(w().ae() - coinCounter.F() - 3, w().af() - coinCounter.G() - 3);
        c(coinCounter);

        coinCounter.c(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Every touch opens a new shop, and its callback rereads the counter from saved
                // coins.
                CoinShopDialog sp = new CoinShopDialog(new GameListener.ActionCallback() {

                    @Override
                    public void onAction() {
                        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());

                    }
                });
                LuckyWheelScreen.this.c(sp);
                return true;
            }
        });
    }

    private RunnableAction createSpinAction(final boolean video) {
        return Actions.a(new Runnable() {

            @Override
            public void run() {

                // Any earlier "not enough coins" tooltip is dismissed on each press.
                if (tooltip != null) {
                    tooltip.d_();
                    tooltip = null;
                }
                // On a paid spin with fewer than 7 coins, the press only shows the tooltip, and
                // nothing is spent or spun.
                if (!canSpin) {
                    if (FruitCartoonGame.preferences.getCoins() < 7) {
                        if (tooltip != null) {
                            tooltip.d_();
                            tooltip = null;
                        }
                        tooltip = new MissionPopup(null, 6, LocalizedStrings.getInstance().get("tooltip_shop_not_enough_coin"), spinButton.D() + spinButton.F() / 2 - 20,
                                spinButton.E() + spinButton.G() - 10, 4, null);

                        tooltip.closable = true;
                        c(tooltip);

                        return;
                    }
                    // Coins are taken and saved before the wheel turns, so the charge holds even
                    // if the screen is left mid-spin.
                    FruitCartoonGame.preferences.addCoins(-7);
                    FruitCartoonGame.preferences.save();

                    TypewriterLabel coinLabel = new TypewriterLabel("-7 " + LocalizedStrings.getInstance().get("coins"), FontManager.getInstance().getFont("fntMission"));
                    coinLabel.shrinkToWidth(0.8f);
                    coinLabel.b(spinButton.D() + 15, spinButton.E());

                    UiEffects.fadeLabelUp(coinLabel, 0.7f, 100);

                    c(coinLabel);

                    coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());
                }
                // The hand hint is hidden and the button locked for the spin, and showReward
                // unlocks it again.
                handButton.c(false);
                spinButton.a(Touchable.disabled);
                wheel.a_(0);
                spin();
                
                if(lightEffect!=null)
                	lightEffect.c(false);
                
                // Only the free button is hidden here, because after the first result it is
                // replaced by the paid button.
                if(canSpin)
                	spinButton.c(false);
                canSpin = false;
            }
        });
    }

    private void spin() {
        wheel.a_(0);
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
        // The draw is over the 14 lootTable entries, not the 8 wheel slots. "3" and "4" each have
        // a 3/14 chance, "2" and "Hammer" 2/14, and every other slot 1/14.
        targetIndex = MathUtils.a(0, lootTable.length - 1);
        
        String cTarget = lootTable[targetIndex];
        // This maps the drawn entry to its first slot on the wheel. Every lootTable value must
        // appear in wheelCharacters, otherwise targetIndex keeps a lootTable index that can run
        // past the 8 wheel slots.
        for (int i = 0; i < wheelCharacters.length; i++) {
            if (wheelCharacters[i].equals(cTarget)) {
                targetIndex = i;
                break;
            }
        }

        // Các thông số vòng quay
        int numberOfRounds = MathUtils.a(4, 8); 
        // 8 slots give 45 degrees each.
        float characterAngle = 360f / wheelCharacters.length; 
        
        // The stop point stays at least 5 degrees inside the slice, so the arrow never rests on a
        // border.
        float randomOffset = MathUtils.a(5, characterAngle - 5);
        // For example, slot 3 ("3") with offset 20 gives 155, and with 5 rounds the wheel turns
        // 1800 + 155 = 1955 degrees. The slot order in wheelCharacters must match the order
        // painted on the wheel.
        float finalRotation = (targetIndex * characterAngle) + randomOffset;
        float totalSpinAngle = (numberOfRounds * 360) + finalRotation;

        // Digit slots pay that many coins ("3" gives 3 coins), and every booster slot pays 1.
        rewardType = wheelCharacters[targetIndex];
        rewardAmount = 1;
        if(rewardType.equals("1")||rewardType.equals("2")||rewardType.equals("3")||rewardType.equals("4")){
           rewardAmount =  Integer.parseInt(rewardType);
           rewardType = "Coin";
        }

        wheel.a(Actions.a(
        		Actions.b(-totalSpinAngle, 3, Interpolation.D),
                Actions.c(0.5f),
                Actions.a(new Runnable() {

                    @Override
                    public void run() {
                    	SoundManager.getInstance().playSound(SoundManager.SoundType.GetCoin);
                    	// The light effect is made once and is only shown again on later spins.
                    	if(lightEffect==null) {
		                	lightEffect = new RegionImage(atlas.a("light"));
		                    lightEffect.b(1);
		                    lightEffect.d(1.4f);
		                    lightEffect.a_(lightEffect.F()/2,lightEffect.G()/2);
		                    lightEffect.a(Touchable.disabled);
		                    
		                    lightEffect.b(wheel.D() + (wheel.F()- lightEffect.F()) / 2, wheel.E() + (wheel.G() - lightEffect.G()) / 2);

		                    b(blurBackground,lightEffect);
		                
                    	}else  {
                    		lightEffect.c(true);
                    	}
		                    
		                    
                    	// This runs after the first spin only. It adds the next button, swaps the
                    	// free spin button for the 7-coin one whose caption shows the price, and
                    	// offers the video button at this point only.
                    	if(nextButton==null) {

                            nextButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_next"));
                            nextButton.b(spinButton.D() + 250, spinButton.E() + (spinButton.G()-nextButton.G())/2);
                            c(nextButton);

                            nextButton.setClickAction(Actions.a(new Runnable() {

                                @Override
                                public void run() {
                                    d_();
                                    ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.MAIN);

                                }
                            }));
                    		spinButton.d_();
                    		spinButton = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_btn_play_coin"), 170, 72);
                            spinButton.setCaptionScaled(LocalizedStrings.getInstance().get("btn_spin")+"   7", FontManager.getInstance().getFont("button"), 12, 2,0.7f);
                            spinButton.b(wheel.D() + (wheel.F() - spinButton.F()) / 2, wheel.E() - spinButton.G() - 50);
                            spinButton.setClickAction(createSpinAction(true));
                            c(spinButton);
                            addVideoSpinButton();
                    	}
                    	
                        // The title text is hidden while the reward row is shown.
                        rewardLabel.c(false);
                        showReward();

                    }
                })));
    }

    /**
     * Adds a spin button for the video reward, but only if the game signalled one before the first
     * spin ended.
     */
    private void addVideoSpinButton() {
        if (videoAvailable) {
            final BoosterButton button = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("bg_btn_video"), 170, 72);
            button.setCaptionScaled("+ " + LocalizedStrings.getInstance().get("btn_spin"), FontManager.getInstance().getFont("button"), 12, 17, 0.7f);
            button.b(20, spinButton.E());
            
            button.setClickAction(Actions.a(new Runnable() {

                @Override
                public void run() {
                	// Refused while a paid spin still turns the wheel.
                	if (wheel.hasActions()) return;
                	ScreenManager.getInstance().getGame().setListener(new GameListener.ConfirmCallback() {
						
						@Override
						public void onConfirm() {
							// The video button is single use: the flag is cleared and the button
							// removed. The time is recorded under "LastDateRunSpin", then the spin
							// starts directly, without a coin charge, the paid button locked until
							// showReward as for a paid spin.
							videoAvailable = false;
							 button.d_();
			            	
			                FruitCartoonGame.preferences.putLong("LastDateRunSpin", TimeUtils.b());
			                FruitCartoonGame.preferences.save();
			                spinButton.a(Touchable.disabled);
			                spin();
						}
						
						@Override
						public void onCancelled() {
							
						}
					});
                }
            }));

            c(button);
        }
    }

    private void showReward() {
        // Thêm phần thưởng vào kho
        if (rewardGroup != null) {
            rewardGroup.d_();
            rewardGroup = null;
        }

        rewardGroup = new Group();
        rewardGroup.g(rewardLabel.E()-20);
        c(rewardGroup);

        // This local shadows the field. this.rewardLabel below is the title text that positions
        // the row.
        TypewriterLabel rewardLabel = new TypewriterLabel(LocalizedStrings.getInstance().get("you_got") + " +" + rewardAmount, FontManager.getInstance().getFont("dialog_title"));
        rewardLabel.b(8);
        rewardLabel.e(0.7f);
        rewardLabel.b(this.rewardLabel.D() - 67, 0);
        rewardLabel.a(true);

        rewardGroup.c(rewardLabel);

        String name = "";
        String key = "";

        if (rewardType.equals("Boom")) {
            name = "bomb";
            key = "Boom";
        }
        else if (rewardType.equals("ThunderV")) {
            name = "super_thunder";
            key = "ThunderV";
        }
        else if (rewardType.equals("ThunderH")) {
            // Horizontal thunder is stored under "Thunder", not "ThunderH".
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

        // Adds rewardAmount to the saved count for the key and saves at once, before the sprite is
        // shown.
        int value = FruitCartoonGame.preferences.getInt(key);
        FruitCartoonGame.preferences.putInt(key, value + rewardAmount);
        FruitCartoonGame.preferences.save();
        coinCounter.setCoins(FruitCartoonGame.preferences.getCoins());

        TextureRegion rewardRegion = TextureAtlases.dialogScreenAtlas.findRegion(name);

        RegionImage reward = new RegionImage(rewardRegion);
        reward.a_(reward.F() / 2, reward.G() / 2);
        reward.f(rewardLabel.D() +250);
        if(name.equals("coin"))
        	reward.g(18);
        else
        	reward.g(15);
        rewardGroup.c(reward);
        // Spinning is allowed again only once the reward has been stored.
        spinButton.a(Touchable.enabled);
        handButton.R();
    }

    @Override
    public boolean remove() {
        // Both exits call this, and the isLoaded check lets it run more than once without failing.
        if (FruitCartoonGame.assetManager.isLoaded("lucky.pak")) {
            FruitCartoonGame.assetManager.unload("lucky.pak");
        }

        return super.remove();
    }
}
