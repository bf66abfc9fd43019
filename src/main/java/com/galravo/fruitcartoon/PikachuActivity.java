/*
 * Hosts the libGDX game on Android and answers the game's platform calls for ads, in-app
 * purchases, Facebook sharing and login, Play Games sign-in, achievements, leaderboards, quests
 * and events, Firebase analytics and remote config, and a backend score service. onCreate builds
 * everything in order: the game view, the service and Facebook singletons, a main-thread Handler,
 * the Play Games helper, analytics, the settings store, launch counters, ads, remote config and
 * purchases. Later game calls may come from the game's own thread, so most of them post their work
 * to that Handler to run on the UI thread. Two pieces of state are shared across methods: prefs
 * holds launch data and achievement counters, and pendingSignInAction lets a screen that needed
 * sign-in be opened again once onSignInSucceeded fires.
 */
package com.galravo.fruitcartoon;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
import com.galravo.manager.LocalizedStrings;
import com.galravo.util.AdsManager;
import com.galravo.util.AsyncApp42ServiceApi;
import com.galravo.util.FacebookManager;
import com.galravo.util.IabBroadcastReceiver;
import com.galravo.util.InAppPurchase;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.math.MathUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.example.games.basegameutils.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;
import java.util.Locale;

/**
 * Implements three listener roles at once: the game's GameListener (every overridden call the game
 * makes), the purchase broadcast listener (receivedBroadcast) and the Play Games helper listener
 * (onSignInSucceeded and onSignInFailed).
 */
