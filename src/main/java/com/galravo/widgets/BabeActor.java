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

/**
 * Character actor driven by a small state machine. Requests that arrive mid-animation are often
 * stored in the pending flags and replayed later by the body listener.
 */
public class BabeActor extends Group {
	
	enum BabeState {
		Normal,
		Walk,
		Laugh,
		SuperHappy,
		Sad,
		Bored
	}
    /**
     * Applied to the body and walk sprite by applyScale, and reused for each new walk sprite in
     * startWalk.
     */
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
     * Counts handler calls before SuperHappy fires its callback or Bored ends. makeSuperHappy and
     * makeBored reset it to 2, becomeSuperHappy to 1000.
     */
    private int superHappyCount = 2;
    /**
     * The pending flags hold work that cannot run in the current state and is replayed once that
     * state ends.
     */
    private boolean pendingSpeech = false;
    private String pendingText = "";
    private boolean pendingCallback = false;
    private boolean pendingSad = false;
    private boolean leaving = false;
    private boolean cageBusy = false;
    private boolean cageReleased = false;
    private boolean caged = false;
	AnimatedActor chainEffect = null;
	private AnimatedActor waterEffect;
	private AnimatedActor potionEffect;
	private BabeState state;
	private com.b.a.o.d cageFrontListener;
	private com.b.a.o.d cageBackListener;

	public BabeActor(String name) {
		scale = 1f;
		this.name = name;
		body = UiEffects.createSprite(this.name , this.name);
		body.b(body.F()/2, 0);
		c(body);
		registerListener();
		f(body.F(), body.G());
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
		body.b(body.F()/2, 0);
		body.b_(4);
		c(body);
		registerListener();
		
		cartImage = new RegionImage(TextureAtlases.playScreenAtlas.findRegion("bg_cart"));
		cartGroup = new Group();
		cartGroup.f(cartImage.F(), cartImage.G());
		
		cartGroup.b(-cartImage.F() + 16, 0);
		
		c(cartGroup);
		
		foodName = fText;
		buildFood(fText);
		
		// chain3 food sits 4 higher (42 against 38); the two layout methods repeat this rule.
		if(fText.equals("chain3")) {
			food.b(cartImage.D()+13, 42);
		} else {
			food.b(cartImage.D()+13, 38);
		}
		cartGroup.c(food);
		
		cartGroup.c(cartImage);
		
		countLabel = new TypewriterLabel("" + fCount, FontManager.getInstance().getFont("cart_number"));
		countLabel.h(62);
		countLabel.b(1);
		countContainer = new Container<TypewriterLabel>(countLabel);
		countContainer.f(countLabel.F(), countLabel.G());
		countContainer.b(cartImage.D(), 19);
		countContainer.e(true);
		countContainer.b_(1);
		cartGroup.c(countContainer);
		
		f(body.F(), body.G());
	}
	
	private void buildFood(String fText) {
		if(fText.equals("worm")) {
			food = UiEffects.createSprite("worm", "worm");
			((AnimatedActor)food).setAnimation("normal");
			food.d(0.75f);
		} else {
			food = new RegionImage(TextureAtlases.mainIconAtlas.findRegion(fText));
			// Scales the food to 40 wide (44 for chain3) and keeps its aspect ratio, e.g. 80x60
			// gives ratio 0.5 and 40x30.
			float ratio = 40 / food.F();
			if(fText.equals("chain3")) {
				ratio = 44 / food.F();
			}
			food.f(food.F() * ratio, food.G() * ratio);
			food.a_(food.F()/2, food.G()/2);
		}
	}
	
	public void startWalk() {
		if(cartImage != null) {
			layoutCartAway();
		}
		state = BabeState.Walk;
		body.c(false);
		float offset = 2f;
		// Per-name horizontal correction so the walk sprite lines up with the standing body.
		if("baby2".equals(name)) {
			offset = 17f;
		} else if("baby3".equals(name)) {
			offset = 8f;
		}
		walkActor = UiEffects.createSprite(name + "_walk", name);
		walkActor.b(body.D() + 5f - body.F()/2 - offset + walkActor.F()/2, 0);
		walkActor.b_(4);
		walkActor.d(scale);
		c(walkActor);
	}
	
	public void applyScale(float scale) {
		this.scale = scale;
		body.d(this.scale);
		if(walkActor != null) {
			walkActor.d(this.scale);
		}
	}
	
