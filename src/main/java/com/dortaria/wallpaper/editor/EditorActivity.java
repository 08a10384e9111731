/*
 * Shows an image received as a Uri extra, downscaled on load, and lets the user filter it, set it
 * as wallpaper, save it as JPEG or share it. Every button goes through buttonClicked into an
 * ApplyEffect task, whose id check either posts an action to the UI thread or runs an ImageFilters
 * filter in the background. Filters always read the original src, so effects replace each other
 * rather than stack. Saving, sharing and setting read whatever bitmap imgMain currently shows. A
 * left sliding menu is toggled by the home button, the menu key and back.
 */
package com.dortaria.wallpaper.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dortaria.wallpaper.R;
import com.dortaria.wallpaper.utils.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

public class EditorActivity extends Activity {
	private ImageView imgMain;
	/**
	 * Replaced with a new dialog on each ApplyEffect run and dismissed in that run's
	 * onPostExecute.
	 */
	private ProgressDialog pDialog;
	private SlidingMenu slidingMenu;

	/**
	 * The decoded original that every filter starts from; stays null if decodeUri returns null.
	 */
	private Bitmap src;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		imgMain = (ImageView) findViewById(R.id.effect_main);

		try {
			// Expects the image Uri under the extra key "BitmapImage".
			Uri selectedImage = getIntent().getParcelableExtra("BitmapImage");
			Bitmap bmp = decodeUri(selectedImage);
			if (bmp != null) {
				src = bmp;
				imgMain.setImageBitmap(src);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Creating SlidingMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.slidingmenu);

		// ActionBar title
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.actionbar_title));
	}

	public void buttonClicked(View v) {
		// The clicked view's id is the task parameter that picks a branch in
		// ApplyEffect.doInBackground; the progress dialog appears even for set, save and share.
		new ApplyEffect().execute(v.getId());
	}

	public void setBitmap() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The positive button sets the wallpaper directly. The negative one writes a temporary
		// copy and offers it to other apps through an ACTION_ATTACH_DATA chooser with request code
		// 200.
		builder.setMessage(
				getResources().getString(R.string.set_with)
				).setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.set_with_positive),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								WallpaperManager myWallpaperManager = WallpaperManager
										.getInstance(getApplicationContext());
								try {
									// Takes the bitmap currently displayed, so the last filter
									// shown, or the original, becomes the wallpaper.
									Bitmap bitmap = ((BitmapDrawable) imgMain.getDrawable())
											.getBitmap();
									myWallpaperManager.setBitmap(bitmap);
									Toast.makeText(EditorActivity.this,
											getResources().getString(R.string.set_success),
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
									Log.v("ERROR", "Wallpaper not set");
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.set_with_negative),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								Bitmap bitmap = ((BitmapDrawable) imgMain.getDrawable()).getBitmap();
								Uri sendUri = saveTempForUri(bitmap);
								// saveTempForUri has already shown a toast when it returns null,
								// so nothing is launched in that case.
								if (sendUri != null) {
									Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
									intent.setDataAndType(sendUri, "image/jpg");
									intent.putExtra("mimeType", "image/jpg");
									startActivityForResult(Intent.createChooser(intent,
											getResources().getString(R.string.set_as)),200);
								}
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	public void share() {
		Bitmap bitmap = ((BitmapDrawable) imgMain.getDrawable()).getBitmap();
		// Shares the displayed bitmap through the same temporary file used by setBitmap.
		Uri sendUri = saveTempForUri(bitmap);
		if (sendUri == null)
			return;

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, sendUri);
		shareIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(shareIntent,
				getResources().getString(R.string.share)));
	}

	public void saveToSD() {
		File myDir = new File(AppConstant.FileDirectory);
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		// nextInt(10000) gives 0 to 9999; a value of 427, for example, yields "Image-427.jpg".
		n = generator.nextInt(n);
		String fname = "Image-" + n + ".jpg";
		File file = new File(myDir, fname);
		// A file with the same random name is deleted, so the new image replaces it.
		if (file.exists())
			file.delete();
		try {

			Bitmap bitmap = ((BitmapDrawable) imgMain.getDrawable())
					.getBitmap();

			// Try-with-resources closes the stream even if compress or flush throws; the catch
			// below then shows the error toast.
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			}
			Toast.makeText(EditorActivity.this, getResources().getString(R.string.download_success), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(EditorActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}

	private void showBitmap(final Bitmap bmp, String fileName) {
		try {
			// The filtered bitmap is produced on the background thread, but the ImageView may only
			// be changed on the UI thread. fileName plays no part.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imgMain.setImageBitmap(bmp);
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Uri saveTempForUri(Bitmap selectedImage) {
		Uri uri = null;
		try {
			File dir = new File(AppConstant.FileDirectory);
			if (!dir.exists())
				dir.mkdirs();

			// The fixed name "tmp" means each call overwrites the previous temporary copy.
			File f = new File(dir, "tmp");
			f.createNewFile();

			FileOutputStream fOut = new FileOutputStream(f);

			// Written as PNG, for which the quality value 100 is ignored.
			selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
			uri = Uri.fromFile(f);
		} catch (Exception e) {
			// Shows the exception text and leaves uri null, which callers treat as "don't send".
			Toast.makeText(EditorActivity.this, e.toString(), Toast.LENGTH_LONG).show();
		}
		return uri;
	}

	/**
	 * Decodes in two passes: first only the bounds, then the pixels at a power-of-two sample size
	 * chosen so neither side falls much under 400. Any failure is caught and null is returned.
	 */
	private Bitmap decodeUri(Uri selectedImage) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This pass only fills outWidth and outHeight, so the stream is read twice and
			// reopened before the second pass.
			o.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(selectedImage);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			final int REQUIRED_SIZE = 400;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves while both halves stay at least 400. For 1600x1200: 800 and 600 pass, so it
			// becomes 800x600 with scale 2. Then 300 is under 400, so the loop stops with scale 2.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The decoder subsamples by this factor, so the 1600x1200 example decodes to about
			// 800x600.
			o2.inSampleSize = scale;
			in = getContentResolver().openInputStream(selectedImage);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button opens or closes the menu instead of navigating up.
			slidingMenu.toggle();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Close SlidingMenu if visible
		if (slidingMenu.isMenuShowing()) {
			// Back closes an open menu first and only leaves the activity when the menu is hidden.
			slidingMenu.toggle();
		} else
			super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Receives a view id and returns no result; the String types are unused.
	 */
	class ApplyEffect extends AsyncTask<Integer, String, String> {

		/**
		 * Show dialog when editing started
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts.
			pDialog = new ProgressDialog(EditorActivity.this);
			pDialog.setMessage(getResources().getString(R.string.edit_process));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(Integer... params) {
			ImageFilters imgFilter = new ImageFilters();
			Integer clickid = params[0];
			// The Integer is unboxed for each comparison with the int resource ids.
			if (clickid == R.id.btn_set) {
				// Set, save and share touch dialogs and views, so they are posted to the UI
				// thread. doInBackground returns right after posting, so the progress dialog can
				// be dismissed before they finish.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBitmap();
					}
				});

			} else if (clickid == R.id.btn_save) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						saveToSD();
					}
				});

			} else if (clickid == R.id.btn_share) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						share();
					}
				});

			} else if (clickid == R.id.effect_black) {
				// The filter runs on this background thread against src, and showBitmap posts the
				// result to the UI thread.
				showBitmap(imgFilter.applyBlackFilter(src),
						"effect_black");

			} else if (clickid == R.id.effect_boost_1) {
				showBitmap(imgFilter.applyBoostEffect(src, 1,
						40), "effect_boost_1");

			} else if (clickid == R.id.effect_boost_2) {
				showBitmap(imgFilter.applyBoostEffect(src, 2,
						30), "effect_boost_2");

			} else if (clickid == R.id.effect_boost_3) {
				showBitmap(imgFilter.applyBoostEffect(src, 3,
						67), "effect_boost_3");

			} else if (clickid == R.id.effect_brightness) {
				showBitmap(imgFilter.applyBrightnessEffect(src,
						80), "effect_brightness");

			} else if (clickid == R.id.effect_color_red) {
				showBitmap(imgFilter.applyColorFilterEffect(src,
						255, 0, 0), "effect_color_red");

			} else if (clickid == R.id.effect_color_green) {
				showBitmap(imgFilter.applyColorFilterEffect(src,
						0, 255, 0), "effect_color_green");

			} else if (clickid == R.id.effect_color_blue) {
				showBitmap(imgFilter.applyColorFilterEffect(src,
						0, 0, 255), "effect_color_blue");

			} else if (clickid == R.id.effect_color_depth_64) {
				showBitmap(imgFilter.applyDecreaseColorDepthEffect(src,
						64), "effect_color_depth_64");

			} else if (clickid == R.id.effect_color_depth_32) {
				showBitmap(imgFilter.applyDecreaseColorDepthEffect(src,
						32), "effect_color_depth_32");

			} else if (clickid == R.id.effect_contrast) {
				showBitmap(imgFilter.applyContrastEffect(src,
						70), "effect_contrast");

			} else if (clickid == R.id.effect_emboss) {
				showBitmap(imgFilter.applyEmbossEffect(src),
						"effect_emboss");

			} else if (clickid == R.id.effect_engrave) {
				showBitmap(imgFilter.applyEngraveEffect(src),
						"effect_engrave");

			} else if (clickid == R.id.effect_flea) {
				showBitmap(imgFilter.applyFleaEffect(src),
						"effect_flea");

			} else if (clickid == R.id.effect_gaussian_blue) {
				showBitmap(imgFilter.applyGaussianBlurEffect(src),
						"effect_gaussian_blue");

			} else if (clickid == R.id.effect_gamma) {
				showBitmap(imgFilter.applyGammaEffect(src,
						1.8, 1.8, 1.8), "effect_gamma");

			} else if (clickid == R.id.effect_grayscale) {
				showBitmap(imgFilter.applyGreyscaleEffect(src),
						"effect_grayscale");

			} else if (clickid == R.id.effect_hue) {
				showBitmap(imgFilter.applyHueFilter(src, 2),
						"effect_hue");

			} else if (clickid == R.id.effect_invert) {
				showBitmap(imgFilter.applyInvertEffect(src),
						"effect_invert");

			} else if (clickid == R.id.effect_mean_remove) {
				showBitmap(imgFilter.applyMeanRemovalEffect(src),
						"effect_mean_remove");

			} else if (clickid == R.id.effect_round_corner) {
				showBitmap(imgFilter.applyRoundCornerEffect(src,
						45), "effect_round_corner");

			} else if (clickid == R.id.effect_saturation) {
				showBitmap(imgFilter.applySaturationFilter(src,
						1), "effect_saturation");

			} else if (clickid == R.id.effect_sepia) {
				showBitmap(imgFilter.applySepiaToningEffect(src,
						10, 1.5, 0.6, 0.12), "effect_sepia");

			} else if (clickid == R.id.effect_sepia_green) {
				showBitmap(imgFilter.applySepiaToningEffect(src,
						10, 0.88, 2.45, 1.43), "effect_sepia_green");

			} else if (clickid == R.id.effect_sepia_blue) {
				showBitmap(imgFilter.applySepiaToningEffect(src,
						10, 1.2, 0.87, 2.1), "effect_sepia_blue");

			} else if (clickid == R.id.effect_smooth) {
				showBitmap(imgFilter.applySmoothEffect(src,
						100), "effect_smooth");

			} else if (clickid == R.id.effect_sheding_cyan) {
				showBitmap(imgFilter.applyShadingFilter(src,
						Color.CYAN), "effect_sheding_cyan");

			} else if (clickid == R.id.effect_sheding_yellow) {
				showBitmap(imgFilter.applyShadingFilter(src,
						Color.YELLOW), "effect_sheding_yellow");

			} else if (clickid == R.id.effect_sheding_green) {
				showBitmap(imgFilter.applyShadingFilter(src,
						Color.GREEN), "effect_sheding_green");

			} else if (clickid == R.id.effect_tint) {
				showBitmap(imgFilter.applyTintEffect(src, 100),
						"effect_tint");

			} else if (clickid == R.id.effect_watermark) {
				showBitmap(imgFilter.applyWaterMarkEffect(src,
						"MyApp", 200, 200, Color.GREEN, 80, 24,
						false), "effect_watermark");

			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * *
		 */
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread after doInBackground returns, closing the dialog created in
			// onPreExecute.
			pDialog.dismiss();
		}

	}
}
