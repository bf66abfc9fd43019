/*
 * Shows a character sprite driven by a small mood state machine, with an optional cart holding
 * food and a count label. The mood methods laugh, makeSad, makeBored and makeSuperHappy set the
 * state and a body animation. The body's PlayerListener moves the state on as each animation
 * finishes, and it replays requests held in pendingCallback and pendingSad. While walking, the
 * body is swapped for a separate walk sprite, and speech asked for then is held until
 * returnToNormal. leave chains a super-happy play, a walk off to the left and removal from the
 * parent. Cage sprites go behind and in front of the body; a shake rattles them, and after
 * breakCage the end of a shake removes them.
 */
package com.galravo.widgets;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.GameConfig;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.intro.PlayScreen;
import com.galravo.level.GameListener;
import com.galravo.manager.FontManager;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class BabeActor extends Group {
	
	/**
	 * Laugh, Bored and SuperHappy end through animation finishes counted in the body listener, and
	 * Walk lasts while the walk sprite replaces the body. Sad is left only through returnToNormal,
	 * makeSuperHappy, becomeSuperHappy or laugh while caged.
	 */
	enum BabeState {
		Normal,
		Walk,
		Laugh,
		SuperHappy,
		Sad,
		Bored
	}
    float scale;
	String name = "";
	String foodName = "";
	Boolean pendingFlag = false;
	AnimatedActor body;
	AnimatedActor walkActor;
	AnimatedActor cageBack;
	AnimatedActor cageFront;
	Actor food;
	Group cartGroup;
	TypewriterLabel countLabel;
    RegionImage cartImage;
    Boolean busy = false;
    float speed = 0.07f;
    Container countContainer;
    private GameListener.ActionCallback callback;
    /**
     * Counts the animation finishes still owed. SuperHappy runs its callback when it reaches zero
     * and Bored ends there; both start it at 2, and becomeSuperHappy starts it at 1000.
     */
    private int superHappyCount = 2;
    /**
     * Speech asked for while walkActor exists; returnToNormal replays it once the walk sprite is
     * gone.
     */
    private boolean pendingSpeech = false;
    private String pendingText = "";
    /**
     * Set when makeSuperHappy arrives during Laugh; the body listener replays it with the stored
     * callback when the laugh ends.
     */
    private boolean pendingCallback = false;
    private boolean pendingSad = false;
    /**
     * Set by leave and never cleared; it makes returnToNormal, makeSad and makeBored return at
     * once.
     */
    private boolean leaving = false;
    /**
     * cageBusy is true while a shake plays, cageReleased is set by breakCage, and caged lasts from
     * cage until the front sprite is removed.
     */
    private boolean cageBusy = false;
    private boolean cageReleased = false;
    private boolean caged = false;
	AnimatedActor chainEffect = null;
	private AnimatedActor waterEffect;
	private AnimatedActor potionEffect;
	private BabeState state;
	/**
	 * Each listener is built once and re-added on every shake, and it removes itself when its
	 * animation ends, so it fires once per shake.
	 */
	private com.brashmonkey.spriter.Player.PlayerListener cageFrontListener;
	private com.brashmonkey.spriter.Player.PlayerListener cageBackListener;

	/**
	 * Builds only the body, placed at half its own width, so body x equals body width / 2. The
	 * cart fields stay null here, and playFinish and shake use them.
	 */
	public BabeActor(String name) {
		scale = 1f;
		this.name = name;
		body = UiEffects.createSprite(this.name , this.name);
		body.setPosition(body.getWidth()/2, 0);
		addActor(body);
		registerListener();
		setSize(body.getWidth(), body.getHeight());
		state = BabeState.Normal;
	}
	
    public BabeActor(String name, String fText, int fCount, float duration) {
		scale = 1f;
    	speed = duration;
    	setupCart(name, fText, fCount);
    }
    
	private void setupCart(String name, String fText, int fCount) {
		state = BabeState.Normal;
		this.name = name;
		body = UiEffects.createSprite(this.name , this.name);
		body.setPosition(body.getWidth()/2, 0);
		body.setOrigin(Align.bottom);
		addActor(body);
		registerListener();
		
		cartImage = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("bg_cart"));
		cartGroup = new Group();
		cartGroup.setSize(cartImage.getWidth(), cartImage.getHeight());
		
		// Puts the cart group's right edge at x 16, so the cart sits to the left of the body.
		cartGroup.setPosition(-cartImage.getWidth() + 16, 0);
		
		addActor(cartGroup);
		
		foodName = fText;
		buildFood(fText);
		
		// chain3 food sits 4 units higher than other food; layoutCartWalk and layoutCartAway
		// repeat the same offsets.
		if(fText.equals("chain3")) {
			food.setPosition(cartImage.getX()+13, 42);
		} else {
			food.setPosition(cartImage.getX()+13, 38);
		}
		// Food is added before the cart image, so scene2d draws the cart over it; the count
		// container comes last and draws on top of both.
		cartGroup.addActor(food);
		
		cartGroup.addActor(cartImage);
		
		countLabel = new TypewriterLabel("" + fCount, FontManager.getInstance().getFont("cart_number"));
		countLabel.setWidth(62);
		countLabel.setAlignment(Align.center);
		countContainer = new Container<TypewriterLabel>(countLabel);
		countContainer.setSize(countLabel.getWidth(), countLabel.getHeight());
		countContainer.setPosition(cartImage.getX(), 19);
		// With transform on, the container applies its own scale and rotation, and these pivot on
		// its centre.
		countContainer.setTransform(true);
		countContainer.setOrigin(Align.center);
		cartGroup.addActor(countContainer);
		
		setSize(body.getWidth(), body.getHeight());
	}
	
	/**
	 * A worm is an animated sprite at 0.75 scale. Other icons are scaled uniformly to 40 wide, or
	 * 44 for chain3; an 80x60 region gives ratio 0.5 and becomes 40x30, with its origin moved to
	 * the new centre.
	 */
	private void buildFood(String fText) {
		if(fText.equals("worm")) {
			food = UiEffects.createSprite("worm", "worm");
			((AnimatedActor)food).setAnimation("normal");
			food.setScale(0.75f);
		} else {
			food = new RegionImage(TextureAtlases.mainIconAtlas.findRegion(fText));
			float ratio = 40 / food.getWidth();
			if(fText.equals("chain3")) {
				ratio = 44 / food.getWidth();
			}
			food.setSize(food.getWidth() * ratio, food.getHeight() * ratio);
			food.setOrigin(food.getWidth()/2, food.getHeight()/2);
		}
	}
	
	public void startWalk() {
		if(cartImage != null) {
			layoutCartAway();
		}
		state = BabeState.Walk;
		body.setVisible(false);
		// Because body x is body width / 2, the first terms cancel and x becomes 5 - offset + walk
		// width / 2; for baby2 that is walk width / 2 - 12.
		float offset = 2f;
		if("baby2".equals(name)) {
			offset = 17f;
		} else if("baby3".equals(name)) {
			offset = 8f;
		}
		walkActor = UiEffects.createSprite(name + "_walk", name);
		walkActor.setPosition(body.getX() + 5f - body.getWidth()/2 - offset + walkActor.getWidth()/2, 0);
		walkActor.setOrigin(Align.bottom);
		// Takes the current scale here, because applyScale only reaches the walk sprite once it
		// exists.
		walkActor.setScale(scale);
		addActor(walkActor);
	}
	
	public void applyScale(float scale) {
		this.scale = scale;
		body.setScale(this.scale);
		if(walkActor != null) {
			walkActor.setScale(this.scale);
		}
	}
	
	private void layoutCartWalk() {
		// Called on return from a walk; it sets the cart 13 units right of its built position of
		// -width + 16.
		cartGroup.setPosition(-cartImage.getWidth() + 29, 0);
		
		if(foodName.equals("chain3")) {
			food.setPosition(cartImage.getX()+13, 42);
		} else {
			food.setPosition(cartImage.getX()+13, 38);
		}
		
		countContainer.setPosition(cartImage.getX(), 19);
	}
	
	private void layoutCartAway() {
		// Pulls the cart in to x -60 while the walk sprite is shown.
		cartGroup.setPosition(-60, 0);
		
		if(foodName.equals("chain3")) {
			food.setPosition(cartImage.getX()+13, 42);
		} else {
			food.setPosition(cartImage.getX()+13, 38);
		}
		
		countContainer.setPosition(cartImage.getX(), 19);
	}

	public void returnToNormal() {
		// Once leaving, the walk started by leave keeps its walk sprite until removal.
		if(leaving) {
			return;
		}
		
		if(cartImage != null) {
			layoutCartWalk();
		}
		if(walkActor != null) {
			walkActor.remove();
			walkActor = null;
			// walkActor is nulled first, because say holds the text again while walkActor is
			// non-null.
			if(pendingSpeech) {
				pendingSpeech = false;
				say(pendingText);
				pendingText = null;
			}
		}
		
		state = BabeState.Normal;
		
		body.setVisible(true);
		body.setAnimation("babe-normal");
	}
	
	/**
	 * During Laugh the request is only stored. Otherwise the callback runs on the second finish of
	 * the super-happy animation.
	 */
	public void makeSuperHappy(GameListener.ActionCallback cb) {
		if(state == BabeState.Laugh) {
			callback = cb;
			pendingCallback = true;
			return;
		}
		state = BabeState.SuperHappy;
		superHappyCount = 2;
		callback = cb;
		body.setAnimation("babe-supperhappy");
	}
	
	/**
	 * Keeps whatever callback is already stored and owes 1000 finishes before it could run.
	 */
	public void becomeSuperHappy() {
		state = BabeState.SuperHappy;
		superHappyCount = 1000;
		body.setAnimation("babe-supperhappy");
	}
	
	public void registerListener() {
		body.addListener(new com.brashmonkey.spriter.Player.PlayerListener() {

			@Override
			public void animationFinished(com.brashmonkey.spriter.Animation entry) {
				// Laugh ends after one call and Bored after superHappyCount calls. Follow-up
				// priority is a deferred super-happy, then a deferred sad, then Normal. A deferred sad
				// is spent here, except while caged, where cage() keeps it.
				if(state == BabeState.Laugh || state == BabeState.Bored) {
					if(state == BabeState.Bored) {
						superHappyCount--;
						if(superHappyCount != 0) {
							return;
						}
						state = BabeState.Normal;
					} else {
						state = BabeState.Normal;
					}
					state = BabeState.Normal;
					
					if(pendingCallback) {
						pendingCallback = false;
						makeSuperHappy(callback);
					} else if(pendingSad) {
						pendingSad = caged;
						makeSad();
					} else {
						returnToNormal();
					}
					
				} else if(state == BabeState.SuperHappy) {
					// After the callback the animation switches to normal, but state stays
					// SuperHappy, so makeSad, makeBored and, unless caged, laugh keep returning
					// early.
					superHappyCount--;
					if(superHappyCount == 0) {
						if(callback != null) {
							body.setAnimation("babe-normal");
							callback.onAction();
							callback = null;
						}
					}
				}
			}

			@Override
			public void animationChanged(com.brashmonkey.spriter.Animation entry, com.brashmonkey.spriter.Animation nextEntry) {
			}

			@Override
			public void preProcess(com.brashmonkey.spriter.Player player) {
			}

			@Override
			public void postProcess(com.brashmonkey.spriter.Player player) {
				
			}

			@Override
			public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key first, com.brashmonkey.spriter.Mainline.Key second) {
				
			}
			
		});
	}

	public void makeSad() {
		// Ignored while a super-happy is pending or running and once leaving. During Laugh or
		// Bored it is only queued for the body listener.
		if (pendingCallback || leaving || state == BabeState.SuperHappy) {
			return;
		}
		if (state == BabeState.Laugh || state == BabeState.Bored) {
			pendingSad = true;
		} else {
			state = BabeState.Sad;
			body.setAnimation("babe-sad");
		}
	}

	public void laugh() {
		// Starts only from Normal, except that a caged babe laughs from any state, including Sad
		// and SuperHappy.
		if (state == BabeState.Normal || caged) {
			state = BabeState.Laugh;
			body.setAnimation("babe-happy");
			SoundManager.getInstance().playSound(SoundManager.SoundType.FruitHiHi);
		}
	}

	public void makeBored() {
		// Reuses superHappyCount, so Bored lasts two animation finishes. If Bored replaces a
		// Laugh, a pending super-happy or sad is still replayed when Bored ends.
		if (leaving || (state != BabeState.Normal && state != BabeState.Laugh)) {
			return;
		}
		state = BabeState.Bored;
		superHappyCount = 2;
		body.setAnimation("babe-bored");
	}

	/**
	 * Chains two super-happy plays, a 0.3 s pause, the walk and removal from the parent.
	 */
	public void leave() {
		leaving = true;
		makeSuperHappy(new GameListener.ActionCallback() {
			
			@Override
			public void onAction() {
				BabeActor.this.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
					
					@Override
					public void run() {
						startWalk();
						// Stage x of this actor's right edge. Moving left by that amount brings
						// the edge to stage x 0 when no parent is scaled, and the walk duration
						// grows in proportion to that distance.
						Vector2 vs = localToStageCoordinates(new Vector2(getWidth(), 0));
						toFront();
						
						float walkDuration = vs.x * 2 * (GameConfig.unitToMeters / 2);
						
						BabeActor.this.addAction(Actions.sequence(Actions.moveBy(-vs.x, 0f, walkDuration), Actions.run(new Runnable() {
							
							@Override
							public void run() {
								// chainEffect is a child of this group; it is removed explicitly
								// before the group itself.
								if(chainEffect != null) {
									chainEffect.remove();
								}
								remove();
							}
						})));
					}
				})));
			}
		});
	}
	
	public void playFinish() {
		RegionImage finishImage = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("finish"));
		// Centres an image assumed 40 wide over the label, e.g. a 62-wide label gives an offset of
		// 11. The label sits in countContainer, which takes no other child, so the image goes in
		// the cart beside it.
		finishImage.setPosition(countContainer.getX() + countLabel.getX() + (countLabel.getWidth() - 40) / 2, countContainer.getY() + countLabel.getY() - 3);
		finishImage.setVisible(false);
		// Starts transparent and 8 times larger. It then shrinks to full size over 0.5 s with a
		// swing-out overshoot while fading in over the first 0.3 s, and only then hides the count.
		finishImage.addAction(Actions.sequence(Actions.alpha(0f), Actions.scaleTo(8f, 8f), Actions.parallel(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut), Actions.alpha(1f, 0.3f)), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				countLabel.setVisible(false);
			}
		})));
		finishImage.setVisible(true);
		cartGroup.addActor(finishImage);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Yeahhh);
	}

	public Actor getFood() {
		return food;
	}

	public TypewriterLabel getCountLabel() {
		return countLabel;
	}

	public void cage() {
		// Resets both cage flags so a new cage starts unbroken. Setting pendingSad makes the body
		// listener go back to sad after any laugh while caged.
		cageBusy = false;
		cageReleased = false;
		caged = true;
		pendingSad = true;
		
		cageBack = UiEffects.createSprite("cage", "item_anim");
		cageBack.setAnimation("back_static");
		cageBack.setPosition(body.getWidth()/2 - cageBack.getWidth()/2 + 20, 0);
		cageBack.setOrigin(Align.bottom);
		addActor(cageBack);
		
		// Sent to the back so the body draws over it; cageFront, added later, draws over the body.
		cageBack.toBack();
		
		cageFront = UiEffects.createSprite("cage", "item_anim");
		cageFront.setAnimation("front_static");
		cageFront.setPosition(body.getWidth()/2 - cageFront.getWidth()/2 + 20, 0);
		cageFront.setOrigin(Align.bottom);
		addActor(cageFront);
		
		makeSad();
		
		SoundManager.getInstance().playSound(SoundManager.SoundType.HelpMe);
	}
	
	public void shakeCage() {
		// Ignored while a shake runs, and only the back listener clears cageBusy. Each shake plays
		// back and front once. Afterwards they return to their static frames, or after breakCage
		// they remove themselves, and the front one then clears caged.
		if(cageBusy) {
			return;
		}
		cageBusy = true;
		if(cageBackListener == null) {
		cageBackListener = new com.brashmonkey.spriter.Player.PlayerListener() {
			
			@Override
			public void animationFinished(com.brashmonkey.spriter.Animation entry) {
				cageBack.removeListener(cageBackListener);
				cageBusy = false;
				if(cageReleased) {
					cageBack.remove();
					cageBack = null;
				} else {
					cageBack.setAnimation("back_static");
				}
			}
			
			@Override
			public void preProcess(com.brashmonkey.spriter.Player player) {
			}
			
			@Override
			public void postProcess(com.brashmonkey.spriter.Player player) {
			}
			
			@Override
			public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key first, com.brashmonkey.spriter.Mainline.Key second) {
			}
			
			@Override
			public void animationChanged(com.brashmonkey.spriter.Animation entry, com.brashmonkey.spriter.Animation nextEntry) {
			}
		};
		}
		cageBack.addListener(cageBackListener);
		cageBack.setAnimation("back");
		if(cageFrontListener == null) {
		cageFrontListener = new com.brashmonkey.spriter.Player.PlayerListener() {
			
			@Override
			public void animationFinished(com.brashmonkey.spriter.Animation entry) {
				cageFront.removeListener(cageFrontListener);
				if(cageReleased) {
					cageFront.remove();
					cageFront = null;
					caged = false;
				} else {
					cageFront.setAnimation("front_static");
				}
			}
			
			@Override
			public void preProcess(com.brashmonkey.spriter.Player player) {
			}
			
			@Override
			public void postProcess(com.brashmonkey.spriter.Player player) {
			}
			
			@Override
			public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key first, com.brashmonkey.spriter.Mainline.Key second) {
			}
			
			@Override
			public void animationChanged(com.brashmonkey.spriter.Animation entry, com.brashmonkey.spriter.Animation nextEntry) {
			}
		};
		}
		cageFront.addListener(cageFrontListener);
		cageFront.setAnimation("front");
	}
	
	public void breakCage() {
		// Only marks the cage. The sprites come off when the running shake ends, or when the next
		// shake ends.
		cageReleased = true;
	}
	
	public void playEatAnimation(final GameListener.ActionCallback callback) {
		// Ignored while busy. busy clears about 1.1 s later, when the effect hides, but the
		// callback runs at about 0.1 s, just as the growth starts.
		if (busy) {
			return;
		}
		busy = true;
		
		if (chainEffect == null) {
			// Built once from the body's own sprite and placed behind the body; later calls rewind
			// it at speed 15 and reset its scale.
			chainEffect = UiEffects.createSprite(name, name);
			chainEffect.setPosition(body.getX(), body.getY());
			chainEffect.setOrigin(Align.bottom);
			chainEffect.playAndHold(null);
			addActorBefore(body, chainEffect);
		} else {
			chainEffect.setSpeed(15);
			chainEffect.setTime(0);
			chainEffect.setVisible(true);
			chainEffect.setScale(1f);
		}
		
		// Alpha jumps to 0.6. The effect then grows to 3x over 1 s and fades to 0 over the first
		// 0.5 s of that growth.
		chainEffect.addAction(Actions.sequence(Actions.delay(0.1f), Actions.alpha(0.6f), Actions.parallel(Actions.scaleTo(3f, 3f, 1f),
				Actions.sequence(Actions.run(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onAction();
				}
			}
		}), Actions.alpha(0f, 0.5f)))
			,Actions.run(new Runnable() {
			
				@Override
				public void run() {
					chainEffect.setVisible(false);
					busy = false;
				}
			})));
	}
	
	public void say(final String text) {
		// While walking the text is only held. Otherwise the bubble is built here and shown
		// through PlayScreen's overlay.
		if(walkActor != null) {
			pendingSpeech = true;
			pendingText = text;
			return;
		}
		toFront();
		
		final Group bubbleGroup = new Group();
		bubbleGroup.setSize(250, 109);
		// Centred on the body: body x 50 and width 100 give 50 + (100 - 250) / 2 = -25. Its bottom
		// is 30 below the top of the scaled body.
		bubbleGroup.setPosition(body.getX() + (body.getWidth() - bubbleGroup.getWidth()) / 2, body.getY() + body.getHeight() * body.getScaleY() - 30);
		
		// When body.getScaleY() is below 1 the bubble is raised 15 more.
		if(body.getScaleY() < 1) {
			bubbleGroup.setY(bubbleGroup.getY() + 15);
		}
		
		TextureRegion bgLeft = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_left"));
		TextureRegion bgMiddle = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_middle"));
		TextureRegion bgRight = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_right"));
		
		TextureRegion bgStart = bgLeft;
		TextureRegion bgEnd = bgRight;
		boolean flip = false;
		// near the right edge the bubble is mirrored, so its ends swap places
		if(getX() + bubbleGroup.getX() + 250 >= 620) {
			bgLeft.flip(true, false);
			bgRight.flip(true, false);
			flip = true;
			bgStart = bgRight;
			bgEnd = bgLeft;
		}
		
		final RibbonGroup bubble = new RibbonGroup(bgStart, bgMiddle, bgEnd, 250, 109);
		bubble.setPosition(body.getX() + body.getWidth() * body.getScaleX() - 100, 0);
		bubble.setOrigin(Align.bottomLeft);
		
		if(flip) {
			bubble.setX(body.getX() - bubble.getWidth() + 40);
		}
		
		// The label is added as a 0.2 s vertical stretch to 1.2 begins. It stays for 40 s, and
		// then the group fades.
		bubble.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1.2f, 0.2f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				FitLabel label = new FitLabel(text, FontManager.getInstance().getFont("fntMission"));
				label.setAlignment(Align.left);
				label.setSize(215, bubble.getHeight() - 20);
				label.setPosition(bubble.getX() + 15, 17);
				label.setWrap(true);
				label.setFontScale(0.5f);
				
				bubbleGroup.addActor(label);
				
				label.addAction(Actions.sequence(Actions.delay(40f), Actions.run(new Runnable() {
					
					@Override
					public void run() {
						bubbleGroup.addAction(Actions.sequence(Actions.parallel(Actions.alpha(0f, 0.2f), Actions.run(new Runnable() {
									
									@Override
									public void run() {
										bubbleGroup.remove();
									}
								}))));
					}
				})));
			}
		}))));
		bubbleGroup.addActor(bubble);
		
		// bubbleGroup is never added to this actor, so its local position is turned into stage
		// coordinates for the overlay. On any other stage it is not added anywhere.
		Vector2 vs = localToStageCoordinates(new Vector2(bubbleGroup.getX(), bubbleGroup.getY()));
		
		bubbleGroup.setPosition(vs.x, vs.y);
		
		if(getStage() instanceof PlayScreen) {
			((PlayScreen)getStage()).setOverlay(bubbleGroup);
		}
	}

	public void setWalkSpeed(int speed) {
		// Does nothing unless a walk sprite exists.
		if(walkActor != null) {
			walkActor.setSpeed(speed);
		}
	}

	public void stopWalk() {
		// Only mirrors the walk sprite; any move actions added by leave keep running.
		if(walkActor != null) {
			walkActor.flipX();
		}
	}

	public void rain() {
		// Only one rain effect runs at a time: the playThen callback clears waterEffect, and then
		// the next call can start another.
		if(waterEffect == null) {
			SoundManager.getInstance().playSound(SoundManager.SoundType.RainShort);
			waterEffect = UiEffects.createSprite("water", "item_anim");
			waterEffect.setPosition(0, getHeight()-60);
			
			waterEffect.playThen(new GameListener.ActionCallback() {
				@Override
				public void onAction() {
					waterEffect = null;
				}
			});
			
			addActor(waterEffect);
			SoundManager.getInstance().playSound(SoundManager.SoundType.FruitHiHi);
		}
	}

	public void usePotion() {
		// Follows the same one-at-a-time pattern as rain, with the effect placed at the top edge,
		// 30 units in.
		if(potionEffect == null) {
			SoundManager.getInstance().playSound(SoundManager.SoundType.UsePotion);
			potionEffect = UiEffects.createSprite("power", "item_anim");
			potionEffect.setPosition(30, getHeight());
			
			potionEffect.playThen(new GameListener.ActionCallback() {
				@Override
				public void onAction() {
					potionEffect = null;
				}
			});
			
			addActor(potionEffect);
		}
		
	}

	public void shake() {
		// Needs the cart's food. After a random delay of up to 0.25 s, the food jitters twice
		// through left 3, right 6, left 3, then down 3, up 6, down 3. Each pass nets zero and
		// takes 0.32 s.
		food.addAction(Actions.sequence(Actions.delay(MathUtils.random(0f, 0.25f)), Actions.repeat(2, Actions.sequence(Actions.moveBy(-3f, 0f, 0.04f), Actions.moveBy(3f * 2f, 0f, 0.04f * 2f), Actions.moveBy(-3f, 0f, 0.04f),
				Actions.moveBy(0f, -3f, 0.04f), Actions.moveBy(0f, 3f * 2f, 0.04f * 2f), Actions.moveBy(0f, -3f, 0.04f)))));
	}

}
