/*
 * Robolectric tests for AppLauncher. One checks that the four buttons are visible, that the
 * recommended list has three entries, and renders the whole window to a PNG. The other clicks each
 * button and one recommended entry, then reads the intent each click queued on the shadow
 * activity.
 */
package com.quametor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvaro.alphagradle.LiveWallpaper;
import com.oomglive.zen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncherTest {

    /** The launcher's start: four buttons and the recommended apps; its screen goes to target/launcher.png. */
    @Test
    public void opensWithItsButtonsAndTheRecommendedApps() throws Exception {
        AppLauncher launcher = Robolectric.setupActivity(AppLauncher.class);
        for (int id : new int[]{R.id.main_use_btn, R.id.main_setting_btn, R.id.set_wp, R.id.app_devid}) {
            assertEquals(View.VISIBLE, launcher.findViewById(id).getVisibility());
        }
        assertEquals(3, ((LinearLayout) launcher.findViewById(R.id.rec_main)).getChildCount());

        View screen = launcher.getWindow().getDecorView();
        // Native graphics mode makes Canvas drawing produce real pixels. The bitmap takes the size
        // of the laid-out decor view, and the PNG path is relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launcher screen: " + png.getAbsolutePath());
    }

    @Test
    public void buttonsAndRecommendedEntriesStartTheirScreens() {
        ActivityController<AppLauncher> controller = Robolectric.buildActivity(AppLauncher.class).setup();
        AppLauncher launcher = controller.get();
        // A pause and resume cycle must not add entries, so the list still has exactly three.
        controller.pause().resume();
        LinearLayout recommended = launcher.findViewById(R.id.rec_main);
        assertEquals(3, recommended.getChildCount());

        // getNextStartedActivity removes the intent it returns. Each click is therefore read right
        // after it happens, and the order of clicks matters.
        launcher.findViewById(R.id.main_use_btn).performClick();
        Intent use = shadowOf(launcher).getNextStartedActivity();
        // The use button asks the system to change the live wallpaper and names the LiveWallpaper
        // component as the one to show.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, use.getAction());
        assertEquals(new ComponentName(launcher, LiveWallpaper.class),
                use.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        launcher.findViewById(R.id.main_setting_btn).performClick();
        assertEquals(AppSetting.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.set_wp).performClick();
        assertEquals(AppSetWallpaper.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.app_devid).performClick();
        assertEquals("market://search?q=pub:oomglive", shadowOf(launcher).getNextStartedActivity().getDataString());

        // Clicking the second recommended entry opens that app's store details page.
        recommended.getChildAt(1).performClick();
        assertEquals("market://details?id=com.oomglive.snow", shadowOf(launcher).getNextStartedActivity().getDataString());
    }
}
