package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for libGDX's Android backend activity (gdx-backend-android). A device's OpenGL ES and the
 * backend's natives are not there under Robolectric, so the game runs on the headless backend's parts:
 * internal files from the class path (HeadlessFiles), mock audio, an input that hands the processor on,
 * a phone-sized screen (720x1280) and a GL20 that draws nothing. Once the activity resumes, create()
 * and then render() run frame by frame on the main looper, so Robolectric's looper drives the game.
 * Preferences are kept in the app's files folder; pause, resume and dispose follow the activity.
 */
public class AndroidApplication extends Activity implements Application {
    public static final int WIDTH = 720, HEIGHT = 1280;
    private static final long FRAME_MILLIS = 16;

    private ApplicationListener listener;
    /**
     * Frames come from a fixed 16 ms timer on the main looper, not from the display, so frame
     * timing follows the looper's clock.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Array<Runnable> runnables = new Array<>();
    private final Array<LifecycleListener> lifecycleListeners = new Array<>();
    private final Map<String, Preferences> preferences = new HashMap<>();
    private ApplicationLogger logger = new HeadlessApplicationLogger();
    private int logLevel = LOG_INFO;
    private boolean created, firstResume = true;
    private final PhoneGraphics graphics = new PhoneGraphics();
    private final PhoneInput input = new PhoneInput();

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!created) {
                created = true;
                listener.create();
                listener.resize(WIDTH, HEIGHT);
            }
            graphics.frame();
            Array<Runnable> now;
            synchronized (runnables) {
                now = new Array<>(runnables);
                runnables.clear();
            }
            for (Runnable r : now) r.run();
            listener.render();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        this.listener = listener;
        Gdx.app = this;
        Gdx.files = new HeadlessFiles();
        Gdx.audio = new MockAudio();
        Gdx.input = input;
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = graphics.getGL20();
        if (config.useWakelock)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Returns a plain View that draws nothing, where the backend returns its GL surface view;
        // of the config only useWakelock is read.
        return new View(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume)
            firstResume = false;
        else if (created) {
            for (LifecycleListener l : lifecycleListeners) l.resume();
            listener.resume();
        }
        if (listener != null)
            handler.post(frame);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(frame);
        if (created) {
            for (LifecycleListener l : lifecycleListeners) l.pause();
            listener.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (created) {
            for (LifecycleListener l : lifecycleListeners) l.dispose();
            listener.dispose();
            created = false;
        }
        super.onDestroy();
    }

    /** As on a device: with the back key caught, it goes to the game's input processor. */
    @Override
    public void onBackPressed() {
        if (input.isCatchBackKey() && input.getInputProcessor() != null) {
            input.getInputProcessor().keyDown(Input.Keys.BACK);
            input.getInputProcessor().keyUp(Input.Keys.BACK);
        } else
            super.onBackPressed();
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return Gdx.audio; }
    @Override public Input getInput() { return input; }
    @Override public Files getFiles() { return Gdx.files; }
    /**
     * initializeForView never sets Gdx.net, so this returns whatever Gdx.net already holds, where
     * the backend answers its own Net.
     */
    @Override public Net getNet() { return Gdx.net; }
    /**
     * Log lines go to the headless logger on standard output, not to Android's Log as the
     * backend's logger does.
     */
    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) logger.log(tag, message); }
    @Override public void log(String tag, String message, Throwable e) { if (logLevel >= LOG_INFO) logger.log(tag, message, e); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) logger.error(tag, message); }
    @Override public void error(String tag, String message, Throwable e) { if (logLevel >= LOG_ERROR) logger.error(tag, message, e); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) logger.debug(tag, message); }
    @Override public void debug(String tag, String message, Throwable e) { if (logLevel >= LOG_DEBUG) logger.debug(tag, message, e); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger logger) { this.logger = logger; }
    @Override public ApplicationLogger getApplicationLogger() { return logger; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    /**
     * Always 0, where the backend reports the native heap in use.
     */
    @Override public long getNativeHeap() { return 0; }
    /**
     * Always null, where the backend hands out a clipboard backed by the system one.
     */
    @Override public Clipboard getClipboard() { return null; }
    @Override public void exit() { finish(); }
    @Override public void addLifecycleListener(LifecycleListener l) { lifecycleListeners.add(l); }
    @Override public void removeLifecycleListener(LifecycleListener l) { lifecycleListeners.removeValue(l, true); }

    @Override
    public void postRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    /** Kept in the app's files folder, as SharedPreferences are kept in its data folder on a device. */
    @Override
    public Preferences getPreferences(String name) {
        Preferences prefs = preferences.get(name);
        if (prefs == null) {
            prefs = new HeadlessPreferences(new HeadlessFileHandle(new File(getFilesDir(), name), Files.FileType.Absolute));
            preferences.put(name, prefs);
        }
        return prefs;
    }

    /** A 720x1280 phone screen; time goes by the main looper's clock. */
    static class PhoneGraphics extends MockGraphics {
        private final GL20 gl = noGL20();
        private long last = -1;
        private float delta;

        void frame() {
            long now = SystemClock.uptimeMillis();
            // The first frame gets 0 s, later ones the gap on SystemClock.uptimeMillis, e.g. 1000
            // to 1016 ms gives 0.016 s, where the backend measures with System.nanoTime.
            delta = last < 0 ? 0 : (now - last) / 1000f;
            last = now;
            incrementFrameId();
        }

        @Override public float getDeltaTime() { return delta; }
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getBackBufferWidth() { return WIDTH; }
        @Override public int getBackBufferHeight() { return HEIGHT; }
        @Override public GL20 getGL20() { return gl; }
    }

    /** Keeps the input processor and the caught back key, which the headless mock drops. */
    static class PhoneInput extends MockInput {
        private InputProcessor processor;
        private boolean catchBack;

        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
        @Override public void setCatchBackKey(boolean catchBack) { this.catchBack = catchBack; }
        @Override public boolean isCatchBackKey() { return catchBack; }
    }

    /**
     * A GL20 that draws nothing: glCreate* answers 1, the compile and link status queries answer 1 and
     * other queries 0, so shaders, textures and batches can be made without a GPU.
     */
    static GL20 noGL20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.startsWith("glCreate"))
                return 1;
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            Class<?> type = method.getReturnType();
            if (type == int.class) return 0;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
    }
}
