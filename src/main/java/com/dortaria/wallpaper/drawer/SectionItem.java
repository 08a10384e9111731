/*
 * Holds one menu entry's four values, fixed at construction and read only through getters. Section
 * builds one per addSectionItem call, and the adapter shows its title.
 */
package com.dortaria.wallpaper.drawer;

/** An item of the sliding menu: its label, and the activity it opens with the extra name = value. */
public class SectionItem {
	private final String title;
	private final Class<?> activity;
	private final String name;
	private final String value;

	public SectionItem(String title, Class<?> activity, String name, String value) {
		this.title = title;
		this.activity = activity;
		this.name = name;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public Class<?> getActivity() {
		return activity;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
