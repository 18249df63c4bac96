/*
 * Shows a web page in a full-screen WebView and routes the links it follows. Video links go to
 * VideoActivity, links with other schemes go to an installed app that accepts them, and plain web
 * pages load in place. The page address arrives as the "url" extra. A loading animation from the
 * base activity shows while a page loads and hides when the page finishes or fails. Either
 * hand-off finishes this activity.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.util.GoLog;

public class WebViewVideoActivity extends EspnBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.more_activity, "", R.layout.nav_bar);
		super.onCreate(savedInstanceState);
		String videoInfo = getIntent().getStringExtra("url");

		// The WebView goes under the layout's loading indicator.
		WebView webView = new WebView(this);
		((ViewGroup) findViewById(android.R.id.content)).addView(webView, 0);
		webView.setBackgroundColor(0xff363b3f);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		if (settings != null) {
			settings.setSavePassword(false);
			settings.setAllowFileAccess(false);
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(false);
		}
		WebViewClient webViewClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				GoLog.i(TAG, "shouldOverrideUrlLoading = " + url);
				boolean handled = false;
				// An http or https link is taken over only when it ends in .3gp; any other web
				// link returns false, so the WebView loads it itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					if (url.endsWith(".3gp")) {
						launchVideoPlayer(url);
						handled = true;
					}
				} else if (url.startsWith("rtsp://")) {
					launchVideoPlayer(url);
					handled = true;
				} else {
					// open market
					GoLog.i(TAG, "market url");
					// Any scheme other than http, https or rtsp becomes a browsable VIEW intent
					// for an external app; true is returned even when no app exists, so the
					// WebView never tries to load it.
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.addCategory(Intent.CATEGORY_BROWSABLE);
					it.setComponent(null);
					it.setData(Uri.parse(url));
					try {
						startActivity(it);
						WebViewVideoActivity.this.finish();
					} catch (ActivityNotFoundException e) {
						// No installed app takes the link, so the page stays.
					}
					handled = true;
				}

				if (!handled) {
					super.shouldOverrideUrlLoading(view, url);
				}
				return handled;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setLoadingAnimationVisibility(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setLoadingAnimationVisibility(false, true);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				setLoadingAnimationVisibility(false, true);
			}

		};
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(videoInfo);
	}

	/**
	 * Hands the address to VideoActivity as its data URI and then finishes, so this page is no
	 * longer on the back stack behind the player.
	 */
	public void launchVideoPlayer(String videoInfo) {
		Intent intent = new Intent(mContext, VideoActivity.class);
		intent.setData(Uri.parse(videoInfo));
		startActivity(intent);
		finish();
	}
}
