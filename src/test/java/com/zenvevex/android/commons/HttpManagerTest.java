/*
 * Starts a local HTTP server whose paths echo what they receive, then checks headers stored on
 * HttpManager, redirect following and the final URL from NetworkUtil, connection reuse after an
 * error page, and how doPost encodes its form. HttpManager keeps its headers in static state, so
 * stop clears every header the tests set, along with the token, before the next test runs.
 */
package com.zenvevex.android.commons;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zenvevex.android.commons.network.HttpManager;
import com.zenvevex.android.commons.network.NetworkUtil;
import com.zenvevex.espnfantasylm.util.Network;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private HttpServer mServer;

	/**
	 * Answers /moved with a redirect to /echo, /missing with a 404 page, /form with the query and
	 * body it received, and /echo with the headers it received.
	 */
	private String start() throws Exception {
		// Port 0 lets the system pick a free port; the base URL is built from the port it actually
		// bound.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().equals("/moved")) {
				ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/echo");
				// A length of -1 sends the redirect with no body.
				ex.sendResponseHeaders(302, -1);
			} else if (ex.getRequestURI().getPath().equals("/missing")) {
				// The length 9 matches the nine bytes of "Not found".
				ex.sendResponseHeaders(404, 9);
				ex.getResponseBody().write("Not found".getBytes("UTF-8"));
			} else if (ex.getRequestURI().getPath().equals("/form")) {
				// Echoes the raw query, a bar, then the body. With no query the first part is the
				// text "null".
				byte[] b = (ex.getRequestURI().getRawQuery() + "|" + new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
			} else {
				// getFirst gives null for a missing header, which shows up as "null" in the echo.
				String h = ex.getRequestHeaders().getFirst("Swid") + "|" + ex.getRequestHeaders().getFirst("X-Test")
						+ "|" + ex.getRequestHeaders().getFirst(HttpManager.HEADER_TOKEN);
				byte[] b = h.getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
			}
			ex.close();
		});
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stop() {
		mServer.stop(0);
		HttpManager.remove("Swid");
		HttpManager.remove("X-Test");
		HttpManager.setHttpHeaderToken(null);
	}

	@Test
	public void storedHeadersReachTheServer() throws Exception {
		String base = start();
		HttpManager.addHeader("Swid", "old");
		// The second value for Swid replaces the first, so only "{ABC}" reaches the server.
		HttpManager.addHeader("Swid", "{ABC}");
		HashMap<String, String> more = new HashMap<String, String>();
		more.put("X-Test", "android");
		HttpManager.addHeaders(more);
		HttpManager.setHttpHeaderToken("tok");
		assertEquals("{ABC}|android|tok", NetworkUtil.getStringFromUrl(base + "/echo")[0]);

		HttpManager.remove("Swid");
		// An empty token counts as no token: the echo shows null for it, the same as for the
		// removed Swid.
		HttpManager.setHttpHeaderToken("");
		assertEquals(false, HttpManager.hasHeader("Swid"));
		assertEquals("null|android|null", NetworkUtil.getStringFromUrl(base + "/echo")[0]);
	}

	@Test
	public void networkUtilFollowsRedirectsToTheFinalUrl() throws Exception {
		String base = start();
		String[] result = NetworkUtil.getStringFromUrl(base + "/moved");
		assertEquals("null|null|null", result[0]);
		// Element 1 of the result is the URL the redirect ended at, not the one that was asked
		// for.
		assertEquals(base + "/echo", result[1]);
	}

	/**
	 * Three rounds of a 404 followed by a redirect must finish within 20 seconds, so each non-200
	 * answer has to give back its connection.
	 */
	@Test(timeout = 20000)
	public void answersOtherThan200ReleaseTheirConnection() throws Exception {
		String base = start();
		for (int i = 0; i < 3; i++) {
			NetworkUtil.getStringFromUrl(base + "/missing");
			assertEquals(base + "/echo", NetworkUtil.getStringFromUrl(base + "/moved")[1]);
		}
	}

	@Test
	public void doPostSendsItsParametersEncodedAndNoBodyWithoutParameters() throws Exception {
		String base = start();
		Network.StringResponseHandler handler = new Network.StringResponseHandler();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("subject", "Trade deadline"));
		params.add(new BasicNameValuePair("body", "Mon & Tue"));
		Network.doPost(base + "/form", params, handler);
		// The same encoded form appears on both sides of the bar, so doPost sends its parameters
		// in the query and in the body. Spaces become + and & becomes %26.
		assertEquals("subject=Trade+deadline&body=Mon+%26+Tue|subject=Trade+deadline&body=Mon+%26+Tue", handler.getStringObject());

		Network.doPost(base + "/form", null, handler);
		// With null parameters there is no query and the body is empty.
		assertEquals("null|", handler.getStringObject());
	}
}
