/*
 * Wraps the Facebook SDK for one activity: login, restoring an earlier sign-in, the friends
 * request, logout, link sharing and app invites. onCreate must run first, because it creates the
 * CallbackManager that login and both dialogs register with. onActivityResult feeds results into
 * that manager. A sign-in sets AsyncApp42ServiceApi.fbUserID, and a new login also saves the id
 * and name to SettingsStore. requestFriends then fills the friend list asynchronously. Dialogs
 * report only success; cancel and error are dropped.
 */
package com.galravo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * Facebook login, sharing and invites for the activity. A signed-in user's Facebook id is the App42
 * user (fbUserID) and is kept with the user's name in the settings ("UserName", "FullName"); the ids of
 * the user's friends who play are the friends the map looks up (strListFriends, kept as "ListFriend").
 */
public class FacebookManager {
	/**
	 * Shared instance; its activity and callbackManager stay null until onCreate.
	 */
	private static FacebookManager instance;
	/**
	 * Created in onCreate and shared by login and both dialogs; their callbacks fire only when
	 * onActivityResult passes results through it.
	 */
	private CallbackManager callbackManager;
	/**
	 * The activity from onCreate, used only by postStatusUpdate; login and inviteFriends take
	 * their own.
	 */
	private Activity activity;

	public static FacebookManager getInstance() {
		if (instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		callbackManager = CallbackManager.Factory.create();
	}

	/** A user still signed in from before is the App42 user again. */
	public void restoreLogin() {
		if (isLogin()) {
			// The current token is non-null here because isLogin has just checked it.
			AsyncApp42ServiceApi.instance().fbUserID = AccessToken.getCurrentAccessToken().getUserId();
			requestFriends();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Calling this before onCreate throws, because callbackManager is still null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy() {
	}

	public boolean isLogin() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Returns an empty string, not null, when nobody is signed in.
	 */
	public String getAccessToken() {
		return isLogin() ? AccessToken.getCurrentAccessToken().getToken() : "";
	}

	/** onLoggedIn runs once the user is signed in and stored. */
	public void login(Activity activity, final GameListener.ActionCallback onLoggedIn) {
		// The callback is registered before logInWithReadPermissions starts, so the result
		// arriving through onActivityResult has a receiver.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				String userId = result.getAccessToken().getUserId();
				AsyncApp42ServiceApi.instance().fbUserID = userId;
				SettingsStore settings = new SettingsStore();
				settings.putString("UserName", userId);
				// Profile can still be null right after login; FullName is then saved as an empty
				// string.
				settings.putString("FullName", Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "");
				settings.save();
				// The friends request completes asynchronously, so onLoggedIn can run before
				// strListFriends and ListFriend are updated.
				requestFriends();
				if (onLoggedIn != null) {
					onLoggedIn.onAction();
				}
			}

			// Cancel and error leave fbUserID and the settings untouched and never call
			// onLoggedIn.
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
			}
		});
		// user_friends is the permission the my-friends request in requestFriends depends on.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
	}

	/** Asks Facebook for the signed-in user's friends who play; a failed request (no list) changes nothing. */
	private void requestFriends() {
		// Uses the current token, so it runs only after a sign-in; restoreLogin checks isLogin
		// first, and login calls it from onSuccess.
		GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray friends, GraphResponse response) {
				if (friends == null) {
					return;
				}
				// Builds a comma-terminated id list. Example: friends 11 and 22 give "11,22,". An
				// empty array gives "", which still replaces the stored list.
				String ids = "";
				for (int i = 0; i < friends.length(); i++) {
					ids += friends.optJSONObject(i).optString("id") + ",";
				}
				AsyncApp42ServiceApi.instance().strListFriends = ids;
				SettingsStore settings = new SettingsStore();
				settings.putString("ListFriend", ids);
				settings.save();
			}
		}).executeAsync();
	}

	/**
	 * Signs out and clears the App42 user id. UserName, FullName, ListFriend and strListFriends
	 * keep their values.
	 */
	public void logOut() {
		LoginManager.getInstance().logOut();
		AsyncApp42ServiceApi.instance().fbUserID = "";
	}

	/**
	 * Posts through Facebook's share dialog, whose success runs callback; the answer true says so (false
	 * would leave the share to the caller).
	 */
	public boolean postStatusUpdate(String title, String content, String linkUrl, String imageUrl,
									final GameListener.ActionCallback callback) {
		// Uses the activity from onCreate; callback runs only when the share completes.
		ShareDialog dialog = new ShareDialog(activity);
		dialog.registerCallback(callbackManager, FacebookManager.<Sharer.Result>onSuccess(callback));
		dialog.show(new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(content)
				.setContentUrl(Uri.parse(linkUrl)).setImageUrl(Uri.parse(imageUrl)).build());
		return true;
	}

	public void inviteFriends(Activity activity, String appLinkUrl, String previewImageUrl,
							  final GameListener.ActionCallback callback) {
		// Uses the activity passed in, not the one from onCreate; callback runs only when the
		// invite completes.
		AppInviteDialog dialog = new AppInviteDialog(activity);
		dialog.registerCallback(callbackManager, FacebookManager.<AppInviteDialog.Result>onSuccess(callback));
		dialog.show(new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).setPreviewImageUrl(previewImageUrl).build());
	}

	/** A dialog's answer: its success runs callback; cancel and error do nothing. */
	private static <R> FacebookCallback<R> onSuccess(final GameListener.ActionCallback callback) {
		return new FacebookCallback<R>() {
			@Override
			public void onSuccess(R result) {
				if (callback != null) {
					callback.onAction();
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
			}
		};
	}
}
