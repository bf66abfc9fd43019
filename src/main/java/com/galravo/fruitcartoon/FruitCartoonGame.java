/*
 * Runs the game as a libGDX Game. create() builds the camera, the shared asset manager and the
 * settings store, registers this instance with the ScreenManager singleton and opens the loading
 * screen. dispose() tears these down along with the singleton managers. The asset manager and
 * settings sit in public static fields so screens can reach them without a game reference, which
 * means they are null before create() and again after dispose(). Every other public method
 * forwards to the GameListener given to the constructor, passing arguments and callbacks through
 * unchanged, except isBaby2Supported, which asks the asset manager.
 */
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

public class FruitCartoonGame extends Game {
	 /**
	  * Platform value held by the static platform field below.
	  */
	 public enum Platform {
		    Desktop, Android, Web
		  }
		 /**
		  * Every screen queues and reads its assets here; it is set in create() and nulled at the
		  * end of dispose(), so reads outside that window get null.
		  */
		 public static com.badlogic.gdx.assets.AssetManager assetManager;
		 /**
		  * Settings read and written by screens such as LoadingScreen; like assetManager, it
		  * exists only between create() and dispose().
		  */
		 public static SettingsStore preferences;
		 /**
		  * Starts as Desktop.
		  */
		 public static Platform platform = Platform.Desktop;
		 /**
		  * Target of every forwarded call; it is set once, in the constructor.
		  */
		 private GameListener service;
		 private OrthographicCamera camera;

