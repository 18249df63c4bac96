/*
 * Custom WebView that shows pages either by loading them directly or by fetching their html in a
 * background task and passing it through loadDataWithBaseURL, which rewrites chttp: links and
 * records the page url. Its WebViewClient intercepts navigation: urls containing a brace, raw or
 * percent-encoded, carry a JSON command. doLinkLanguage decodes that command and
 * getCommandIntentFromJSON turns it into a screen Intent, an outside viewer, a tracking call or a
 * login restart. Other http(s) links either load in place or go to ACTION_VIEW, depending on
 * setHandleLinksInternaly. The shared mPageUrl field gates both the JavaScript tracking bridge and
 * link commands, so they act only while the page is the app's own html or on its own hosts.
 */
package com.zenvevex.espn.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.activity.BaseActivity;
import com.zenvevex.android.commons.network.HttpManager;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.util.JSONUtil;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.activity.EspnBaseActivity;
import com.zenvevex.espnfantasylm.activity.FantasyCastActivity;
import com.zenvevex.espnfantasylm.activity.LeagueActivity;
import com.zenvevex.espnfantasylm.activity.MiniBrowserActivity;
import com.zenvevex.espnfantasylm.activity.PlayerCardActivity;
import com.zenvevex.espnfantasylm.activity.SplashActivity;
import com.zenvevex.espnfantasylm.activity.TeamClubhouseActivity;
import com.zenvevex.espnfantasylm.activity.TeamManagementActivity;
import com.zenvevex.espnfantasylm.activity.WebViewActivity;
import com.zenvevex.espnfantasylm.util.DebugLog;
import com.zenvevex.espnfantasylm.util.FantasyTracking;
import com.zenvevex.espnfantasylm.util.Network;
import com.zenvevex.espnfantasylm.util.WebAppTrackingInterface;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class EspnWebView extends WebView {

	private static final String TAG = "EspnWebView";

	/**
	 * Lets the host take over the Intent built from a link command instead of this view starting
	 * it with startActivityForResult.
	 */
	public interface OnLinkLanguageCommandListener {
		public void onLinkLanguageCommand(Intent i);
	};
	
	private String mOmnitureScreenTitle;
	
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm zzz");

	
	/**
	 * When true, plain http(s) links clicked in the page load in this view through loadUrl(url,
	 * true); when false they go to an ACTION_VIEW intent.
	 */
	private boolean mHandleLinksInternaly = false;

	// The url of the page shown (null for the app's own html), read by the page's script calls
	private volatile String mPageUrl;

	/**
	 * Most recent background fetch; each loadUrl on the fetch path creates a new task, since an
	 * AsyncTask can be executed only once.
	 */
	private WebViewHelperTask mWebViewHelperTask;

	private OnLinkLanguageCommandListener mOnLinkLanguageCommandListener;

	public EspnWebView(Context context) {
		super(context);
		init();
	}

	public EspnWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EspnWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setHandleLinksInternaly(boolean autoHandle){
		mHandleLinksInternaly = autoHandle;
	}

	public void setOnLinkLanguageCommandListener(OnLinkLanguageCommandListener listener){
		mOnLinkLanguageCommandListener = listener;
	}

	/**
	 * Called from every constructor; turns on JavaScript, which the link commands and tracking
	 * bridge need, disables password saving and zoom controls, and installs the client that
	 * intercepts links.
	 */
	public void init() {
		setBackgroundColor(0xffffffff);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = getSettings();
		if (settings != null) {
			settings.setSavePassword(false);
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(false);
		}
		requestFocus(View.FOCUS_DOWN);

		WebViewListener listener = new WebViewListener();
		setWebViewClient(listener);

		// Set up tracking interface to receive tracking info in js from the app's own pages
		addJavascriptInterface(new WebAppTrackingInterface(getContext()) {
			@Override
			@JavascriptInterface
			public void track(String message) {
				// The bridge object stays across page changes, so each call checks the current
				// page url and drops calls made while an untrusted page is shown.
				if (isTrustedUrl(mPageUrl)) {
					super.track(message);
				}
			}
		}, "AndroidTracking");

	}

	/**
	 * Decodes the JSON command embedded in a link and acts on it; a JSONException is swallowed, so
	 * a malformed command does nothing.
	 */
	private void doLinkLanguage(String url, Context context) {
		// Trust is checked against the page currently shown (mPageUrl), not against the command
		// link itself.
		if (!isTrustedUrl(mPageUrl)) {
			return;
		}
		String unescapedUrl = url.replace("%7B", "{").replace("%7D", "}");
		try {
			// Braces are restored first so indexOf finds the start of the JSON even when the link
			// arrived percent-encoded; the remaining escapes are undone by URLDecoder.decode on
			// the substring from the first brace on.
			int jsonIndex = unescapedUrl.indexOf("{");
			String jsonStr = unescapedUrl.substring(jsonIndex);
			String decodedJson = URLDecoder.decode(jsonStr);
			JSONObject jObject = new JSONObject(decodedJson);
			if (jObject != null) {
				Intent i = getCommandIntentFromJSON(context, jObject);
				// A registered listener takes precedence; otherwise this view starts the intent
				// itself, which requires the context to be an Activity.
				if (i != null && mOnLinkLanguageCommandListener != null) {
					mOnLinkLanguageCommandListener.onLinkLanguageCommand(i);
				} else if (i != null) {
					GoLog.i(TAG, "@@@@ processUrl : launch act");
					((Activity) context).startActivityForResult(i,
							R.id.REQUEST_CODE_GENERAL);
					// Inside a WebViewActivity the current screen is closed after launching, so
					// the new screen replaces it.
					if (getContext() instanceof WebViewActivity) {
						((Activity) context).finish();
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		invalidate();
		super.onDraw(canvas);
	}

	/**
	 * Loads the url through loadUrl(url, false); null urls are ignored.
	 * */
	public void loadUrl(String url) {
		if (url != null) {
			loadUrl(url, false);
		}
	}

	/**
	 * Loads a url into the web view. Unless forceExternal is set for a url
	 * outside the espn apps hosts (or the url is a javascript: url), the html
	 * is fetched in the background and passed through loadDataWithBaseURL.
	 * Otherwise the url is loaded as though you called the loadUrl super
	 * class method.
	 * */
	public void loadUrl(String url, boolean forceExternal) {
		// The loading animation is switched on for both paths; onPageFinished or onReceivedError
		// switch it off again.
		if (getContext() instanceof BaseActivity) {
			((BaseActivity) getContext()).setLoadingAnimationVisibility(true);
		}

		// url must be non-null here; the one-argument overload filters nulls. The url loads
		// directly only if it is a javascript: url, or if forceExternal is set and it lacks both
		// app host prefixes; every other url is fetched in the background.
		if ((forceExternal && !isESPNAppsUrl(url))|| url.startsWith("javascript:")) {
			GoLog.i(TAG, "loadUrl : external url");
			// javascript: urls run inside the current page, so mPageUrl keeps pointing at that
			// page.
			if (!url.startsWith("javascript:")) {
				mPageUrl = url;
			}
			super.loadUrl(url);

		} else {
			GoLog.i(TAG, "loadUrl : url = " + url);
			// The fetched html and its base url come back to loadDataWithBaseURL on the UI thread.
			mWebViewHelperTask = new WebViewHelperTask();
			mWebViewHelperTask.execute(new String[] { url });

		}
	}

	/**
	 * Turns every chttp: scheme in the html into http: so those links load as ordinary web links;
	 * null passes through unchanged.
	 */
	private String chttpToHttp(String data)
	{
		return data != null ?  data.replace("chttp:", "http:") : data;
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {

		// Rewrite chttp: links in the incoming data to http: links.
		data = chttpToHttp(data);
		// The base url becomes the reference for trust checks; a null base marks the app's own
		// generated html, which isTrustedUrl accepts.
		mPageUrl = baseUrl;
		
		GoLog.i(TAG, "loadDataWithBaseURL" + data);
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,
				historyUrl);
	}

	/**
	 * Plain prefix test against the two app hosts over http only; null, https or any other host
	 * returns false.
	 */
	private boolean isESPNAppsUrl(String url) {
		if (url != null) {
			return (url.startsWith("http://games.espn.go.com/") || url
					.startsWith("http://fantasybeta.espn.go.com/"));
		}
		return false;
	}

	/**
	 * Whether the url is null (the app's own html) or on the app's own hosts: the espn apps hosts
	 * or the host of the bootstrap feed the app starts from
	 */
	private boolean isTrustedUrl(String url) {
		// The bootstrap string is read from resources on every call, using the QA variant when the
		// app runs in QA mode.
		String bootstrapUrl = getContext().getString(ESPNFantasyLMApplication.IS_QA ? R.string.bootstrap_url_qa
				: R.string.bootstrap_url);
		// Compares authorities, host plus any port, so a url on the bootstrap host with a
		// different port does not match.
		return url == null || isESPNAppsUrl(url)
				|| Uri.parse(bootstrapUrl).getAuthority().equals(Uri.parse(url).getAuthority());
	}

	/**
	 * Lazily defaults the tracking title to the runtime class's simple name, so a subclass reports
	 * its own name.
	 */
	public String omnitureScreenTitle() {
		if (mOmnitureScreenTitle == null) {
			mOmnitureScreenTitle = getClass().getSimpleName();
		}
		return mOmnitureScreenTitle;
	}

	/**
	 * Fetches a page off the main thread and hands Network.getStringFromUrl's array, read as html
	 * at index 0 and base url at index 1, to loadDataWithBaseURL.
	 */
	private class WebViewHelperTask extends AsyncTask<String, Integer, String[]> {

		private String mBaseURl;

		public WebViewHelperTask() {

		}

		@Override
		protected void onPreExecute() {
			// Paired with hideLoading in onPostExecute or onCancelled, so both the finished and
			// the cancelled path hide the indicator.
			if (getContext() instanceof BaseActivity) {
				((BaseActivity) getContext()).showLoading();
			}

		}

		@Override
		protected String[] doInBackground(String... params) {
			mBaseURl = params[0];
			if (mBaseURl != null) {
				Log.i(TAG, "mBaseUrl = " + mBaseURl);
				return Network.getStringFromUrl(mBaseURl);
			} else {
				// A cancelled AsyncTask delivers to onCancelled instead of onPostExecute, so the
				// empty array returned below is not loaded.
				cancel(true);
			}

			return new String[2];

		}

		@Override
		protected void onPostExecute(String[] result) {
			GoLog.i(TAG, "onPostExecute");
			// A null result skips loading and leaves the current page on screen.
			if (result != null) {
				GoLog.i(TAG, "task result = " + result[0]);
				EspnWebView.this.loadDataWithBaseURL(result[1], result[0],
						"text/html", "utf-8", null);			
			}
			if (getContext() instanceof BaseActivity) {
				((BaseActivity) getContext()).hideLoading();
			}

		}

		@Override
		protected void onCancelled() {
			GoLog.i(TAG, "onCancelled");
			if (getContext() instanceof BaseActivity) {
				((BaseActivity) getContext()).hideLoading();
			}
			super.onCancelled();
		}
	}

	/**
	 * Sees every navigation and resource load of this view and watches them for brace-bearing
	 * command urls.
	 */
	class WebViewListener extends WebViewClient {

		public WebViewListener() {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			GoLog.i(TAG, "onLoadResource = " + url);
			// Command urls can also arrive as resource loads; they run here and loading is
			// stopped.
			if (url.contains("{") || url.contains("%7B")) {
				GoLog.i(TAG, "Link Language! (onLoadResource)");

				doLinkLanguage(url, getContext());
				view.stopLoading();

			} else {
				super.onLoadResource(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			GoLog.i(TAG, "shouldOverrideUrlLoading = " + url);
			// The final return true means the WebView never follows a link on its own; each branch
			// decides where the link goes.
			if (url.contains("{") || url.contains("%7B")) {
				GoLog.i(TAG, "Link Language! (shouldOverrideUrlLoading)");
				doLinkLanguage(url, view.getContext());
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				if (mHandleLinksInternaly){
					// forceExternal=true loads outside pages directly, while urls on the app hosts
					// still go through the background fetch.
					loadUrl(url, true);
				}else{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					((BaseActivity) view.getContext()).startActivity(i);
				}
			} else {

				GoLog.i(TAG, "market url : " + url);
				if (url.startsWith("tel:") || url.startsWith("tel://")) {
					// Strips every non-digit and accepts only 10 or 11 digits; e.g.
					// tel:+1-555-123-4567 gives 15551234567 (11 digits) and is handed to
					// ACTION_VIEW, while a 7-digit number is ignored.
					String number = url.replaceAll("[^\\d]", "");
					GoLog.i(TAG, "NUMBER = " + number);
					if (number.length() > 9 && number.length() < 12) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						((BaseActivity) view.getContext()).startActivity(intent);
					}
				} else {
					// Other schemes go to ACTION_VIEW only when the context is a BaseActivity.
					if (getContext() instanceof BaseActivity) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						((BaseActivity) view.getContext()).startActivity(intent);
					}

				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (getContext() instanceof BaseActivity) {
				((BaseActivity) view.getContext())
						.setLoadingAnimationVisibility(true);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			GoLog.i(TAG, "onPageFinished");

			super.onPageFinished(view, url);
			// Focus is requested from touch after each load so the page can take input.
			EspnWebView.this.requestFocusFromTouch();

			if (getContext() instanceof BaseActivity) {
				((BaseActivity) view.getContext())
						.setLoadingAnimationVisibility(false, true);
			}
			if (!"http://games.qa.espn.go.com/flb/mobile/app/settings/feedback".equals(url)) {
				"http://games.espn.go.com/flb/mobile/app/settings/feedback".equals(url);
			}

		}

		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			GoLog.i(TAG,"onErrorReceived");
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the loading animation on error as well, so a failed load does not leave it
			// running.
			if (getContext() instanceof BaseActivity) {
				((BaseActivity) view.getContext()).setLoadingAnimationVisibility(false, true);
			}
		}
			
	}

	/**
	 * Maps a command object (commandName, params, callBack) to an Intent for the caller to start,
	 * or returns null when the command is handled here, has no name or is unknown.
	 */
	private Intent getCommandIntentFromJSON(Context context, JSONObject jObject) {
		Intent i = null;
		String commandName = JSONUtil.getString("commandName", null, jObject);
		JSONObject jParams = JSONUtil.getJSONObject("params", null, jObject);
		String callback = JSONUtil.getString("callBack", null, jObject);
		String url = null;
		String action = null;
		GoLog.i(TAG, "getCommandIntentFromJSON: " + commandName);
		if (commandName == null) {
			return i;
		}
		// Tracking only; no screen change, so i stays null.
		if (commandName.equals("omnitureTrack")) {
			FantasyTracking.track(context, jParams);
		} else if (commandName.equals("loadScreen")) {
			if (jParams != null) {
				GoLog.i(TAG,
						"loadscreen: "
								+ JSONUtil
										.getString("screenName", null, jParams));
				url = JSONUtil.getString("URL", null, jParams);
				String screenName = JSONUtil.getString("screenName", null,
						jParams);
				// screenName must be present when params exist; names match ignoring case, and an
				// unrecognized name leaves i null.
				if (screenName.equalsIgnoreCase("teamClubhouse")) {
					i = new Intent(context, TeamClubhouseActivity.class);
				} else if (screenName.equalsIgnoreCase("playerCard")) {
					i = new Intent(context, PlayerCardActivity.class);
				} else if (screenName.equalsIgnoreCase("myTeam")) {
					// Starts LeagueActivity at once and nulls i, so the caller launches nothing
					// and no url or callback extras are added.
					i = new Intent(context, LeagueActivity.class);
					i.setAction("loadMyTeam");
					((Activity) context).startActivity(i);
					i = null;
				} else if (screenName.equalsIgnoreCase("fantasyCast")) {
					i = new Intent(context, FantasyCastActivity.class);
				} else if(screenName.equalsIgnoreCase("scoreboardMatchup")){
					i = new Intent(context, WebViewActivity.class);
					// Requires the hosting context to be an EspnBaseActivity; its title and
					// subtitle carry over to the new screen.
					String screenTitle = ((EspnBaseActivity) getContext()).getPageTitle();
					String subTitle = ((EspnBaseActivity) getContext()).getSubTitle();
					i.putExtra("title", screenTitle);
					i.putExtra("subtitle", subTitle);
				}

			}
		} else if (commandName.equalsIgnoreCase("performTeamManagementAction")) {
			if (jParams != null) {
				url = JSONUtil.getString("URL", null, jParams);
				action = JSONUtil.getString("action", null, jParams);
				i = new Intent(context, TeamManagementActivity.class);
				i.putExtra("actionType", action);
				// TITLE and TEXT are optional: a missing TITLE throws, which also skips TEXT, and
				// the intent is still returned with the extras already set.
				try {
					i.putExtra("TITLE", jParams.getString("TITLE"));
					i.putExtra("TEXT", jParams.getString("TEXT"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			GoLog.i("performTeamManagementAction", "actionType = "+action);
		} else if (commandName.equals("loadMinibrowserWithURL")) {
			if (jParams != null) {
				url = JSONUtil.getString("link", null, jParams);
				String title = JSONUtil.getString("title", null, jParams);
				i = new Intent(context, MiniBrowserActivity.class);
				i.putExtra("title", title);
			}
		} else if (commandName.equalsIgnoreCase("loadExternalURL")) {
			// Returns early, so this intent gets no url or callback extras; a missing link becomes
			// an empty Uri.
			if (jParams != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(JSONUtil.getString("link", "",
						jParams)));
				return intent;
			}
		} else if (commandName.equalsIgnoreCase("loginSuccess")) {
			
			// Blanking the page with a null base url also resets mPageUrl to the app's own html.
			loadDataWithBaseURL(null,
					"<html><head><title></title></head><body></body></html>",
					"text/html", "utf-8", null);
			
			if (jParams != null) {
				// Clears cookies and stores the new swid, also used as the crash-report user id,
				// then restarts at the splash screen with FLAG_ACTIVITY_CLEAR_TOP and closes this
				// screen; the method returns null.
				HttpManager.clearCookies();
				String swid = JSONUtil.getString("swid", null, jParams);
				DebugLog.log("loginSuccess swid=" + swid);
				ESPNFantasyLMApplication.setSwid(swid, null, null, null, context);
				Crashlytics.setUserIdentifier(swid);
			
				Intent intent = new Intent();
				intent.setClass(getContext(), SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity) context).startActivity(intent);
				((Activity) context).finish();
			}
		}
		// Every intent that reaches here carries the command's url and callback, either of which
		// may be null.
		if (i != null) {
			i.putExtra("url", url);
			i.putExtra("callback", callback);
		}
		return i;
	}
}
