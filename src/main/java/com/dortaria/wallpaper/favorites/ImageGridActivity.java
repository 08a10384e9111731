package com.dortaria.wallpaper.favorites;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortaria.wallpaper.R;
import com.dortaria.wallpaper.utils.AppConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageGridActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid);

		// The wallpapers saved on the device: the files of the folder with an image extension
		List<String> urls = new ArrayList<String>();
		File[] files = new File(AppConstant.FileDirectory).listFiles();
		// listFiles returns null when the folder is missing or unreadable, and the grid is then
		// left empty.
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				// The text after the last dot is lowercased with Locale.US and checked against
				// FILE_EXTN. So "Image-7.JPG" counts as "jpg", and a dotless name such as "tmp" is
				// skipped.
				if (dot >= 0 && AppConstant.FILE_EXTN.contains(name.substring(dot + 1).toLowerCase(Locale.US)))
					urls.add(Uri.fromFile(file).toString());
			}
		}
		((GridView) findViewById(R.id.gridview)).setAdapter(new ImageAdapter(this, urls));
	}

	/** A grid of images, each loaded from its url through the image loader. */
	public static class ImageAdapter extends ArrayAdapter<String> {

		public ImageAdapter(Context context, List<String> urls) {
			super(context, R.layout.grid_item, urls);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell. grid_item's root must be an ImageView for the cast to
			// work.
			ImageView imageView = (ImageView) (convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.grid_item, parent, false));
			ImageLoader.getInstance().displayImage(getItem(position), imageView);
			return imageView;
		}
	}
}
