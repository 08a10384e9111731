/*
 * Fetches the wallpaper list from the server in a background task, filtered by the "TAG" extra
 * when one is given, and shows the thumbnails in a grid. pids and urls are parallel lists filled
 * by LoadAllProducts, so a tap at a grid position passes the pid at the same index to showDetail.
 * In a single pane the detail replaces the container on the back stack, and a back-stack listener
 * hides or restores the grid. In two panes the existing detail fragment is updated in place. Back
 * and the action bar's custom view close an open sliding menu first.
 */
package com.dortaria.wallpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dortaria.wallpaper.favorites.ImageGridActivity;
import com.dortaria.wallpaper.utils.AppConstant;
import com.dortaria.wallpaper.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Static so that fragments can read it through getPane(). It holds the value set by the latest
	 * onCreate.
	 */
	private static boolean singlePane;
	private SlidingMenu slidingMenu;
	private GridView gridView;

	JSONParser jParser = new JSONParser();
	/**
	 * Parallel to urls: entry i of both lists is the same wallpaper, because LoadAllProducts adds
	 * to both lists together. They are written on the background thread and read by taps once
	 * onPostExecute has set the adapter.
	 */
	List<String> pids = new ArrayList<String>();
	List<String> urls = new ArrayList<String>();

	// url to get all wallpapers, or those of one tag
	private final String url_all_products = AppConstant.BASE_URL + "get_all_products.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_PID = "pid";
	private static final String TAG_URL = "url";

	/** True with the grid alone, false with the grid beside the detail (large screens). */
	public static boolean getPane() {
		return singlePane;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before any grid adapter calls ImageLoader.getInstance().displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// Set before the layout, whose detail pane asks for it while it is inflated
		singlePane = !getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
		setContentView(R.layout.activity_main);

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetail(pids.get(position));
			}
		});
		// The grid comes back when the detail is popped off the back stack
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// A count of 0 means no detail is stacked on the container. In two-pane mode
				// showDetail adds no entry, so the grid stays visible.
				gridView.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});

		// Creating SlidingMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.slidingmenu_main);

		// ActionBar: home toggles the menu, the custom view is the navigation back button
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(R.layout.actionbar_back);
		ab.getCustomView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so that an open menu closes first. Otherwise
				// Activity's default pops the fragment back stack or finishes.
				onBackPressed();
			}
		});

		// Started last, because onPostExecute sets the adapter on gridView.
		new LoadAllProducts().execute();
	}

	void showDetail(String pid) {
		if (singlePane) {
			Bundle bundle = new Bundle();
			// The key is the literal "TAG_PID", not the value of TAG_PID ("pid").
			bundle.putString("TAG_PID", pid);
			DetailFragment fragment = new DetailFragment();
			fragment.setArguments(bundle);
			// addToBackStack makes back undo the replace, which fires the listener above and shows
			// the grid again.
			getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
		} else {
			((DetailFragment) getFragmentManager().findFragmentById(R.id.detail_pane)).updateDetail(pid);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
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
			// Back with the menu open only closes the menu; the activity neither pops nor
			// finishes.
			slidingMenu.toggle();
		} else
			super.onBackPressed();
	}

	/** The sliding menu, which the menu's fragment closes when an item is chosen */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Background Async Task to load the wallpapers, all of them or those of the extra "TAG"
	 */
	class LoadAllProducts extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null extra means no filter: params stay empty, so the request URL has no query
			// string.
			String tag = getIntent().getStringExtra("TAG");
			if (tag != null)
				params.add(new BasicNameValuePair("tag", tag));
			JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);
			Log.d("All Products: ", json.toString());

			try {
				// makeHttpRequest returns an empty object on failure, and getInt throws on it. The
				// catch then leaves both lists empty, and the grid gets 0 items.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray products = json.getJSONArray(TAG_PRODUCTS);
					for (int i = 0; i < products.length(); i++) {
						JSONObject product = products.getJSONObject(i);
						pids.add(product.getString(TAG_PID));
						urls.add(product.getString(TAG_URL));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Show the thumbnails once the list is loaded
		 */
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread, so the grid is set up where views may be touched.
			gridView.setAdapter(new ImageGridActivity.ImageAdapter(MainActivity.this, urls));
		}
	}
}
