/*
 * Parses an in-memory XML byte array with SAX and turns its events into three subclass callbacks.
 * The handler keeps a stack of open element names and buffers text, flushing it at every start and
 * end tag, so processData gets each run of text between tags in one piece, tagged with the element
 * innermost at that point; runs of only whitespace are dropped.
 */
package com.zenvevex.android.commons.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parsing of a document held in bytes: subclasses get each element's start and end, and the
 * whole text of an element at once, before its end or its first child.
 */
public abstract class BaseXmlParser {

	private final byte[] mData;

	public BaseXmlParser(byte[] data) {
		mData = data;
	}

	public abstract void parseData() throws IOException, SAXException;

	protected abstract void processStartElement(String localName, String qName, XmlAttributes attributes);

	protected abstract void processEndElement(String localName, String qName);

	protected abstract void processData(String localName, String qName, String data);

	protected void doParse() throws IOException, SAXException {
		if (mData == null) {
			throw new IOException("No data to parse");
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Both features on, so callbacks get a local name as well as the prefixed qName.
			factory.setFeature("http://xml.org/sax/features/namespaces", true);
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(new Handler());
			reader.parse(new InputSource(new ByteArrayInputStream(mData)));
		} catch (ParserConfigurationException e) {
			// Wrapped so callers deal only with IOException and SAXException.
			throw new SAXException(e);
		}
	}

	private class Handler extends DefaultHandler {
		private final Deque<String[]> mOpen = new ArrayDeque<String[]>();
		private final StringBuilder mText = new StringBuilder();

		private void flushText() {
			String text = mText.toString();
			mText.setLength(0);
			// Text after a child's end tag goes to the parent, untrimmed: <a>x<b>y</b>z</a> yields
			// processData for a with x, for b with y, then for a with z.
			if (!mOpen.isEmpty() && text.trim().length() > 0) {
				processData(mOpen.peek()[0], mOpen.peek()[1], text);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			flushText();
			mOpen.push(new String[] { localName, qName });
			processStartElement(localName, qName, new XmlAttributes(attributes, localName));
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			flushText();
			mOpen.pop();
			processEndElement(localName, qName);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			mText.append(ch, start, length);
		}
	}
}
