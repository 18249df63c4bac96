/*
 * Shows the intent's MESSAGE extra as linkified white text in a window with the app icon on its
 * left. The PAYLOAD extra is only logged, and the OK button closes the activity.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.util.GoLog;

public class DialogActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "DialogActivity";
	
	/**
	 * Intent extra keys that onCreate reads through getIntent().
	 */
	public static final String MESSAGE = "msg";
	public static final String PAYLOAD = "pld";
	
	private TextView mTextView;
	private TextView mButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, and the left
		// icon drawable can only be set once the feature is requested.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_activity);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		mTextView = (TextView) findViewById(R.id.Message);
		mButton 	= (Button) findViewById(R.id.ButtonOk);
		mButton.setOnClickListener(this);
		
		displayAlert(getIntent().getStringExtra(DialogActivity.MESSAGE), getIntent().getStringExtra(DialogActivity.PAYLOAD));
	}
	
	private void displayAlert(String message, String payload) {
		GoLog.i(TAG, "displayAlert : message:  = "+message+" :payload:  = "+payload);
		// A null message leaves the text view as the layout defines it, with no style or link
		// handling.
		if(message != null) {
			mTextView.setText(message);
			mTextView.setTextAppearance(this, R.style.TextApperance_Medium_White);
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses
			// into links. The LinkMovementMethod makes them respond to taps.
			mTextView.setAutoLinkMask(Linkify.ALL);
			mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
