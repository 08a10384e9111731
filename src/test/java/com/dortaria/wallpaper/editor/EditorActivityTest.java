/*
 * Drives EditorActivity under Robolectric with a fixed test image and checks what each action
 * leaves behind: the shown bitmap, toasts, dialogs, started intents, files in the wallpapers
 * folder and the system wallpaper. Each test gets a fresh activity from openEditor. Background
 * work is awaited through Support.waitFor, and the base class drains leftover tasks after each
 * test. The click helper presses a button, then waits until the latest dialog is no longer a
 * progress dialog, and returns the choice dialog that follows.
 */
package com.dortaria.wallpaper.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortaria.wallpaper.R;
import com.dortaria.wallpaper.Support;
import com.dortaria.wallpaper.utils.AppConstant;

import java.io.File;
import java.io.FilenameFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest extends Support {
	EditorActivity editor;

	/** The editor as a detail's Edit opens it, with a 1600x1200 wallpaper. */
	@Before
	public void openEditor() {
		// The same file the server serves under images/, passed as a file URI in the BitmapImage
		// extra.
		Uri image = Uri.fromFile(new File("stubs/server/images/red.png").getAbsoluteFile());
		editor = Robolectric.buildActivity(EditorActivity.class, new Intent().putExtra("BitmapImage", image)).setup().get();
	}

	Bitmap shown() {
		// Effects replace this bitmap with a new object, so tests detect a finished effect by
		// reference identity.
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.effect_main)).getDrawable()).getBitmap();
	}

	AlertDialog click(int button) throws InterruptedException {
		editor.findViewById(button).performClick();
		// If no dialog has been shown at all, null passes this check at once.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsImageDecodedAtReducedSize() {
		// 800x600 is half of the 1600x1200 source on each side, so the editor decodes the image
		// reduced rather than at full size.
		assertEquals(800, shown().getWidth());
		assertEquals(600, shown().getHeight());
	}

	@Test
	public void eachEffectButtonShowsItsEffect() throws Exception {
		Bitmap original = shown();
		// The effect buttons share a parent with the set button. Children from index 3 on are
		// treated as effects, and the last assert pins them at 31, so adding or removing a button
		// in that menu breaks this test.
		ViewGroup menu = (ViewGroup) editor.findViewById(R.id.btn_set).getParent();
		for (int i = 3; i < menu.getChildCount(); i++) {
			Bitmap before = shown();
			View button = menu.getChildAt(i);
			button.performClick();
			// Waiting for a different bitmap reference marks the effect's work as done; an effect
			// that kept the same bitmap would time out here.
			waitFor(() -> shown() != before);
			assertEquals(original.getWidth(), shown().getWidth());
			// 55, 215, 225 are 255 minus 200, 40, 30, the inverse of the source's centre pixel.
			if (button.getId() == R.id.effect_invert)
				assertEquals(Color.rgb(55, 215, 225), shown().getPixel(400, 300));
		}
		assertEquals(31, menu.getChildCount() - 3);
	}

	@Test
	public void setWallpaperWithThisAppOrAnother() throws Exception {
		// The positive choice sets the wallpaper in place, confirmed both by the toast and by the
		// shadow holding a system bitmap.
		click(R.id.btn_set).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());
		assertNotSame(null, shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// The negative choice hands the image to another app: a chooser wraps an ATTACH_DATA
		// intent whose data is the tmp file in the wallpapers folder.
		click(R.id.btn_set).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent attach = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(Uri.fromFile(new File(AppConstant.FileDirectory, "tmp")), attach.getData());
	}

	@Test
	public void saveWritesNumberedImage() throws Exception {
		File folder = new File(AppConstant.FileDirectory);
		FilenameFilter numbered = (dir, name) -> name.matches("Image-\\d{1,4}\\.jpg");
		// Only names of the form Image-N.jpg with 1 to 4 digits are counted, and a folder absent
		// before the save counts as zero.
		int before = folder.exists() ? folder.list(numbered).length : 0;
		editor.findViewById(R.id.btn_save).performClick();
		// Waits on the success toast rather than on the task, so a failed save ends in a timeout
		// here.
		waitFor(() -> "Saved to the wallpapers folder.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, folder.list(numbered).length);
	}

	@Test
	public void unwritableFolderSaveShowsError() throws Throwable {
		// With a file standing where the folder belongs, the save's write fails and the editor
		// shows its generic error toast.
		withoutFolder(() -> {
			editor.findViewById(R.id.btn_save).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void shareSendsShownImage() throws Exception {
		editor.findViewById(R.id.btn_share).performClick();
		// Sharing writes the tmp file before starting the chooser, so the chooser is awaited
		// rather than checked at once.
		waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		// The started intent is a chooser; the SEND intent sits in its EXTRA_INTENT, and its
		// stream is the same tmp file that the attach path uses.
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(AppConstant.FileDirectory, "tmp")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void homeAndMenuKeyToggleMenuAndBackClosesItFirst() {
		// The set button stands for the whole menu, because isShown also reflects the visibility
		// of its parents.
		View menu = editor.findViewById(R.id.btn_set);
		assertFalse(menu.isShown());
		shadowOf(editor).clickMenuItem(android.R.id.home);
		assertTrue(menu.isShown());
		editor.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.isShown());
		// The menu is reopened so that the first back press can be seen to close it without
		// finishing; only the second press finishes the activity.
		editor.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		editor.onBackPressed();
		assertFalse(menu.isShown());
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}
}
