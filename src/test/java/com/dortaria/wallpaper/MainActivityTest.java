/*
 * Checks MainActivity against the server the tests run against. It covers the grid with and
 * without a tag, the detail in one and two panes, the sliding menu, and the activities its items
 * open. The menu's adapter is read as a flat list, with group titles followed by their child
 * labels as the expanded list shows them. Item clicks therefore use flat positions: 1 is Browse, 3
 * Local wallpapers, 4 Settings and 8 sea.
 */
package com.dortaria.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortaria.wallpaper.favorites.ImageGridActivity;
import com.dortaria.wallpaper.utils.AppConstant;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Support {

	@Test
	public void browseShowsAllWallpapers() throws Exception {
		GridView grid = startMain(new Intent()).findViewById(R.id.gridview);
		// All four wallpapers are listed, and item 0 is the first product's url.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("http://wallpaper-host.example/apphosting/wallpaper/images/red.png", grid.getAdapter().getItem(0));
	}

	@Test
	public void tagShowsOnlyItsWallpapers() throws Exception {
		// The "TAG" extra goes out as the tag query parameter and narrows the list to one
		// wallpaper.
		GridView grid = startMain(new Intent().putExtra("TAG", "sea")).findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("http://wallpaper-host.example/apphosting/wallpaper/images/blue.png", grid.getAdapter().getItem(0));
	}

	@Test
	public void tapShowsDetailOnBackStackAndBackReturnsToGrid() throws Exception {
		MainActivity activity = startMain(new Intent());
		DetailFragment detail = tap(activity, 1);
		// The detail loads asynchronously, so the fields below are read only once wallpaper is
		// set.
		waitFor(() -> detail.wallpaper != null);
		ActionBar ab = activity.getActionBar();
		assertEquals("Blue Sea", ab.getTitle());
		assertEquals(View.INVISIBLE, ab.getCustomView().getVisibility());
		assertEquals("Calm blue water under a clear sky.", text(activity, R.id.wallpaper_description));
		assertEquals("2024-04-12 09:30:00", text(activity, R.id.wallpaper_added));
		assertEquals("640 x 480", text(activity, R.id.wallpaper_resolution));
		assertEquals(String.valueOf(downloads("2")), text(activity, R.id.wallpaper_downloads));
		GridView tags = activity.findViewById(R.id.listViewTags);
		assertEquals(2, tags.getAdapter().getCount());
		assertEquals("sea", tags.getAdapter().getItem(1));
		// Hidden by the back-stack listener, because the detail was pushed onto the stack.
		assertFalse(activity.findViewById(R.id.gridview).isShown());

		// Back, as the framework's Activity.onBackPressed does it (Robolectric's only finishes)
		activity.getFragmentManager().popBackStackImmediate();
		assertTrue(activity.findViewById(R.id.gridview).isShown());
		// Popping leaves the container empty and the back stack at 0, so the grid is shown again.
		assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.container));
	}

	/**
	 * The large qualifier makes isLayoutSizeAtLeast(LARGE) true. singlePane is then false, and
	 * taps update the detail pane without touching the back stack.
	 */
	@Test
	@Config(qualifiers = "large")
	public void twoPaneShowsEmptyPageThenUpdatesDetail() throws Exception {
		MainActivity activity = startMain(new Intent());
		assertFalse(MainActivity.getPane());
		assertTrue(activity.findViewById(R.id.empty).isShown());
		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		DetailFragment detail = (DetailFragment) activity.getFragmentManager().findFragmentById(R.id.detail_pane);
		waitFor(() -> detail.wallpaper != null);
		assertEquals("Night City", text(activity, R.id.wallpaper_name));
		assertFalse(activity.findViewById(R.id.empty).isShown());
		// No back-stack entry was added, so the grid stays beside the detail.
		assertTrue(activity.findViewById(R.id.gridview).isShown());
	}

	@Test
	public void slidingMenuListsSectionsAndOpensItems() throws Exception {
		MainActivity activity = startMain(new Intent());
		ExpandableListView menu = activity.findViewById(R.id.slidingmenu_view);
		ExpandableListAdapter sections = menu.getExpandableListAdapter();
		// The group count reaches 3 only after the server answers; the server-down test gets 2.
		waitFor(() -> sections.getGroupCount() == 3);
		assertFalse(menu.isShown());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(menu.isShown());
		// Back while the menu is open closes it and leaves the activity running.
		activity.onBackPressed();
		assertFalse(menu.isShown());
		assertFalse(activity.isFinishing());

		String[] groups = { "Web", "Browse", "Device", "Local wallpapers", "Settings", "Tags", "nature", "desert", "sea" };
		for (int i = 0; i < groups.length; i++)
			assertEquals(groups[i], ((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString());
		// Eleven flat rows in all; the last two are not checked by name.
		assertEquals(11, menu.getAdapter().getCount());

		menu.performItemClick(null, 1, 0);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Flat position 8 is the "sea" item, which opens MainActivity with "TAG" = "sea".
		menu.performItemClick(null, 8, 0);
		Intent tag = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("sea", tag.getStringExtra("TAG"));
	}

	@Test
	public void serverDownLeavesEmptyGridAndFixedMenuSections() throws Exception {
		// Port 1 makes the requests fail. The finally block restores PORT so that later tests
		// reach the server again.
		System.setProperty("http.proxyPort", "1");
		try {
			MainActivity activity = startMain(new Intent());
			// With the request failed, getInt throws on the empty object, so no wallpapers load.
			assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
			ExpandableListView menu = activity.findViewById(R.id.slidingmenu_view);
			assertEquals(2, menu.getExpandableListAdapter().getGroupCount());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(PORT));
		}
	}

	@Test
	public void localWallpapersShowSavedImagesOnly() throws Exception {
		MainActivity activity = startMain(new Intent());
		File folder = new File(AppConstant.FileDirectory);
		folder.mkdirs();
		// Emptied first, so only the four files below are in the folder.
		for (File old : folder.listFiles())
			old.delete();
		// "tmp" has no extension and "notes.txt" is expected not to match, so the grid should hold
		// 2. "Image-7.JPG" passes because the extension is lowercased.
		for (String name : new String[] { "1_original.jpg", "Image-7.JPG", "tmp", "notes.txt" })
			new File(folder, name).createNewFile();
		((ExpandableListView) activity.findViewById(R.id.slidingmenu_view)).performItemClick(null, 3, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is launched by hand, because Robolectric records started activities
		// without creating them.
		GridView grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get().findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++)
			assertTrue(((String) grid.getAdapter().getItem(i)).matches("file://.*/(1_original.jpg|Image-7.JPG)"));
	}

	@Test
	public void settingsShowWallpapersFolder() throws Exception {
		MainActivity activity = startMain(new Intent());
		((ExpandableListView) activity.findViewById(R.id.slidingmenu_view)).performItemClick(null, 4, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Preference 0 is expected to be the folder preference, whose summary SettingsActivity
		// sets.
		assertEquals(AppConstant.FileDirectory, settings.getPreferenceScreen().getPreference(0).getSummary());
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
