/*
 * Shows the worm sprite with three moods kept in mood, 0 for normal, 1 for sad and 2 for happy,
 * and can add a speech bubble. The mood setters swap the animation while the sprite is hidden. A
 * touch plays the smile sound only in the normal mood. speak keeps at most one bubble and replaces
 * any earlier one.
 */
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
import com.badlogic.gdx.utils.Align;

public class WormActor extends Group {
	private int mood = 0;
	
	private AnimatedActor body = UiEffects.createSprite("worm", "worm");
	
	public WormActor() {
		addActor(body);
		setSize(body.getWidth(), body.getHeight());
		
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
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
		body.setVisible(false);
		body.setAnimation("sad");
		body.setVisible(true);
	}
	
	public void setHappy() {
		mood = 2;
		body.setVisible(false);
		body.setAnimation("happy");
		body.setVisible(true);
	}
	
	public void setNormal() {
		mood = 0;
		body.setVisible(false);
		// Only setNormal resets scale, undoing any scaling applied from outside.
		body.setScale(1f);
		body.setAnimation("normal");
		body.setVisible(true);
	}
	
	Group bubble;
	public void speak(final String text) {
		toFront();
		if(bubble != null) {
			bubble.remove();
		}
		
		bubble = new Group();
		addActor(bubble);
		
		// The right end is used as the left and the left as the right, each flipped, which mirrors
		// the bubble's usual orientation.
		TextureRegion bgLeft = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_right"));
		TextureRegion bgMiddle = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_middle"));
		TextureRegion bgRight = new TextureRegion(TextureAtlases.playScreenAtlas.findRegion("bubble_speech_left"));
		
		bgRight.flip(true, false);
		bgLeft.flip(true, false);
		
		final RibbonGroup banner = new RibbonGroup(bgLeft, bgMiddle, bgRight, 200, 109);
		banner.setOrigin(Align.bottomRight);
		// Anchored at the bottom right. x = -width + 50 leaves 50 units over the worm, so a
		// 200-wide banner starts at -150, and it sits 70 up.
		banner.setPosition(-banner.getWidth() + 50, 70);
		
		// Scaling to the current scale of 1 only delays the label by 0.2 s. The label stays 4 s,
		// then the bubble fades over 0.2 s, is removed and the field is cleared.
		banner.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.2f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				FitLabel label = new FitLabel(text, FontManager.getInstance().getFont("fntMission"));
				label.setAlignment(Align.left);
				label.setSize(180, banner.getHeight() - 55);
				label.setPosition(banner.getX() + 15, banner.getY() + 18);
				label.setWrap(true);
				label.setFontScale(0.5f);
				
				bubble.addActor(label);
				
				label.addAction(Actions.sequence(Actions.delay(4f), Actions.run(new Runnable() {
					
					@Override
					public void run() {
						bubble.addAction(Actions.sequence(Actions.alpha(0f, 0.2f)
								, Actions.run(new Runnable() {
									
									@Override
									public void run() {
										bubble.remove();
										bubble = null;
									}
								})));
					}
				})));
			}
		})));
		bubble.addActor(banner);
	}
}
