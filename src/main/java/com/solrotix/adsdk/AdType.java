package com.solrotix.adsdk;

/**
 * Enum class used to define the types of ads the application supports.
 * 
 */
public enum AdType {
	/**
	 * Identifier for no specific type
	 */
	NONE(""),

	/**
	 * Identifier for LANDING type
	 */
	LANDING("landing"),

	/**
	 * Identifier for EXPAND ads that expand upward
	 */
	EXPAND_UP("expandup"),

	/**
	 * Identifier for EXPAND ads that expand downward
	 */
	EXPAND_DOWN("expanddown"),

	/**
	 * Identifier for EXPAND ads that expand to the left
	 */
	EXPAND_LEFT("expandleft"),

	/**
	 * Identifier for EXPAND ads that expand to the right
	 */
	EXPAND_RIGHT("expandright"),

	/**
	 * Identifier for SWIPE ads
	 */
	EXPAND_SWIPE("swipe"),

	/**
	 * Identifier for ANY type
	 */
	ANY(""),

	/**
	 * Identifier for CHF type
	 */
	CHF("CHF");

	private String mName;

	/**
	 * This constructor leaves mName null, so toString would return null; every constant shown uses
	 * the string constructor.
	 */
	private AdType() {
	}

	/**
	 * Creates the type with its literal string value
	 * 
	 * @param name
	 */
	private AdType(String name) {
		// This string is what toString returns, and AdClient passes it on as the ad type.
		this.mName = name;
	}

	@Override
	public String toString() {
		// NONE and ANY both return an empty string, so the two cannot be told apart by this value.
		return this.mName;
	}
}
