package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for Google's ad banner, which is not rebuilt here: no network and no ad. */
public class AdView extends TextView {
	/**
	 * The adSize and adUnitId attributes are ignored here, unlike in Google's AdView, which reads
	 * them.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows a plain placeholder banner. */
	public void loadAd(AdRequest request) {
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}
}
