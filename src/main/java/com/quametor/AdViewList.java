/*
 * Builds this screen in code, with no layout resource: a dark title bar above a scrolling vertical
 * list that RecommendedAppList fills with its NodeRce entries. Before the list is built, it also
 * refreshes the shared AppConfig.iconSize from the screen density.
 */
package com.quametor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oomglive.zen.R;

public final class AdViewList extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout.LayoutParams rparams;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The icon size is 0.4 times densityDpi, truncated. For example, 480 dpi gives 480 * 1.2 /
		// 3 = 192, and 160 dpi gives 64.
		AppConfig.iconSize = (int) (displayMetrics.densityDpi * 1.2f / 3.0f);

		//Main Layout
		LinearLayout mainLayout = new LinearLayout(this);
		rparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(rparams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);


		//Title
		TextView recommendedTitle = new TextView(this);
		recommendedTitle.setBackgroundColor(Color.parseColor("#FF222222"));
		recommendedTitle.setPadding(5, 5, 5, 5);
		recommendedTitle.setTextColor(Color.parseColor("#FFF0F0F0"));
		recommendedTitle.setTextSize(20);
		recommendedTitle.setText(R.string.recommended_title);


		//List
		ScrollView recdScrollView = new ScrollView(this);
		LinearLayout recommendedLayout = new LinearLayout(this);
		rparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		recommendedLayout.setLayoutParams(rparams);
		recommendedLayout.setOrientation(LinearLayout.VERTICAL);
		recommendedLayout.setPadding(5, 5, 5, 5);
		// The minimum width is the shorter screen side, so a 1080×1920 display gives 1080 in
		// either orientation.
		recommendedLayout.setMinimumWidth(displayMetrics.widthPixels<displayMetrics.heightPixels?displayMetrics.widthPixels:displayMetrics.heightPixels);

		RecommendedAppList recommendHelper = new RecommendedAppList(this);
		// Empties the layout so that the helper's entries are its only children.
		recommendedLayout.removeAllViews();
		recommendHelper.showInLayout(recommendedLayout,RecommendedAppList.RecdListType.NodeRce);

		mainLayout.addView(recommendedTitle);
		// A ScrollView may host only one direct child, so the entries sit inside recommendedLayout
		// and only that layout is added here.
		recdScrollView.addView(recommendedLayout);
		mainLayout.addView(recdScrollView);

		this.setContentView(mainLayout);


	}
}
