// Stand-in, not the real service or library: see README, "Stand-ins".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's banner view: no ad service is reached. Once loaded it shows a plain
 * strip of the banner's size where the ad would be.
 */
public class AdView extends TextView {
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		setTag(adUnitId);
	}

	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		setWidth((int) (adSize.width * density));
		setHeight((int) (adSize.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}
}
