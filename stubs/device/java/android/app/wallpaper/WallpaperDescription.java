package android.app.wallpaper;

/**
 * Stand-in, for the tests only, for an Android 16 (SDK 36) class that android-all 15 lacks:
 * Robolectric 4.18.1's WallpaperManager shadow names it in its methods, and without it no
 * WallpaperManager can load on SDK 35. Nothing on SDK 35 uses it.
 */
public final class WallpaperDescription {
}
