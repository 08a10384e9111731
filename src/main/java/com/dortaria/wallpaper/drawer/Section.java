/*
 * Keeps one titled group for the sliding menu, with its items in the order added. getSectionItems
 * returns the list itself, not a copy, so a reader holding it sees items added later.
 */
package com.dortaria.wallpaper.drawer;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** A group of the sliding menu: a title and its items. The menu shows no icons; every caller passes null. */
public class Section {
	private final String title;
	private final List<SectionItem> sectionItems = new ArrayList<SectionItem>();

	public Section(String title, Drawable icon) {
		this.title = title;
	}

	public void addSectionItem(String title, Drawable icon, Class<?> activity, String name, String value) {
		sectionItems.add(new SectionItem(title, activity, name, value));
	}

	public List<SectionItem> getSectionItems() {
		return sectionItems;
	}

	public String getTitle() {
		return title;
	}
}
