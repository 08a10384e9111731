/*
 * Drives DetailFragment's buttons, menu and tag grid under Robolectric, through the helpers of
 * Support. Each test opens a wallpaper and checks what a tap leaves behind: the started intent,
 * the toast, the saved file or the set wallpaper, and the download count for the pid. Grid
 * position n pairs with pid n + 1 throughout, for example openDetail(1) with downloads("2").
 */
package com.dortaria.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortaria.wallpaper.editor.EditorActivity;
import com.dortaria.wallpaper.utils.AppConstant;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest extends Support {

	static Intent started(DetailFragment detail) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// activity started.
		return shadowOf(detail.getActivity()).getNextStartedActivity();
	}

	static void awaitDownloads(String pid, int count) throws Exception {
		// The download count changes asynchronously, so this polls, and a failed read counts as
		// "not yet".
		waitFor(() -> {
			try {
				return downloads(pid) == count;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void setWallpaperWithThisAppOrAnother() throws Exception {
		DetailFragment detail = openDetail(1);
		int before = downloads("2");
		detail.getView().findViewById(R.id.setbutton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Positive sets the wallpaper through WallpaperManager. The bitmap it sets must be as wide
		// as the displayed image.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		WallpaperManager manager = WallpaperManager.getInstance(detail.getActivity());
		assertEquals(detail.imageView.getWidth(), shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());
		awaitDownloads("2", before + 1);

		detail.getView().findViewById(R.id.setbutton).performClick();
		// Negative hands the image to another app through a chooser wrapping ACTION_ATTACH_DATA.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = started(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(detail.wallpaper, attach.getData());
	}

	@Test
	public void saveCopiesImageAndCountsDownload() throws Exception {
		DetailFragment detail = openDetail(0);
		int before = downloads("1");
		File saved = new File(AppConstant.FileDirectory, "1_original.jpg");
		// Deleted first, so the byte comparison proves that this click wrote the file.
		saved.delete();
		detail.getView().findViewById(R.id.savebutton).performClick();
		assertArrayEquals(Files.readAllBytes(new File(detail.wallpaper.getPath()).toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals("Saved to the wallpapers folder.", ShadowToast.getTextOfLatestToast());
		awaitDownloads("1", before + 1);
	}

	@Test
	public void shareSendsImageStream() throws Exception {
		DetailFragment detail = openDetail(0);
		detail.getView().findViewById(R.id.sharebutton).performClick();
		Intent send = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(detail.wallpaper, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void zoomViewsImage() throws Exception {
		DetailFragment detail = openDetail(0);
		shadowOf(detail.getActivity()).clickMenuItem(R.id.zoom_wallpaper);
		Intent view = started(detail);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(detail.wallpaper, view.getData());
	}

	@Test
	public void editOpensEditorWithImage() throws Exception {
		DetailFragment detail = openDetail(2);
		int before = downloads("3");
		detail.getView().findViewById(R.id.editbutton).performClick();
		Intent edit = started(detail);
		assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(detail.wallpaper, edit.getParcelableExtra("BitmapImage"));
		awaitDownloads("3", before + 1);
	}

	@Test
	public void buttonPressedBeforeImageIsReadyWaitsThenRuns() throws Exception {
		// Taps without waiting for the wallpaper to load, so the button meets an image that is not
		// yet ready.
		DetailFragment detail = tap(startMain(new Intent()), 3);
		File saved = new File(AppConstant.FileDirectory, "4_original.jpg");
		saved.delete();
		detail.getView().findViewById(R.id.savebutton).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertFalse(saved.exists());
		// The save runs once the image arrives, and then the progress dialog closes.
		waitFor(saved::exists);
		assertFalse(progress.isShowing());
	}

	@Test
	public void unwritableImageFileShowsErrorAndLetsLaterWaitBeCancelled() throws Throwable {
		// With the folder unusable, the image file can't be written. The wait ends with an error
		// toast, and the progress dialog from a second tap can be cancelled with back.
		withoutFolder(() -> {
			View set = tap(startMain(new Intent()), 0).getView().findViewById(R.id.setbutton);
			set.performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> "Something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(progress.isShowing());
			set.performClick();
			progress.onBackPressed();
			assertFalse(progress.isShowing());
		});
	}

	@Test
	public void tagTapOpensMainActivityWithTag() throws Exception {
		DetailFragment detail = openDetail(0);
		// Position 1 of wallpaper 0's tags is "desert".
		detail.tagGridView.performItemClick(null, 1, 1);
		Intent tag = started(detail);
		assertEquals(MainActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("desert", tag.getStringExtra("TAG"));
	}

	@Test
	public void adBannerLoads() throws Exception {
		DetailFragment detail = openDetail(0);
		// The test expects adView2 to be a TextView reading "Ad".
		assertEquals("Ad", ((TextView) detail.getView().findViewById(R.id.adView2)).getText().toString());
	}
}
