package com.badlogic.gdx.backends.android;

/**
 * Stand-in for libGDX's Android backend configuration (gdx-backend-android), with the fields the game
 * sets under their obfuscated names (libGDX 1.9 field order): h = useAccelerometer, j = useCompass,
 * l = useWakelock. The stand-in has no sensors; useWakelock keeps the screen on.
 */
public class AndroidApplicationConfiguration {
    public boolean h = true;
    public boolean j = true;
    public boolean l = false;
}
