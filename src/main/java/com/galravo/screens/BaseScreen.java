/*
 * Base for screens that wrap a BaseStage. show() builds the stage through the overridable
 * createStage() and makes it the input processor. render() clears to black and, after each show(),
 * polls the asset manager until queued loading ends, then re-runs the stage's hide and show hooks
 * and fades the stage in. hide() discards the stage, so the next show() builds a fresh one.
 */
package com.galravo.screens;

import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.intro.BaseStage;
import com.galravo.intro.GameData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public abstract class BaseScreen implements Screen {
	protected BaseStage stage = null;
	private boolean firstFrame = true;
	protected BaseStage createStage() {
		return new BaseStage();
	}

	public void onEnter(){

	}
	public BaseScreen() {

	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (stage != null) {
			// Once pending assets are loaded, fade the stage in
			if (!firstFrame) {
				// update() loads a slice each frame and returns true once the queue is empty.
				// Setting firstFrame back to true makes this block run once per show().
				if(FruitCartoonGame.assetManager.update()) {
					firstFrame = true;
					stage.onHidden();
					stage.onShown();
					stage.getRoot().getColor().a = 0.3f;
					stage.show();
					stage.getRoot().addAction(Actions.alpha(1, 0.3f));
				}
			}
			stage.act(delta);
			// Checked again because hide() sets stage to null if acting leads to a screen change.
			if (stage != null) {
				stage.draw();
			}
		}
	}
	@Override
	public void show() {
		if (stage == null) {
			stage = createStage();
		}

		stage.addContent();
		stage.onShown();

		firstFrame = false;
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void hide() {
		GameData.popupStack.clear();
		if (stage != null) {
			stage.clear();
			stage.hide();
			stage = null;
		}
		Gdx.input.setInputProcessor(null);
		Gdx.input.setCatchBackKey(false);
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void pause() {
		if (stage != null) {
			stage.onPause();
		}
	}

	@Override
	public void resume() {
		if (stage != null) {
			stage.onResume();
		}
	}
}
