/*
 * Android's entry point for the wallpaper: on create it hands a BackgroundScene to libGDX, with a
 * configuration that passes the wallpaper engine's touches on to the scene.
 */
package com.ixvaro.alphagradle;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * The live wallpaper that the manifest declares: it builds the wallpaper's scene.
 */
public class LiveWallpaper extends LiveWallpaperService {

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // the scene's gestures come from the engine's touches
        config.getTouchEventsForLiveWallpaper = true;
        initialize(new BackgroundScene(this), config);
    }
}
