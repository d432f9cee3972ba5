/*
 * Opens AppSetting's brightness preference dialog under Robolectric and checks the seek bar, its
 * label and the stored value. A positive click stores the seek bar's progress in the preference
 * manager's shared preferences. A negative click leaves the stored value as it was.
 */
package com.quametor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oomglive.zen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomSeekBarPreferenceTest {

    private final AppSetting settings = Robolectric.setupActivity(AppSetting.class);

    private AlertDialog open() {
        // performClick needs the preference screen; the dialog it opens is then fetched as
        // Robolectric's latest shown dialog.
        settings.findPreference("settings_Brightness_key").performClick(settings.getPreferenceScreen());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDialogShowsAndStoresTheBrightness() {
        AlertDialog dialog = open();
        assertEquals("0", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(16);
        // The label reads the progress less 10, so 16 shows 6. The first opening's 0 fits the 10
        // that getInt falls back to below.
        assertEquals("6", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = settings.getPreferenceManager().getSharedPreferences();
        assertEquals(16, prefs.getInt("settings_Brightness_key", 10));

        dialog = open();
        assertEquals("6", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(2);
        // Cancelling after moving the bar to 2 must keep the stored 16.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, prefs.getInt("settings_Brightness_key", 10));
    }
}
