/*
 * Wraps the SAX attributes of one element together with that element's name, and reads values by
 * attribute name. Values come back as strings or are parsed into int, float or Boolean, with
 * fallbacks when an attribute is absent or cannot be parsed.
 */
package com.zenvevex.android.commons.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class XmlAttributes {
	private final String	_element;

	private final Attributes	_attributes;

	XmlAttributes(final Attributes attributes, final String element) {
		_attributes = attributes;
		_element = element;
	}

	public boolean isEmpty() {
		return (_attributes.getLength() == 0);
	}

	public String getValue(final String name) {
		return _attributes.getValue(name);
	}

	public String getValue(final String name, final String defaultValue) {
		String val = _attributes.getValue(name);
		if (val == null) {
			val = defaultValue;
		}
		return val;
	}

	/**
	 * Returns -1 when the attribute is absent or not an integer, so a missing value and a literal
	 * "-1" look the same to the caller.
	 */
	public int getValueAsInt(final String name) {
		int value = -1;
		String val = _attributes.getValue(name);
		if (val != null) {
			try {
				value = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// keep -1 when the value is not a number
			}
		}
		return value;
	}

	/**
	 * Falls back to the default both when the attribute is absent and when it fails to parse, so
	 * "12x" with a default of 5 gives 5.
	 */
	public int getValueAsInt(final String name, final int defaultValue) {
		int result = defaultValue;
		String val = _attributes.getValue(name);
		if (val != null) {
			try {
				result = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * Same fallback rule as the int variant; "1.5" gives 1.5f, while "abc" gives the default.
	 */
	public float getValueAsFloat(final String name, final float defaultValue) {

		float result = defaultValue;
		String val = _attributes.getValue(name);
		if (val != null) {
			try {
				result = Float.parseFloat(val);
			} catch (NumberFormatException e) {
				result = defaultValue;
			}
		}
		return result;

	}

	/**
	 * Only "1", "true" or "yes" (any case) give TRUE; "0", "no" and every other string give FALSE.
	 */
	public Boolean getValueAsBoolean(final String name) {
		String result = getValue(name);
		// We consider '1', 'true', 'yes' (case insensitive) as being TRUE
		return (result.equals("1") || result.equalsIgnoreCase("true") || result.equalsIgnoreCase("yes")) ? Boolean
				.valueOf(true) : Boolean.valueOf(false);
	}

	/**
	 * Uses local names in SAX attribute order, so qualified prefixes are dropped.
	 */
	public List<String> getAttributesNames() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < _attributes.getLength(); i++) {
			result.add(_attributes.getLocalName(i));
		}
		return result;
	}

	@Override
	public String toString() {

		// Builds text like "[sport]: attributes:(name=NFL)", looking each value up again by its
		// local name.
		StringBuffer sb = new StringBuffer("[" + _element + "]: attributes:");
		for (int i = 0; i < _attributes.getLength(); i++) {
			sb.append("(");
			sb.append(_attributes.getLocalName(i));
			sb.append("=");
			sb.append(_attributes.getValue(_attributes.getLocalName(i)));
			sb.append(")");
		}
		return sb.toString();
	}
}