	private void layoutCartWalk() {
		cartGroup.b(-cartImage.F() + 29, 0);
		
		if(foodName.equals("chain3")) {
			food.b(cartImage.D()+13, 42);
		} else {
			food.b(cartImage.D()+13, 38);
		}
		
		countContainer.b(cartImage.D(), 19);
	}
	
	private void layoutCartAway() {
		cartGroup.b(-60, 0);
		
		if(foodName.equals("chain3")) {
			food.b(cartImage.D()+13, 42);
		} else {
			food.b(cartImage.D()+13, 38);
		}
		
		countContainer.b(cartImage.D(), 19);
	}

	public void returnToNormal() {
		// Once leave() has started, the walk-off must not be interrupted by a return to Normal.
		if(leaving) {
			return;
		}
		
		if(cartImage != null) {
			layoutCartWalk();
		}
		if(walkActor != null) {
			walkActor.d_();
			walkActor = null;
			// Speech asked for while walking is replayed here, after the walk sprite is dropped.
			if(pendingSpeech) {
				pendingSpeech = false;
				say(pendingText);
				pendingText = null;
			}
		}
		
		state = BabeState.Normal;
		
		body.c(true);
		body.setAnimation("babe-normal");
	}
	
	public void makeSuperHappy(GameListener.ActionCallback cb) {
		// A laugh is not cut short: the callback is stored and the listener calls makeSuperHappy
		// again when the laugh ends.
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
	
	public void becomeSuperHappy() {
		state = BabeState.SuperHappy;
		// 1000 calls keeps the super-happy loop going without reaching the callback in practice.
		superHappyCount = 1000;
		body.setAnimation("babe-supperhappy");
	}
	
	public void registerListener() {
		body.addListener(new com.b.a.o.d() {

			@Override
			public void a(com.b.a.a_2 entry) {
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
					// The callback fires once, at zero, and is then cleared, so further calls that
					// drive the count negative do nothing.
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
			public void a(com.b.a.a_2 entry, com.b.a.a_2 nextEntry) {
			}

			@Override
			public void a(com.b.a.o event) {
			}

			@Override
			public void b(com.b.a.o event) {
				
			}

			@Override
			public void a(com.b.a.n.a_2 first, com.b.a.n.a_2 second) {
				
			}
			
		});
	}

	public void makeSad() {
		// Sadness is ignored while leaving, super-happy or waiting on a deferred super-happy, and
		// postponed while laughing or bored.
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
		// While caged the babe may laugh from any state; otherwise only from Normal.
		if (state == BabeState.Normal || caged) {
			state = BabeState.Laugh;
			body.setAnimation("babe-happy");
			SoundManager.getInstance().playSound(SoundManager.SoundType.FruitHiHi);
		}
	}

	public void makeBored() {
		// Boredom only starts from Normal or Laugh, and not once leaving.
		if (leaving || (state != BabeState.Normal && state != BabeState.Laugh)) {
			return;
		}
		state = BabeState.Bored;
		superHappyCount = 2;
		body.setAnimation("babe-bored");
	}

	public void leave() {
		// Set first so returnToNormal, makeSad and makeBored ignore later calls during the exit.
		leaving = true;
		makeSuperHappy(new GameListener.ActionCallback() {
			
			@Override
			public void onAction() {
				BabeActor.this.a(Actions.a(Actions.c(0.3f), Actions.run(new Runnable() {
					
					@Override
					public void run() {
						startWalk();
						Vector2 vs = b(new Vector2(F(), 0));
						R();
						
						// The 2 and the /2 cancel, so this is vs.x * GameConfig.unitToMeters.
						float standPos = vs.x * 2 * (GameConfig.unitToMeters / 2);
						
						BabeActor.this.a(Actions.a(Actions.b(-vs.x, 0f, standPos), Actions.run(new Runnable() {
							
							@Override
							public void run() {
								if(chainEffect != null) {
									chainEffect.d_();
								}
								d_();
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
		finishImage.b(countContainer.D() + countLabel.D() + (countLabel.F() - 40) / 2, countContainer.E() + countLabel.E() - 3);
		finishImage.c(false);
		finishImage.a(Actions.a(Actions.b(0f), Actions.b(8f, 8f), Actions.b(Actions.c(1f, 1f, 0.5f, Interpolation.M), Actions.e(1f, 0.3f)), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				countLabel.c(false);
			}
		})));
		finishImage.c(true);
		cartGroup.c(finishImage);
		SoundManager.getInstance().playSound(SoundManager.SoundType.Yeahhh);
	}

	public Actor getFood() {
		return food;
	}

	public TypewriterLabel getCountLabel() {
		return countLabel;
	}

	/**
	 * Resets the cage flags so a new cage starts unbroken. pendingSad makes sadness come back
	 * after any laugh or boredom that ends while caged.
	 */
	public void cage() {
		cageBusy = false;
		cageReleased = false;
		caged = true;
		pendingSad = true;
		
		cageBack = UiEffects.createSprite("cage", "item_anim");
		cageBack.setAnimation("back_static");
		cageBack.b(body.F()/2 - cageBack.F()/2 + 20, 0);
		cageBack.b_(4);
		c(cageBack);
		
		cageBack.S();
		
		cageFront = UiEffects.createSprite("cage", "item_anim");
		cageFront.setAnimation("front_static");
		cageFront.b(body.F()/2 - cageFront.F()/2 + 20, 0);
		cageFront.b_(4);
		c(cageFront);
		
		makeSad();
		
		SoundManager.getInstance().playSound(SoundManager.SoundType.HelpMe);
	}
	
	public void shakeCage() {
		// Only one shake runs at a time; calls during a shake are dropped.
		if(cageBusy) {
			return;
		}
		cageBusy = true;
		// Each listener is created once and reused. It removes itself on its first call, so it
		// acts once per shake.
		if(cageBackListener == null) {
		cageBackListener = new com.b.a.o.d() {
			
			@Override
			public void a(com.b.a.a_2 entry) {
				cageBack.removeListener(cageBackListener);
				cageBusy = false;
				// After breakCage the next completed shake discards the cage parts instead of
				// resetting them to static.
				if(cageReleased) {
					cageBack.d_();
					cageBack = null;
				} else {
					cageBack.setAnimation("back_static");
				}
			}
			
			@Override
			public void a(com.b.a.o event) {
			}
			
			@Override
			public void b(com.b.a.o event) {
			}
			
			@Override
			public void a(com.b.a.n.a_2 first, com.b.a.n.a_2 second) {
			}
			
			@Override
			public void a(com.b.a.a_2 entry, com.b.a.a_2 nextEntry) {
			}
		};
		}
		cageBack.addListener(cageBackListener);
		cageBack.setAnimation("back");
		if(cageFrontListener == null) {
		cageFrontListener = new com.b.a.o.d() {
			
			@Override
			public void a(com.b.a.a_2 entry) {
				cageFront.removeListener(cageFrontListener);
				if(cageReleased) {
					cageFront.d_();
					cageFront = null;
					// caged is cleared only by the front part, which stops laugh() from bypassing
					// the state check.
					caged = false;
				} else {
					cageFront.setAnimation("front_static");
				}
			}
			
			@Override
			public void a(com.b.a.o event) {
			}
			
			@Override
			public void b(com.b.a.o event) {
			}
			
			@Override
			public void a(com.b.a.n.a_2 first, com.b.a.n.a_2 second) {
			}
			
			@Override
			public void a(com.b.a.a_2 entry, com.b.a.a_2 nextEntry) {
			}
		};
		}
		cageFront.addListener(cageFrontListener);
		cageFront.setAnimation("front");
	}
	
	public void breakCage() {
		// Takes effect at the end of the next shake, not immediately.
		cageReleased = true;
	}
	
	public void playEatAnimation(final GameListener.ActionCallback callback) {
		// While the eat animation runs, further calls are dropped and their callbacks never run.
		if (busy) {
			return;
		}
		busy = true;
		
		// The effect sprite is built once, then reset and reused on later calls.
		if (chainEffect == null) {
			chainEffect = UiEffects.createSprite(name, name);
			chainEffect.b(body.D(), body.E());
			chainEffect.b_(4);
			chainEffect.playAndReset((GameListener.ActionCallback)null);
			a(body, chainEffect);
		} else {
			chainEffect.setCurrentTrack(15);
			chainEffect.setTrackIndex(0);
			chainEffect.c(true);
			chainEffect.d(1f);
		}
		
		chainEffect.a(Actions.a(Actions.c(0.1f), Actions.b(0.6f), Actions.b(Actions.c(3f, 3f, 1f),
				Actions.a(Actions.run(new Runnable() {
			
			@Override
			public void run() {
				// The callback runs partway through, in the same sequence as the fade, before busy
				// is cleared.
				if (callback != null) {
					callback.onAction();
				}
			}
		}), Actions.e(0f, 0.5f)))
			,Actions.run(new Runnable() {
			
				@Override
				public void run() {
					chainEffect.c(false);
					busy = false;
				}
			})));
	}
	
	public void say(final String text) {
		// While walking only the latest text is kept; returnToNormal says it later.
		if(walkActor != null) {
			pendingSpeech = true;
			pendingText = text;
			return;
		}
		R();
		
		final Group bubbleGroup = new Group();
		bubbleGroup.f(250, 109);
		bubbleGroup.b(body.D() + (body.F() - bubbleGroup.F()) / 2, body.E() + body.G() * body.N() - 30);
		
		// When body.N() is below 1 the bubble is raised 15 more.
		if(body.N() < 1) {
			bubbleGroup.g(bubbleGroup.E() + 15);
		}
		
		TextureRegion bgLeft = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_left"));
		TextureRegion bgMiddle = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_middle"));
		TextureRegion bgRight = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_right"));
		
		TextureRegion bgStart = bgLeft;
		TextureRegion bgEnd = bgRight;
		boolean flip = false;
		// near the right edge the bubble is mirrored, so its ends swap places
		if(D() + bubbleGroup.D() + 250 >= 620) {
			bgLeft.flip(true, false);
			bgRight.flip(true, false);
			flip = true;
			bgStart = bgRight;
			bgEnd = bgLeft;
		}
		
		final RibbonGroup bubble = new RibbonGroup(bgStart, bgMiddle, bgEnd, 250, 109);
		bubble.b(body.D() + body.F() * body.M() - 100, 0);
		bubble.b_(12);
		
		if(flip) {
			bubble.f(body.D() - bubble.F() + 40);
		}
		
		bubble.a(Actions.a(Actions.b(Actions.c(1f, 1.2f, 0.2f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				FitLabel label = new FitLabel(text, FontManager.getInstance().getFont("fntMission"));
				label.b(8);
				label.f(215, bubble.G() - 20);
				label.b(bubble.D() + 15, 17);
				label.a(true);
				label.b(0.5f);
				
				bubbleGroup.c(label);
				
				label.a(Actions.a(Actions.c(40f), Actions.run(new Runnable() {
					
					@Override
					public void run() {
						bubbleGroup.a(Actions.a(Actions.b(Actions.e(0f, 0.2f), Actions.run(new Runnable() {
									
									@Override
									public void run() {
										bubbleGroup.d_();
									}
								}))));
					}
				})));
			}
		}))));
		bubbleGroup.c(bubble);
		
		Vector2 vs = b(new Vector2(bubbleGroup.D(), bubbleGroup.E()));
		
		bubbleGroup.b(vs.x, vs.y);
		
		if(w() instanceof PlayScreen) {
			((PlayScreen)w()).setOverlay(bubbleGroup);
		}
	}

	public void setWalkOffset(int offset) {
		if(walkActor != null) {
			walkActor.setCurrentTrack(offset);
		}
	}

	public void stopWalk() {
		if(walkActor != null) {
			walkActor.clearTracks();
		}
	}

	public void rain() {
		// Only one rain effect at a time; its callback clears the field so a later call can start
		// another.
		if(waterEffect == null) {
			SoundManager.getInstance().playSound(SoundManager.SoundType.RainShort);
			waterEffect = UiEffects.createSprite("water", "item_anim");
			waterEffect.b(0, G()-60);
			
			waterEffect.playThen(new GameListener.ActionCallback() {
				@Override
				public void onAction() {
					waterEffect = null;
				}
			});
			
			c(waterEffect);
			SoundManager.getInstance().playSound(SoundManager.SoundType.FruitHiHi);
		}
	}

	public void usePotion() {
		// Only one potion effect at a time; its callback clears the field to allow the next one.
		if(potionEffect == null) {
			SoundManager.getInstance().playSound(SoundManager.SoundType.UsePotion);
			potionEffect = UiEffects.createSprite("power", "item_anim");
			potionEffect.b(30, G());
			
			potionEffect.playThen(new GameListener.ActionCallback() {
				@Override
				public void onAction() {
					potionEffect = null;
				}
			});
			
			c(potionEffect);
		}
		
	}

	public void shake() {
		// Each repetition moves -3, +6, -3 on one axis and then on the other, so the food ends
		// where it started.
		food.a(Actions.a(Actions.c(MathUtils.a(0f, 0.25f)), Actions.repeat(2, Actions.a(Actions.b(-3f, 0f, 0.04f), Actions.b(3f * 2f, 0f, 0.04f * 2f), Actions.b(-3f, 0f, 0.04f),
				Actions.b(0f, -3f, 0.04f), Actions.b(0f, 3f * 2f, 0.04f * 2f), Actions.b(0f, -3f, 0.04f)))));
	}

}
