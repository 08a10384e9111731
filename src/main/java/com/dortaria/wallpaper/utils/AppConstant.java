/*
 * Shared constants for a wallpaper app: the remote host address, the local folder for saved
 * wallpapers, and the accepted image extensions.
 */
package com.dortaria.wallpaper.utils;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AppConstant {
	public static final String BASE_URL = "http://wallpaper-host.example/apphosting/wallpaper/";
	public final static String PHOTO_ALBUM = "wallpapers";
	/**
	 * Built once when the class loads, from the external storage root followed by the album folder
	 * name.
	 */
	public final static String FileDirectory = Environment.getExternalStorageDirectory() + File.separator + PHOTO_ALBUM;
	/**
	 * Fixed-size list, so adding or removing entries throws at runtime.
	 */
	public final static List<String> FILE_EXTN = Arrays.asList("jpg","jpeg","png");

}
