/*
 * Runs the main launcher screen: it inflates main_launcher and wires four buttons to one shared
 * click listener. It also runs an AdManager banner and interstitial alongside a recommended-apps
 * list. The listener branches on the clicked view's id: it can apply the live wallpaper after
 * trying an interstitial, open AppSetting or AppSetWallpaper, or view the developer URL. onCreate
 * sets packageName, adManager and recommendHelper, which the listener and later lifecycle methods
 * read. onPause, onResume and onDestroy forward to the banner, and onResume redraws the
 * recommended list each time the screen comes back.
 */
package com.quametor;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oomglive.zen.R;
import com.ixvaro.alphagradle.LiveWallpaper;

public class AppLauncher extends Activity {
	Button settingButton;
	Button useButton;
	Button devButton;
	Button wallpaperButton;

	String packageName;

	LinearLayout recommendedLayout;

	RecommendedAppList recommendHelper;

	AdManager adManager;



	/**
	 * One listener serves all four buttons. Clicks with any other id reach the empty default and
	 * do nothing.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.main_use_btn:
			{
				try
				{
					// Ad errors are caught on their own, so an exception from the ad call never
					// stops the wallpaper step below.
					adManager.showInterstitialAd(false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				try{
					// From Jelly Bean on, the change-live-wallpaper intent names LiveWallpaper
					// directly. Older versions only offer the general chooser, which is why the
					// toast asks the user to pick this app by name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						Intent intent = new Intent();
						ComponentName cn = new ComponentName(AppLauncher.this, LiveWallpaper.class);
						intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
						startActivity(intent);
					} else {
						Toast toast=Toast.makeText(AppLauncher.this,"Please Choose ["+getText(R.string.app_name)+"]", Toast.LENGTH_LONG);
						toast.show();
						startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
					}
				}catch(Exception e){
					e.printStackTrace();
					// Any exception from building or starting either intent, such as no activity
					// to handle it, ends here with an error toast.
					Toast.makeText(AppLauncher.this, "Error Setting Wallpaper!", Toast.LENGTH_LONG).show();
				}
			}
			break;
			case R.id.main_setting_btn:
			{
				try{
					// The settings button passes true where the use button passes false. If the ad
					// call throws, opening settings is skipped too, and the exception is ignored.
					adManager.showInterstitialAd(true);
					startActivity(new Intent(AppLauncher.this, AppSetting.class));
				}catch(Exception e){
				}
			}
			break;
			case R.id.set_wp:
			{
				try{
					startActivity(new Intent(AppLauncher.this, AppSetWallpaper.class));
				}catch(Exception e){
				}
			}
			break;
			case R.id.app_devid:
			{
				try{
					// Opens the AppConfig developer URL in whichever app handles ACTION_VIEW. Any
					// failure is ignored.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(AppConfig.getDeveloperUrl(packageName))));
				}catch(Exception e){
				}
			}
			break;
			default:
			}


		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageName = getPackageName();

		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Uses the same 0.4 × densityDpi icon size as the other screens, set before onResume draws
		// the recommended list.
		AppConfig.iconSize = (int) (displayMetrics.densityDpi*1.2f / 3.0f);

		setContentView(R.layout.main_launcher);

		settingButton = (Button) findViewById(R.id.main_setting_btn);
		useButton = (Button) findViewById(R.id.main_use_btn);
		devButton = (Button) findViewById(R.id.app_devid);
		wallpaperButton = (Button) findViewById(R.id.set_wp);
		
		useButton.setOnClickListener(clickListener);
		useButton.setVisibility(View.VISIBLE);

		settingButton.setOnClickListener(clickListener);
		settingButton.setVisibility(View.VISIBLE);

		devButton.setOnClickListener(clickListener);
		devButton.setVisibility(View.VISIBLE);
		
		wallpaperButton.setOnClickListener(clickListener);
		wallpaperButton.setVisibility(View.VISIBLE);

		recommendedLayout = (LinearLayout) findViewById(R.id.rec_main);

		recommendHelper = new RecommendedAppList(this);

		// Banners and interstitials are requested before the banner is attached to the ad_top_main
		// container.
		adManager = new AdManager(this);
		adManager.loadBanners();
		adManager.loadInterstitials();
		adManager.attachBanner((LinearLayout) findViewById(R.id.ad_top_main));
		

		
	}

	@Override
	public void onDestroy() {
		// Banner teardown runs before the activity is destroyed, mirroring pause and resume below.
		adManager.destroyBanners();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		adManager.pauseBanner();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilt on every resume, not only at creation, so the list is redrawn whenever the user
		// returns.
		recommendHelper.showInLayout(recommendedLayout, RecommendedAppList.RecdListType.NodeRce);
		adManager.resumeBanner();

	}
}
