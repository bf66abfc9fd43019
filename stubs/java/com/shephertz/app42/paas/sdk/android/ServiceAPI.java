package com.shephertz.app42.paas.sdk.android;

import com.shephertz.app42.paas.sdk.android.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.android.social.SocialService;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;

/**
 * Stand-in for App42's ServiceAPI, the game's cloud server: its services keep what the game saves in
 * memory, for as long as the process lives (the keys are not checked).
 */
public class ServiceAPI {
    public ServiceAPI(String apiKey, String secretKey) {
    }

    /**
     * Each call makes a new service, but all of them share the static in-memory maps.
     */
    public StorageService buildStorageService() {
        return new StorageService();
    }

    public ScoreBoardService buildScoreBoardService() {
        return new ScoreBoardService();
    }

    public SocialService buildSocialService() {
        return new SocialService();
    }
}
