package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's banner (an ad service, not rebuilt): a plain banner of the given
 * size that shows a word once an ad is loaded.
 */
public class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * density));
		setHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 204, 0));
		setTextColor(Color.BLACK);
	}

	public void loadAd(AdRequest request) {
		// Makes no network request and calls no listener, unlike the SDK's AdView.
		setText(request.testing ? "Реклама (тест)" : "Реклама");
	}
}
