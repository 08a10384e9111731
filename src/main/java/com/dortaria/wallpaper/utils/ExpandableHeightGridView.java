/*
 * Switches the grid's height measurement between the parent's constraint and an unbounded one.
 * setExpanded requests a new layout so the change applies at once.
 */
package com.dortaria.wallpaper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that, once expanded, measures to its full height, so that it shows whole inside a ScrollView. */
public class ExpandableHeightGridView extends GridView {
	private boolean expanded;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MEASURED_SIZE_MASK is the largest size a spec can hold, so AT_MOST lets every row count
		// toward the height.
		super.onMeasure(widthMeasureSpec, expanded
				? MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST) : heightMeasureSpec);
	}
}
