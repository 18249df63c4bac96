/*
 * Performs HTTP GET and POST requests through NetworkUtil and turns the responses into JSON
 * objects, strings or booleans. getJSONFromUrl does not throw: parse and connection failures
 * become a JSON object whose "error" entry holds a title, text and retry URL, so callers inspect
 * one shape. Responses carrying an "omniture" object also trigger page tracking. The reusable
 * handlers keep the last parsed value for later reading.
 */
package com.zenvevex.espnfantasylm.util;

import android.content.Context;
import android.util.Log;

import com.zenvevex.android.commons.network.NetworkUtil;
import com.zenvevex.android.commons.network.NetworkUtil.ResponseHandler;
import com.zenvevex.android.commons.util.GoLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {

	public final static String TAG = "Network";
	
	/**
	 * Returns and stores the parsed body, or null when the body is not valid JSON; the field is
	 * reset first so a failed parse does not leave an earlier result.
	 */
	public static class JSONResponseHandler implements ResponseHandler 
	{
		private JSONObject jsonObject;
		@Override
		public Object handleResponse(String url, InputStream responseIn) {
			jsonObject = null;
			try {
				String body =  NetworkUtil.inputStreamToString(responseIn);					
				GoLog.i(TAG, "response = " + body);
				jsonObject =  new JSONObject(body);						
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		public JSONObject getJsonObject() {
			return jsonObject;
		}
	}
	
	public static class StringResponseHandler implements ResponseHandler 
	{
		private String result;
		@Override
		public Object handleResponse(String url, InputStream responseIn) {
			String body =  NetworkUtil.inputStreamToString(responseIn);
			GoLog.i(TAG, "response = " + body);
			result = body;
			return result;
		}
		public String getStringObject() {
			return result;
		}
	}
	
	public static class BooleanResponseHandler implements ResponseHandler 
	{
		private Boolean result;
		@Override
		public Object handleResponse(String url, InputStream responseIn) {
			String body =  NetworkUtil.inputStreamToString(responseIn);
			GoLog.i(TAG, "response = " + body);
			// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true
			// while "1", "yes" or a body with surrounding whitespace gives false.
			result = Boolean.valueOf(body);				
			return result;
		}
		public Boolean getBooleanObject() {
			return result;
		}
	}

	public static JSONObject getJSONFromUrl(final String url, final Context context) 
	{
		JSONObject jObject = null;
		// The encoded form is what gets requested and what the outer error branches report as
		// retryUrl.
		String encodedUrl = NetworkUtil.encodeUrl(url);
		HttpGet httpGet = new HttpGet(encodedUrl);

		try {
			jObject = (JSONObject) NetworkUtil
					.executeRequest(httpGet, new ResponseHandler() {
						
						@Override
						public Object handleResponse(String url, InputStream in) {
							JSONObject obj = null;
							try {
							    obj = new JSONObject(
										NetworkUtil.inputStreamToString(in));
							    // Tracking fires only on a successful parse that contains
							    // "omniture", before the object is returned.
							    if (obj.has("omniture")) {
							    	FantasyTracking.track(context, obj.getJSONObject("omniture"));
							    }
							} catch (JSONException e) {
								Log.e(TAG, "JSONException reading from url: "
										+ url, e);
								try {
									// A body that is not valid JSON becomes the generic error
									// object, with retryUrl set to the URL the handler was given.
									obj = new JSONObject(JSON_ERROR);
									obj.getJSONObject("error").put("retryUrl",
											url);
								} catch (JSONException e1) {
									Log.e(TAG, "Unexpected error", e);
								}
							}
							return obj;
						}
					});
		} catch (IOException e) {
			Log.e(TAG, "IOException reading JSON from url: " + encodedUrl, e);
			try {
				// Host-connect and unknown-host failures map to the "No Internet Connection"
				// message, and every other IOException maps to the general connection error. This
				// catch must precede the Exception catch, which handles the rest, including a
				// handler result that is not a JSONObject.
				if (e instanceof HttpHostConnectException
						|| e instanceof UnknownHostException) {
					jObject = new JSONObject(SERVER_ERROR_2);
				} else {
					jObject = new JSONObject(SERVER_ERROR_1);
				}
				jObject.getJSONObject("error").put("retryUrl", encodedUrl);
			} catch (JSONException e1) {
				Log.e(TAG, "Unexpected error", e1);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON from url: " + encodedUrl, e);

			try {
				jObject = new JSONObject(JSON_ERROR);
				jObject.getJSONObject("error").put("retryUrl", encodedUrl);
			} catch (JSONException e1) {
				Log.e(TAG, "Unexpected error", e1);
			}
		}
		return jObject;
	}
	
	public static String[] getStringFromUrl(final String url) 
	{
		String[] bodyAndUrl = new String[2];
		String encodedUrl = NetworkUtil.encodeUrl(url);
		GoLog.i(TAG, "getStringFromUrl = " + encodedUrl);
		
		HttpGet httpGet = new HttpGet(encodedUrl);
		
		try {
			bodyAndUrl = (String[])NetworkUtil.executeRequest(httpGet, new ResponseHandler() {
				
				@Override
				public Object handleResponse(String url, InputStream in) {
					return new String[] {NetworkUtil.inputStreamToString(in),url};
				}
			});
		} catch (IOException e) {
			Log.e(TAG, "Could not get String from url: " + encodedUrl, e);
		}
		// On IOException both entries are null; otherwise index 0 holds the body and index 1 the
		// URL the handler received.
		return bodyAndUrl;
	}
	
	public static void doPost(String postUrl, List<NameValuePair> postParams, ResponseHandler handler ) 
		throws IOException 
	{
		// The parameters go into the query string, URL-encoded, and are also sent as the
		// form-encoded body.
		StringBuilder url = new StringBuilder(String.valueOf(postUrl));
		
		if (postParams != null && postParams.size() > 0) 
		{		
			for (int i=0; i < postParams.size() ; i++) 
			{
				// The first pair is prefixed with "?" and the rest with "&", so [a=1, b=x y]
				// yields postUrl?a=1&b=x+y; a null value is sent as the text "null".
				if (i == 0) {
					url.append("?");
				}
				else {
					url.append("&");
				}
				NameValuePair nv = postParams.get(i);
				url.append(URLEncoder.encode(nv.getName(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(nv.getValue()), "UTF-8"));
			}
		}
		else {
			GoLog.i(TAG, "no postParams");
		}
		
		GoLog.i(TAG, "posting = " + url.toString());
		
		HttpPost httppost = new HttpPost(url.toString());
		// A null postParams list posts no body.
		if (postParams != null) {
			// An empty list still attaches an empty form body. Unlike the GET helpers,
			// IOExceptions here reach the caller.
			httppost.setEntity(new UrlEncodedFormEntity(postParams));
		}
		NetworkUtil.executeRequest(httppost, handler);
		
	}
	
	/**
	 * All three templates share the shape {"error":{"title","text"}}; callers add retryUrl inside
	 * "error" after parsing.
	 */
	private static final String JSON_ERROR = "{"
		+ "\"error\":{"
			+ "\"title\":\"Temporarily Unavailable\","
			+ "\"text\":\"Error loading screen.\""
		+ "}"
	+ "}";

	private static final String SERVER_ERROR_1 = "{"
		+ "\"error\":{"
			+ "\"title\":\"Connection Error\","
			+ "\"text\":\"There was an error retrieving data from the server. Please try again soon.\""
		+ "}"
	+ "}";

	private static final String SERVER_ERROR_2 = "{"
		+ "\"error\":{"
			+ "\"title\":\"Network Connection Error\","
			+ "\"text\":\"No Internet Connection\""
		+ "}"
	+ "}";
}
