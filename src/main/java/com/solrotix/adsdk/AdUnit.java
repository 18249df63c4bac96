package com.solrotix.adsdk;

import android.content.res.Configuration;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An AdUnit holds the list of AdComponents that make up one creative set.
 * 
 */
class AdUnit extends AdXMLObject implements Serializable {
	/**
	 * Units are serialized into the saved-state bundle; changing this id breaks restoring earlier
	 * bundles.
	 */
	private static final long serialVersionUID = -4274798711449618763L;
	private static final String ATTRIBUTE_ANIMATION_DIRECTION = "animationDirection";
	private static final String ATTRIBUTE_ORIENTATION = "orientation";
	private static final String ATTRIBUTE_INTERACTION_TYPE = "interactionType";
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_JS = 1;
	public static final int TYPE_SINGLE_JS = 2;
	private int mAdComponentListIndex;
	private AdInteractionType mInteractionType = AdInteractionType.INTERACTION_TYPE_UNKNOWN;
	private AdAnimationDirection mAnimationDirection = AdAnimationDirection.ANIMATION_DIRECTION_UNKNOWN;
	private int mOrientation;
	private final ArrayList<AdComponent> mAdComponentList = new ArrayList<AdComponent>();
	private boolean mWasExpanded;
	private boolean mWasOrientationTracked;

	/**
	 * Default public constructor
	 */
	public AdUnit() {
	}

	/**
	 * Returns the type of AdUnit. Valid AdUnit types are defined in
	 * {@link AdUnit#TYPE_UNKNOWN}, {@link AdUnit#TYPE_IMAGE},
	 * {@link AdUnit#TYPE_JS}, {@link AdUnit#TYPE_SINGLE_JS}.
	 * 
	 * @return the type of AdUnit
	 */
	public int getType() {
		int type = TYPE_UNKNOWN;
		// A unit with no components, e.g. after clearData, is of unknown type.
		if (!mAdComponentList.isEmpty() && mAdComponentList.get(0) != null) {
			// The unit type comes only from the first component, so mixed lists are classed by
			// their first entry.
			switch (mAdComponentList.get(0).getType()) {
			case AdComponent.TYPE_IMAGE:
				type = TYPE_IMAGE;
				break;

			case AdComponent.TYPE_JS:
				// A single JS component is told apart from a JS sequence, e.g. one "js" component
				// gives TYPE_SINGLE_JS and two give TYPE_JS.
				if (mAdComponentList.size() == 1) {
					type = TYPE_SINGLE_JS;
				} else {
					type = TYPE_JS;
				}
				break;
			}
		}

		return type;
	}

	/**
	 * Returns the interaction type of the AdUnit.
	 * 
	 * @return {@link AdInteractionType} parsed from the attributes
	 */
	public AdInteractionType getInteractionType() {
		HashMap<String, Object> attrMap = this.getAttributeMap();
		String interactionType;
		if (attrMap != null
				&& mInteractionType == AdInteractionType.INTERACTION_TYPE_UNKNOWN) {
			// A missing attribute becomes the text "null", which matches no branch and leaves the
			// type unknown, so it is parsed again on the next call.
			interactionType = String.valueOf(attrMap
					.get(ATTRIBUTE_INTERACTION_TYPE));
			// LANDING and EXPAND_SWIPE reuse the AdType strings "landing" and "swipe", while
			// expand is matched by its own literal.
			if (interactionType.equalsIgnoreCase(AdType.LANDING.toString())) {
				mInteractionType = AdInteractionType.INTERACTION_TYPE_LANDING;
			} else if (interactionType.equalsIgnoreCase("expand")) {
				mInteractionType = AdInteractionType.INTERACTION_TYPE_EXPAND;
			} else if (interactionType.equalsIgnoreCase(AdType.EXPAND_SWIPE
					.toString())) {
				mInteractionType = AdInteractionType.INTERACTION_TYPE_EXPAND_SWIPE;
			}
		}
		return mInteractionType;
	}

