/*
 * Manages the app's Google Mobile Ads units through one shared instance: a smart banner, a
 * frequency-gated interstitial, an always-created trigger interstitial and a rewarded video. init
 * must run first, since it stores the activity and creates every ad object the other methods use,
 * and several methods use the rewarded video without a null check. Each interstitial requests a
 * new ad from its close listener. The display flags set in init and turnOffAllAdv gate the banner,
 * the native views and the gated interstitial, while the trigger and rewarded ads ignore them.
 * Rewarded results go back through a stored confirm callback, which the listener at the end of the
 * class fires once and then clears.
 */
package com.galravo.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
import com.badlogic.gdx.math.MathUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class AdsManager {
	private final String ADV_KEY = "ca-app-pub-3940256099942544/6300978111";
	private final String SMART_WALL_KEY = "ca-app-pub-3940256099942544/1033173712";
	private final String REWARDED_VIDEO_KEY = "ca-app-pub-3940256099942544/5224354917";
	private static AdsManager instance;
	private Activity _activity;
	protected AdView smartBannerAdView;
	private InterstitialAd interstitial;
	private final boolean isTest = true;
	/**
	 * Multiplier for the interstitial odds in showSmartWall. Raising it makes ads rarer: 2 turns
	 * the one-in-three counter into one-in-five.
	 */
	private long testRate = 1;
	private boolean isDisplayInterstitalAdv = true;
	private boolean isDisplayBannerAdv = true;
	private ArrayList<NativeExpressAdView> lstNativeAdView;
	private RewardedVideoAd rewardedVideoAd;
	private RelativeLayout.LayoutParams adParamsTop;
	private RelativeLayout.LayoutParams adParamsBottom;
	
	private InterstitialAd triggerAds;
	
	/**
	 * Lazily creates the single instance, which keeps the loaded ads for the whole process.
	 */
	public static AdsManager getInstance(){
		if(instance == null){
			instance = new AdsManager();
		}
		return instance;
	}
	
	/**
	 * With displayAdv false, no banner, native list or gated interstitial is created, so those
	 * fields stay null and the methods that use them do nothing. The trigger and rewarded ads are
	 * set up in either case. The banner starts at the bottom of the given layout, and both layout
	 * param objects are kept for changeBannerPosition.
	 */
	public void init(Activity activity, RelativeLayout layout, boolean displayAdv){
		_activity = activity;
		isDisplayInterstitalAdv = displayAdv;
		isDisplayBannerAdv = displayAdv;
		if(isDisplayBannerAdv){
			smartBannerAdView = new AdView(activity);
			smartBannerAdView.setAdSize(AdSize.SMART_BANNER);
			smartBannerAdView.setAdUnitId(ADV_KEY);
			
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			smartBannerAdView.loadAd(adRequest);
			adParamsBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adParamsBottom.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			adParamsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParamsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adParamsTop.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			layout.addView(smartBannerAdView, adParamsBottom);
			lstNativeAdView = new ArrayList<NativeExpressAdView>(2);
		}
		
		if(isDisplayInterstitalAdv){
			interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(SMART_WALL_KEY);
			// Requesting the next ad as soon as one closes keeps one ready for the next
			// showSmartWall call.
			interstitial.setAdListener(new AdListener() {
				public void onAdClosed() {
					loadInterstitialAd();
				}
			});
			loadInterstitialAd(); 
		}
		
		triggerAds = new InterstitialAd(activity);
		triggerAds.setAdUnitId(SMART_WALL_KEY);
		triggerAds.setAdListener(new AdListener() {
			public void onAdClosed() {
				loadTriggerAds();
			}
		});
		loadTriggerAds();
		
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
		rewardedVideoAd.setRewardedVideoAdListener(rewardedListener);
		loadRewardedVideoAd();
	}
	
	/**
	 * Does nothing when interstitials are off or were never created, so callers such as onResume
	 * need no check of their own.
	 */
	private void loadInterstitialAd(){
		if(isDisplayInterstitalAdv && interstitial != null){
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			interstitial.loadAd(adRequest);
		}
	}

	private void loadTriggerAds(){
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		triggerAds.loadAd(adRequest);
	}
	
	private void loadRewardedVideoAd(){
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		rewardedVideoAd.loadAd(REWARDED_VIDEO_KEY, adRequest);
	}
	
	/**
	 * Pausing as well as hiding keeps the hidden banner from refreshing; showBanner resumes it.
	 */
	public void hideBanner(){
		if(smartBannerAdView != null){
			smartBannerAdView.setVisibility(View.GONE);
			smartBannerAdView.pause();
		}
	}
	
	/**
	 * Only visible views are paused, so no view is paused twice.
	 */
	public void hideNative(){
		if(lstNativeAdView != null){
			for (int i = 0; i < lstNativeAdView.size(); i++) {
				NativeExpressAdView netAdView = lstNativeAdView.get(i);
				if(netAdView.getVisibility() == View.VISIBLE){
					netAdView.setVisibility(View.GONE);
					netAdView.pause();
				}
			}		
		}
	}
	
	private NativeExpressAdView createNativeAdExpress(float verticalDpAdjust, String admobKey, int type){
		DisplayMetrics display = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		int actualHeight = display.heightPixels;
		float ratioOfScreen = display.widthPixels * 1.0f / display.heightPixels;
		float widthScreen3_2;
		float heightScreen3_2;
		if(ratioOfScreen < (2.0f / 3f)){
			widthScreen3_2 = 640f;
			heightScreen3_2 = 640f / ratioOfScreen; 
		} else {
			heightScreen3_2 = 960f;
			widthScreen3_2 = ratioOfScreen * heightScreen3_2;
		}
		System.out.println("Screen Design Width x Height 0:"+widthScreen3_2+","+heightScreen3_2);
		
		NativeExpressAdView adNetExpress = new NativeExpressAdView(_activity);
		int oneMin = (int)Helper.convertPixelsToDp((verticalDpAdjust + 2f * (heightScreen3_2 - 960f) / 3) * actualHeight /heightScreen3_2, _activity.getApplicationContext());
		//960 is the perfect 3/2 screen Design
		System.out.println("Min DP:"+oneMin);
		if(type == 0){//Large
			if(oneMin < 250){
				oneMin = 250;
			}
		} else if(type == 1){//Medium
			if(oneMin < 132){
				oneMin = 132;
			}
		} else {//Small
			if(oneMin < 80){
				oneMin = 80;
			}
		}
		
		adNetExpress.setAdSize(new AdSize(RelativeLayout.LayoutParams.MATCH_PARENT, oneMin));
		adNetExpress.setAdUnitId(admobKey);
		adNetExpress.loadAd(new AdRequest.Builder().build());
		adNetExpress.setVisibility(View.GONE);
		adNetExpress.pause();
		return adNetExpress;
	}
	
	/**
	 * The visibility check pairs resume with the pause in hideBanner, and the native views are
	 * hidden so only the banner shows.
	 */
	public void showBanner(){
		if(isDisplayBannerAdv){
			if(smartBannerAdView != null && smartBannerAdView.getVisibility() != View.VISIBLE){
				smartBannerAdView.setVisibility(View.VISIBLE);
				smartBannerAdView.resume();
			}
			hideNative();
		}
	}
	
	/**
	 * Hides the banner, shows the native view at index and hides every other one; an index outside
	 * the list hides all of them.
	 */
	public void showNative(int index){
		if(isDisplayBannerAdv){
			hideBanner();
			if(lstNativeAdView != null){
				for (int i = 0; i < lstNativeAdView.size(); i++) {
					NativeExpressAdView curAdView = lstNativeAdView.get(i);
					if(i == index){
						if(curAdView.getVisibility() == View.GONE){
							curAdView.setVisibility(View.VISIBLE);
							curAdView.resume();
						}
					} else {
						if(curAdView.getVisibility() == View.VISIBLE){
							curAdView.setVisibility(View.GONE);
							curAdView.pause();
						}
					}
				}		
			}
		}
	}
	
	/**
	 * Clearing both flags makes later showBanner, showNative and showSmartWall calls do nothing,
	 * while the trigger and rewarded ads stay active.
	 */
	public void turnOffAllAdv(){
		isDisplayInterstitalAdv = false;
		isDisplayBannerAdv = false;
		hideBanner();
		hideNative();
	}
	
	public void onPause(){
		if(smartBannerAdView != null){
			smartBannerAdView.pause();
		}
		// Requires init to have run, since rewardedVideoAd is assigned only there.
		rewardedVideoAd.pause(_activity);

	}

	/** Called before the activity is destroyed. */
	public void onDestroy(){
		if(smartBannerAdView != null){
			smartBannerAdView.destroy();
		}
		rewardedVideoAd.destroy(_activity);
	}

	/** Called when returning to the activity. */
	public void onResume(){
		if(smartBannerAdView != null && isDisplayBannerAdv){
			smartBannerAdView.resume();
		}
		// Requests an interstitial when none is loaded, so one may be ready by the next
		// showSmartWall.
		if(interstitial != null && !interstitial.isLoaded()){
			loadInterstitialAd();
		}
		if(!rewardedVideoAd.isLoaded()){
			loadRewardedVideoAd();
		}
		rewardedVideoAd.resume(_activity);
	}
	
	/**
	 * Type 4 decides by chance. With testRate 1, a call flagged by IsFromLoadingScreen shows with
	 * odds 1 in 2 and clears the flag, and any other type 4 call shows with odds 1 in 3. Other
	 * types use the persisted PlayAdvCount: counts 0 and 1 are incremented and skipped, and the
	 * third call sees 2, resets it to 0 and shows. So one call in three shows an ad.
	 */
	public void showSmartWall(int type){
		if(isDisplayInterstitalAdv){
			boolean isAccept = false;
			SettingsStore settings = new SettingsStore();
			if(type == 4){
				isAccept = settings.getBoolean("IsFromLoadingScreen", false);
				if(isAccept){
					if(MathUtils.random(1, 2 * testRate) == 1){
						isAccept = true;
					} else {
						isAccept = false;
					}
					settings.putBoolean("IsFromLoadingScreen", false);
					settings.save();
				} else {
					if(MathUtils.random(1, 3 * testRate) == 1){
						isAccept = true;
					} else {
						isAccept = false;
					}
				}
			} else {
				int playAdvCount = settings.getInt("PlayAdvCount", 0);
				if(playAdvCount >= 2 * testRate){
					settings.putInt("PlayAdvCount", 0);
					settings.save();
					isAccept = true;
				} else {
					playAdvCount++;
					settings.putInt("PlayAdvCount", playAdvCount);
					settings.save();
				}
			}
			
			// An accepted call with no loaded ad shows nothing and only requests one; the accepted
			// turn is not carried over to the next call.
			if(isAccept){
				if(interstitial != null){
					try {
						if(interstitial.isLoaded()){
							interstitial.show();
						} else {
							loadInterstitialAd();			
						}				
					} catch (Exception e) {}		
				}
			}				
		}
	}
	
	/**
	 * Ignores the display flags and shows whenever an ad is loaded; otherwise it requests one for
	 * next time.
	 */
	public void showTriggerAds(){
		if(triggerAds != null){
			if(triggerAds.isLoaded()){
				triggerAds.show();
			} else {
				loadTriggerAds();			
			}		
		}
	}
	
	/**
	 * The callback runs only when an ad is loaded, and nothing is called otherwise, so no negative
	 * answer ever arrives.
	 */
	public void isHaveTriggerAds(GameListener.ActionCallback callback){
		if(triggerAds != null){
			if(triggerAds.isLoaded()){
				if (callback != null) {
					callback.onAction();
				}
			}
		}
	}

	public void setTestRate(long testRate) {
		this.testRate = testRate;
	}

	public void setDisplayInterstitalAdv(boolean isDisplayInterstitalAdv) {
		this.isDisplayInterstitalAdv = isDisplayInterstitalAdv;
	}
	
	/**
	 * Checks only the loaded state, not isDisplayInterstitalAdv.
	 */
	public void isHaveSmartWall(GameListener.ActionCallback callback){
		if(interstitial != null){
			if(interstitial.isLoaded()){
				if (callback != null) {
					callback.onAction();
				}
			}
		}
	}
	
	public void isHaveRewardedVideo(GameListener.ActionCallback callback){
		if(rewardedVideoAd.isLoaded()){
			if (callback != null) {
				callback.onAction();
			}
		}
	}
	
	/**
	 * Set by showRewardedVideo and cleared by whichever of onRewarded or onRewardedVideoAdClosed
	 * fires first, so a handler gets at most one answer from the listener.
	 */
	GameListener.ConfirmCallback rewardedHandler;
	
	/**
	 * When no video is loaded, the caller gets onCancelled at once, but only when an activity is
	 * set.
	 */
	public void showRewardedVideo(GameListener.ConfirmCallback confirmCallback){
		rewardedHandler = confirmCallback;
		if(rewardedVideoAd.isLoaded()){
			rewardedVideoAd.show();
		} else {
			if(_activity != null){
				Toast.makeText(_activity, "Sorry for this convenience: Video ads is not loaded!", Toast.LENGTH_LONG).show();
				confirmCallback.onCancelled();
			}
		}
		
	}
	
	/**
	 * Reuses the layout param objects built in init, so the banner stays horizontally centred when
	 * it moves.
	 */
	public void changeBannerPosition(boolean isBottom){
		if(isDisplayBannerAdv && smartBannerAdView != null){
			if(isBottom){
				if(smartBannerAdView.getLayoutParams().equals(adParamsBottom)){
					
				} else {
					smartBannerAdView.setLayoutParams(adParamsBottom);	
				}
			} else {
				if(!smartBannerAdView.getLayoutParams().equals(adParamsTop)){
					smartBannerAdView.setLayoutParams(adParamsTop);	
				}
			}
		}
	}
	
	RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {
		
		@Override
		public void onRewardedVideoStarted() {
			
		}
		
		@Override
		public void onRewardedVideoAdOpened() {
			
		}
		
		@Override
		public void onRewardedVideoAdLoaded() {
			
		}
		
		@Override
		public void onRewardedVideoAdLeftApplication() {
			
		}
		
		@Override
		public void onRewardedVideoAdFailedToLoad(int arg0) {
			
		}
		
		// A reward clears the handler in onRewarded first, so a later close skips the cancel and
		// the toast, while a close without a reward reports onCancelled. Either way a new video is
		// requested for the next showRewardedVideo.
		@Override
		public void onRewardedVideoAdClosed() {
			if(rewardedHandler != null){
				rewardedHandler.onCancelled();
				rewardedHandler = null;
				if(_activity != null){
					Toast.makeText(_activity, "It is a pity, you close video ads!", Toast.LENGTH_LONG).show();
				}
			}
			loadRewardedVideoAd();
		}
		
		@Override
		public void onRewarded(RewardItem arg0) {
			if(rewardedHandler != null){
				rewardedHandler.onConfirm();
				rewardedHandler = null;
			}
		}
	};
}
