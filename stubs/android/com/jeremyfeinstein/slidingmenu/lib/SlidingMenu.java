package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a left menu laid over the
 * activity's content, shown and hidden by toggle(), the content staying visible beside it by the
 * behind offset. It has one mode and no swiping or fading.
 */
public class SlidingMenu {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final Context context;
	private ViewGroup content;
	private LinearLayout behind;
	private int shadowWidth;
	private int shadowDrawable;
	private int behindOffset;
	private boolean showing;

	public SlidingMenu(Context context) {
		this.context = context;
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = context.getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = context.getResources().getDimensionPixelSize(resId);
	}

	/**
	 * Only records the content view and ignores the slide style, whereas the library's
	 * SLIDING_CONTENT moves the activity's content into its own sliding container.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		content = (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/** Inflates the menu with the activity, so that its onClick methods and fragments work. */
	public void setMenu(int layoutId) {
		behind = new LinearLayout(context);
		int width = context.getResources().getDisplayMetrics().widthPixels - behindOffset - shadowWidth;
		behind.addView(LayoutInflater.from(context).inflate(layoutId, behind, false),
				new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		View shadow = new View(context);
		shadow.setBackgroundResource(shadowDrawable);
		behind.addView(shadow, new LinearLayout.LayoutParams(shadowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		behind.setVisibility(showing ? View.VISIBLE : View.GONE);
		content.addView(behind, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Switches visibility at once, whereas the library slides the menu in and out with an
	 * animation.
	 */
	public void toggle() {
		showing = !showing;
		if (behind != null)
			behind.setVisibility(showing ? View.VISIBLE : View.GONE);
	}

	public boolean isMenuShowing() {
		return showing;
	}
}
