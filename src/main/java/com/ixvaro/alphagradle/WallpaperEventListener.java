/*
 * Callbacks that LiveWallpaperService calls after the engine's own pause and resume.
 */
package com.ixvaro.alphagradle;

/**
 * Told by LiveWallpaperService when the wallpaper's engine pauses and resumes.
 */
public interface WallpaperEventListener {
    void onPause();

    void onResume();
}
