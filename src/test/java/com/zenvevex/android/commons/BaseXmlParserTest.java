/*
 * Parses a small feed document through the feed parser and checks that the model receives the
 * root's refresh value, the sport name, and each item's text and link with their entities decoded.
 * Absent input bytes must make parseData throw an IOException.
 */
package com.zenvevex.android.commons;

import static org.junit.Assert.assertEquals;

import com.zenvevex.espn.bottomline.BottomLineModel;
import com.zenvevex.espn.bottomline.BottomLineXmlParser;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseXmlParserTest {

	@Test
	public void wholeElementTextReachesTheHooks() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<bottomline refresh=\"300\">\n <sport name=\"NBA\">\n"
				+ "  <item>\n   <text>Lakers 101, Celtics 99 &amp; more</text>\n   <link>http://h/s?a=1&amp;b=2</link>\n  </item>\n"
				+ " </sport>\n</bottomline>\n";
		BottomLineXmlParser parser = new BottomLineXmlParser(xml.getBytes("UTF-8"));
		parser.parseData();
		BottomLineModel model = parser.getModel();
		// The refresh attribute arrives as an int, so the text "300" becomes 300.
		assertEquals(300, model.getRefresh());
		assertEquals("NBA", model.getSports().get(0).getName());
		assertEquals("Lakers 101, Celtics 99 & more", model.getSports().get(0).getItems().get(0).getText());
		assertEquals("http://h/s?a=1&b=2", model.getSports().get(0).getItems().get(0).getLinkUrl());
	}

	@Test(expected = IOException.class)
	public void missingDataIsAnIOException() throws Exception {
		new BottomLineXmlParser(null).parseData();
	}
}
