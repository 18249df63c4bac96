package com.solrotix.adsdk;

import java.io.Serializable;

/**
 * How a unit reacts to a tap, from its interactionType attribute. The string is the attribute's
 * value, passed on to analytics and returned by AdView.getAdType().
 */
enum AdInteractionType implements Serializable {
	INTERACTION_TYPE_UNKNOWN("unknown"),
	INTERACTION_TYPE_LANDING("landing"),
	INTERACTION_TYPE_EXPAND("expand"),
	INTERACTION_TYPE_EXPAND_SWIPE("swipe");

	/**
	 * toString gives the attribute value rather than the constant name, so printing a type gives
	 * e.g. "swipe".
	 */
	private final String mName;

	AdInteractionType(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
