package com.zenvevex.espnfantasylm.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espn.views.EspnWebView;

/**
 * Web view that loads the "url" extra under a nav bar titled by "title" and "subtitle" (or the
 * ticker's "head"). With "handle", links load in place. EspnWebView finishes this screen once a
 * link-language command has started another one.
 */
public class WebViewActivity extends EspnBaseActivity {

	private EspnWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String subTitle = intent.getStringExtra("subtitle");
		// "subtitle" wins whenever it is present, even if empty; "head" is used only when it is
		// absent.
		if (subTitle == null) {
			subTitle = intent.getStringExtra("head");
		}
		setContentView(R.layout.alerts_web_view, intent.getStringExtra("title"), 0, subTitle, R.layout.nav_bar);
		super.onCreate(savedInstanceState);

		mWebView = (EspnWebView) findViewById(R.id.WebView);
		// Without a "handle" extra, links are not handled in place.
		mWebView.setHandleLinksInternaly(intent.getBooleanExtra("handle", false));
		mWebView.loadUrl(intent.getStringExtra("url"));
	}
}
