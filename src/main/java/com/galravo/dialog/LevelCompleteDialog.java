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

/**
 * A banner that closes itself once it has been Active for duration seconds (2.2).
 */
public class LevelCompleteDialog extends PopupLayer {
	private PlayScreen screen;
	private BitmapFont font;
	RegionImage background2;

	private float elapsed = 0;
	private float duration = 2.2f;
	
	public LevelCompleteDialog(PlayScreen screen) {
		super();
		
		this.screen = screen;
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		
		//Title
		background2 = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion("mission_bg1"));
		// The band spans the whole screen width, not the 640 layout width.
		background2.setWidth(this.getStage().getWidth());
		background2.setHeight(190);
		background2.setPosition(0, 420);
		contentGroup.addActor(background2);
		
		RegionActor boomTitle = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("bg_title_mission"));
		boomTitle.setPosition((this.getStage().getWidth() - boomTitle.getWidth())/2, background2.getY() + background2.getHeight() - boomTitle.getHeight() + 20);
		contentGroup.addActor(boomTitle);
		
		font = FontManager.getInstance().getFont("dialog_title");
		
		float center = this.getStage().getWidth() / 2;
		
		TypewriterLabel title = new TypewriterLabel(LocalizedStrings
				.getInstance().get("level_completed"), font);
		title.setSize(boomTitle.getWidth()-45, boomTitle.getHeight());
		title.fitToBounds();
		title.setAlignment(Align.center);
		contentGroup.addActor(title);
		title.setPosition(boomTitle.getX()+30, boomTitle.getY());
		
		font = FontManager.getInstance().getFont("fntMission");
		
		// random(1, 9) includes both ends, so one of nine praise keys, "level_completed_praise1"
		// to "9", is used.
		String str = LocalizedStrings.getInstance().get("level_completed_praise"+MathUtils.random(1, 9));
		
		TypewriterLabel describe = new TypewriterLabel(str,font);
		describe.setWidth(background2.getWidth()-50);
		describe.setHeight(50);
		describe.setAlignment(Align.center);
		describe.shrinkToWidth(0.85f);
		describe.setWrap(true);
		contentGroup.addActor(describe);
		describe.setPosition(center-describe.getWidth()/2, background2.getY()+40);
		
		SoundManager.getInstance().playSound(SoundManager.SoundType.TargetCompleteBg);
	}
	

	@Override
	protected void animateIn() {
		UiEffects.slideUpFromBelow(contentGroup, Actions.run(new Runnable() {
			@Override
			public void run() {
				onAnimationEnd();
			}
		}));
	}
	
	@Override
	protected void runOnContent(RunnableAction action) {
		UiEffects.slideOutDown(contentGroup, action);
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// The timer counts only while Active. Frame deltas are in seconds.
		if (state != PopupState.Active)
			return;
		
		elapsed += delta;
		
		// If time runs out.
		if (elapsed >= duration){
			// Leaving Active before starting the exit keeps later frames from starting it again.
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
        super.onClose();
        
        close();
    }
	
}
