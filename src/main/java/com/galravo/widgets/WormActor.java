package com.galravo.widgets;

import com.galravo.sprite.AnimatedActor;
import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.manager.FontManager;
import com.galravo.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Worm character with a mood and a speech bubble.
 */
public class WormActor extends Group {
	/**
	 * 0 is normal, 1 sad and 2 happy, as set by the methods below.
	 */
	private int mood = 0;
	
	private AnimatedActor body = UiEffects.createSprite("worm", "worm");
	
	public WormActor() {
		c(body);
		f(body.F(), body.G());
		
		c(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The click sound plays only in the normal mood. Returning true consumes the
				// event.
				if (mood == 0) {
					SoundManager.getInstance().playSound(SoundManager.SoundType.WormSmile);
				}
				System.out.println("Worm click");
				return true;
			}
		});
	}
	
	public void setSad() {
		mood = 1;
		body.c(false);
		body.setAnimation("sad");
		body.c(true);
	}
	
	public void setHappy() {
		mood = 2;
		body.c(false);
		body.setAnimation("happy");
		body.c(true);
	}
	
	public void setNormal() {
		mood = 0;
		body.c(false);
		body.d(1f);
		body.setAnimation("normal");
		body.c(true);
	}
	
	Group bubble;
	public void speak(final String text) {
		R();
		// A new speech replaces any bubble that is still showing.
		if(bubble != null) {
			bubble.d_();
		}
		
		bubble = new Group();
		c(bubble);
		
		// Left and right textures are swapped and flipped, so this bubble is mirrored compared
		// with BabeActor's.
		TextureRegion bgLeft = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_right"));
		TextureRegion bgMiddle = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_middle"));
		TextureRegion bgRight = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_left"));
		
		bgRight.flip(true, false);
		bgLeft.flip(true, false);
		
		final RibbonGroup banner = new RibbonGroup(bgLeft, bgMiddle, bgRight, 200, 109);
		banner.b_(20);
		banner.b(-banner.F() + 50, 70);
		
		banner.a(Actions.a(Actions.c(1f, 1f, 0.2f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				FitLabel label = new FitLabel(text, FontManager.getInstance().getFont("fntMission"));
				label.b(8);
				label.f(180, banner.G() - 55);
				label.b(banner.D() + 15, banner.E() + 18);
				label.a(true);
				label.b(0.5f);
				
				bubble.c(label);
				
				label.a(Actions.a(Actions.c(4f), Actions.run(new Runnable() {
					
					@Override
					public void run() {
						bubble.a(Actions.a(Actions.e(0f, 0.2f)
								, Actions.run(new Runnable() {
									
									@Override
									public void run() {
										bubble.d_();
										bubble = null;
									}
								})));
					}
				})));
			}
		})));
		bubble.c(banner);
	}
}