	/**
	 * Returns the valid orientation associated with this AdUnit. Valid values
	 * are {@link Configuration#ORIENTATION_PORTRAIT},
	 * {@link Configuration#ORIENTATION_LANDSCAPE}, and 0 for any.
	 * 
	 * @return the valid orientation associated with this AdUnit.
	 */
	public int getOrientation() {
		HashMap<String, Object> attrMap = this.getAttributeMap();
		String orientation;
		// 0 means both "not parsed yet" and "any orientation", so a unit with no recognised
		// orientation re-reads the map on every call.
		if (attrMap != null && mOrientation == 0) {
			orientation = String.valueOf(attrMap.get(ATTRIBUTE_ORIENTATION));
			if (orientation.equalsIgnoreCase("landscape")) {
				mOrientation = Configuration.ORIENTATION_LANDSCAPE;
			} else if (orientation.equalsIgnoreCase("portrait")) {
				mOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
		}
		return mOrientation;

	}

	/**
	 * Returns the animation direction associated with this AdUnit
	 * 
	 * @param direction
	 *            the direction to parse to the correct Enum type
	 * @return {@link AdAnimationDirection} for the animation direction
	 */
	public AdAnimationDirection getAnimationDirection(String direction) {
		HashMap<String, Object> attrMap = this.getAttributeMap();

		// A non-empty argument overrides the parsed attribute and is neither cached nor stored.
		if (!TextUtils.isEmpty(direction)) {
			return getAnimationDirectionInternal(direction);
		}

		if (attrMap != null
				&& mAnimationDirection == AdAnimationDirection.ANIMATION_DIRECTION_UNKNOWN) {
			// A missing attribute gives the text "null", which maps to UNKNOWN and is parsed again
			// next time.
			mAnimationDirection = getAnimationDirectionInternal(String
					.valueOf(attrMap.get(ATTRIBUTE_ANIMATION_DIRECTION)));
		}

		return mAnimationDirection;
	}

	private AdAnimationDirection getAnimationDirectionInternal(String direction) {
		if (direction == null) {
			return AdAnimationDirection.ANIMATION_DIRECTION_UNKNOWN;
		}

		if (direction.equalsIgnoreCase("UP")) {
			return AdAnimationDirection.ANIMATION_DIRECTION_UP;
		}
		if (direction.equalsIgnoreCase("DOWN")) {
			return AdAnimationDirection.ANIMATION_DIRECTION_DOWN;
		}
		if (direction.equalsIgnoreCase("LEFT")) {
			return AdAnimationDirection.ANIMATION_DIRECTION_LEFT;
		}
		if (direction.equalsIgnoreCase("RIGHT")) {
			return AdAnimationDirection.ANIMATION_DIRECTION_RIGHT;
		}

		return AdAnimationDirection.ANIMATION_DIRECTION_UNKNOWN;
	}

	/**
	 * Returns the list of AdComponents associated with this AdUnit
	 * 
	 * @return list of AdComponents associated with this AdUnit
	 */
	public ArrayList<AdComponent> getAdComponents() {
		return mAdComponentList;
	}

	/**
	 * Returns the AdComponent at the given index of this AdUnit's list
	 * 
	 * @param index
	 *            index in the list of AdComponents
	 * @return AdComponent at the index
	 */
	public AdComponent getAdComponentAt(int index) {
		return mAdComponentList.get(index);
	}

	/**
	 * Gets the current AdComponent corresponding to the main index
	 * 
	 * @return current and main AdComponent based on the index
	 */
	public AdComponent getCurrentAdComponent() {
		// The index is not range-checked here or in setCurrentAdComponent, so an index outside the
		// list, or any call after clearData, throws.
		return mAdComponentList.get(this.mAdComponentListIndex);
	}

	/**
	 * Sets the index for the list of AdComponents
	 * 
	 * @param index
	 *            index for the list of AdComponents
	 */
	public void setCurrentAdComponent(int index) {
		mAdComponentListIndex = index;
	}

	/**
	 * Adds an AdComponent to the list of AdComponents associated with this
	 * AdUnit
	 * 
	 * @param component
	 *            AdComponent to include in the list associated with this
	 *            AdUnit
	 */
	public void addAdComponent(AdComponent component) {
		mAdComponentList.add(component);
	}

	/**
	 * Clears the list of AdComponents and nullifies the bitmap data
	 */
	@Override
	public void clearData() {
		// Bitmap bytes are released before the list is cleared, in case a component is still held
		// elsewhere.
		for (AdComponent component : mAdComponentList) {
			component.clearData();
		}

		// After this the list is empty, so getType gives TYPE_UNKNOWN and getCurrentAdComponent
		// throws until components are added again.
		mAdComponentList.clear();
	}

	/**
	 * Returns whether the AdUnit was expanded
	 * 
	 * @return whether the AdUnit was expanded
	 */
	boolean wasExpanded() {
		return mWasExpanded;
	}

	/**
	 * Sets if this AdUnit was expanded
	 * 
	 * @param wasExpanded
	 *            flag for this AdUnit was expanded or not
	 */
	void setExpanded(boolean wasExpanded) {
		this.mWasExpanded = wasExpanded;
	}

	/**
	 * Returns whether the orientation of this AdUnit was tracked
	 * 
	 */
	boolean wasOrientationTracked() {
		return this.mWasOrientationTracked;
	}

	/**
	 * Sets if this AdUnit was orientation tracked
	 * 
	 * @param wasOrientationTracked
	 *            flag for this AdUnit was orientation tracked or not
	 */
	void setOrientationTracked(boolean wasOrientationTracked) {
		this.mWasOrientationTracked = wasOrientationTracked;
	}
}
