/*
 * Shows a timed mission hint: a HelpBox holding a wrapped mission label, an optional row of reward
 * icons, and a random baby placed beside the label, all faded in. act counts the seconds and
 * closes the popup once delay is reached. If closable is set, the popup can also be dismissed by a
 * tap, but only after the intro animation ends. onClose fires the registered callback once.
 * hideBaby and closable take effect only if set before buildLayout and onAnimationEnd run.
 */
package com.galravo.dialog;

import com.galravo.core.TextureAtlases;
import com.galravo.core.UiEffects;
import com.galravo.intro.BaseStage;
import com.galravo.level.GameListener;
import com.galravo.manager.FontManager;
import com.galravo.manager.ScreenManager;
import com.galravo.widgets.BabeActor;
import com.galravo.widgets.HelpBox;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.TypewriterLabel;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class MissionPopup extends PopupLayer {

	TypewriterLabel missionLabel;
	BabeActor babyImage;

	Actor anchor;

	Vector2 position;
	float elapsed = 0;
	/**
	 * Measured in seconds and compared against the delta times summed in act.
	 */
	int delay = 2;
	public boolean closable = false;

	String rewards = "";
	String extra = "";

	private int style;

	private GameListener.ActionCallback callback;
	String title;
	BaseStage owner;

	boolean babyHidden = false;

	/**
	 * Used only as a flag here: when both are positive, buildLayout stretches the box vertically
	 * by 1.8.
	 */
	float width, height;

	public MissionPopup(BaseStage owner, int style, String title, float x, float y, int delay, Actor anchor) {
		this.owner = owner;
		this.title = title;
		this.style = style;
		position = new Vector2(x, y);
		this.delay = delay;
		this.anchor = anchor;
	}

	public MissionPopup(BaseStage owner, int style, String title, float x, float y, int delay, Actor anchor, float width, float height, String rewards, String extra) {
		this.owner = owner;
		this.title = title;
		this.style = style;
		position = new Vector2(x, y);
		this.delay = delay;
		this.anchor = anchor;
		this.width = width;
		this.height = height;

		this.rewards = rewards;
		this.extra = extra;
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		HelpBox box = new HelpBox(style, title);
		box.setPosition(position.x, position.y);
		if (width > 0 && height > 0) {
			box.setScale(1f, 1.8f);
		}
		contentGroup.addActor(box);

		missionLabel = new TypewriterLabel(title, FontManager.getInstance().getFont("fntMission"));
		missionLabel.setText(title);
		// The label fits inside the box's bar with 10 px to spare in each dimension, offset from
		// the popup position by the meter coordinates.
		missionLabel.setSize(box.getBarWidth() - 10, box.getBarHeight() - 10);
		missionLabel.setPosition(position.x + box.getMeterX() + 15, position.y + box.getMeterY() + 5);
		missionLabel.setWrap(true);
		missionLabel.fitToBounds();
		contentGroup.addActor(missionLabel);

		// With the content group at the origin, the positions computed from position are used
		// without any extra shift.
		contentGroup.setPosition(0f, 0f);

		if (!rewards.equals("") && !extra.equals("")) {
			addRewards(rewards, extra);
		}

		babyImage = new BabeActor("baby" + MathUtils.random(1, 3));

		babyImage.setY(position.y + box.getMeterY());

		// Styles 2 and 3 put the baby 20 px right of the label; every other style puts it 20 px to
		// its left.
		if (style == 2 || style == 3) {
			babyImage.setX(missionLabel.getX() + missionLabel.getWidth() + 20);
		} else {
			babyImage.setX(missionLabel.getX() - babyImage.getWidth() - 20);
		}

		// If the first choice leaves the 0 to 620 range, the baby is moved to the other side. For
		// example, a label at x 30 and a 100 px baby gives 30 - 100 - 20 = -90, so it moves right
		// of the label.
		if (babyImage.getX() < 0) {
			babyImage.setX(missionLabel.getX() + missionLabel.getWidth() + 20);
		} else if (babyImage.getX() + babyImage.getWidth() > 620) {
			babyImage.setX(missionLabel.getX() - babyImage.getWidth() - 20);
		}

		if (babyHidden)
			babyImage.setVisible(false);

		// Alpha is set to 0 at once, then a separate action fades it to 1 over 0.5 s.
		addAction(Actions.alpha(0.0f));
		addAction(Actions.alpha(1.0f, 0.5f));

		contentGroup.addActor(babyImage);

		ScreenManager.getInstance().getGame().hideBanner();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		elapsed += delta;
		if (elapsed >= delay) {
			// Float.MIN_VALUE is the smallest positive float, so this restarts the count rather
			// than stopping it.
			elapsed = Float.MIN_VALUE;
			close();
		}

	}

	@Override
	protected void onClose() {
		// The callback is cleared after it runs, so each callback set fires at most once.
		if (callback != null) {
			callback.onAction();
			callback = null;
		}
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (closable) {
			// The listener is added only after the intro animation, so an early tap cannot start
			// the close. Returning true claims the touch, and the popup fades out over 0.2 s
			// before closing.
			addListener(new InputListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					MissionPopup.this.addAction(Actions.sequence(Actions.alpha(0.0f, 0.2f), Actions.run(new Runnable() {

						@Override
						public void run() {
							close();
						}
					})));
					return true;
				}
			});
		}
	}

	@Override
	protected void animateIn() {
		UiEffects.fadeInFromCenter(contentGroup, Actions.run(new Runnable() {
			@Override
			public void run() {
				onAnimationEnd();
			}
		}));
	}

	@Override
	protected void runOnContent(RunnableAction actions) {
		// The content fades out before the given action runs.
		UiEffects.fadeOutThen(contentGroup, actions);
	}

	public void hideBaby() {
		babyHidden = true;
	}

	/**
	 * 
	 * Format: lbl:kind#lbl:kind
	 */
	protected void addRewards(String strRewards, String strExtra) {
		// Each '#' entry is split on ':' into a caption and an atlas region name; an entry without
		// ':' throws ArrayIndexOutOfBoundsException at parts[1].
		missionLabel.setHeight(70);
		missionLabel.fitToBounds();
		missionLabel.setY(missionLabel.getY() + 80);

		String[] arrRewards = strRewards.split("#");

		int rewardBgWidth = 90;
		float spacingWidth = 20;
		// Slots are 90 px with 20 px gaps: two rewards take 2*90 + 20 = 200 px, centred within the
		// label's width.
		float calcWidth = arrRewards.length * rewardBgWidth + (arrRewards.length - 1) * spacingWidth;

		float startX = missionLabel.getX() + (missionLabel.getWidth() - calcWidth) / 2;

		for (int i = 0; i < arrRewards.length; i++) {
			String[] parts = arrRewards[i].split(":");

			TypewriterLabel caption = new TypewriterLabel(parts[0], FontManager.getInstance().getFont("fntMission"));
			caption.setFontScaleX(0.9f);
			caption.setPosition(startX, missionLabel.getY() - 60);
			contentGroup.addActor(caption);

			RegionImage icon = new RegionImage(TextureAtlases.dialogScreenAtlas.findRegion(parts[1]));
			icon.setOrigin(Align.bottom);
			icon.setPosition(caption.getX() + caption.getPrefWidth() + 5, caption.getY() + 10);
			contentGroup.addActor(icon);

			startX += rewardBgWidth + spacingWidth;
		}

	}

	public void setCallback(GameListener.ActionCallback mCallback) {
		this.callback = mCallback;
	}
}
