package com.solrotix.adsdk;

import android.content.res.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class that represents an Ad 
 */
class MobileCreative extends AdXMLObject implements Serializable {

	private static final long serialVersionUID = -3782526426544247357L;

	private static final String ATTRIBUTE_CREATIVE_ID = "creativeID";
	private static final String ATTRIBUTE_ADVERTISER_NAME = "advertiserName";
	private static final String ATTRIBUTE_ORIENTATION_TRACKING_URL = "orientationTrackingURL";
	private static final String ATTRIBUTE_VERSION = "versions";

	private final ArrayList<AdUnit> mAdUnits;
	private String mCreativeID;
	private String mAdvertiserName;
	private String mOrientationTrackingUrl;
	private String mVersion;
	private int mAdUnitListIndex;

	/**
 	* Instantiates a new instance of MobileCreative
 	*/
	public MobileCreative() {
		mAdUnits = new ArrayList<AdUnit>();
	}

	/**
 	* Adds an AdUnit to this object
 	* @param unit The AdUnit to be added
 	*/
	public void addAdUnit(AdUnit unit) {
		mAdUnits.add(unit);
	}

	/**
	 * Gets all AdUnits for this object.
	 * @return Returns the AdUnit list
	 */
	public ArrayList<AdUnit> getAdUnits() {
		return mAdUnits;
	}

	/**
	 * Gets the current AdUnit the client delegate is using.  This will be based on orientation status.
 	 * @return Returns the current AdUnit
 	 */
	public AdUnit getCurrentAdUnit() {
		// Throws if there are no AdUnits or the index is out of range; callers check getAdUnits
		// first.
		return mAdUnits.get(mAdUnitListIndex);
	}

	/**
 	* Gets the index of the current AdUnit
 	* @return The current AdUnit index
 	*/
	public int getAdUnitIndex() {
		return mAdUnitListIndex;
	}

	/**
 	* Sets the Ad Unit Index
 	* @param index Index to be set in mAdUnitListIndex
 	*/
	public void setAdUnitIndex(int index) {
		mAdUnitListIndex = index;
	}

	/**
 	* Gets the CreativeID.  If unset, empty or "null", it is retrieved from the xml attributes.
 	* @return Creative ID
 	*/
	public String getCreativeID() {
		// A previously cached "null" string is treated as unset, because String.valueOf on a
		// missing attribute produces "null".
		if (mCreativeID == null || mCreativeID.equalsIgnoreCase("") || mCreativeID.equalsIgnoreCase("null")) {
			HashMap<String, Object> attributeMap = getAttributeMap();
			if (attributeMap != null) {
				// A missing attribute stores the literal "null", which the check above causes to
				// be re-read on every call.
				mCreativeID = String.valueOf(attributeMap.get(ATTRIBUTE_CREATIVE_ID));
			}
		}
		return mCreativeID;
	}

	/**
 	* Gets the AdvertiserName for this Ad
 	* @return AdvertiserName
 	*/
	public String getAdvertiserName() {
		if (mAdvertiserName == null || mAdvertiserName.equalsIgnoreCase("") || mAdvertiserName.equalsIgnoreCase("null")) {
			HashMap<String, Object> attributeMap = getAttributeMap();
			if (attributeMap != null) {
				mAdvertiserName = String.valueOf(attributeMap.get(ATTRIBUTE_ADVERTISER_NAME));
			}
		}
		return mAdvertiserName;
	}

	/**
 	* Gets the Orientation Tracking URL for this ad.
 	* @return Orientation Tracking URL
 	*/
	public String getOrientationTrackingUrl() {
		if (mOrientationTrackingUrl == null || mOrientationTrackingUrl.equalsIgnoreCase("")
				|| mOrientationTrackingUrl.equalsIgnoreCase("null")) {
			HashMap<String, Object> attributeMap = getAttributeMap();
			if (attributeMap != null) {
				mOrientationTrackingUrl = String.valueOf(attributeMap.get(ATTRIBUTE_ORIENTATION_TRACKING_URL));
			}
		}
		return mOrientationTrackingUrl;
	}

	/**
 	* Gets the version of this ad, taken from the last entry of the comma separated versions attribute.
 	* @return Returns a Double representation of the version.
 	*/
	public double getVersion() {
		// Fallback returned when no version attribute exists or the last entry is not a number.
		Double lowestVersion = Double.valueOf(999999.9);
		if (mVersion == null || mVersion.equalsIgnoreCase("") || mVersion.equalsIgnoreCase("null")) {
			HashMap<String, Object> attributeMap = getAttributeMap();
			if (attributeMap != null) {
				// A missing attribute becomes the string "null", which fails parsing and gives the
				// fallback.
				mVersion = String.valueOf(attributeMap.get(ATTRIBUTE_VERSION));
			}
		}

		if (mVersion != null) {
			String[] versions = mVersion.split(",");
			try {
				// Only the last comma separated entry is used, e.g. "1.0,2.5" gives 2.5.
				lowestVersion = Double.parseDouble(versions[versions.length - 1]);
			} catch (Exception e) {
			}
		}
		return lowestVersion;
	}

	/**
 	* Sets the orientation the Ad is using.
 	* @param orientation The orientation constant from android.content.res.Configuration
 	*/
	public void setOrientation(int orientation) {
		// Every unit visited has its component reset to 0; units after the match keep their
		// position.
		int i = 0;
		for (AdUnit unit : mAdUnits) {
			unit.setCurrentAdComponent(0);
			// The values 1 and 2 match Configuration.ORIENTATION_PORTRAIT and
			// ORIENTATION_LANDSCAPE; if no unit matches, the previous index is kept.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && unit.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				mAdUnitListIndex = i;
				break;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT && unit.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				mAdUnitListIndex = i;
				break;
			}
			i++;
		}
	}

	/**
 	* SetsCreativeID
 	* @param creativeID The CreativeID
 	*/
	public void setCreativeID(String creativeID) {
		mCreativeID = creativeID;
	}

	/**
 	* Sets the Advertiser Name
 	* @param advertiserName The Advertiser Name
 	*/
	public void setAdvertiserName(String advertiserName) {
		mAdvertiserName = advertiserName;
	}

	@Override
	public void clearData() {
		// Clear data to save memory
		for (AdUnit unit : mAdUnits) {
			unit.clearData();
		}
		// Emptying the list afterwards means getCurrentAdUnit throws until units are added again.
		mAdUnits.clear();
	}
}
