/*
 * Shows a staggered grid of six drawable thumbnails and sets a full-size asset texture as the
 * system wallpaper in setWallpaper. onCreate loads the thumbnails by name drawablePrefix plus
 * index, picks two or four columns by screen shape, and attaches an ImageChoiceAdapter.
 * onConfigurationChanged switches the column count when the orientation changes. setWallpaper
 * takes the adapter's selected position and opens the asset with that same index, so thumbnail i
 * maps to texture i.
 */
package com.quametor;

import android.app.WallpaperManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.oomglive.zen.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppSetWallpaper extends AppCompatActivity {

	RecyclerView recyclerView;//RecyclerView is used as list view,equivalent to AdapterView in standard API.

	ImageChoiceAdapter adapter;//The bridge between DataSet and RecyclerView.
	StaggeredGridLayoutManager layoutManager=null;//Set how the GridView in the RecyclerView show up

	WallpaperManager wallpaperManager;

	private List<ThumbnailItem> items = new ArrayList<ThumbnailItem>();//DataSet


	/**
	 * Only its length is read, and that length sets how many thumbnails are loaded (six).
	 */
	int[] thumbnailIds = new int[6];

	int maxSize,minSize;
	int packageNameLength=0;

	String assetPrefix = "texture/a";
	public int textureSize=1024;

	String drawablePrefix = "t";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {//Rearrange the grid view when the orientation changes
		super.onConfigurationChanged(newConfig);

		// Landscape gets four columns and portrait two, matching onCreate's first choice. Any
		// other orientation leaves the count as it was. layoutManager must already exist, which
		// onCreate ensures.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			layoutManager.setSpanCount(4);

		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			layoutManager.setSpanCount(2);

		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Thumbnails are half the shorter side, so 1080×1920 gives minSize 1080 and a thumbnail
		// size of 540.
		minSize=Math.min(dm.widthPixels, dm.heightPixels);
		maxSize=Math.max(dm.widthPixels, dm.heightPixels);

		packageNameLength = getPackageName().length();





		setContentView(R.layout.appwp_layout);

		wallpaperManager = WallpaperManager.getInstance(getApplicationContext());



		for(int i=0;i<thumbnailIds.length;i++)
		{
			// Looks up drawables t0 to t5 by name. getIdentifier returns 0 for a name it cannot
			// find, and an item is still added with that id.
			int imgID = this.getResources().getIdentifier(drawablePrefix+i, "drawable", getPackageName());
			items.add(new ThumbnailItem(imgID,minSize/2));
		}

		// Only width < height counts as portrait, so a square screen gets four columns.
		if(dm.widthPixels<dm.heightPixels)//portrait mode
			layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//2 columns
		else
			layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);

		adapter = new ImageChoiceAdapter(this, items);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);



	}

	public void setWallpaper(View v){
		// A selected position of -1 means no thumbnail is chosen.
		if(adapter.getSelectedPosition()!=-1){//Only Set Wallpaper When a Photo is selected

			// For example, selected position 3 opens "texture/a3.jpg".
			String fileName=assetPrefix+adapter.getSelectedPosition()+".jpg";
			// try-with-resources closes the stream after setStream, whether it succeeds or throws
			// IOException.
			try (InputStream stream = ImageUtils.openTextureStream(AppSetWallpaper.this, fileName, packageNameLength)) {
				wallpaperManager.setStream(stream);
				Toast.makeText(AppSetWallpaper.this, "OK", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(AppSetWallpaper.this, "Error Setting Wallpaper!", Toast.LENGTH_SHORT).show();
			}	
		}
		else
		{
			Toast.makeText(AppSetWallpaper.this, "Error Setting Wallpaper! Please Select a Photo!", Toast.LENGTH_SHORT).show();
		}
	}


}
