package com.ixvaro.alphagradle;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import device.GL20StandIn;

/**
 * Runs the wallpaper as Android does: the LiveWallpaper service, its engine and surface, then the
 * GL thread's part (surface created and changed, frames) with the GPU stand-in.
 */
final class WallpaperHost {

    final GL20StandIn gpu = new GL20StandIn();
    final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "OpenGL ES 2.0" : null);
    final LiveWallpaper service = Robolectric.buildService(LiveWallpaper.class).create().get();
    final WallpaperService.Engine engine = service.onCreateEngine();
    final AndroidGraphics graphics;
    final BackgroundScene scene;

    WallpaperHost(int width, int height) throws Exception {
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        graphics = (AndroidGraphics) Gdx.graphics;
        // The view's own GL thread has no display to draw on: stop it, this host draws instead.
        Object thread = field(GLSurfaceView.class, "mGLThread").get(graphics.getView());
        java.lang.reflect.Method exit = thread.getClass().getDeclaredMethod("requestExitAndWait");
        exit.setAccessible(true);
        exit.invoke(thread);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        show(true);
        graphics.setGL20(gpu.gl);
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, width, height);
        scene = (BackgroundScene) service.getLiveWallpaper().getApplicationListener();
    }

    void show(boolean visible) throws Exception {
        field(WallpaperService.Engine.class, "mVisible").set(engine, visible);
        field(WallpaperService.Engine.class, "mReportedVisible").set(engine, visible);
        engine.onVisibilityChanged(visible);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) graphics.onDrawFrame(gl10);
    }

    /** Draws frames until the scene has loaded all its backgrounds. */
    void framesUntilLoaded() {
        for (int i = 0; i < 200 && !scene.textures.update(); i++) frames(1);
        frames(1);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