public class PikachuActivity extends AndroidApplication implements GameListener, IabBroadcastReceiver.IabBroadcastListener, GameHelper.GameHelperListener {
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// Set before the game object is built below, so the game already sees Android as its
		// platform when it is created.
		FruitCartoonGame.platform = FruitCartoonGame.Platform.Android;
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration ();
		config.useCompass = false;
		// The wakelock keeps the screen on while the game runs; compass and accelerometer are off
		// because nothing here reads them.
		config.useWakelock = true;
		config.useAccelerometer = false;
		// The game view goes into this layout, and the same layout is handed to AdsManager.init,
		// so ads are placed in the same container as the game.
		RelativeLayout layout = new RelativeLayout(this);
		// Android requires window features to be requested before content is added, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// initializeForView builds the libGDX surface for the game with the config above and
		// returns it as a View to add to the layout.
		layout.addView(initializeForView (new FruitCartoonGame(this), config));
		// The shared service instance gets this activity as a back reference; it is paired with
		// dispose() in onDestroy.
		serviceApi = AsyncApp42ServiceApi.instance();
		serviceApi.activity = this;
		// Facebook's state is created from the saved bundle before the content is set and before
		// restoreLogin reads it.
		FacebookManager.getInstance().onCreate(this, savedInstanceState);
		setContentView (layout);
		FacebookManager.getInstance().restoreLogin();
		// A Handler built with no looper argument binds to the thread running onCreate, which is
		// the main thread, so every handler.post in this class runs on the UI thread. It must
		// exist before any game call that posts.
		handler = new Handler();
		if (playGameHelper == null) {
			// Created only when the field is still null, so a second onCreate on the same instance
			// keeps the existing helper.
			playGameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			// Allows one automatic sign-in try. Later sign-ins come from beginUserInitiatedSignIn
			// in showAchievements, showLeaderboards and showQuests.
			playGameHelper.setMaxAutoSignInAttempts(1);
			playGameHelper.setup(this);
		}
		analytics = FirebaseAnalytics.getInstance(this);
		hideSystemUi();
		// This store is the one the counters, the level sync and the language getters read later.
		// It must be set before initRemoteConfig, whose completion callback uses it.
		prefs = new SettingsStore();
		firstLaunch = false;
		// A stored value of 0 means the key was never written, which marks a first launch. On that
		// launch ads are switched on in the store.
		if(prefs.getLong("date_firstlaunch", 0L) == 0L) {
			prefs.putLong("date_firstlaunch", System.currentTimeMillis());
			prefs.setDisplayAdv(true);
			firstLaunch = true;
		}
		// This is the count before this launch. A first run reads 0 and stores 1; a third run
		// reads 2 and stores 3.
		int launch_count = prefs.getInt("launch_count", 0);
		prefs.putInt("launch_count", launch_count + 1);
		prefs.putBoolean("IsFromLoadingScreen", true);
		prefs.putLong("LastPlay", System.currentTimeMillis());
        // Saved before initRemoteConfig builds its own SettingsStore and reads launch_count.
        prefs.save();
		setUserProperty("LastPlay", System.currentTimeMillis() + "");
		// The ad setup gets the layout that holds the game and the display flag read from prefs.
		AdsManager.getInstance().init(this, layout, prefs.isDisplayAdv());
		// Interstitials stay off while the count read above is 0 or 1, which covers the first two
		// launches; from the third launch on they keep whatever AdsManager set.
		if(launch_count < 2)
			AdsManager.getInstance().setDisplayInterstitalAdv(false);
		// Starts an asynchronous fetch. Its callback sets the ad rate and may rewrite level
		// records in prefs.
		initRemoteConfig();
		InAppPurchase.getInstance().initOnCreate(this, new ActionCallback() {
			@Override
			public void onAction() {
				// The purchase callback only forwards the broadcast once prefs has been set.
				if(prefs != null) {
					InAppPurchase.getInstance().receivedBroadcast();
				}
			}
		});
        // The helper from the util package does the win submissions on worker threads. It is a
        // separate object from playGameHelper, which handles Play Games sign-in.
        gameHelper = new com.galravo.util.GameHelper(this);
	}

	/**
	 * Fetches remote config with a six-hour cache, or no cache in developer mode. When the fetch
	 * completes, it picks an interstitial rate based on how many launches came before and then
	 * syncs level records.
	 */
	private void initRemoteConfig() {
		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
		remoteConfig.setConfigSettings(configSettings);
		// Defaults from the XML resource answer every getLong and getString below until fetched
		// values are activated.
		remoteConfig.setDefaults(R.xml.remote_config_defaults);
		long cacheExpiration = 3600 * 6; // 6 hours in seconds
		// If in developer mode cacheExpiration is set to 0 so each fetch will retrieve values from
		// the server.
		if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			cacheExpiration = 0;
		}
		SettingsStore prefs = new SettingsStore();
		// onCreate saved the incremented launch_count just before this call; subtracting 1 steps
		// back to the count before this launch. For example, a stored 5 gives 4.
		final int launch_count = prefs.getInt("launch_count", 0) - 1;
		remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				// Fetched values become active only on success. On failure the reads below fall
				// back to values activated earlier or to the defaults.
				if (task.isSuccessful()) {
					remoteConfig.activateFetched();
				}
				long rate;
				// Picks the rate key by prior launch count: a stored 7 gives 6 and uses
				// interstitial_after_six, a stored 5 gives 4 and uses interstitial_after_four, and
				// a stored 3 gives 2 and uses interstital_begin.
				if(launch_count >= 6) {
					rate = remoteConfig.getLong("interstitial_after_six");
				}
				else if(launch_count >= 4) {
					rate = remoteConfig.getLong("interstitial_after_four");
				}
				else
					rate = remoteConfig.getLong("interstital_begin");
				AdsManager.getInstance().setTestRate(rate);
				// Runs inside the fetch callback, so it reads the values just activated.
				syncLevelsFromRemote();
			}
		});
	}

	/**
	 * Copies level records from remote config into prefs when the remote level_version is newer
	 * than both the version stored locally and the version built into the app. It then records
	 * which version is now in effect.
	 */
	private void syncLevelsFromRemote() {
		final long level_version = remoteConfig.getLong("level_version");
		// The game_code string resource must hold a plain integer, or parseInt throws.
		int code_version = Integer.parseInt(getString(R.string.game_code));
		int local_version = prefs.getInt("level_version");
		// Example: with local 3, built-in 2 and remote 5, records are copied and 5 is stored. With
		// built-in 6 and remote 5, the else branch stores 6 and copies nothing. With local 5,
		// built-in 2 and remote 5, neither branch runs.
		if(local_version < level_version && code_version < level_version) {
			// Walks modes 0, 1 and 2, the three modes getLevelCount is asked about here.
			for (int i = 0; i < 3; ++i) {
				int size = SettingsStore.getLevelCount(i);
				// Keys step by 100 per mode: "Mode0_1", "Mode0_101", "Mode0_201" and so on, up to
				// getLevelCount(mode).
				for(int j = 1; j <= size; j += 100) {
					String key = "Mode" + i + "_" + j;
					String recordLevel = remoteConfig.getString(key);
					if (recordLevel != null && !recordLevel.isEmpty()) {
						// A limit of -1 keeps trailing empty entries, so the list position k still
						// lines up with level j + k.
						String recordLevelArray[] = recordLevel.split(",", -1);
						for (int k = 0; k < recordLevelArray.length; ++k) {
							// Each entry must be an integer. Zero and negative values are skipped,
							// so they leave the local record alone. For example, key Mode0_101
							// with value "3,0,2" sets level 101 to 3, leaves 102 unchanged and
							// sets 103 to 2.
							int number = Integer.parseInt(recordLevelArray[k]);
							if (number > 0)
								prefs.setRecord(i, j + k, number);
						}
					}
				}
			}
			// Stored as an int, so later runs compare against this version and skip the copy until
			// remote moves ahead again.
			prefs.putInt("level_version", (int) level_version);
			prefs.save();
		}
		else if(code_version >= level_version) {
			prefs.putInt("level_version", code_version);
			prefs.save();
		}
	}

	/**
	 * Puts the window into sticky immersive mode on API 19 and up and installs a listener that
	 * reapplies the same flags. Lower versions keep only the fullscreen window flags set in
	 * onCreate.
	 */
	@SuppressLint("NewApi")
	private void hideSystemUi() {
		// Stored for onWindowFocusChanged. Until this runs the field is 0, so that method's
		// version check fails.
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
							| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			);
			final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// The listener acts only when the FULLSCREEN bit has been cleared, for example
					// after the user swipes the bars in. It then puts back the full flag set.
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
								| View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
				}
			});
		}
	}

	/**
	 * Reapplies the immersive flags each time the window regains focus, for example after a dialog
	 * or another activity closes, on the same API 19+ condition used in hideSystemUi.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
		}

	}

	/**
	 * Opens the store page for this package and returns true, or shows a toast and returns false
	 * when there is no network. The toast is posted because the game may call this off the UI
	 * thread.
	 */
	@Override
	public boolean rateGame() {
		if(!com.galravo.util.GameHelper.isHaveNetwork(this)) {
			handler.post(new Runnable() {
				@Override
				public void run () {
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
		final Intent marketFeedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		try
		{
			// Runs before the store is opened, so the dontshowagain flag and the achievement
			// request are made even if the market app is missing and the web fallback is used.
			unlockFriendlyAchievement();
			startActivity(marketFeedbackIntent);
		}
		catch (ActivityNotFoundException e)
		{
			// With no market app installed, the same intent is reused with the web URL for the
			// same package.
			marketFeedbackIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(marketFeedbackIntent);
		}
		return true;
	}

	/**
	 * Logs the click under the Exit Dialog screen with the package id in the action name, then
	 * opens that package's store page, falling back to the web URL when no market app handles it.
	 */
	@Override
	public void openStorePage(String packageId) {
		Intent marketFeedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
		try {
			logButtonClick("Exit Dialog", "LevelDownGame_" + packageId);
			startActivity(marketFeedbackIntent);
		}
		catch (ActivityNotFoundException e) {
			marketFeedbackIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
			startActivity(marketFeedbackIntent);
		}
	}

	/**
	 * Tries the market developer page, then the web page. A toast is shown only when neither can
	 * be opened.
	 */
	@Override
	public void showMoreApps() {
		Intent otherApps = new Intent(Intent.ACTION_VIEW);
		otherApps.setData(Uri.parse("market://developer?id=" + developerName));
		if (!tryStartActivity(otherApps)) {
			otherApps.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + developerName));
			if (!tryStartActivity(otherApps)) {
				Toast.makeText(this, "Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns false instead of throwing when no activity can handle the intent, which lets
	 * showMoreApps chain its fallbacks.
	 */
	private boolean tryStartActivity(Intent activity) {
		try {
			startActivity(activity);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	@Override
	public void showDialog(int time_spin_wheel, int max_turn, int luck_spin, ActionCallback callback) {

	}

	/**
	 * Shares a level win on the UI thread. It posts through FacebookManager first and opens a
	 * plain text share sheet only when that call returns false.
	 */
	@Override
	public void shareLevelWin(final int level, final int mode, final int score, final int stars, final ActionCallback callback) {
		handler.post(new Runnable() {

			@Override
			public void run () {
				if(!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				else {
					// Any stars value other than 2 or 3, including 0, is written as "one" in the
					// shared text.
					String stars_str = "one";
					if (stars == 2)
						stars_str = "two";
					else if (stars == 3)
						stars_str = "three";
					// The callback goes to postStatusUpdate. On a false return this method opens
					// the share sheet itself and then runs the callback directly.
					if (!FacebookManager.getInstance().postStatusUpdate(String.format(LocalizedStrings.getInstance().get("fb_share_win_level_title"), level, "Fruit Cartoon"),
							String.format(LocalizedStrings.getInstance().get("fb_share_win_level_content"), "Fruit Cartoon", score, level, stars_str),
							"https://play.google.com/store/apps/details?id=" + getPackageName(),
							"http://studio.example/logo/game.png", callback)) {
						shareText(String.format(LocalizedStrings.getInstance().get("fb_share_win_level_title"), level, "Fruit Cartoon"),
								String.format(LocalizedStrings.getInstance().get("fb_share_win_level_content"), "Fruit Cartoon", score, level, stars_str) +
								"\r\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
						if(callback != null)
							callback.onAction();
					}
				}
			}

		});
	}

	/**
	 * Same share flow as shareLevelWin for a high score, with the title taken unformatted and the
	 * level and score put into the content string.
	 */
	@Override
	public void shareHighScore(final int mode, final int level, final int score, final ActionCallback callback) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				if(!FacebookManager.getInstance().postStatusUpdate(LocalizedStrings.getInstance().get("fb_share_high_score_title"),
						String.format(LocalizedStrings.getInstance().get("fb_share_high_score_content"), level, score, "Fruit Cartoon"),
						"https://play.google.com/store/apps/details?id=" + getPackageName(),
						"http://studio.example/logo/game.png", callback)) {
					shareText(LocalizedStrings.getInstance().get("fb_share_high_score_title"), String.format(LocalizedStrings.getInstance().get("fb_share_high_score_content"), level, score, "Fruit Cartoon") +
							"\r\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
					if(callback != null)
						callback.onAction();
				}
			}

		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets FacebookManager add its own state to the bundle that onCreate later passes back to
		// it.
		FacebookManager.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Posts to the UI thread and submits stars to a Play Games leaderboard only while signed in;
	 * otherwise the value is dropped and nothing retries it.
	 */
	@Override
	public void submitStars(final int stars, final int mode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (playGameHelper.isSignedIn()) {
					String leaderboard_string = "";
					// Mode 1 uses the story leaderboard, and every other mode uses campaign. stars
					// is the value submitted.
					if(mode == 1)
						leaderboard_string = getString(R.string.leaderboard_story_mode_achieved_stars);
					else
						leaderboard_string = getString(R.string.leaderboard_campaign_mode_achieved_stars);
					if(leaderboard_string != "")
						Games.Leaderboards.submitScore(playGameHelper.getApiClient(), leaderboard_string, stars);
				}
			}
		});
	}

	/**
	 * Opens the Play Games leaderboard list when signed in, or starts sign-in and queues the
	 * screen for onSignInSucceeded.
	 */
	@Override
	public void showLeaderboards() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (playGameHelper.isSignedIn()) {
					startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(playGameHelper.getApiClient()), RC_UNUSED);
				} else {
					// 2 makes onSignInSucceeded call showLeaderboards() again once sign-in completes.
					pendingSignInAction = 2;
					playGameHelper.beginUserInitiatedSignIn();
				}
			}
		});
	}

	/**
	 * Hands each result first to in-app purchase, then to the Play Games helper, then to Facebook.
	 * super sees the result only when the purchase handler returns true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(InAppPurchase.getInstance().onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
		// 10001: Play Games asks for a reconnect
		if(requestCode == RC_UNUSED && resultCode == 10001)
			playGameHelper.disconnect();
		else
			playGameHelper.onActivityResult(requestCode, resultCode, data);
		// Facebook receives every result, whatever the earlier handlers did with it.
		FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ad calls below are posted so AdsManager is always used from the UI thread, whichever
	 * thread the game calls from.
	 */
	@Override
	public void showSmartWall(final int type) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdsManager.getInstance().showSmartWall(type);
			}
		});
	}

	@Override
	public void showRewardedVideo(final ConfirmCallback listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdsManager.getInstance().showRewardedVideo(listener);
			}
		});
	}

	@Override
	public void ifRewardedVideoReady(final ActionCallback callback) {
		// When offline nothing is posted, so the callback is never called. The game gets no answer
		// rather than a negative one.
		if(com.galravo.util.GameHelper.isHaveNetwork(this)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AdsManager.getInstance().isHaveRewardedVideo(callback);
				}
			});
		}
	}

	@Override
	public void showTriggerAds() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdsManager.getInstance().showTriggerAds();
			}
		});
	}

	@Override
	public void ifTriggerAdsReady(final ActionCallback callback) {
		// Same as ifRewardedVideoReady: offline means no post and no callback.
		if(com.galravo.util.GameHelper.isHaveNetwork(this)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AdsManager.getInstance().isHaveTriggerAds(callback);
				}
			});
		}
	}

	/**
	 * Each call starts a new thread so the util helper's submission work does not block the
	 * caller.
	 */
	@Override
	public void submitWin(final int level, final int mode, final int score, final int failCount) {
		new Thread(new Runnable() {
			public void run() {
				gameHelper.submitWin(PikachuActivity.this, level, mode, score, failCount);
			}
		}).start();
	}

	/**
	 * Same one-thread-per-call pattern as submitWin, with stars and mode also passed along.
	 */
	@Override
	public void submitWinLevel(final int level, final int stars, final int score, final int failCount, final int mode) {
		new Thread(new Runnable() {
			public void run() {
				gameHelper.submitWinLevel(PikachuActivity.this, level, stars, score, failCount, mode);
			}
		}).start();
	}

	/**
	 * AdsManager resumes before the libGDX super call and Facebook after it; onPause and onDestroy
	 * follow the same pattern.
	 */
	@Override
	public void onResume() {
		AdsManager.getInstance().onResume();
		super.onResume();
		FacebookManager.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		AdsManager.getInstance().onPause();
		super.onPause();
		FacebookManager.getInstance().onPause(this);
	}

	@Override
	public void onDestroy() {
		AdsManager.getInstance().onDestroy();
		super.onDestroy();
		FacebookManager.getInstance().onDestroy();
		InAppPurchase.getInstance().onDestroy(this);
		// Releases the shared service instance that onCreate pointed at this activity.
		AsyncApp42ServiceApi.instance().dispose();
	}

	@Override
	public void onSignInFailed() {

	}

	/**
	 * Called by the Play Games helper after each successful sign-in.
	 */
	@Override
	public void onSignInSucceeded() {
		// Replays the action that started sign-in (1 = showAchievements, 2 = showLeaderboards, 3 = showQuests while
		// online), then clears it to -1 so it runs only once.
		if (pendingSignInAction == 1) {
			showAchievements();
		} else if(pendingSignInAction == 2) {
			showLeaderboards();
		} else if(pendingSignInAction == 3 && com.galravo.util.GameHelper.isHaveNetwork(this)) {
			showQuests();
		}
		pendingSignInAction = -1;
		// A new quest listener is registered on each sign-in success. Completed quests are claimed
		// for their current milestone and reported through questCallback.
		Games.Quests.registerQuestUpdateListener(playGameHelper.getApiClient(), new QuestUpdateListener(){
			@Override
			public void onQuestCompleted(Quest quest) {
				try {
					// The claim comes first; if it throws, the catch below swallows the exception
					// and questCallback is not called.
					Games.Quests.claim(playGameHelper.getApiClient(), quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
					if (questCallback != null) {
						// The reward defaults to 3 coins and is overridden by the first marker
						// found in the description, checked in the order +3, +4, +5, +6, +8, +10,
						// +12. For example, a description with "+5" gives 5 coins.
						int coins = 3;
						String quest_reward = quest.getDescription();
						if(quest_reward != null) {
							if (quest_reward.contains("+3"))
								coins = 3;
							else if (quest_reward.contains("+4"))
								coins = 4;
							else if (quest_reward.contains("+5"))
								coins = 5;
							else if (quest_reward.contains("+6"))
								coins = 6;
							else if (quest_reward.contains("+8"))
								coins = 8;
							else if (quest_reward.contains("+10"))
								coins = 10;
							else if (quest_reward.contains("+12"))
								coins = 12;
						}
						questCallback.onChoice(quest.getName(), coins);
					}
				}
				catch (Exception ex) {

				}
			}
		});
	}

	/**
	 * Nothing is sent and the callback is not called while offline. The score goes to the backend
	 * under the signed-in user's id.
	 */
	@Override
	public void saveScore(final int score, final int mode, final FinishCallback callback) {
		if(com.galravo.util.GameHelper.isHaveNetwork(this)) {
			{
				// The mode goes in the middle slot and the last slot is fixed at 1. For example,
				// mode 7 gives "..._7_1".
				String key_name = "FruitCartoon_" + mode + "_1";
				serviceApi.saveUserScore(key_name, serviceApi.fbUserID, score, callback);
			}
		}
	}

	/**
	 * Saves the score for one city and level, and when isNext is set also moves the backend's last
	 * level forward by one. For example, level 15 with isNext stores 16.
	 */
	@Override
	public void saveLevelScore(final int score, final int level, final boolean isNext, final int stars,
							  final int cityID, final FinishCallback callback) {
		if(com.galravo.util.GameHelper.isHaveNetwork(this)) {
			{
				// The key is city then level, for example city 2, level 15 gives "..._2_15".
				// getFacebookRankers reads the same form.
				String key_name = "FruitCartoon_" + cityID + "_" + level;
				serviceApi.saveUserScore(key_name, serviceApi.fbUserID, score, callback);
				if(isNext)
					serviceApi.updateLastLevel(level + 1, cityID, serviceApi.fbUserID);
			}
		}
	}

	/**
	 * Offline calls are dropped; nothing queues them for later.
	 */
	@Override
	public void updateLastLevel(final int level, final int cityId) {
		if(com.galravo.util.GameHelper.isHaveNetwork(this)) {
				serviceApi.updateLastLevel(level, cityId, serviceApi.fbUserID);
		}
	}

	/**
	 * Needs both network and a Facebook login. If either is missing the callback is never called.
	 */
	@Override
	public void getFacebookRankers(final int cityId, final int level, final TriplesCallback callback) {
		if(com.galravo.util.GameHelper.isHaveNetwork(this) && FacebookManager.getInstance().isLogin()) {
				serviceApi.getTopNRankersFromFacebook("FruitCartoon_" + cityId + "_" + level, FacebookManager.getInstance().getAccessToken(), callback);
		}
	}

	/**
	 * Always returns true right away. Linking to the backend happens later, in the login callback,
	 * through linkFacebookAccount.
	 */
	@Override
	public boolean loginFacebook(final PlaceCallback callback) {
		FacebookManager.getInstance().login(this, new ActionCallback() {
			@Override
			public void onAction() {
				linkFacebookAccount(callback);
			}
		});
		return true;
	}

	@Override
	public void logOutFacebook() {
		FacebookManager.getInstance().logOut();
	}

	/**
	 * Links the backend user id to the current Facebook access token; offline calls do nothing and
	 * the callback is not called.
	 */
	public void linkFacebookAccount(PlaceCallback callback) {
		if(com.galravo.util.GameHelper.isHaveNetwork(this))
			serviceApi.linkUserFacebookAccount(serviceApi.fbUserID, FacebookManager.getInstance().getAccessToken(), callback);
	}

	@Override
	public void syncScoresFromServer(PlaceCallback callback) {
		// Pulls scores from the backend into local storage only when online.
		if(com.galravo.util.GameHelper.isHaveNetwork(this))
			serviceApi.synScoreServerToLocal(callback);
	}

	/**
	 * Unlike the other backend calls, this one is made without a network check.
	 */
	@Override
	public void getFriendsLastLevels(PairsCallback callback, int city_id) {
		serviceApi.getLastLevelOfFriends(callback, city_id);
	}

	/**
	 * Counts a worm kill in prefs and now and then pushes the running total to three Play Games
	 * achievements.
	 */
	@Override
	public void countWormKilled () {
		// The count is saved on every call, so kills made while signed out or offline build up
		// until a push succeeds.
		final int worm_killed = prefs.getInt("KillWorm", 0) + 1;
		prefs.putInt("KillWorm", worm_killed);
		prefs.save();
		// libGDX random(5) returns an integer from 0 to 5 inclusive, so a push is tried on about
		// one call in six.
		if(MathUtils.random(5) == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						// Each of the three achievements is increased by the whole stored count.
						// For example, 4 saved kills add 4 to the 10, 30 and 60 worm achievements.
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_beat_10_worms), worm_killed);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_beat_30_worms), worm_killed);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_beat_60_worms), worm_killed);
						// The reset runs only after the increments were sent while signed in and
						// online; otherwise the total stays stored for the next try.
						prefs.putInt("KillWorm", 0);
						prefs.save();
					}
				}
			});
		}
	}

	@Override
	public void countDragonKilled() {
		// Same counter rule as countWormKilled(): saved every call, reset only after a signed-in, online
		// push.
		final int dragon_killed = prefs.getInt("KillDragon", 0) + 1;
		prefs.putInt("KillDragon", dragon_killed);
		prefs.save();
		if(MathUtils.random(5) == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_beat_10_dragons), dragon_killed);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_beat_30_dragons), dragon_killed);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_beat_60_dragons), dragon_killed);
						prefs.putInt("KillDragon", 0);
						prefs.save();
					}
				}
			});
		}
	}

	@Override
	public void countFruitRescued() {
		// Same counter rule as countWormKilled(), for "RescueFruit".
		final int rescued = prefs.getInt("RescueFruit", 0) + 1;
		prefs.putInt("RescueFruit", rescued);
		prefs.save();
		if(MathUtils.random(5) == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_break_10_chains_to_rescue_fruits), rescued);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_break_30_chains_to_rescue_fruits), rescued);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_break_60_chains_to_rescue_fruits), rescued);
						prefs.putInt("RescueFruit", 0);
						prefs.save();
					}
				}
			});
		}
	}

	@Override
	public void countFruitBabyGrown() {
		// Same counter rule as countWormKilled(), for "FruitBabiesGrowUp".
		final int grown = prefs.getInt("FruitBabiesGrowUp", 0) + 1;
		prefs.putInt("FruitBabiesGrowUp", grown);
		prefs.save();
		if(MathUtils.random(5) == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_feed_30_fruit_babies_grow_up), grown);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_feed_100_fruit_babies_grow_up), grown);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_feed_200_fruit_babies_grow_up), grown);
						prefs.putInt("FruitBabiesGrowUp", 0);
						prefs.save();
					}
				}
			});
		}
	}

	@Override
	public void countGoldenFruitFound() {
		// Same counter rule as countWormKilled(), for "GoldenFruit".
		final int gold = prefs.getInt("GoldenFruit", 0) + 1;
		prefs.putInt("GoldenFruit", gold);
		prefs.save();
		if(MathUtils.random(5) == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_find_80_legend_golden_fruits), gold);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_find_150_legend_golden_fruits), gold);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_find_300_legend_golden_fruits), gold);
						prefs.putInt("GoldenFruit", 0);
						prefs.save();
					}
				}
			});
		}
	}

	@Override
	public void countKeyFound() {
		// Same counter rule as countWormKilled(), for "increaseFindKey".
		final int key = prefs.getInt("increaseFindKey", 0) + 1;
		prefs.putInt("increaseFindKey", key);
		prefs.save();
		if(MathUtils.random(5) == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_find_50_keys_to_help_fruit_babies_escape), key);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_find_150_keys_to_help_fruit_babies_escape), key);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_find_300_keys_to_help_fruit_babies_escape), key);
						prefs.putInt("increaseFindKey", 0);
						prefs.save();
					}
				}
			});
		}
	}

	@Override
	public void countFruitBabiesRescued() {
		// Same counter rule as countWormKilled(), for "RescueFruitBabies".
		final int sky = prefs.getInt("RescueFruitBabies", 0) + 1;
		prefs.putInt("RescueFruitBabies", sky);
		prefs.save();
		if(MathUtils.random(5) == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_rescue_10_fruit_babies), sky);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_rescue_30_fruit_babies), sky);
						Games.Achievements.increment(playGameHelper.getApiClient(), getString(R.string.achievement_rescue_60_fruit_babies), sky);
						prefs.putInt("RescueFruitBabies", 0);
						prefs.save();
					}
				}
			});
		}
	}

	@Override
	public boolean isFacebookLoggedIn() {
		return FacebookManager.getInstance().isLogin();
	}

	/**
	 * The star total is stored and saved on every call; nothing here resets it.
	 */
	@Override
	public void countStarCollected() {
		final int total_star = prefs.getInt("StarCollector", 0) + 1;
		prefs.putInt("StarCollector", total_star);
		prefs.save();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
				}
			}
		});

	}

	/**
	 * Stores dontshowagain = true in a new SettingsStore and, on the UI thread, unlocks the
	 * friendly achievement when signed in. rateGame calls this before opening the store.
	 */
	public void unlockFriendlyAchievement(){
		SettingsStore prefs = new SettingsStore();
		prefs.putBoolean("dontshowagain", true);
		prefs.save();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(playGameHelper.isSignedIn())
					Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_friendly_achievement));
			}
		});
	}

	/**
	 * The stored flag is set only after a signed-in unlock, so calls made while signed out keep
	 * trying on later calls.
	 */
	@Override
	public void unlockFirstPrizeAchievement() {
		Boolean hasUnlockFirstPrize = prefs.getBoolean("unlockWonFirstDailyPrize", false);
		if(!hasUnlockFirstPrize) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(playGameHelper.isSignedIn()) {
						Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_won_first_prize));
						prefs.putBoolean("unlockWonFirstDailyPrize", true);
						prefs.save();
					}
				}
			});
		}
	}

	/**
	 * Set during onCreate; nothing else in this class reads it.
	 */
	private boolean firstLaunch;
	/**
	 * Settings store created in onCreate. It holds launch data, the achievement counters, the
	 * level records and the chosen language.
	 */
	private SettingsStore prefs;

	/**
	 * Set by setQuestCallback and read by the quest listener in onSignInSucceeded; while null,
	 * completed quests are claimed but not reported.
	 */
	private ChoiceCallback questCallback;

	/**
	 * Util-package helper used by the submitWin calls; set at the end of onCreate.
	 */
	private com.galravo.util.GameHelper gameHelper;

	/**
	 * Developer id used in both store URLs built by showMoreApps.
	 */
	private final String developerName = "ExampleStudio";
	/**
	 * Image passed to Facebook by shareGame and inviteFriends.
	 */
	private final String iconUrl = "https://scontent.xx.fbcdn.net/t45.1600-4/17312823_6063596975176_5327985245121675264_n.png";

	/**
	 * Opens the achievements screen when signed in, or starts sign-in and queues the screen for
	 * onSignInSucceeded.
	 */
	@Override
	public void showAchievements() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (playGameHelper.isSignedIn()) {
					startActivityForResult(Games.Achievements.getAchievementsIntent(playGameHelper.getApiClient()), RC_UNUSED);
				}
				else {
					// 1 makes onSignInSucceeded call showAchievements() once sign-in completes.
					pendingSignInAction = 1;
					playGameHelper.beginUserInitiatedSignIn();
				}
			}
		});
	}

	/**
	 * The quests screen needs both sign-in and network. If either is missing, a user sign-in is
	 * started.
	 */
	@Override
	public void showQuests() {
		handler.post(new Runnable() {
			@Override
			public void run () {
				if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Intent intent = Games.Quests.getQuestsIntent(playGameHelper.getApiClient(), Quests.SELECT_ALL_QUESTS);
					// Opened with request code 0, so onActivityResult passes its result to the
					// Play Games helper instead of the RC_UNUSED branch.
					startActivityForResult(intent, 0);
				} else {
					// 3 makes onSignInSucceeded call showQuests() again once sign-in completes.
					pendingSignInAction = 3;
					playGameHelper.beginUserInitiatedSignIn();
				}
			}
		});
	}

	@Override
	public void setQuestCallback(ChoiceCallback callback) {
		// Replaces any earlier callback; the quest listener reads the field at the time each quest
		// completes.
		questCallback  = callback;
	}

	/**
	 * Pushes the beat-the-worm event count to Play Games and clears it. The later submit*Event
	 * methods follow the same pattern, each with its own key.
	 */
	@Override
	public void submitBeatTheWormEvent() {
		// These counters live in the game's static preferences, not in the prefs field. A count of
		// 0 posts nothing.
		final int the_worm = FruitCartoonGame.preferences.getInt("EventBeatTheWorm", 0);
		if(the_worm > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						// Adds the whole stored count at once. For example, 7 stored raises the
						// event by 7, and the key is then set back to 0.
						Games.Events.increment(playGameHelper.getApiClient(), getString(R.string.event_beat_the_worms_out_of_sky_farm), the_worm);
						FruitCartoonGame.preferences.putInt("EventBeatTheWorm", 0);
						FruitCartoonGame.preferences.save();
					}
				}
			});
		}
	}

	@Override
	public void submitGivePowerEvent() {
		// Same pattern as submitBeatTheWormEvent, for the nutrient event counter.
		final int give_power = FruitCartoonGame.preferences.getInt("EventGivePowerByNutrient", 0);
		if(give_power > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Events.increment(playGameHelper.getApiClient(), getString(R.string.event_give_power_to_fruit_babies_by_nutrient), give_power);
						FruitCartoonGame.preferences.putInt("EventGivePowerByNutrient", 0);
						FruitCartoonGame.preferences.save();
					}
				}
			});
		}
	}

	@Override
	public void submitFeedByWaterEvent() {
		// Same pattern as submitBeatTheWormEvent, for the water event counter.
		final int water = FruitCartoonGame.preferences.getInt("EventFeedByWater", 0);
		if(water > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Events.increment(playGameHelper.getApiClient(), getString(R.string.event_feed_fruit_babies_by_cool_water), water);
						FruitCartoonGame.preferences.putInt("EventFeedByWater", 0);
						FruitCartoonGame.preferences.save();
					}
				}
			});
		}
	}

	@Override
	public void submitRescueDragonEvent() {
		// Same pattern, for the dragon rescue event counter.
		final int dragon = FruitCartoonGame.preferences.getInt("EventRescueFruitDragon", 0);
		if(dragon > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Events.increment(playGameHelper.getApiClient(), getString(R.string.event_rescue_fruit_babies_from_dragon), dragon);
						FruitCartoonGame.preferences.putInt("EventRescueFruitDragon", 0);
						FruitCartoonGame.preferences.save();
					}
				}
			});
		}
	}

	@Override
	public void submitGoldenFruitEvent() {
		// Same pattern, for the golden fruit event counter.
		final int golden = FruitCartoonGame.preferences.getInt("EventFindGoldenFruit", 0);
		if(golden > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Events.increment(playGameHelper.getApiClient(), getString(R.string.event_find_legend_golden_fruits), golden);
						FruitCartoonGame.preferences.putInt("EventFindGoldenFruit", 0);
						FruitCartoonGame.preferences.save();
					}
				}
			});
		}
	}

	@Override
	public void submitCollectFruitEvent() {
		// Same pattern, for the fruit collection event counter.
		final int fruit = FruitCartoonGame.preferences.getInt("EventCollectFruit", 0);
		if(fruit > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Events.increment(playGameHelper.getApiClient(), getString(R.string.event_collect_to_protect_fruits_from_sky_farm), fruit);
						FruitCartoonGame.preferences.putInt("EventCollectFruit", 0);
						FruitCartoonGame.preferences.save();
					}
				}
			});
		}
	}

	@Override
	public void submitFruitClimbEvent() {
		// Same pattern, for the climb event counter.
		final int climb = FruitCartoonGame.preferences.getInt("EventFruitClimbTop", 0);
		if(climb > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playGameHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
						Games.Events.increment(playGameHelper.getApiClient(), getString(R.string.event_help_fruit_babies_climb_top_to_go_home), climb);
						FruitCartoonGame.preferences.putInt("EventFruitClimbTop", 0);
						FruitCartoonGame.preferences.save();
					}
				}
			});
		}
	}

	/**
	 * Set in onCreate before setUserProperty first uses it, so the log methods below rely on
	 * onCreate having run.
	 */
	private FirebaseAnalytics analytics;
	/**
	 * Main-thread Handler from onCreate; every post in this class goes through it.
	 */
	private Handler handler;
	/**
	 * Written once by hideSystemUi and read by onWindowFocusChanged.
	 */
	private int sdkVersion;
	/**
	 * Request code for the achievements and leaderboards screens. onActivityResult compares
	 * against it.
	 */
	private final int RC_UNUSED = 5001;
	/**
	 * -1 means nothing pending, 1 means showAchievements, 2 means showLeaderboards, 3 means showQuests.
	 */
	private int pendingSignInAction = -1;

	/**
	 * Play Games client helper; this activity is its listener through setup(this) in onCreate.
	 */
	private GameHelper playGameHelper;
	/**
	 * Shared backend service instance from onCreate; fbUserID on it identifies the user in each
	 * save and link call.
	 */
	private AsyncApp42ServiceApi serviceApi;
	/**
	 * Set by initRemoteConfig and read again by syncLevelsFromRemote inside the fetch callback.
	 */
	private FirebaseRemoteConfig remoteConfig;

	/**
	 * Shares the game through FacebookManager, with iconUrl as the image. When the post call
	 * returns false, it falls back to a text share sheet and runs the callback itself.
	 */
	@Override
	public void shareGame(ActionCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				if(!FacebookManager.getInstance().postStatusUpdate(
						String.format(LocalizedStrings.getInstance().get("fb_share_game_title"), "Fruit Cartoon"),
						String.format(LocalizedStrings.getInstance().get("fb_share_game_content"), "Fruit Cartoon"),
						"https://play.google.com/store/apps/details?id=" + getPackageName(),
						iconUrl, callback)) {
					shareText(String.format(LocalizedStrings.getInstance().get("fb_share_game_title"), "Fruit Cartoon"),
							String.format(LocalizedStrings.getInstance().get("fb_share_game_content"), "Fruit Cartoon") +
									"\r\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
					if(callback != null)
						callback.onAction();
				}
			}

		});
	}

	/**
	 * Posts a Facebook invite on the UI thread with a fixed app link and iconUrl; the callback is
	 * handed to FacebookManager.
	 */
	@Override
	public void inviteFriends(ActionCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				FacebookManager.getInstance().inviteFriends(PikachuActivity.this,
						"https://fb.me/APP_LINK_ID",
						iconUrl,
						callback);

			}
		});
	}

	/**
	 * Logs a screen view as a Firebase view_item event with category Screen and the screen title
	 * as the item name.
	 */
	@Override
	public void logScreen(String title) {
		Bundle bundle = new Bundle();
		bundle.putString("item_category", "Screen");
		bundle.putString("item_name", title);
		analytics.logEvent("view_item", bundle);
	}

	/**
	 * Logs a button_click event with screen and action parameters; openStorePage uses this for
	 * store clicks.
	 */
	@Override
	public void logButtonClick(String screen, String action) {
		Bundle bundle = new Bundle();
		bundle.putString("screen", screen);
		bundle.putString("action", action);
		analytics.logEvent("button_click", bundle);
	}

	/**
	 * onCreate uses this to record LastPlay as the current time in milliseconds, written as a
	 * string.
	 */
	@Override
	public void setUserProperty(String key, String text) {
		analytics.setUserProperty(key, text);
	}

	/**
	 * The subject carries the title and the body repeats it, so the text reads title, CRLF,
	 * message. Callers add another CRLF and the store URL to the message.
	 */
	private void shareText(String title, String message)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, title + "\r\n" + message);
		startActivity(Intent.createChooser(send, "Share with Friends"));
	}

	/**
	 * Unlocks every story or campaign level achievement whose threshold the level has reached, on
	 * the UI thread and only when signed in.
	 */
	@Override
	public void unlockLevelAchievements(final int level, final int mode)
	{
		// Levels in the gaps return early: below 10, 21 to 29, 61 to 79, 121 to 149 and 211 to
		// 249. Levels 10 to 20, 30 to 60, 80 to 120, 150 to 210 and 250 or more continue.
		if(level < 10 || (level > 20 && level < 30) || (level > 60 && level < 80) || (level > 120 && level < 150)
				|| (level > 210 && level < 250))
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(playGameHelper.isSignedIn()) {
					// Mode 1 has five thresholds and mode 2 has three; other modes unlock nothing.
					// For example, level 85 in mode 1 unlocks 10, 30 and 80, and level 300 in mode
					// 2 unlocks all three campaign achievements.
					if(mode == 1) {
						if(level >= 10)
							Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_pass_level_10_story_mode));
						if(level >= 30)
							Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_pass_level_30_story_mode));
						if(level >= 80)
							Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_pass_level_80_story_mode));
						if(level >= 150)
							Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_pass_level_150_story_mode));
						if(level >= 250)
							Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_pass_level_250_story_mode));
					}
					else if(mode == 2) {
						if(level >= 10)
							Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_pass_level_10_campaign_mode));
						if(level >= 30)
							Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_pass_level_30_campaign_mode));
						if(level >= 80)
							Games.Achievements.unlock(playGameHelper.getApiClient(), getString(R.string.achievement_pass_level_80_campaign_mode));
					}
				}
			}
		});
	}

	@Override
	public String getLanguageCode() {
		// Returns the language code of the current configuration's locale, for example "fr".
		return getResources().getConfiguration().locale.getLanguage();
	}

	@Override
	public String getDeviceLanguageName() {
		// Names the device's language in the language stored under CurrentLanguage. For example, a
		// French device with CurrentLanguage "en" gives "French".
		return getResources().getConfiguration().locale.getDisplayLanguage(new Locale(prefs.getString("CurrentLanguage")));
	}

	@Override
	public String getEnglishLanguageName() {
		// Names English in the language stored under CurrentLanguage. For example, "de" gives
		// "Englisch".
		return new Locale("en").getDisplayLanguage(new Locale(prefs.getString("CurrentLanguage")));
	}

	@Override
	public void exitApp() {
		// finish closes the activity and System.exit then ends the whole process, so lifecycle
		// callbacks that have not run yet may never run.
		finish();
		System.exit(0);
	}

	@Override
	public void receivedBroadcast() {
		// Same forwarding as the purchase callback registered in onCreate, but without its prefs
		// check.
		InAppPurchase.getInstance().receivedBroadcast();
	}

	@Override
	public void buyItem(final String productId, final ConfirmCallback callback) {
		// Purchase flows start on the UI thread with this activity; the result comes back through
		// callback and onActivityResult.
		handler.post(new Runnable() {
			@Override
			public void run() {
				InAppPurchase.getInstance().buyItem(PikachuActivity.this, productId, callback);
			}
		});
	}

	@Override
	public void turnOffAllAdv() {
		// Called directly on the caller's thread, unlike the posted banner calls below.
		AdsManager.getInstance().turnOffAllAdv();
	}

	@Override
	public void getListPrice(final List<String> skuList, final ItemsCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The SKU list is passed on as is; prices come back through callback.
				InAppPurchase.getInstance().getListPrice(skuList, callback);
			}
		});
	}

	@Override
	public void showBanner() {
		// Banner show, hide and move are all posted so AdsManager changes views only on the UI
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdsManager.getInstance().showBanner();
			}
		});
	}

	@Override
	public void hideBanner() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdsManager.getInstance().hideBanner();
			}
		});
	}

	@Override
	public void changeBannerPosition(final boolean bottom) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The flag passes straight through, so its meaning is whatever AdsManager gives to
				// bottom.
				AdsManager.getInstance().changeBannerPosition(bottom);
			}
		});
	}

}
