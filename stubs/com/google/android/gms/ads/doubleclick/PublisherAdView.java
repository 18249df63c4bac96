/*
 * Stand-in for Google Play services' DFP PublisherAdView (an ad service, not rebuilt here): a view
 * of the ad size that, when an ad is loaded, shows a plain placeholder banner naming its ad unit;
 * the request goes to no ad server.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {

	private String mAdUnitId;

	public PublisherAdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		float density = getResources().getDisplayMetrics().density;
		setWidth(Math.round(adSizes[0].getWidth() * density));
		setHeight(Math.round(adSizes[0].getHeight() * density));
	}

	/**
	 * Ignores the request and shows text, where the library fetches an ad.
	 */
	public void loadAd(PublisherAdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		setText("Ad " + mAdUnitId);
	}
}
