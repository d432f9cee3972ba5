/*
 * Runs the main settings screen from R.xml.settings, with a banner, interstitials and a
 * recommended-apps category. onPreferenceTreeClick branches on the clicked preference's key: it
 * can launch an image picker, open developer or store pages, share the app, toggle the launcher
 * icon, or open AppSettingAdvanced. The static settingsChanged and imageChanged flags are set
 * after any preference change and after an image import. Being static, they are shared across the
 * process rather than held per screen. onCreate sets packageName, prefs, packageManager and
 * launcherComponent, which the click handler relies on.
 */
package com.quametor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.oomglive.zen.R;

public class AppSetting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	String packageName;

	/**
	 * Starts true and is only ever set to true in this class, on any preference change or returned
	 * image.
	 */
	public static boolean settingsChanged = true;
	/**
	 * Set only when importImage reports success.
	 */
	public static boolean imageChanged = false;

	PackageManager packageManager;
	ComponentName launcherComponent;

	SharedPreferences prefs = null;

	PreferenceCategory recommendedCategory;

	AdManager adManager;

	RecommendedAppList recommendHelper;

	/**
	 * The longest screen side in pixels, passed to importImage. It stays 800 until onCreate
	 * replaces it.
	 */
	int screenMax=800;

	protected void initPreferences() {
		this.addPreferencesFromResource(R.xml.settings);
		// With readAgain false, defaults are applied only the first time, so values the user
		// already stored are kept.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);  



		// This layout replaces the default preference layout, so it has to carry the list the
		// preferences draw into as well as the ad_top_settings container found below.
		setContentView(R.layout.adview_banners);

		// onResume hands this category to the recommended-list helper each time.
		recommendedCategory= (PreferenceCategory) findPreference("recommended_title"); 
		recommendHelper = new RecommendedAppList(this);
		adManager = new AdManager(this);
		adManager.loadBanners();
		adManager.loadInterstitials();
		adManager.attachBanner((LinearLayout) findViewById(R.id.ad_top_settings));
	}




	public void openFreeAppsTop(){
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(AppConfig.getDeveloperUrl(packageName))));
	}

	/**
	 * Goes to the same developer page as openFreeAppsTop; both keys lead there.
	 */
	public void openFreeApps(){
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(AppConfig.getDeveloperUrl(packageName))));
	}

	public void initPackageInfo(){
		packageManager = getPackageManager();
		// The AppLauncher component whose launcher entry the settings_icon_key preference switches
		// on and off.
		launcherComponent = new ComponentName(AppSetting.this, AppLauncher.class);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		try
		{
			// A preference with no key is left to default handling by returning false.
			if(preference.getKey()==null)
				return false;

			if (preference.getKey().equals("load_image_key")) {
				Intent intent = new Intent();  
				intent.setType("image/*");  
				intent.setAction(Intent.ACTION_GET_CONTENT);  
				// onActivityResult looks for request code 0 to pick up the chosen image.
				startActivityForResult(intent, 0);
				return true;
			}
			else if (preference.getKey().equals("more_free_apps_top")){
				openFreeAppsTop();
				return true;
			}
			else if (preference.getKey().equals("more_free_apps")){
				openFreeApps();
				return true;
			}
			else if (preference.getKey().equals("settings_icon_key")){
				// The stored value decides: true enables the AppLauncher component and false
				// disables it. DONT_KILL_APP keeps the app's process running through the change.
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
			else if (preference.getKey().equals("more_devid_apps"))
			{
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(AppConfig.getDeveloperUrl(packageName))));
				return true;
			}
			else if (preference.getKey().equals("share_this_app"))
			{
				// Shares the app's detail URL as plain text, with the app name as subject, through
				// a system chooser.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
						getResources().getString(R.string.app_name));
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						AppConfig.getAppDetailUrl(packageName));
				startActivity(Intent.createChooser(shareIntent, getText(R.string.app_name)));
				return true;
			} 
			else if (preference.getKey().equals("comment_this_app"))
			{
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(AppConfig.getProductUrl(packageName))));
				return true;
			}
			else if (preference.getKey().equals("settings_advanced")) {
				// The interstitial is requested before the advanced screen opens. If it throws,
				// the click is reported as unhandled.
				adManager.showInterstitialAd(true);
				startActivity(new Intent(this, AppSettingAdvanced.class));
				return true;
			}

		}
		catch(Exception e)
		{
			// Any exception, such as no activity for an intent, makes the click count as
			// unhandled.
			return false;
		}
		return false;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

		// Only request 0, the image picker, is handled. resultCode is not checked, and a null
		// intent skips the whole import.
		if(requestCode == 0)
		{
			if(imageReturnedIntent!=null)
			{
				// Resolves the returned URI to a file path, then importImage scales the picture
				// against the longest screen side.
				String picturePath = ImageUtils.getPathFromUri(this, imageReturnedIntent.getData());

				if(ImageUtils.importImage(this, picturePath,screenMax))
				{
					imageChanged=true;
				}

				// settingsChanged is set even when the import fails, while imageChanged needs
				// success.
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
		AppConfig.iconSize = (int) (displayMetrics.densityDpi*1.2f / 3.0f);

		// Takes the longer side, so 1080×1920 gives screenMax 1920.
		screenMax=displayMetrics.heightPixels>displayMetrics.widthPixels?displayMetrics.heightPixels:displayMetrics.widthPixels;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		initPreferences();	


		initPackageInfo();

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

		// Rebuilt on each resume into the category found in initPreferences.
		recommendHelper.showInPreference(recommendedCategory, RecommendedAppList.RecdListType.NodeRce);

		adManager.resumeBanner();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any key change counts; the key itself is ignored.
		settingsChanged=true;
	}
}
