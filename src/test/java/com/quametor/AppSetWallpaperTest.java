/*
 * Robolectric tests for AppSetWallpaper's grid of backgrounds. They check the column count in both
 * orientations and the path from selecting a thumbnail to setting the system wallpaper. The button
 * that applies the wallpaper is reached as child 1 of the grid's parent.
 */
package com.quametor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.oomglive.zen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSetWallpaperTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity that is
     * already set up.
     */
    private final ActivityController<AppSetWallpaper> controller = Robolectric.buildActivity(AppSetWallpaper.class).setup();
    private final AppSetWallpaper screen = controller.get();
    private final RecyclerView grid = screen.findViewById(R.id.recycler_view);

    @Test
    public void showsSixThumbnailsInTwoColumnsThenFourInLandscape() {
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Switching to landscape qualifiers and replaying the configuration change must rebuild
        // the layout with four columns instead of two.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(4, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void setsTheSelectedBackgroundAsTheSystemWallpaper() {
        WallpaperManager wallpapers = WallpaperManager.getInstance(screen);
        ((android.view.ViewGroup) grid.getParent()).getChildAt(1).performClick();
        // Pressing apply with nothing selected shows the error toast and leaves no system
        // wallpaper set.
        assertEquals("Error Setting Wallpaper! Please Select a Photo!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // A measure and layout pass creates the view holders. Without it,
        // findViewHolderForAdapterPosition would find nothing to click.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        // Selects the fourth thumbnail, then applies it. The toast reads "OK" and the system
        // wallpaper bitmap is set.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        ((android.view.ViewGroup) grid.getParent()).getChildAt(1).performClick();
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int pixel = wallpaper.getPixel(10, 10);
        // The wallpaper's pixel at 10,10 must match the fourth background's colour, within 3 per
        // channel.
        assertEquals(0x27, Color.red(pixel), 3);
        assertEquals(0xAE, Color.green(pixel), 3);
        assertEquals(0x60, Color.blue(pixel), 3);
    }
}
