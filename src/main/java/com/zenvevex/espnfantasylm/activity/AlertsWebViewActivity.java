/*
 * Loads the page at the intent's "url" extra into an EspnWebView under the "ESPN Mobile Web"
 * title, logging the URL first.
 */
package com.zenvevex.espnfantasylm.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espn.views.EspnWebView;

public class AlertsWebViewActivity extends EspnBaseActivity {
	private String TAG = "AlertsWebViewActivity";
	
	private EspnWebView mWebView;

	private Button mCancelButton;
	private Button mSubmitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.alerts_web_view, "ESPN Mobile Web", R.layout.team_management_bar);
		super.onCreate(savedInstanceState);

		mWebView = (EspnWebView) findViewById(R.id.WebView);
		Log.i(TAG,"url = " + getIntent().getStringExtra("url"));
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
	
}
