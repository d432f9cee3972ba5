/*
 * Robolectric tests for AppSetting. They cover the preference layout, the intents its store, share
 * and advanced entries start, the icon switch that toggles the launcher component, and importing a
 * picked picture. Preference clicks go through the click helper, which returns the intent each
 * click queued. AppSetting's static flags are reset before the steps that check them.
 */
package com.quametor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSettingTest {

    /**
     * A new settings activity is built for each test.
     */
    private final AppSetting settings = Robolectric.setupActivity(AppSetting.class);

    /**
     * Clicks the preference as the preference screen would. It then removes and returns the
     * activity intent the click queued.
     */
    private Intent click(String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void showsItsPreferencesAndTheRecommendedApps() {
        // The screen has four top-level entries. The second is a category of 15 preferences.
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        assertEquals(15, ((PreferenceCategory) settings.getPreferenceScreen().getPreference(1)).getPreferenceCount());
        PreferenceCategory recommended = (PreferenceCategory) settings.findPreference("recommended_title");
        assertEquals(3, recommended.getPreferenceCount());
        assertEquals("Zen Rain Live Wallpaper", recommended.getPreference(0).getTitle());
    }

    @Test
    public void linksOpenTheStoreAndShareTheApp() {
        // These three keys all open the same store search.
        for (String key : new String[]{"more_free_apps_top", "more_free_apps", "more_devid_apps"}) {
            assertEquals("market://search?q=pub:oomglive", click(key).getDataString());
        }
        assertEquals("market://details?id=com.oomglive.zen", click("comment_this_app").getDataString());

        // Share wraps a plain-text ACTION_SEND, carrying a subject and a store link, in a chooser
        // intent.
        Intent chooser = click("share_this_app");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Zen Live Wallpaper", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.oomglive.zen", share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(AppSettingAdvanced.class.getName(), click("settings_advanced").getComponent().getClassName());
    }

    @Test
    public void theIconSettingHidesAndShowsTheLauncher() {
        ComponentName launcher = new ComponentName(settings, AppLauncher.class);
        // settingsChanged is static, so it is cleared before the click to prove the click sets it.
        AppSetting.settingsChanged = false;
        // The checkbox starts checked. The first click unchecks it and disables the launcher
        // component, and the second click enables it again.
        click("settings_icon_key");
        assertFalse(((CheckBoxPreference) settings.findPreference("settings_icon_key")).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                settings.getPackageManager().getComponentEnabledSetting(launcher));
        assertTrue(AppSetting.settingsChanged);
        click("settings_icon_key");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                settings.getPackageManager().getComponentEnabledSetting(launcher));
    }

    @Test
    public void importsAPickedPictureScaledToTheScreen() throws Exception {
        // Picking goes through GET_CONTENT for any image type, with request code 0. The same
        // request intent is fed back through receiveResult later.
        Intent pick = click("load_image_key");
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(0, request.requestCode);

        File local = new File(settings.getFilesDir(), ImageUtils.LOCAL_IMAGE);
        AppSetting.imageChanged = false;
        // A result pointing at a file that does not exist leaves imageChanged false and writes no
        // local image.
        File missing = new File(settings.getCacheDir(), "missing.png");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertFalse(AppSetting.imageChanged);
        assertFalse(local.exists());

        File picture = new File(settings.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 3000x2000 picture is scaled so its width equals the display's longer side, and its
        // height keeps the 2:3 ratio. A longer side of 1920, for example, gives 1920x1280.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(AppSetting.imageChanged);
        int screenMax = Math.max(settings.getResources().getDisplayMetrics().widthPixels,
                settings.getResources().getDisplayMetrics().heightPixels);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds fills only outWidth and outHeight, so the stored
        // image's size is read without loading its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(local.getPath(), size);
        assertEquals(screenMax, size.outWidth);
        assertEquals(Math.round(screenMax * 2 / 3f), size.outHeight);
    }
}
