/*
 * Builds a BottomLineModel from SAX callbacks driven by the base parser. Start tags record the
 * refresh interval, the sport name, the error type, and whether parsing is inside a text or link
 * element. Character data fills in the current item's fields, and end tags close items into the
 * current sport and sports into the sport list. The model exists only after the closing bottomline
 * tag, so callers run parseData before getModel.
 */
package com.zenvevex.espn.bottomline;

import com.zenvevex.android.commons.xml.BaseXmlParser;
import com.zenvevex.android.commons.xml.XmlAttributes;
import com.zenvevex.espn.bottomline.BottomLineModel.BottomLineItemModel;
import com.zenvevex.espn.bottomline.BottomLineModel.BottomLineSportModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class BottomLineXmlParser extends BaseXmlParser {

	private static final String TAG = "BottomLineXmlParser";

	/**
	 * Remains null when no closing bottomline tag is seen.
	 */
	private BottomLineModel mBottomLineModel = null;
	private List<BottomLineSportModel> mSports = new ArrayList<BottomLineSportModel>();
	/**
	 * Collects items for the sport being parsed. It is replaced with a fresh list at each closing
	 * sport tag.
	 */
	private List<BottomLineItemModel> mItems = new ArrayList<BottomLineItemModel>();
	private String mSportName; // Temporary sport name holder
	private String mItemText; // Temporary item text holder
	private String mItemLinkUrl; // Temporary item link URL holder
	/**
	 * Becomes -1 when the refresh attribute is missing or not numeric.
	 */
	private int mRefresh = -1;

	private String _exceptionType = null;
	private boolean isInItemText = false; // Utility flag for text processing
	private boolean isInItemLink = false; // Utility flag for link URL
											// processing

	public BottomLineXmlParser(byte[] result) {
		super(result);
	}

	public BottomLineModel getModel() {
		return mBottomLineModel;
	}

	public String getExceptionType() {
		return _exceptionType;
	}

	@Override
	protected void processStartElement(String localName, String qName, XmlAttributes attributes) {
		if (localName.equals("err")) {
			_exceptionType = attributes.getValue("t");
		} else if (localName.equals("bottomline")) {
			// Uses getValueAsInt's -1 fallback for a missing or bad value.
			mRefresh = attributes.getValueAsInt("refresh");
		} else if (localName.equals("sport")) {
			mSportName = attributes.getValue("name");
		} else if (localName.equals("text")) {
			isInItemText = true;
		} else if (localName.equals("link")) {
			isInItemLink = true;
		}
	}

	@Override
	protected void processEndElement(String localName, String qName) {
		if (localName.equals("sport")) {
			// The sport keeps this list, so a new one is made next; otherwise later items would
			// join a finished sport.
			mSports.add(new BottomLineSportModel(mSportName, mItems));
			mSportName = "";
			mItems = new ArrayList<BottomLineItemModel>();
		} else if (localName.equals("item")) {
			mItems.add(new BottomLineItemModel(mItemText, mItemLinkUrl));
			// Cleared so that a following item without its own text or link gets "" instead of
			// this item's value.
			mItemText = "";
			mItemLinkUrl = "";
		} else if (localName.equals("bottomline")) {
			// The model gets the same sports list instance this parser filled.
			mBottomLineModel = new BottomLineModel(mSports, mRefresh);
		} else if (localName.equals("text")) {
			isInItemText = false;
		} else if (localName.equals("link")) {
			isInItemLink = false;
		}
	}

	@Override
	protected void processData(String localName, String qName, String data) {
		// Data is assigned, not appended. When both flags are set, item text takes priority over
		// the link URL.
		if (localName.equals("text") || isInItemText) {
			mItemText = data;
		} else if (localName.equals("link") || isInItemLink) {
			mItemLinkUrl = data;
		}
	}

	/**
	 * Delegates to the base class's doParse, which feeds the callbacks above.
	 */
	@Override
	public void parseData() throws IOException, SAXException {
		// Perform the actual parsing
		doParse();
	}

}
