/*
 * Builds the drawer menu as an expandable list of sections held in sectionList. That list is
 * shared by the adapter, the child-click handler and the background task. Two fixed sections are
 * added first. When a network connection is active, a tag section fetched in the background from
 * the server's tag list is appended afterwards. Groups are kept expanded and group taps are
 * swallowed. A child tap closes the drawer, starts the activity stored in that item and pops the
 * fragment back stack.
 */
package com.dortaria.wallpaper.drawer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dortaria.wallpaper.MainActivity;
import com.dortaria.wallpaper.R;
import com.dortaria.wallpaper.SettingsActivity;
import com.dortaria.wallpaper.favorites.ImageGridActivity;
import com.dortaria.wallpaper.utils.AppConstant;
import com.dortaria.wallpaper.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingMenuFragment extends Fragment implements ExpandableListView.OnChildClickListener {

	/**
	 * Wraps sectionList, so notifyDataSetChanged must follow any change to that list for the view
	 * to show it.
	 */
	SectionListAdapter sectionListAdapter;
	ExpandableListView sectionListView;

	private SlidingMenu slidingMenu;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	// Sections List
	List<Section> sectionList = new ArrayList<Section>();

	/**
	 * The tag endpoint is this base address followed by "get_all_tags.php".
	 */
	private final String baseurl = AppConstant.BASE_URL;
	// url to get all tags list
	private final String url_product_tags = baseurl + "get_all_tags.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_TAGS = "tags";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createMenu();
		View view = inflater.inflate(R.layout.slidingmenu_fragment, container,
				false);
		sectionListView = (ExpandableListView) view
				.findViewById(R.id.slidingmenu_view);

		// Hide the default group indicator icon
		// Add onGroupClick to disable the group indicator icon onclick
		sectionListView.setGroupIndicator(null);

		sectionListAdapter = new SectionListAdapter(getActivity(), sectionList);
		sectionListView.setAdapter(sectionListAdapter);

		sectionListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes every group tap, so groups can't be collapsed
						// and stay expanded.
						return true;
					}
				});

		sectionListView.setOnChildClickListener(this);

		// Expand all the Groups
		int count = sectionListAdapter.getGroupCount();
		// Only the groups present now (the two fixed ones) exist here; the tag group is expanded
		// later in onPostExecute.
		for (int position = 0; position < count; position++)
			sectionListView.expandGroup(position);

		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active connection no request is made, and the menu keeps only the two fixed
		// sections.
		if (netInfo != null && netInfo.isConnected()) {
			new InitialLoadListView().execute();
		}

		return view;
	}

	// Creating the Menus to be loaded into sectionList
	List<Section> createMenu() {
		// Fixed items carry a null extra name and value, so the intent started for them has a
		// null-keyed extra.
		Section oWebSection = new Section(getResources().getString(
				R.string.websection), null);
		Section oDeviceSection = new Section(getResources().getString(
				R.string.devicesection), null);

		oWebSection.addSectionItem(getResources().getString(
				R.string.websection_browse), null, MainActivity.class, null,
				null);
		oDeviceSection.addSectionItem(getResources().getString(
				R.string.devicesection_local), null, ImageGridActivity.class,
				null, null);
		oDeviceSection.addSectionItem(getResources().getString(
				R.string.devicesection_settings), null, SettingsActivity.class,
				null, null);

		sectionList.add(oWebSection);
		sectionList.add(oDeviceSection);

		// Always returns null; onCreateView ignores the result and relies on the items added to
		// sectionList.
		return null;

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// close SlidingMenu
		slidingMenu = ((MainActivity) getActivity()).getSlidingMenu();
		// The cast needs the host activity to be MainActivity.
		slidingMenu.toggle();

		// Group positions follow the order sections were added to sectionList: web 0, device 1,
		// tags 2 once loaded.
		SectionItem oSectionItem = sectionList.get(groupPosition)
				.getSectionItems().get(childPosition);
		Class<?> activity = oSectionItem.getActivity();
		String name = oSectionItem.getName();
		String value = oSectionItem.getValue();
		// For tag items this puts extra "TAG" mapped to the tag text.
		startActivity(new Intent(getActivity(), activity).putExtra(name, value));
		getActivity().getFragmentManager().popBackStack();
		return false;
	}

	/**
	 * Takes no real input and hands back the built tag section, or null, to onPostExecute.
	 */
	private class InitialLoadListView extends
			AsyncTask<Section, Section, Section> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Section doInBackground(
				Section... params) {
			// Building Parameters
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_product_tags, "GET",
					params1);

			// Check your log cat for JSON response
			Log.d("Tag products: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any other success value, or a JSONException below, leads to a null return, so no
				// tag group is added.
				if (success == 1) {
					// tags found
					// Getting Array of tags
					JSONArray tags = json.getJSONArray(TAG_TAGS);

					Section oTagSection = new Section("Tags", null);

					// looping through All tags
					for (int i = 0; i < tags.length(); i++) {

						// Each array element is cast to String and trimmed, then used as both the
						// item label and the "TAG" extra value.
						String tag = ((String) tags.get(i)).trim();
						oTagSection.addSectionItem(tag, null, MainActivity.class,
								"TAG", tag);

					}
					return oTagSection;
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
			return null;

		}

		/**
		 * Add the loaded tag section, when there is one, and expand all groups
		 **/
		protected void onPostExecute(Section oTagSection) {
			// Runs on the UI thread, so sectionList can be changed here while the adapter reads
			// it.
			if (oTagSection != null)
				sectionList.add(oTagSection);
			sectionListAdapter.notifyDataSetChanged();

			// Expand all the Groups
			int count = sectionListAdapter.getGroupCount();
			for (int position = 0; position < count; position++)
				sectionListView.expandGroup(position);
		}

	}
}
