/*
 * An Actor that draws one Sprite at a time, chosen from a libGDX Animation by the time elapsed.
 * The transform setters copy size, position, rotation, scale and origin onto every frame sprite,
 * because draw renders the sprite with its own transform. In NORMAL mode, act detects the end of
 * playback and then does one of three things: fades and then finishes and removes, finishes and
 * removes at once, or only finishes. finish fires onFinish at most once.
 */
package com.galravo.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.galravo.level.GameListener;

public class SpriteAnimation extends Actor {

	private GameListener.ActionCallback onFinish;
	Animation<Sprite> animation;
	/**
	 * While this is negative, act skips frame selection and draw renders nothing, which delays the
	 * start.
	 */
	float elapsed = 0f;
	Array<Sprite> frames;
	Sprite frame;
	private boolean looping = true;
	/**
	 * A value below 1 makes the end of playback fade alpha to this target over fadeDuration; the
	 * default Float.MAX_VALUE means no fade.
	 */
	private float fadeTarget;
	private float fadeDuration;
	private boolean finished = false;
	private int frameCount = 1;

	/**
	 * LOOP mode never matches the NORMAL check in act(), so finish() does not run unless setPlayMode
	 * changes the mode.
	 */
	public SpriteAnimation(Array<Sprite> frames, float frameDuration) {
		fadeTarget = Float.MAX_VALUE;
		// frames must be assigned before setSize, because setSize triggers the overridden
		// sizeChanged, which iterates frames.
		this.frames = frames;
		animation = new Animation<Sprite>(frameDuration, frames, Animation.PlayMode.LOOP);
		frame = animation.getKeyFrame(0f);
		super.setSize(frame.getWidth(), frame.getHeight());
	}

	public SpriteAnimation(Array<Sprite> frames, float frameDuration, int frameCount) {
		fadeTarget = Float.MAX_VALUE;
		this.frames = frames;

		// the frame sequence is repeated frameCount times
		Array<Sprite> animFrames = new Array<Sprite>(frames);
		for (int i = 1; i < frameCount; i++) {
			animFrames.addAll(frames);
		}
		// NORMAL mode is what lets act() detect the end of playback.
		animation = new Animation<Sprite>(frameDuration, animFrames, Animation.PlayMode.NORMAL);
		frame = animation.getKeyFrame(0f);
		super.setSize(frame.getWidth(), frame.getHeight());
	}

	public void setOnFinish(GameListener.ActionCallback onFinish) {
		this.onFinish = onFinish;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		elapsed += delta;
		if (elapsed < 0) {
			return;
		}
		// The frame is picked before the end check, so the last frame is still shown on the frame
		// where playback ends.
		frame = animation.getKeyFrame(elapsed);
		if (animation.getPlayMode() == Animation.PlayMode.NORMAL && animation.isAnimationFinished(elapsed)) {
			if (looping) {
				// finished makes sure the fade sequence is queued only once, even though this
				// branch is hit on every later frame; removal waits until the fade completes.
				if (fadeTarget < 1f) {
					if (!finished) {
						finished = true;
						addAction(Actions.sequence(
							Actions.alpha(fadeTarget, fadeDuration),
								Actions.run(new Runnable() {
								@Override
								public void run() {
									finish();
									remove();
								}
							})));
					}
				} else {
					finish();
					remove();
				}
			} else {
				// The actor stays on stage and keeps showing the last frame, since NORMAL mode
				// holds the final key frame.
				if (!finished) {
					finished = true;
					finish();
				}
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (elapsed < 0)
			return;
		// The actor's colour, including any alpha from the fade, is copied to the sprite each
		// draw.
		frame.setColor(getColor());
		frame.draw(batch);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		for (Sprite frame : frames) {
			frame.setSize(getWidth(), getHeight());
		}
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();
		for (Sprite frame : frames) {
			frame.setPosition(getX(), getY());
		}
	}

	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
		for (Sprite frame : frames) {
			frame.setRotation(getRotation());
		}
	}

	@Override
	public void rotateBy(float degrees) {
		super.rotateBy(degrees);
		for (Sprite frame : frames) {
			frame.setRotation(getRotation());
		}
	}

	@Override
	public void setScale(float scale) {
		setScale(scale, scale);
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		for (Sprite frame : frames) {
			frame.setScale(getScaleX(), getScaleY());
		}
	}

	@Override
	public void scaleBy(float scaleX, float scaleY) {
		super.scaleBy(scaleX, scaleY);
		for (Sprite frame : frames) {
			frame.setScale(getScaleX(), getScaleY());
		}
	}

	@Override
	public void setOrigin(float x, float y) {
		super.setOrigin(x, y);
		for (Sprite frame : frames) {
			frame.setOrigin(x, y);
		}
	}

	@Override
	public void setOrigin(int align) {
		super.setOrigin(align);
		for (Sprite frame : frames) {
			// Whatever alignment is passed, every sprite gets a centred origin.
			frame.setOriginCenter();
		}
	}

	public void setPlayMode(Animation.PlayMode mode) {
		animation.setPlayMode(mode);
	}

	protected void finish() {
		if (onFinish != null) {
			onFinish.onAction();
		}
		// Cleared whether or not it was set, so a later finish call does nothing until a new
		// callback is set.
		onFinish = null;
	}
}
