/*
 * Runs App42 storage and scoreboard calls for a game with a social leaderboard, each public method
 * on a new background thread, and posts results back through activity.runOnUiThread. The activity
 * field must be set before any call whose result reaches a callback. synScoreServerToLocal reads
 * fbUserID and getLastLevelOfFriends reads the cached strListFriends, both shared on the single
 * instance. Progress is one storage document per user and mode, holding a Name<mode> field with
 * the user id and a Level field. Scores are kept per scoreboard game named
 * FruitCartoon_<mode>_<level>. Most failures are swallowed, so several callbacks fire only on
 * success.
 */
package com.galravo.util;

import android.app.Activity;

import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.App42Exception;
import com.shephertz.app42.paas.sdk.android.ServiceAPI;
import com.shephertz.app42.paas.sdk.android.game.Game;
import com.shephertz.app42.paas.sdk.android.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.android.social.SocialService;
import com.shephertz.app42.paas.sdk.android.storage.Query;
import com.shephertz.app42.paas.sdk.android.storage.QueryBuilder;
import com.shephertz.app42.paas.sdk.android.storage.Storage;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncApp42ServiceApi {
	private StorageService storageService;
	private ScoreBoardService scoreBoardService;
	private SocialService socialService;
	private boolean isLink;
	private static AsyncApp42ServiceApi mInstance = null;
	public Activity activity;
	public String fbUserID = "";
	public String strListFriends = null;
	private ArrayList<ArrayList<Integer>> lstScoreMode;
	
	/**
	 * Lazily builds the one instance; after dispose the next call builds fresh services.
	 */
	public static AsyncApp42ServiceApi instance() {
		if(mInstance == null){
			mInstance = new AsyncApp42ServiceApi();			
		}
		return mInstance;
	}
	
	/**
	 * Builds all three services from one ServiceAPI; socialService is used only for account
	 * linking.
	 */
	private  AsyncApp42ServiceApi() {
		ServiceAPI sp=new ServiceAPI("YOUR_APP42_API_KEY","YOUR_APP42_SECRET_KEY");

		storageService = sp.buildStorageService();
		scoreBoardService=sp.buildScoreBoardService();
		socialService = sp.buildSocialService();
		isLink = false;
	}
	
	/**
	 * callBack.onClear runs only on success, and on failure no callback is made.
	 */
	public void linkUserFacebookAccount(final String userName, final String accessToken, final GameListener.PlaceCallback callBack){
		Thread thread = new Thread() {
			public void run(){
				try {
					socialService.linkUserFacebookAccount(userName, 
							accessToken, 
							new App42CallBack() {
								public void onSuccess(Object response) {
									activity.runOnUiThread(new Runnable() {						
										@Override
										public void run() {
											if(callBack != null){
												callBack.onClear();
											} 
										}
									});
								}
								public void onException(Exception ex) {
									
								}
							});
				} catch (App42Exception e) {}
			}
		};
		thread.start();
	}
	
	/**
	 * Requests the top 20 scores and fills three parallel lists in the order the service returns,
	 * where index i of each list describes the same player.
	 */
	public void getTopNRankersFromFacebook(final String gameName, final String userName, final GameListener.TriplesCallback callback){
		Thread thread = new Thread() {
			public void run(){
				try {
					final List<String> lstUser = new ArrayList<String>(); 
					final List<Integer> lstScore = new ArrayList<Integer>();
					final List<String> lstFullName = new ArrayList<String>(); 
					scoreBoardService.getTopNRankersFromFacebook(gameName, 
							userName, 
							20,
							new App42CallBack() {
								public void onSuccess(Object response) {
									Game game = (Game) response;
									for(int index = 0; index < game.getScoreList().size(); index++){
										lstUser.add(game.getScoreList().get(index).getFacebookProfile().getId());
										lstScore.add(game.getScoreList().get(index).getValue().intValue());
										lstFullName.add(game.getScoreList().get(index).getFacebookProfile().getName());
									}
									activity.runOnUiThread(new Runnable() {						
										@Override
										public void run() {
											if(callback != null){
												callback.onTriples(lstUser, lstScore,lstFullName);
											} 
										}
									});
									
								}
								// On failure the empty lists go to the callback on the UI thread too.
								public void onException(Exception ex) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(callback != null){
												callback.onTriples(lstUser, lstScore,lstFullName);
											}
										}
									});
								}
							});
				} catch (App42Exception e) {}
			}
		};
		thread.start();
	}
	
	/**
	 * For each mode, finds the last level reached and then fetches a best score for every level up
	 * to it. An invalid mode, a mode with no stored document or a failed lookup still uses level
	 * 1, so one score is fetched. When several documents match, the Level of the last one wins.
	 * placeCallback.onPlace then fires once per mode.
	 */
	public void synScoreServerToLocal(final GameListener.PlaceCallback placeCallback){
		Thread thread = new Thread() {
			public void run(){
				try {
					lstScoreMode = new ArrayList<ArrayList<Integer>>();
					for(int index = 0; index < SettingsStore.getModeCount(); index++){
						ArrayList<Integer> listScore = new ArrayList<Integer>();
						lstScoreMode.add(listScore);
						int lastLv = 1;
						if(SettingsStore.isValidMode(index)){
							try {
								Query query = QueryBuilder.build("Name"+index, fbUserID, QueryBuilder.Operator.EQUALS);
								Storage response = storageService.findDocumentsByQuery("ATeamDroid","FruitCartoon",query);
								if(response != null && response.getJsonDocList().size() > 0){
									ArrayList<Storage.JSONDocument> lstJsonDoc = response.getJsonDocList();
									for(int indexDoc = 0; indexDoc < lstJsonDoc.size(); indexDoc++){
										JSONObject respJobj =new JSONObject(lstJsonDoc.get(indexDoc).getJsonDoc());
										lastLv = respJobj.getInt("Level");
									}
								}
							} catch (Exception e) {}
						}
						
						synScoreOneMode(lastLv, index, listScore, placeCallback);
					}
				} catch (App42Exception e) {
					
				}
			}

		};
		thread.start();
	}
	
	/**
	 * Fetches scores one level at a time on the calling background thread, and a missing score or
	 * failed call adds 0, so the list gets exactly lastLv entries. For example, lastLv 3 for mode
	 * 0 queries FruitCartoon_0_1 to FruitCartoon_0_3 and yields three values. The same list object
	 * is also held in lstScoreMode.
	 */
	private void synScoreOneMode(final int lastLv, final int index, final ArrayList<Integer> listScore, final GameListener.PlaceCallback placeCallback){
		for(int indexLv = 1; indexLv <= lastLv; indexLv++){
			try {
				ArrayList<Game.Score> itemScores = scoreBoardService.getHighestScoreByUser("FruitCartoon_"+index+"_"+indexLv, fbUserID).getScoreList();
				if(itemScores.size() > 0){
					listScore.add(itemScores.get(0).getValue().intValue());								
				} else {
					listScore.add(0);
				}
			} catch (Exception e) {
				listScore.add(0);
			}
		}
		activity.runOnUiThread(new Runnable() {						
			@Override
			public void run() {
				if(placeCallback != null){
					placeCallback.onPlace(index, listScore);
				} 
			}
		});
	}
	
	/**
	 * onFinished runs only after a successful save.
	 */
	public void saveUserScore(final String gameName, final String userName, final int score, final GameListener.FinishCallback callBack){
		Thread thread = new Thread() {
			public void run(){
				try {
					scoreBoardService.saveUserScore(gameName, 
							userName, 
							new BigDecimal(score),
							new App42CallBack() {
								public void onSuccess(Object response) {
									activity.runOnUiThread(new Runnable() {						
										@Override
										public void run() {
											if(callBack != null){
												callBack.onFinished();
											} 
										}
									});
								}
								public void onException(Exception ex) {
									
								}
							});
				} catch (App42Exception e) {}
			}

		};
		thread.start();
	}
	
	/**
	 * Keyed on the Name<mode> field with userId as its value, matching the lookups in
	 * synScoreServerToLocal and getLastLevelOfFriends. A JSON failure is printed and the save
	 * still runs.
	 */
	public void updateLastLevel(final int level, final int mode, final String userId){
		Thread thread = new Thread() {
			public void run(){
				try {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("Name"+mode, userId);
						jsonObj.put("Level", level);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					storageService.saveOrUpdateDocumentByKeyValue("ATeamDroid","FruitCartoon", "Name"+mode , userId, jsonObj);
				} catch (App42Exception e) {}
			}
		};
		thread.start();
	}
	
	/**
	 * Both lists start with the local player, the UserName setting paired with the current level
	 * for mode, so index 0 is always this user and the friends found in storage follow.
	 */
	public void getLastLevelOfFriends(final GameListener.PairsCallback pairsCallback, final int mode){
		Thread thread = new Thread() {
			public void run(){
				SettingsStore settings = new SettingsStore();
				final List<String> lstFacebookId = new ArrayList<String>();
				lstFacebookId.add(settings.getString("UserName", ""));
				final List<Integer> lstLevel = new ArrayList<Integer>();
				lstLevel.add(settings.getCurrentLevel(mode));
				try {
					Query query = null;
					String[] fbIds;
					// The friend list is read from settings only while strListFriends is null, so
					// later changes to the setting are not seen through a cached value.
					if(strListFriends == null){
						strListFriends = settings.getString("ListFriend", "");
					}
					// The -1 limit keeps trailing empty items, which the loop skips. For example,
					// "a,,b," gives Name0 = a OR Name0 = b for mode 0.
					fbIds = strListFriends.split(",", -1);
					
					for(String fbId: fbIds){
						if(!fbId.equals("")){
							if(query == null){
								query = QueryBuilder.build("Name"+mode, fbId, QueryBuilder.Operator.EQUALS);	
							} else {
								Query subQuery = QueryBuilder.build("Name"+mode, fbId, QueryBuilder.Operator.EQUALS);
								query = QueryBuilder.compoundOperator(query, QueryBuilder.Operator.OR, subQuery);
							}
						}
					}
					// With no friend ids, no query is sent and the callback receives only the
					// local entry.
					if(query != null){
						Storage response = storageService.findDocumentsByQuery("ATeamDroid","FruitCartoon",query);
						if(response != null && response.getJsonDocList().size() > 0){
							ArrayList<Storage.JSONDocument> lstJsonDoc = response.getJsonDocList();
							for(int indexDoc = 0; indexDoc < lstJsonDoc.size(); indexDoc++){
								try {
									JSONObject respJobj =new JSONObject(lstJsonDoc.get(indexDoc).getJsonDoc());
									lstFacebookId.add(respJobj.getString("Name"+mode));
									lstLevel.add(respJobj.getInt("Level"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					activity.runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							if(pairsCallback != null){
								pairsCallback.onPairs(lstFacebookId, lstLevel);
							} 
						}
					});
					
				} catch (App42Exception e) {
					// On a storage failure the callback still gets whatever was gathered, which is
					// at least the local entry.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(pairsCallback != null){
								pairsCallback.onPairs(lstFacebookId, lstLevel);
							}
						}
					});
				}
				
			}
		};
		thread.start();
	}
	
	/**
	 * Only drops the shared reference; threads already started keep the old instance, and a new
	 * one needs activity and fbUserID set again.
	 */
	public void dispose(){
		mInstance = null;
	}
}
