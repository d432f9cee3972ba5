/*
 * Runs the advanced settings screen from R.xml.settings_advanced, with a banner and interstitials.
 * Like AppSetting, it offers the image picker and launcher-icon toggle. It also enables or
 * disables dependent options. Ripple options follow settings_ripple_key, which defaults to on, and
 * particle options follow settings_particle_key, which defaults to off. Its static settingsChanged
 * and imageChanged flags are separate fields from AppSetting's. initPreferences has to add the XML
 * before updatePreferenceStates runs, because that method looks up preferences the XML creates.
 */
package com.quametor;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.oomglive.zen.R;

public class AppSettingAdvanced extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	String packageName;

	/**
	 * A separate field from AppSetting.settingsChanged; setting one leaves the other alone.
	 */
	public static boolean settingsChanged = true;
	public static boolean imageChanged = false;

	PackageManager packageManager;
	ComponentName launcherComponent;

	SharedPreferences prefs = null;

	AdManager adManager;

	/**
	 * The longest screen side in pixels for importImage. It stays 800 until onCreate sets it.
	 */
	int screenMax=800;

	protected void initPreferences() {
		this.addPreferencesFromResource(R.xml.settings_advanced); 
		PreferenceManager.setDefaultValues(this, R.xml.settings_advanced, false);  

		setContentView(R.layout.adview_banners);

		adManager = new AdManager(this);
		adManager.loadBanners();
		adManager.loadInterstitials();
		adManager.attachBanner((LinearLayout) findViewById(R.id.ad_top_settings));
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void updatePreferenceStates(SharedPreferences prefs)
	{
		ListPreference ripple_sizePref = (ListPreference) findPreference("settings_ripple_size_key");
		ListPreference ripple_soundPref = (ListPreference) findPreference("settings_ripple_sound_select");

		ListPreference particle_paths = (ListPreference) findPreference("settings_particle_path_key");
		ListPreference particle_num = (ListPreference) findPreference("settings_particle_quantity");
		ListPreference particle_size = (ListPreference) findPreference("settings_particle_size");
		ListPreference particle_speed = (ListPreference) findPreference("settings_particle_speed");


		// From Jelly Bean MR1 on, both toggles are cast to CustomSwitchPreference, and before that
		// to CheckBoxPreference. The objects built from the XML must be that class on each API
		// level, or the cast throws ClassCastException.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			CustomSwitchPreference ripple_dragPref = (CustomSwitchPreference) findPreference("settings_ripple_drag");
			CustomSwitchPreference particle_touchPref = (CustomSwitchPreference) findPreference("settings_particle_touch_key");


			// Drag follows the ripple master switch, which counts as on when unset.
			if (prefs.getBoolean("settings_ripple_key", true))
				ripple_dragPref.setEnabled(true);
			else
				ripple_dragPref.setEnabled(false);

			// Touch follows the particle master switch, which counts as off when unset.
			if (prefs.getBoolean("settings_particle_key", false))
				particle_touchPref.setEnabled(true);
			else
				particle_touchPref.setEnabled(false);
		}
		else
		{
			CheckBoxPreference ripple_dragPref = (CheckBoxPreference) findPreference("settings_ripple_drag");
			CheckBoxPreference particle_touchPref = (CheckBoxPreference) findPreference("settings_particle_touch_key");


			if (prefs.getBoolean("settings_ripple_key", true))
				ripple_dragPref.setEnabled(true);
			else
				ripple_dragPref.setEnabled(false);

			if (prefs.getBoolean("settings_particle_key", false))
				particle_touchPref.setEnabled(true);
			else
				particle_touchPref.setEnabled(false);
		}






		// With ripple off, both the size and sound lists are greyed out.
		if (prefs.getBoolean("settings_ripple_key", true))
		{
			ripple_sizePref.setEnabled(true);
			ripple_soundPref.setEnabled(true);
		}
		else
		{
			ripple_sizePref.setEnabled(false);
			ripple_soundPref.setEnabled(false);
		}


		// Logs the particle switch as "true" or "false" under the tag "particle".
		Log.i("particle",""+prefs.getBoolean("settings_particle_key", false));

		// With particles off, the default, the path, quantity, size and speed lists are all
		// disabled.
		if (prefs.getBoolean("settings_particle_key", false))
		{
			particle_paths.setEnabled(true);
			particle_num.setEnabled(true);
			particle_size.setEnabled(true);
			particle_speed.setEnabled(true);
		}
		else
		{
			particle_paths.setEnabled(false);
			particle_num.setEnabled(false);
			particle_size.setEnabled(false);
			particle_speed.setEnabled(false);
		}

	}

	public void initPackageInfo(){
		packageManager = getPackageManager();
		// The AppLauncher component that the icon key enables or disables.
		launcherComponent = new ComponentName(AppSettingAdvanced.this, AppLauncher.class);
	}




	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		try
		{
			if(preference.getKey()==null)
				return false;

			// Request code 0 is what onActivityResult matches for the chosen image.
			if (preference.getKey().equals("load_image_key")) {
				Intent intent = new Intent();  
				intent.setType("image/*");  
				intent.setAction(Intent.ACTION_GET_CONTENT);  
				startActivityForResult(intent, 0);
				return true;
			}
			else if (preference.getKey().equals("settings_icon_key")){
				// A stored true enables the AppLauncher component and false disables it, without
				// killing the process.
				if(prefs.getBoolean("settings_icon_key", true))
				{
					packageManager.setComponentEnabledSetting(launcherComponent,
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				}
				else
				{
					packageManager.setComponentEnabledSetting(launcherComponent, 
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				}
				return true;
			}


		}
		catch(Exception e)
		{
			// Any exception makes the click count as unhandled.
			return false;
		}
		return false;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

		// Only request 0 is handled. A null intent skips the import, and resultCode is not
		// checked.
		if(requestCode == 0)
		{
			if(imageReturnedIntent!=null)
			{
				String picturePath = ImageUtils.getPathFromUri(this, imageReturnedIntent.getData());

				if(ImageUtils.importImage(this, picturePath,screenMax))
				{
					imageChanged=true;
				}

				// Set whether or not the import succeeded; imageChanged above needs success.
				settingsChanged=true;
			}

		}
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageName = getPackageName();



		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The same 0.4 × densityDpi icon size as the other screens, so 480 dpi gives 192.
		AppConfig.iconSize = (int) (displayMetrics.densityDpi*1.2f / 3.0f);

		// The longer side, so 1080×1920 gives 1920.
		screenMax=displayMetrics.heightPixels>displayMetrics.widthPixels?displayMetrics.heightPixels:displayMetrics.widthPixels;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Adds the preferences and the banner, which updatePreferenceStates and the lifecycle
		// methods depend on.
		initPreferences();	
		// Every key change marks settingsChanged and updates the enabled states.
		prefs.registerOnSharedPreferenceChangeListener(this);


		initPackageInfo();


		// Enabled states are computed here from the saved values, and again on each change.
		updatePreferenceStates(prefs);
	}

	@Override
	protected void onDestroy() {
		adManager.destroyBanners();
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		adManager.pauseBanner();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This screen has no recommended list, so resuming only restarts the banner.
		adManager.resumeBanner();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		settingsChanged=true;
		// Every change recomputes all enabled states, whatever key changed.
		updatePreferenceStates(sharedPreferences);
	}
}
