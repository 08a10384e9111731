/*
 * Adapts a list of Section objects for an ExpandableListView. Each Section is a group showing its
 * title, and each SectionItem is a child showing its label. label draws both kinds of row as a
 * single TextView.
 */
package com.dortaria.wallpaper.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/** The sliding menu's sections as groups, showing their titles, and their items as children, showing their labels. */
public class SectionListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<Section> sections;

	public SectionListAdapter(Context context, List<Section> sections) {
		this.context = context;
		this.sections = sections;
	}

	@Override
	public int getGroupCount() {
		return sections.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return sections.get(groupPosition).getSectionItems().size();
	}

	@Override
	public Section getGroup(int groupPosition) {
		return sections.get(groupPosition);
	}

	@Override
	public SectionItem getChild(int groupPosition, int childPosition) {
		return sections.get(groupPosition).getSectionItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, and child ids restart at 0 in each group. A child id therefore
		// identifies a row only together with its group, and hasStableIds returning false matches
		// that.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return label(convertView, parent, android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition).getTitle());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return label(convertView, parent, android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition).getTitle());
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every item is selectable, so child clicks reach the list's listener.
		return true;
	}

	private View label(View convertView, ViewGroup parent, int layout, String title) {
		// Reuses convertView when one is given and otherwise inflates the layout. Both framework
		// layouts have a TextView as their root, which the cast needs.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layout, parent, false));
		view.setText(title);
		return view;
	}
}
