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
			    return service.rateGame();
			  }

			public void toggleMusic() {
			    service.exitApp();
			  }  
			
			
			public void playSound(String filename) {
			    service.openStorePage(filename);
			  }
			public void stopSound() {
			    service.showMoreApps();
			  }
			 public void playEffect(int x, int y) {
			    service.submitStars(x, y);
			  }
				public void showRate() {
				    service.showLeaderboards();
				  }

				public void showShare() {
				   service.countWormKilled();
				  }
   
	              public void showLeaderboard() {
   
					    service.countDragonKilled();
					  }

					public void showAchievements() {
					    service.countFruitRescued();
					  }
					public void hideAds() {
					    service.countFruitBabyGrown();
					  }

					public void showAds() {
					    service.countGoldenFruitFound();
					  }  
					public void showInterstitial() {
					    service.countKeyFound();
					  }
					public void showVideoAd() {
					    service.countFruitBabiesRescued();
					  }
					public void showBanner(int gravity, int marginBottom) {
					    service.unlockLevelAchievements(gravity, marginBottom);
					  }
					public void rateLater() {
					    service.showQuests();
					  }
					public void setHandler(ChoiceCallback callback) {
					    service.setQuestCallback(callback);
					  }
					public void onCreate22() {
					    service.submitBeatTheWormEvent();
					  }
					public void onLoad() {
					    service.submitGivePowerEvent();
					  }

					public void onSave() {
					    service.submitFeedByWaterEvent();
					  }

					public void onRestart() {
					    service.submitRescueDragonEvent();
					  }

					public void onBackPressed() {
					    service.submitGoldenFruitEvent();
					  }

					public void onTick() {
					    service.submitCollectFruitEvent();
					  }

					public void onFinish() {
					    service.submitFruitClimbEvent();
					  }
					public void showNotification() {
					    service.unlockFirstPrizeAchievement();
					  }

					public void cancelNotification() {
					    service.countStarCollected();
					  }
					public void sendReport() {
					    service.showAchievements();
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
					    service.saveScore(index, cost, callback);
					  }
					public void playAnimation(int index, int cost, boolean sound, int resId1, int resId2, FinishCallback callback) {
					    service.saveLevelScore(index, cost, sound, resId1, resId2, callback);
					  }
					public void setValue(PairsCallback callback, int value) {
					    service.getFriendsLastLevels(callback, value);
					  }
					public boolean canHandle(PlaceCallback callback) {
					    return service.loginFacebook(callback);
					  }
					/**
					 * RewardPanel draws baby2 only when its atlas is loaded.
					 */
					public boolean isBaby2Supported() {
					    return assetManager.isLoaded("sprite/baby2.pak");
					  }
					public boolean isVideoReady() {
					    return service.isFacebookLoggedIn();
					  }
					public void showVideoNow() {
					    service.logOutFacebook();
					  }
					public void setState(int value) {
					    service.showSmartWall(value);
					  }
					public void setListener(ConfirmCallback callback) {
					    service.showRewardedVideo(callback);
					  }

					public void runAction(ActionCallback callback) {
					    service.whenRewardedVideoReady(callback);
					  }

					public void openStore() {
					    service.showTriggerAds();
					  }
					public void runWhen(ActionCallback callback) {
					    service.whenTriggerAdsReady(callback);
					  }
					public void setEnabled(boolean enabled) {
					    service.changeBannerPosition(enabled);
					  }

					public void setRectWithAnchor(int width, int height, int x, int y, int alignX) {
					    service.submitWinLevel( width, height, x, y, alignX);
					  }
					public void setRect(int x, int y, int width, int height) {
					    service.submitWin(x, y, width, height);
					  }
					public void showDialog(int value, int gravity, int Scale, ActionCallback callback) {
					    service.showDialog(value, gravity, Scale, callback);
					  }
					public void showPopup(int x, int y, int duration, int Scale, ActionCallback callback) {
					    service.shareLevelWin(x, y, duration, Scale, callback);
					  }
					public void animateTo(int x, int y, int count, ActionCallback callback) {
					    service.shareHighScore(x, y, count, callback);
					  }

					public void addAction(ActionCallback callback) {
					    service.shareGame(callback);
					  }
					public void handle(PlaceCallback callback) {
					    service.syncScoresFromServer(callback);
					  }
					public void setSize(int width, int height) {
					    service.updateLastLevel(width, height);
					  }
					public void playEffectWithList(int index, int cost, TriplesCallback callback) {
					    service.getFacebookRankers(index, cost, callback);
					  }
					public void removeAction(ActionCallback callback) {
					    service.inviteFriends(callback);
					  }

					public void setTitle(String title) {
						service.logScreen(title);
					  }

					public void setTextAndDetail(String message, String title) {
						service.logButtonClick(message, title);
					  }
					/**
					 * LoadingScreen calls this with ("CurrentLanguage", language) after choosing a
					 * language on first run.
					 */
					public void setTitleAndMessage(String title, String message) {
					    service.setUserProperty(title, message);
					  }
					
					/**
					 * LoadingScreen passes this value to LocalizedStrings when no language has
					 * been stored yet.
					 */
					public String getLanguage() {
					    return service.getLanguageCode();
					  }
					public String getRegion() {
					    return service.getDeviceLanguageName();
					  }
					public String getUserId() {
					    return service.getEnglishLanguageName();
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
					    service.showBanner();
					  }

					/**
					 * Called from the LoadingScreen constructor, before any asset has been loaded.
					 */
					public void loadData() {
					    service.hideBanner();
					  }
				}
