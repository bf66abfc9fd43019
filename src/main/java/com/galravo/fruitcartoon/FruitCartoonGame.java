package com.galravo.fruitcartoon;

import com.galravo.core.TextureAtlases;
import com.galravo.level.GameListener;
import com.galravo.level.GameListener.ActionCallback;
import com.galravo.level.GameListener.ChoiceCallback;
import com.galravo.level.GameListener.ConfirmCallback;
import com.galravo.level.GameListener.FinishCallback;
import com.galravo.level.GameListener.ItemsCallback;
import com.galravo.level.GameListener.PairsCallback;
import com.galravo.level.GameListener.PlaceCallback;
import com.galravo.level.GameListener.TriplesCallback;
import com.galravo.level.SettingsStore;
import com.galravo.manager.FontManager;
import com.galravo.manager.LocalizedStrings;
import com.galravo.manager.ScreenManager;
import com.galravo.manager.SoundManager;
import com.galravo.sprite.AnimatedActor;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.List;

/**
 * Root game object. It creates the shared asset manager and settings store as statics and forwards
 * every platform request to the GameListener passed to the constructor.
 */
public class FruitCartoonGame extends Game {
	 public enum Platform {
		    Desktop, Android, Web
		  }
		 /**
		  * Static so any screen can reach it through the class. It is null before create() and
		  * after dispose().
		  */
		 public static com.badlogic.gdx.assets.AssetManager assetManager;
		 /**
		  * Same lifetime as assetManager: assigned in create() and set to null in dispose().
		  */
		 public static SettingsStore preferences;
		 /**
		  * Starts as Desktop, and nothing in this class reassigns it.
		  */
		 public static Platform platform = Platform.Desktop;
		 private GameListener service;
		 private OrthographicCamera camera;