		  @Override
		  public void create() {
		    // The world is 640x960 units; the camera is centred on it.
		    camera = new OrthographicCamera(640, 960);
		    // With the 640x960 viewport, placing the camera at (320, 480) makes world x run from 0
		    // to 640 and y from 0 to 960, so the world origin is the bottom-left corner of the
		    // view.
		    camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
		    camera.update();
		    
		    // Must exist before any screen, since the loading screen queues all of its assets on
		    // it.
		    assetManager = new com.badlogic.gdx.assets.AssetManager();

		    preferences = new SettingsStore();
		    // Must precede setScreen(LOADING), because the LoadingScreen constructor calls
		    // getGame() on the manager.
		    ScreenManager.getInstance().setGame(this);
			// The loading screen's constructor already calls hideBanner() through the game, so the
			// listener has to be usable by the time create() runs.
			ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LOADING);
		  }

		  @Override
		  public void dispose() {
		    // Game.dispose() hides the current screen first, while the managers and the asset
		    // manager are still alive.
		    super.dispose();
		    preferences = null;

		    // Clear the shared sprite cache
		    AnimatedActor.spriteCache.clear();

		    // The singleton managers are released before the asset manager. That manager is
		    // disposed last and then cleared, so a later static read gets null rather than a
		    // disposed manager.
		    ScreenManager.getInstance().dispose();
			SoundManager.getInstance().dispose();
			LocalizedStrings.getInstance().reset();
			FontManager.getInstance().dispose();
			TextureAtlases.disposeAtlases();
			assetManager.dispose();
			assetManager = null;
		  }
		  
		  /**
		   * The methods from here on only delegate, mostly to the listener method of the same
		   * name.
		   */
		  public boolean rateGame() {
			    // Returns whatever the listener reports; no logic is added here.
			    return service.rateGame();
			  }

			public void exitApp() {
			    service.exitApp();
			  }  
			
			
			public void openStorePage(String packageId) {
			    service.openStorePage(packageId);
			  }
			public void showMoreApps() {
			    service.showMoreApps();
			  }
			 public void submitStars(int stars, int mode) {
			    service.submitStars(stars, mode);
			  }
				public void showLeaderboards() {
				    service.showLeaderboards();
				  }

				public void countWormKilled() {
				   service.countWormKilled();
				  }
   
	              public void countDragonKilled() {
   
					    service.countDragonKilled();
					  }

					public void countFruitRescued() {
					    service.countFruitRescued();
					  }
					public void countFruitBabyGrown() {
					    service.countFruitBabyGrown();
					  }

					public void countGoldenFruitFound() {
					    service.countGoldenFruitFound();
					  }  
					public void countKeyFound() {
					    service.countKeyFound();
					  }
					public void countFruitBabiesRescued() {
					    service.countFruitBabiesRescued();
					  }
					public void unlockLevelAchievements(int level, int mode) {
					    service.unlockLevelAchievements(level, mode);
					  }
					public void showQuests() {
					    service.showQuests();
					  }
					public void setQuestCallback(ChoiceCallback callback) {
					    service.setQuestCallback(callback);
					  }
					public void submitBeatTheWormEvent() {
					    service.submitBeatTheWormEvent();
					  }
					public void submitGivePowerEvent() {
					    service.submitGivePowerEvent();
					  }

					public void submitFeedByWaterEvent() {
					    service.submitFeedByWaterEvent();
					  }

					public void submitRescueDragonEvent() {
					    service.submitRescueDragonEvent();
					  }

					public void submitGoldenFruitEvent() {
					    service.submitGoldenFruitEvent();
					  }

					public void submitCollectFruitEvent() {
					    service.submitCollectFruitEvent();
					  }

					public void submitFruitClimbEvent() {
					    service.submitFruitClimbEvent();
					  }
					public void unlockFirstPrizeAchievement() {
					    service.unlockFirstPrizeAchievement();
					  }

					public void countStarCollected() {
					    service.countStarCollected();
					  }
					public void showAchievements() {
					    service.showAchievements();
					  }

					/**
					 * The listener stored here receives every forwarded call for the life of the
					 * game. Nothing here replaces it.
					 */
					public FruitCartoonGame(GameListener service) {
			    this.service = service;
					}
					
					public void saveScore(int score, int mode, FinishCallback callback) {
					    service.saveScore(score, mode, callback);
					  }
					public void saveLevelScore(int score, int level, boolean isNext, int stars, int cityId, FinishCallback callback) {
					    service.saveLevelScore(score, level, isNext, stars, cityId, callback);
					  }
					public void getFriendsLastLevels(PairsCallback callback, int cityId) {
					    service.getFriendsLastLevels(callback, cityId);
					  }
					public boolean loginFacebook(PlaceCallback callback) {
					    return service.loginFacebook(callback);
					  }
					/**
					 * RewardPanel draws baby2 only when its atlas is loaded.
					 */
					public boolean isBaby2Supported() {
					    // Asks the asset manager rather than the listener. During loading this
					    // holds only when LoadingScreen's random pick was 2; otherwise it becomes
					    // true once the batch queued by loadBackgrounds has finished.
					    return assetManager.isLoaded("sprite/baby2.pak");
					  }
					public boolean isFacebookLoggedIn() {
					    return service.isFacebookLoggedIn();
					  }
					public void logOutFacebook() {
					    service.logOutFacebook();
					  }
					public void showSmartWall(int type) {
					    service.showSmartWall(type);
					  }
					public void showRewardedVideo(ConfirmCallback callback) {
					    service.showRewardedVideo(callback);
					  }

					public void ifRewardedVideoReady(ActionCallback callback) {
					    service.ifRewardedVideoReady(callback);
					  }

					public void showTriggerAds() {
					    service.showTriggerAds();
					  }
					public void ifTriggerAdsReady(ActionCallback callback) {
					    service.ifTriggerAdsReady(callback);
					  }
					public void changeBannerPosition(boolean bottom) {
					    service.changeBannerPosition(bottom);
					  }

					public void submitWinLevel(int level, int stars, int score, int failCount, int mode) {
					    service.submitWinLevel( level, stars, score, failCount, mode);
					  }
					public void submitWin(int level, int mode, int score, int failCount) {
					    service.submitWin(level, mode, score, failCount);
					  }
					public void showDialog(int value, int gravity, int Scale, ActionCallback callback) {
					    // Scale is passed through under the name it has here, along with the other
					    // values.
					    service.showDialog(value, gravity, Scale, callback);
					  }
					public void shareLevelWin(int level, int mode, int score, int stars, ActionCallback callback) {
					    service.shareLevelWin(level, mode, score, stars, callback);
					  }
					public void shareHighScore(int mode, int level, int score, ActionCallback callback) {
					    service.shareHighScore(mode, level, score, callback);
					  }

					public void shareGame(ActionCallback callback) {
					    service.shareGame(callback);
					  }
					public void syncScoresFromServer(PlaceCallback callback) {
					    service.syncScoresFromServer(callback);
					  }
					public void updateLastLevel(int level, int cityId) {
					    service.updateLastLevel(level, cityId);
					  }
					public void getFacebookRankers(int cityId, int level, TriplesCallback callback) {
					    service.getFacebookRankers(cityId, level, callback);
					  }
					public void inviteFriends(ActionCallback callback) {
					    service.inviteFriends(callback);
					  }

					public void logScreen(String name) {
						service.logScreen(name);
					  }

					public void logButtonClick(String screen, String action) {
						service.logButtonClick(screen, action);
					  }
					public void setUserProperty(String key, String value) {
					    service.setUserProperty(key, value);
					  }
					
					public String getLanguage() {
					    // Maps to the listener's getLanguageCode. When no language is stored yet,
					    // LoadingScreen applies this code and saves whatever LocalizedStrings
					    // settles on.
					    return service.getLanguageCode();
					  }
					public String getDeviceLanguageName() {
					    return service.getDeviceLanguageName();
					  }
					public String getEnglishLanguageName() {
					    return service.getEnglishLanguageName();
					  }
					public void buyItem(String productId, ConfirmCallback callback) {
					    service.buyItem(productId, callback);
					  }
					  
	
	    public void turnOffAllAdv() {
              service.turnOffAllAdv();
			}
					public void getListPrice(List<String> list, ItemsCallback callback) {
						// The listener receives both the list and the callback; this class keeps
						// neither.
						service.getListPrice(list, callback);
					  }


					public void showBanner() {
					    service.showBanner();
					  }

					public void hideBanner() {
					    // LoadingScreen calls this from its constructor, so no banner shows during
					    // loading.
					    service.hideBanner();
					  }
				}
