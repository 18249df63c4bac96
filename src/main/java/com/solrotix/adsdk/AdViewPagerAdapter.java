/*
 * Supplies one ViewPager page per AdComponent in the list. A page is either an ImageView that
 * shows the component's bitmap and passes taps to the AdView, or a TextView error page when the
 * creative is not loaded or no component exists at that position. instantiateItem adds each page
 * view to the pager and returns the view itself as the page key. destroyItem and isViewFromObject
 * then work on that same view, and getCount is the list size.
 */
package com.solrotix.adsdk;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The PagerAdapter used by the AdView visuals. This class handles all data binding between the AdView and the ViewPager it lives in.
 *
 */
class AdViewPagerAdapter extends PagerAdapter {
	private final AdView mAdView;
	private final Context mContext;
	private final List<AdComponent> mAdComponentList;
	private final int mChildGravity;
	
	/**
	 * The context builds every page view, and adPager receives click-through actions.
	 */
	public AdViewPagerAdapter(Context context, AdView adPager, List<AdComponent> vpList, int childGravity) {
		mContext = context;
		mAdComponentList = vpList;
		mAdView = adPager;
		mChildGravity = childGravity;
	}

	public Object instantiateItem(View pager, int position) {
		View view;
		// A position past the end of the list gets the error page instead of throwing; with three
		// components, position 3 shows the TextView.
		if (mAdComponentList != null && mAdComponentList.size() > position) {
			final AdComponent ad = mAdComponentList.get(position);
			if (ad.isCreativeLoaded()) {
				// Set up the click handler.
				ImageView imageView = new ImageView(mContext);
				view = imageView;
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The listener captures this page's final ad, so each page opens its own
						// click-through URL, with the component's flag choosing the native
						// browser.
						mAdView.handleUriAction(ad.getClickThroughUrl(), ad.shouldOpenInNativeBrowser());
	                }
				});

				// Let the image fill the whole page.
				ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
				imageView.setLayoutParams(rlp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageBitmap(ad.getBitmap());
				((ViewPager) pager).addView(view);
			}else{
				//Failed to load the data
				TextView errorView = new TextView(mContext);
				view = errorView;
				errorView.setText("Unable to load ad data.");
				((ViewPager) pager).addView(view);
			}
		} else {
			// For non-available pages, display an error View.
			TextView errorView = new TextView(mContext);
			errorView.setText("Unable to load ad data.");
			view = errorView;
			((ViewPager) pager).addView(view);
		}

		// The view is also the page's key object, which destroyItem and isViewFromObject receive
		// back later.
		return view;
	}

	public void destroyItem(View pager, int position, Object view) {
		// instantiateItem only creates ImageView and TextView pages, so these two checks cover
		// each page it added.
		if (view instanceof ImageView) {
			((ViewPager) pager).removeView((ImageView) view);
		} else if (view instanceof TextView) {
			((ViewPager) pager).removeView((TextView) view);
		}
	}

	public boolean isViewFromObject(View view, Object object) {
		// The key is the view itself, so equality is enough to match a page.
		return view.equals(object);
	}

	public int getCount() {
		return mAdComponentList.size();
	}
}