		  @Override
		  public void create() {
		    // The world is 640x960 units; the camera is centred on it.
		    camera = new OrthographicCamera(640, 960);
		    // Centring on half the viewport puts world (0,0) at the bottom-left corner. For
		    // 640x960 the camera position is (320,480).
		    camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
		    camera.update();
		    
		    assetManager = new com.badlogic.gdx.assets.AssetManager();

		    // Must exist before the loading screen is shown, because its show() reads and writes
		    // preferences.
		    preferences = new SettingsStore();
		    // Must precede showScreen(LOADING), because the LoadingScreen constructor calls
		    // getGame() on the manager.
		    ScreenManager.getInstance().setGame(this);
			ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LOADING);
		  }

		  @Override
		  public void dispose() {
		    // Game.dispose() hides the current screen first, so its hide() still sees live
		    // managers and preferences.
		    super.dispose();
		    preferences = null;

		    // Clear the shared sprite cache
		    AnimatedActor.spriteCache.clear();

		    ScreenManager.getInstance().dispose();
			SoundManager.getInstance().dispose();
			LocalizedStrings.getInstance().reset();
			FontManager.getInstance().dispose();
			TextureAtlases.disposeAtlases();
			assetManager.dispose();
			// Cleared last. Any access to assetManager after this throws a NullPointerException.
			assetManager = null;
		  }
		  
		  /**
		   * The methods from here on only delegate. The wrapper name often differs from the
		   * listener method it calls, so follow the call rather than the name.
		   */
		  public boolean isMusicEnabled() {
			    return service.isEnabled();
			  }

			public void toggleMusic() {
			    service.show2();
			  }  
			
			
			public void playSound(String filename) {
			    service.setText(filename);
			  }
			public void stopSound() {
			    service.hide();
			  }
			 public void playEffect(int x, int y) {
			    service.setPosition(x, y);
			  }
				public void showRate() {
				    service.update();
				  }

				public void showShare() {
				   service.layout();
				  }
   
	              public void showLeaderboard() {
   
					    service.onTouch();
					  }

					public void showAchievements() {
					    service.onKey();
					  }
					public void hideAds() {
					    service.onFocus();
					  }

					public void showAds() {
					    service.onBlur();
					  }  
					public void showInterstitial() {
					    service.onEnter();
					  }
					public void showVideoAd() {
					    service.onExit();
					  }
					public void showBanner(int gravity, int marginBottom) {
					    service.moveTo(gravity, marginBottom);
					  }
					public void rateLater() {
					    service.onDestroy2();
					  }
					public void setHandler(ChoiceCallback callback) {
					    service.setHandler(callback);
					  }
					public void onCreate22() {
					    service.onCreate22();
					  }
					public void onLoad() {
					    service.onLoad();
					  }

					public void onSave() {
					    service.onSave();
					  }

					public void onRestart() {
					    service.submitRescueDragonEvent();
					  }

					public void onBackPressed() {
					    service.submitGoldenFruitEvent();
					  }

					public void onTick() {
					    service.onTick();
					  }

					public void onFinish() {
					    service.onFinish();
					  }
					public void showNotification() {
					    service.onStop2();
					  }

					public void cancelNotification() {
					    service.onStart2();
					  }
					public void sendReport() {
					    service.onHide();
					  }

					/**
					 * The listener must not be null, because none of the delegating methods check
					 * it.
					 */
					public FruitCartoonGame(GameListener service) {
			    this.service = service;
					}
					
					/**
					 * An overload of playEffect(int, int), told apart by its extra callback
					 * parameter.
					 */
					public void playEffect(int index, int cost, FinishCallback callback) {
					    service.playEffect(index, cost, callback);
					  }
					public void playAnimation(int index, int cost, boolean sound, int resId1, int resId2, FinishCallback callback) {
					    service.playAnimation(index, cost, sound, resId1, resId2, callback);
					  }
					public void setValue(PairsCallback callback, int value) {
					    service.setValue(callback, value);
					  }
					public boolean canHandle(PlaceCallback callback) {
					    return service.canHandle(callback);
					  }
					/**
					 * RewardPanel draws baby2 only when its atlas is loaded.
					 */
					public boolean isBaby2Supported() {
					    return assetManager.isLoaded("sprite/baby2.pak");
					  }
					public boolean isVideoReady() {
					    return service.isFinished();
					  }
					public void showVideoNow() {
					    service.onResume2();
					  }
					public void setState(int value) {
					    service.setState(value);
					  }
					public void setListener(ConfirmCallback callback) {
					    service.setListener(callback);
					  }

					public void runAction(ActionCallback callback) {
					    service.runAction(callback);
					  }

					public void openStore() {
					    service.dismiss();
					  }
					public void runWhen(ActionCallback callback) {
					    service.runWhen(callback);
					  }
					public void setEnabled(boolean enabled) {
					    service.setEnabled(enabled);
					  }

					public void setRectWithAnchor(int width, int height, int x, int y, int alignX) {
					    service.setRectWithAnchor( width, height, x, y, alignX);
					  }
					public void setRect(int x, int y, int width, int height) {
					    service.setRect(x, y, width, height);
					  }
					public void showDialog(int value, int gravity, int Scale, ActionCallback callback) {
					    service.showDialog(value, gravity, Scale, callback);
					  }
					public void showPopup(int x, int y, int duration, int Scale, ActionCallback callback) {
					    service.showPopup(x, y, duration, Scale, callback);
					  }
					public void animateTo(int x, int y, int count, ActionCallback callback) {
					    service.animateTo(x, y, count, callback);
					  }

					public void addAction(ActionCallback callback) {
					    service.addAction(callback);
					  }
					public void handle(PlaceCallback callback) {
					    service.handleEvent(callback);
					  }
					public void setSize(int width, int height) {
					    service.setSize(width, height);
					  }
					public void playEffectWithList(int index, int cost, TriplesCallback callback) {
					    service.playEffectWithList(index, cost, callback);
					  }
					public void removeAction(ActionCallback callback) {
					    service.removeAction(callback);
					  }

					public void setTitle(String title) {
						service.setTitle(title);
					  }

					public void setTextAndDetail(String message, String title) {
						service.setTextAndDetail(message, title);
					  }
					/**
					 * LoadingScreen calls this with ("CurrentLanguage", language) after choosing a
					 * language on first run.
					 */
					public void setTitleAndMessage(String title, String message) {
					    service.setTitleAndMessage(title, message);
					  }
					
					/**
					 * LoadingScreen passes this value to LocalizedStrings when no language has
					 * been stored yet.
					 */
					public String getLanguage() {
					    return service.getLanguageCode();
					  }
					public String getRegion() {
					    return service.getMessage();
					  }
					public String getUserId() {
					    return service.getButtonText();
					  }
					public void setTextWithListener(String title, ConfirmCallback action) {
					    service.setTextWithListener(title, action);
					  }
					  
	
	    public void requestSignIn() {
              service.reset();
			}
					public void setItems(List<String> list, ItemsCallback callback) {
						service.setItems(list, callback);
					  }


					public void saveData() {
					    service.clear();
					  }

					/**
					 * Called from the LoadingScreen constructor, before any asset has been loaded.
					 */
					public void loadData() {
					    service.onPause2();
					  }
				}
