package com.zenvevex.android.commons.network;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * One HTTP client shared by all requests, and the headers that every request carries. Redirects
 * are left to NetworkUtil, which follows them itself.
 */
public class HttpManager {

	/** The request header that carries the push registration token. */
	public static final String HEADER_TOKEN = "Device-Token";

	/**
	 * Concurrent map because headers may change while requests on other threads copy them.
	 */
	private static final Map<String, String> sHeaders = new ConcurrentHashMap<String, String>();
	/**
	 * Built once at class load; the thread-safe connection manager lets requests on several
	 * threads share it.
	 */
	private static final DefaultHttpClient sClient = createClient();

	private static DefaultHttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		// With redirects off, a 3xx comes back to the caller as the response.
		HttpClientParams.setRedirecting(params, false);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	public static void addHeader(String name, String value) {
		sHeaders.put(name, value);
	}

	public static void addHeaders(Map<String, String> headers) {
		sHeaders.putAll(headers);
	}

	public static boolean hasHeader(String name) {
		return sHeaders.containsKey(name);
	}

	public static void remove(String name) {
		sHeaders.remove(name);
	}

	/** Sends the token with every request; an empty or null token is no longer sent. */
	public static void setHttpHeaderToken(String token) {
		if (token == null || token.length() == 0) {
			sHeaders.remove(HEADER_TOKEN);
		} else {
			sHeaders.put(HEADER_TOKEN, token);
		}
	}

	public static void clearCookies() {
		// Cookies belong to the shared client, so this clears them for every request.
		sClient.getCookieStore().clear();
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		for (Map.Entry<String, String> header : sHeaders.entrySet()) {
			// setHeader replaces a same-named header already on the request, so these shared
			// values win.
			request.setHeader(header.getKey(), header.getValue());
		}
		return sClient.execute(request);
	}
}
