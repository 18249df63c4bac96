package com.solrotix.adsdk;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class represents the base XML Object type used throughout the parser. It contains methods (namely getters and setters) which are common to all classes which extend this one.
 * 
 * 
 */
abstract class AdXMLObject implements Serializable {
	/**
	 * Fixed so serialized instances stay readable as long as the fields still match.
	 */
	private static final long serialVersionUID = -6418043842535531461L;
	private HashMap<String, Object> mAttributeMap;

	/**
	 * Get all attributes associated with this object.
	 * 
	 * @return a HashMap of all attributes associated with this object.
	 */
	public HashMap<String, Object> getAttributeMap() {
		// Returns the live map, which may be null until set; changes made to it affect this
		// object.
		return mAttributeMap;
	}

	/**
	 * Set all attributes associated with this object.
	 * 
	 * @param attributeMap a HashMap of all attributes associated with this object.
	 */
	public void setAttributeMap(HashMap<String, Object> attributeMap) {
		mAttributeMap = attributeMap;
	}

	/**
	 * Resets all data associated with this object to some blank state.
	 */
	public abstract void clearData();
}
