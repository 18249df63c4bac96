/*
 * Turns an XmlPullParser event stream into a MobileCreative tree. A MobileCreative start tag
 * creates the root, AdUnit and AdComponent tags open the current unit and component, and nested
 * tracking, click-through and creative-path tags fill the open component. End tags attach a
 * finished component to its unit and a finished unit to the root. parse returns early at the
 * closing MobileCreative tag when the version check passes and units exist. Otherwise it stops at
 * end of document or on an IO or parse error, and returns the creative only if it holds units.
 */
package com.solrotix.adsdk;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the ad XML feed into a MobileCreative.
 * 
 * 
 */
class AdXMLParser {
	private static final String TAG = "AdXMLParser";
	/**
	 * Upper version limit for the early return at the closing MobileCreative tag.
	 */
	private static final double AD_XML_PERSER_VERSION_CODE = 1.3;
	private static final String MOBILE_CREATIVE_TAG = "MobileCreative";
	private static final String AD_UNIT_TAG = "AdUnit";
	private static final String AD_COMPONENT_TAG = "AdComponent";
	private static final String AD_COMPONENT_TRACKING_TAG = "AdComponentTrackingURL";
	private static final String CLICK_THROUGH_URL_TAG = "ClickThroughURL";
	private static final String CREATIVE_PATH_TAG = "CreativePath";
	private static final String DLCK_TAG = "DLCK";

	public static MobileCreative parse(Context context, XmlPullParser parser, boolean debug) {
		MobileCreative mc = null;
		AdUnit adUnit = null;
		AdComponent adComponent = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but it is only dereferenced in the START_TAG
				// and END_TAG branches.
				String name = parser.getName();
				switch (eventType) {
				case (XmlPullParser.START_DOCUMENT):
					break;
				case (XmlPullParser.START_TAG):
					if (name.equalsIgnoreCase(DLCK_TAG)) {
						// Do nothing
					} else if (name.equalsIgnoreCase(MOBILE_CREATIVE_TAG)) {
						mc = new MobileCreative();
						mc.setAttributeMap(getAttributes(parser));
					} else if (name.equalsIgnoreCase(AD_UNIT_TAG)) {
						adUnit = new AdUnit();

						HashMap<String, Object> adUnitAttributes = getAttributes(parser);
						adUnit.setAttributeMap(adUnitAttributes);

						// This dereferences mc, so an AdUnit must come after the MobileCreative
						// start tag.
						Object creativeId = adUnitAttributes.get("creativeID");
						if (creativeId != null) {
							mc.setCreativeID(String.valueOf(creativeId));
						}
						Object advertiserName = adUnitAttributes.get("advertiserName");
						if (advertiserName != null) {
							mc.setAdvertiserName(String.valueOf(advertiserName));
						}
					} else if (name.equalsIgnoreCase(AD_COMPONENT_TAG)) {
						// A new AdComponent replaces any component still open, and that earlier
						// component is never attached.
						adComponent = new AdComponent();
						adComponent.setAttributeMap(getAttributes(parser));
					} else if (name.equalsIgnoreCase(AD_COMPONENT_TRACKING_TAG)) {
						if (adComponent != null) {
							// nextText consumes text up to the matching end tag, so the loop never
							// sees that END_TAG event.
							adComponent.setTrackingUrl(parser.nextText());
						}
					} else if (adComponent != null && name.equalsIgnoreCase(CLICK_THROUGH_URL_TAG)) {
						// Outside a component (or after an empty creative path dropped it) the tag
						// is skipped.
						HashMap<String, Object> attributes = getAttributes(parser);
						
						//Get the value for click though URL
						Object link = attributes.get("link");
						// The link attribute wins. Otherwise the clickTracker value is prefixed to
						// the element text, so tracker "T" and text "U" give "TU". With neither,
						// the URL is left unset.
						if( link == null){
							//if we didn't get a link try clickTracker
							Object tracker = attributes.get("clickTracker");
							if( tracker != null ){
								adComponent.setClickThroughUrl( tracker + parser.nextText() );
							}
						}else{
							//Save the link
							adComponent.setClickThroughUrl(String.valueOf(link));
						}
						
						// Is the ad to be opened by the native browser?
						adComponent.setOpenNativeBrowser(Boolean.valueOf(String.valueOf(attributes.get("openFullBrowser"))));
					} else if (adComponent != null && name.equalsIgnoreCase(CREATIVE_PATH_TAG)) {
						adComponent.setCreativePathAttributeMap(getAttributes(parser));
						String text = parser.nextText();
						// Empty path text drops the component, so its closing tag attaches nothing
						// and later child tags are skipped.
						if (text.equalsIgnoreCase("")) {
							adComponent = null;
						} else {
							adComponent.setCreativeUrl(text);
						}
					}
					break;
				case (XmlPullParser.END_TAG):
					if (name.equalsIgnoreCase(AD_COMPONENT_TAG)) {
						if (adComponent != null) {
							// adUnit is dereferenced here, so a component must sit inside an
							// AdUnit.
							adUnit.addAdComponent(adComponent);
							adComponent = null;
						}
					} else if (name.equalsIgnoreCase(AD_UNIT_TAG)) {
						if (adUnit != null) {
							mc.addAdUnit(adUnit);
							adUnit = null;
						}
					} else if (name.equalsIgnoreCase(MOBILE_CREATIVE_TAG)) {
						// Return as soon as a usable mobile creative has been parsed.
						if (mc != null && mc.getVersion() <= AD_XML_PERSER_VERSION_CODE && mc.getAdUnits().size() > 0) {
							// If the version is above the limit, parsing keeps going to the next
							// events instead of returning here.
							return mc;
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			if (debug) {
				AdUtils.showErrorDialog(context, context.getResources().getString(R.string.failed_to_load_ad_xml_title), context.getResources().getString(R.string.failed_to_load_ad_xml_message), null);
			}
		} catch (XmlPullParserException e) {
			if (debug) {
				AdUtils.showErrorDialog(context, context.getResources().getString(R.string.failed_to_parse_xml_title), context.getResources().getString(R.string.failed_to_parse_xml_message), null);
			}
		}

		// This also runs after an error, or when the version exceeded the limit; in both cases a
		// creative with at least one unit is still returned.
		if (mc == null || mc.getAdUnits().size() <= 0) {
			mc = null;
		}
		return mc;
	}

	/**
	 * Convenience method to delegate parsing of tag attributes.
	 * 
	 * @param parser the XML parser to use to parse the ad xml.
	 * @return a HashMap containing the attributes associated with the currently-parsed element.
	 */
	private static HashMap<String, Object> getAttributes(XmlPullParser parser) {
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		// With zero attributes the map is empty, never null, so callers can call get on it
		// directly.
		if (parser.getAttributeCount() != 0) {
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
		}
		return attributes;
	}
}
