/*
 * Sets up libGDX's static globals without a window, so game code runs in a plain JVM test. start()
 * loads the natives, points Gdx.files at real files and answers Gdx.app with a proxy that hands
 * out preferences stored in a new temp file. It then builds the game's settings store and fixes
 * the random seed. startGraphics() runs start() first and adds mock graphics, audio and input plus
 * a GL20 proxy. Each call replaces the Gdx fields, so the last call sets them for the whole JVM.
 */
package com.galravo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.galravo.fruitcartoon.FruitCartoonGame;
import com.galravo.level.SettingsStore;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/** Headless libGDX for tests of the game's logic: real files, preferences in a fresh temp file, a fixed seed. */
public final class GdxTestSupport {
    private GdxTestSupport() {
    }

    public static void start() throws Exception {
        GdxNativesLoader.load();
        Gdx.files = new HeadlessFiles();
        // The temp file is deleted right away and only its unique name is kept, so the preferences
        // start empty and are written there on save.
        File prefsFile = File.createTempFile("Settings", ".xml");
        prefsFile.delete();
        HeadlessPreferences prefs = new HeadlessPreferences(new FileHandle(prefsFile));
        // Only getPreferences, getType, hashCode and equals get real answers; every other
        // Application call gets null. getPreferences ignores its name argument, so every
        // preferences name shares this one store.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] {Application.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getPreferences")) return prefs;
                    if (method.getName().equals("getType")) return Application.ApplicationType.HeadlessDesktop;
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    return null;
                });
        // Made after Gdx.app is in place, so anything the store's constructor asks of Gdx.app
        // already reaches the temp preferences.
        FruitCartoonGame.preferences = new SettingsStore();
        // Seed 7 makes every MathUtils.random draw the same from run to run.
        MathUtils.random.setSeed(7);
    }

    /** start() plus a GL20 that compiles and links every shader, so textures, batches and fonts load. */
    public static void startGraphics() throws Exception {
        start();
        Gdx.graphics = new MockGraphics();
        Gdx.audio = new MockAudio();
        Gdx.input = new MockInput();
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[] {GL20.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    // For glGetShaderiv and glGetProgramiv the arguments are handle, pname and
                    // buffer. Writing 1 for the compile and link status makes every shader and
                    // program report success, and any other query reads 0.
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                        int status = (Integer) args[1];
                        ((IntBuffer) args[2]).put(0, status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS ? 1 : 0);
                    }
                    Class<?> r = method.getReturnType();
                    // glCreate* returns 1 because 0 is GL's no-object handle; every other int
                    // result is 0.
                    if (r == int.class) return name.startsWith("glCreate") ? 1 : 0;
                    if (r == boolean.class) return false;
                    if (r == float.class) return 0f;
                    if (r == String.class) return "";
                    return null;
                });
    }
}
