package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.intro.GameData;
import com.galravo.intro.PlayScreen;
import com.galravo.intro.BabyLevel;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.RegionActor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

public class PopupLayer extends Group {
	/* Popup's name. Important to identify the scene */
	protected String sceneId;

	/***
	 * Content group where all contents should be added to
	 ***/
	protected Group contentGroup;

	/***
	 * Background blur
	 ***/
	protected RegionActor background;

	protected PopupState state = PopupState.None;

	protected ActionCallback listener = null;
	
	private boolean backgroundHidden = false;
	
	private boolean bannerSkipped = false;

	enum PopupState {
		None, Init, Active, IncreasePoint, Out
	}

	private Actor anchor = null;

	public PopupLayer() {
		// Each instance gets a random id, because remove() finds this popup's entry in
		// GameData.popupStack by id. Two popups of the same class stay distinct.
		sceneId = java.util.UUID.randomUUID().toString();
	}

	protected void buildLayout() {
		if (!bannerSkipped) {
			ScreenManager.getInstance().getGame().showBanner();
			ScreenManager.getInstance().getGame().changeBannerPosition(true);
		}
		background = new RegionActor(TextureAtlases.dialogScreenAtlas.findRegion("blur"));
		background.setPosition(0, 0);
		background.setSize(760, 1150);
		addActor(background);

		contentGroup = new Group();
		contentGroup.setPosition(0, 100);
		contentGroup.setVisible(false);
		addActor(contentGroup);

		// hideBackground() and skipBanner() only take effect if called before the first
		// act(delta) that builds the layout, since these flags are read only here.
		if (backgroundHidden ) {
			background.setVisible(false);
		}
		
		GameData.popupStack.add(this);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Build and show the popup once it has been attached to a parent
		if (state == PopupState.None && hasParent()) {
			state=PopupState.Init;
			buildLayout();
			animateIn();
		}
	}

	protected void animateIn() {
		UiEffects.slideInFromLeft(contentGroup, Actions.run(new Runnable() {
			@Override
			public void run() {
				onAnimationEnd();
			}
		}));
	}

	protected void runOnContent(RunnableAction action) {
		UiEffects.slideOutRight(contentGroup, action);
	}

	protected void onAnimationEnd() {
		state = PopupState.Active;
	}

	public void setListener(ActionCallback action) {
		listener = action;
	}

	@Override
	public boolean remove() {
		// Only the first entry with this id is removed. buildLayout pushes each instance once, so
		// there is at most one.
		for (int i=0;i<GameData.popupStack.size();i++) {
			PopupLayer page = GameData.popupStack.get(i);
			if (page.sceneId.equals(sceneId)) {
				GameData.popupStack.remove(i);
				break;
			}
		}
		if (getStage() instanceof PlayScreen) {
			if (!(getParent() instanceof PopupLayer)) {
				ScreenManager.getInstance().getGame().hideBanner();
			}
		} else if (getStage() instanceof BabyLevel) {
			if (!(getParent() instanceof PopupLayer)) {
				ScreenManager.getInstance().getGame().changeBannerPosition(false);
			}
		}

		// The listener runs before super.remove() and after the stack entry is gone.
		if (listener!=null) {
			listener.onAction();
		}

		return super.remove();
	}

	public void dismiss() {

		// onClose runs only after the slide-out action finishes, and always before close().
		runOnContent(Actions.run(new Runnable() {
			@Override
			public void run() {
				onClose();
				close();
			}
		}));
	}
	
	public void close() {
		remove();	
	}

	protected void onClose() {

	}
	
	public void hideBackground() {
		backgroundHidden=true;
	}
	
	public void skipBanner() {
		bannerSkipped = true;
	}
}
