package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sample helper (BaseGameUtils' GameHelper): a sign-in the user starts
 * succeeds at once and is reported to the listener; disconnect() signs out.
 */
public class GameHelper {
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean signedIn;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    /**
     * Ignored, since this stub never signs in by itself.
     */
    public void setMaxAutoSignInAttempts(int max) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public void beginUserInitiatedSignIn() {
        signedIn = true;
        if (listener != null)
            listener.onSignInSucceeded();
    }

    public void disconnect() {
        signedIn = false;
    }

    /**
     * Ignored here, where the helper uses it to finish a sign-in resolved in another activity.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }
}
