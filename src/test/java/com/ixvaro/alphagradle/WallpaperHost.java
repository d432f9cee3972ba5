/*
 * Builds the real service and engine under Robolectric, stops the GLSurfaceView's own thread
 * through reflection and then drives libGDX's graphics callbacks by hand, so each frame runs on
 * the calling thread against the gpu field's GL. The constructor's order matters: preferences are
 * saved before the service exists, the thread stops before the surface size is reported, and the
 * GL is swapped in before onSurfaceCreated. Tests then use change, resize, frames, touch and show
 * to act on the running scene.
 */
package com.ixvaro.alphagradle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.quametor.AppSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import device.GL20StandIn;

/**
 * Runs the wallpaper as Android does: the LiveWallpaper service, its engine and surface, then the
 * GL thread's part (surface created and changed, frames) with the GPU stand-in. Settings are
 * changed on the settings screen, as a person does.
 */
final class WallpaperHost {

    final GL20StandIn gpu = new GL20StandIn();
    /**
     * A GL10 that answers every String query with an ES 2.0 version and every other call with
     * null.
     */
    final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "OpenGL ES 2.0" : null);
    final SensorManager sensors;
    final AppSetting settings;
    final WallpaperService.Engine engine;
    final AndroidGraphics graphics;
    final BackgroundScene scene;

    WallpaperHost(int width, int height, Object... preferences) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so the wallpaper finds one when it looks for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The settings activity is set up first because change uses it as the Context for the
        // default preferences.
        settings = Robolectric.setupActivity(AppSetting.class);
        change(preferences);
        LiveWallpaper service = Robolectric.buildService(LiveWallpaper.class).create().get();
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        graphics = (AndroidGraphics) Gdx.graphics;
        // The view's own GL thread has no display to draw on: stop it, this host draws instead.
        Object thread = field(GLSurfaceView.class, "mGLThread").get(graphics.getView());
        Method exit = thread.getClass().getDeclaredMethod("requestExitAndWait");
        exit.setAccessible(true);
        // requestExitAndWait returns once the thread has ended.
        exit.invoke(thread);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        // scene is still null here, so show only sets visibility and draws nothing.
        show(true);
        // Set before onSurfaceCreated so the scene's GL setup goes to gpu.
        graphics.setGL20(gpu.gl);
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, width, height);
        scene = (BackgroundScene) service.getLiveWallpaper().getApplicationListener();
    }

    /** Hides or shows the wallpaper; showing it again waits for a frame, drawn meanwhile on another thread. */
    void show(boolean visible) throws Exception {
        field(WallpaperService.Engine.class, "mVisible").set(engine, visible);
        field(WallpaperService.Engine.class, "mReportedVisible").set(engine, visible);
        AtomicBoolean shown = new AtomicBoolean();
        Thread drawer = new Thread(() -> {
            while (!shown.get()) frames(1);
        });
        // The drawer keeps producing frames while onVisibilityChanged runs, so a resume that waits
        // for a frame can return; joining a thread that never started returns at once.
        if (visible && scene != null) drawer.start();
        engine.onVisibilityChanged(visible);
        shown.set(true);
        drawer.join();
    }

    /** Saves key, value pairs as the settings screen does (a String, Boolean, Integer or Set). */
    @SuppressWarnings("unchecked")
    void change(Object... preferences) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(settings).edit();
        // Pairs run key then value; an odd count makes the last key read past the end, and values
        // of any other type are cast to a Set.
        for (int i = 0; i < preferences.length; i += 2) {
            String key = (String) preferences[i];
            Object value = preferences[i + 1];
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof String) editor.putString(key, (String) value);
            else editor.putStringSet(key, (java.util.Set<String>) value);
        }
        // commit writes synchronously, so the next read sees the values.
        editor.commit();
    }

    void resize(int width, int height) {
        graphics.onSurfaceChanged(gl10, width, height);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) graphics.onDrawFrame(gl10);
    }

    /** Draws frames until the scene has loaded all its backgrounds. */
    void framesUntilLoaded() {
        // At most 200 frames; one more after loading lets a frame see update return true and bind
        // the next background.
        for (int i = 0; i < 200 && !scene.textures.update(); i++) frames(1);
        frames(1);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, y) with no meta state, delivered straight to the engine.
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The fragment shader of the scene's current program. */
    String fragmentShader() {
        return scene.shaderProgram.getFragmentShaderSource();
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
