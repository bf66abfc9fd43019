package com.google.firebase.remoteconfig;

/** Stand-in for FirebaseRemoteConfigInfo: getConfigSettings() gives the settings in force. */
public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
