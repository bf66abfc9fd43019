/*
 * Shows a short level-completed banner with a random praise line, then dismisses itself after a
 * fixed time. act counts time only while the popup state is Active; once duration passes it
 * switches the state to Out and slides the content down before closing. animateIn and runOnContent
 * are overridden so entry and exit are both slides of contentGroup.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.intro.PlayScreen;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.SoundManager;
import com.galravo.widgets.RegionActor;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class LevelCompleteDialog extends PopupLayer {
	private PlayScreen screen;
	private BitmapFont font;
	RegionImage banner;

	private float elapsed = 0;
	/**
	 * Auto-dismiss delay in seconds, about 132 frames at 60 frames per second.
	 */
	private float duration = 2.2f;
	
	public LevelCompleteDialog(PlayScreen screen) {
		super();
		
		this.screen = screen;
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		
		//Title
		banner = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("mission_bg1"));
		banner.setWidth(this.getStage().getWidth());
		banner.setHeight(190);
		banner.setPosition(0, 420);
		contentGroup.addActor(banner);
		
		RegionActor titleBg = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		// The title plate's top sits 20 above the banner's top edge at 420 + 190 = 610.
		titleBg.setPosition((this.getStage().getWidth() - titleBg.getWidth())/2, banner.getY() + banner.getHeight() - titleBg.getHeight() + 20);
		contentGroup.addActor(titleBg);
		
		font = FontManager.getInstance().getFont("dialog_title");
		
		float center = this.getStage().getWidth() / 2;
		
		TypewriterLabel title = new TypewriterLabel(LocalizedStrings
				.getInstance().get("level_completed"), font);
		title.setSize(titleBg.getWidth()-45, titleBg.getHeight());
		title.fitToBounds();
		title.setAlignment(Align.center);
		contentGroup.addActor(title);
		title.setPosition(titleBg.getX()+30, titleBg.getY());
		
		font = FontManager.getInstance().getFont("fntMission");
		
		// MathUtils.random(int, int) includes both ends, so one of nine praise keys, suffixes 1 to
		// 9, is chosen.
		String praise = LocalizedStrings.getInstance().get("level_completed_praise"+MathUtils.random(1, 9));
		
		TypewriterLabel describe = new TypewriterLabel(praise,font);
		describe.setWidth(banner.getWidth()-50);
		describe.setHeight(50);
		describe.setAlignment(Align.center);
		describe.shrinkToWidth(0.85f);
		describe.setWrap(true);
		contentGroup.addActor(describe);
		describe.setPosition(center-describe.getWidth()/2, banner.getY()+40);
		
		SoundManager.getInstance().playSound(SoundManager.SoundType.TargetCompleteBg);
	}
	

	@Override
	protected void animateIn() {
		// onAnimationEnd fires once the slide finishes.
		UiEffects.slideUpFromBelow(contentGroup, Actions.run(new Runnable() {
			@Override
			public void run() {
				onAnimationEnd();
			}
		}));
	}
	
	@Override
	protected void runOnContent(RunnableAction action) {
		// Exit slides the content down, then runs the given action, such as close.
		UiEffects.slideOutDown(contentGroup, action);
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (state != PopupState.Active)
			return;
		
		elapsed += delta;
		
		// If time runs out.
		if (elapsed >= duration){
			// The state leaves Active before the exit starts, so later frames return early and
			// close is queued only once.
			state = PopupState.Out;
			
			runOnContent(Actions.run(new Runnable() {
				@Override
				public void run() {
					close();
				}
			}));
		}
	}
	
	@Override
    protected void onClose() {
        // Runs the base onClose, then calls close.
        super.onClose();
        
        close();
    }
	
}
