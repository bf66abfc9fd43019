package com.badlogic.gdx.backends.android;

/**
 * Stand-in for libGDX's Android backend configuration (gdx-backend-android), with the fields the game
 * sets. The stand-in has no sensors; useWakelock keeps the screen on.
 */
public class AndroidApplicationConfiguration {
    /**
     * useAccelerometer and useCompass are never read here.
     */
    public boolean useAccelerometer = true;
    public boolean useCompass = true;
    public boolean useWakelock = false;
}
