/*
 * Checks that AppSettingAdvanced enables the ripple and particle options only while their master
 * checkbox is on. This holds both for the stored values read at start and for later changes to the
 * checkboxes.
 */
package com.quametor;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingAdvancedTest {

    /**
     * These keys depend on "settings_ripple_key", and PARTICLE's keys depend on
     * "settings_particle_key".
     */
    private static final String[] RIPPLE = {"settings_ripple_size_key", "settings_ripple_sound_select", "settings_ripple_drag"};
    private static final String[] PARTICLE = {"settings_particle_path_key", "settings_particle_quantity",
            "settings_particle_size", "settings_particle_speed", "settings_particle_touch_key"};

    /**
     * Passes each key as the assertion message, so a failure names the preference that has the
     * wrong enabled state.
     */
    private static void assertEnabled(AppSettingAdvanced screen, boolean ripple, boolean particle) {
        for (String key : RIPPLE) assertEquals(key, ripple, screen.findPreference(key).isEnabled());
        for (String key : PARTICLE) assertEquals(key, particle, screen.findPreference(key).isEnabled());
    }

    @Test
    public void rippleAndParticleOptionsFollowTheirSwitches() {
        // The preferences are committed before the activity starts, so the screen builds from
        // ripple off and particle on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_ripple_key", false).putBoolean("settings_particle_key", true).commit();
        AppSettingAdvanced screen = Robolectric.setupActivity(AppSettingAdvanced.class);
        assertEnabled(screen, false, true);
        ((CheckBoxPreference) screen.findPreference("settings_ripple_key")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("settings_particle_key")).setChecked(false);
        // Flipping both checkboxes while the screen is open swaps which group is enabled, without
        // recreating the activity.
        assertEnabled(screen, true, false);
    }
}
