/*
 * Keeps a static reference to the running service and wraps libGDX's wallpaper engine so that each
 * pause and resume, after libGDX has handled it, is passed on to whichever listener was set last.
 */
package com.ixvaro.alphagradle;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The libGDX wallpaper service, known to the scene as instance; it hands its engines' pause and
 * resume to the scene's event listener.
 */
public abstract class LiveWallpaperService extends AndroidLiveWallpaperService {

    /** The running service, set on create, before the scene is built. */
    public static LiveWallpaperService instance;

    WallpaperEventListener eventListener;

    @Override
    public void onCreate() {
        // Set before the base creation so code reached from it can already find the service.
        instance = this;
        super.onCreate();
    }

    public void setEventListener(WallpaperEventListener listener) {
        eventListener = listener;
    }

    @Override
    public Engine onCreateEngine() {
        return new AndroidWallpaperEngine() {
            @Override
            public void onPause() {
                super.onPause();
                // Null until a listener is set, in which case only the engine's own pause runs.
                if (eventListener != null) eventListener.onPause();
            }

            @Override
            public void onResume() {
                super.onResume();
                if (eventListener != null) eventListener.onResume();
            }
        };
    }
}
