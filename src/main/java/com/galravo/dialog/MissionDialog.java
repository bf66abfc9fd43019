/*
 * Shows a message box with an optional confirm button, an optional Facebook button, a close button
 * and an optional baby figure above it, and plays a hello sound once built. The two show flags are
 * read only in buildLayout, so their setters take effect only when called before the layout is
 * built. Confirm runs onConfirm, if set, and then closes. When closeDelay is positive, act also
 * closes the dialog once that many seconds have passed while it is active.
 */
package com.galravo.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galravo.widgets.BabeActor;
import com.galravo.widgets.BoosterButton;
import com.galravo.widgets.SyncMode;
import com.galravo.widgets.TypewriterLabel;
import com.galravo.intro.BabyLevel;
import com.galravo.manager.FontManager;
import com.galravo.manager.SoundManager;
import com.galravo.level.GameListener;
import com.galravo.core.TextureAtlases;

public class MissionDialog extends PopupLayer {

	private String message;
	private String buttonText;

	private BitmapFont titleFont;
	/**
	 * Whole seconds; 0 or less turns the automatic close off.
	 */
	private int closeDelay = 0;
	float elapsed = 0;
	private GameListener.ActionCallback onConfirm;

	public MissionDialog(String buttonText, String message, GameListener.ActionCallback onConfirm, int closeDelay) {
		this.onConfirm = onConfirm;
		this.message = message;
		this.closeDelay = closeDelay;
		this.buttonText = buttonText;
	}

	private boolean showBaby = false;
	private boolean showFbLogout = false;

	@Override
	protected void buildLayout() {
		super.buildLayout();

		if (showBaby) {
			BabeActor baby = null;
			// On a BabyLevel stage the figure is always baby2. Elsewhere MathUtils.random(1, 3)
			// picks baby1, baby2 or baby3, both ends included.
			if (getStage() instanceof BabyLevel)
				baby = new BabeActor("baby" + 2);
			else
				baby = new BabeActor("baby" + MathUtils.random(1, 3));
			baby.returnToNormal();
			baby.setOrigin(Align.center);
			baby.setScale(1.4f);
			baby.setPosition((640f - baby.getWidth()) / 2, 635f);
			contentGroup.addActor(baby);

		}

		Image img = new Image(TextureAtlases.dialogScreenAtlas.findRegion("box_mission"));
		// The box is shrunk to 90% of its width and 80% of its height, centred across, with its
		// bottom at 300.
		img.setSize(img.getWidth() * 0.9f, img.getHeight() * 0.8f);
		img.setPosition((640f - img.getWidth()) / 2, 300);

		img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
		contentGroup.addActor(img);

		float centerX = img.getX() + img.getWidth() / 2;
		// An empty buttonText means no confirm button; any other value, null included, builds one.
		if (!"".equals(buttonText)) {
			BoosterButton buttonConfirm = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("dialog_button_bg"));
			buttonConfirm.setOrigin(Align.center);
			buttonConfirm.setCaptionAt(buttonText, FontManager.getInstance().getFont("button"), 13, 0);
			buttonConfirm.setScale(0.8f);
			// The button's unscaled box starts half its scaled height below the box's bottom, so
			// the button overlaps that edge.
			buttonConfirm.setPosition(centerX - buttonConfirm.getWidth() / 2, img.getY() - buttonConfirm.getHeight() * buttonConfirm.getScaleX() / 2);
			contentGroup.addActor(buttonConfirm);
			buttonConfirm.setClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					runOnContent(Actions.run(new Runnable() {
						@Override
						public void run() {
							if (onConfirm != null)
								onConfirm.onAction();
							close();
						}
					}));
				}
			}));
		}
		if (showFbLogout) {
			SyncMode btnFB = new SyncMode(TextureAtlases.dialogScreenAtlas.findRegion("btnFB"), TextureAtlases.dialogScreenAtlas.findRegion("btnFB_logout"),
					new GameListener.DoneCallback() {
						@Override
						public void onDone() {
							// onConfirm is called here without a null check, so it must be set
							// whenever showFbLogout is true.
							onConfirm.onAction();
							close();
						}
					});
			btnFB.setScale(1.5f);
			btnFB.setPosition(centerX - btnFB.getWidth() / 2, img.getY() + 60);
			contentGroup.addActor(btnFB);
		}

		BoosterButton buttonClose = new BoosterButton(TextureAtlases.dialogScreenAtlas.findRegion("btn_close"));
		// The close button sits 70 in from the box's top-right corner.
		buttonClose.setPosition(img.getX() + img.getWidth() - 70, img.getY() + img.getHeight() - 70);
		contentGroup.addActor(buttonClose);
		buttonClose.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				runOnContent(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
					}
				}));
			}
		}));

		titleFont = FontManager.getInstance().getFont("fntMission");

		TypewriterLabel headerText = new TypewriterLabel(message, titleFont);
		headerText.setSize(img.getWidth() - 40, 165);
		headerText.setWrap(true);
		headerText.setAlignment(Align.center);
		headerText.setPosition((640f - headerText.getWidth()) / 2, img.getY() + 60);
		headerText.setFontScale(0.8f);
		headerText.setTouchable(Touchable.disabled);
		// In Facebook mode the label moves up, clear of the button placed at img.getY() + 60.
		if (showFbLogout) {
			headerText.setHeight(100);
			headerText.setY(img.getY() + 135);
		}
		contentGroup.addActor(headerText);

		SoundManager.getInstance().playSound(SoundManager.SoundType.Hello);

	}

	@Override
	protected void onClose() {
		close();
	}

	public void setShowBaby(boolean showBaby) {
		this.showBaby = showBaby;
	}

	public void setShowFbLogout(boolean showFbLogout) {
		this.showFbLogout = showFbLogout;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// state is set to Out before the close is scheduled, so later frames do not schedule it
		// again. For example, with closeDelay 2 at 60 frames a second, the close comes after about
		// 120 frames.
		if (state == PopupState.Active) {
			if (closeDelay > 0) {
				elapsed += delta;
				if (elapsed >= closeDelay) {
					state = PopupState.Out;
					runOnContent(Actions.run(new Runnable() {
						@Override
						public void run() {
							close();
						}
					}));
				}
			}
		}
	}

}
