/*
 * Form for posting a new message board topic. The right nav button submits and is enabled only
 * while the topic or the message field holds text; the left one cancels, asking for confirmation
 * when anything was typed. Submitting records a tracking event and runs a background task through
 * GoAsyncTaskManager that posts both fields form-encoded to the "url" intent extra.
 * onGoAsyncTaskCompleted closes the screen, and onGoAsyncTaskError shows the error text as a
 * toast. While loading, both nav buttons are disabled.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.network.NetworkUtil;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.model.EspnModel;
import com.zenvevex.espnfantasylm.util.FantasyTracking;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostNewTopicActivity extends EspnBaseActivity implements View.OnClickListener, TextWatcher {

	private EditText mTopic, mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.post_new_topic, "Post New Topic", R.layout.post_new_topic_nav_bar);

		super.onCreate(savedInstanceState);

		mTopic = (EditText) findViewById(R.id.Topic);
		mMessage = (EditText) findViewById(R.id.Message);

		mTopic.addTextChangedListener(this);
		mMessage.addTextChangedListener(this);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Re-checked on every keystroke in either field.
		mNavButtonRight.setEnabled(hasText());
	}

	private boolean hasText() {
		CharSequence topic = mTopic.getText();
		CharSequence message = mMessage.getText();
		
		Boolean topicHasText = (topic != null && topic.length() > 0);
		Boolean messageHasText = (message != null && message.length() > 0);
		
		// Either field is enough: topic "Hi" with an empty message gives true, so submit is
		// enabled. Only both fields empty disables it.
		return topicHasText || messageHasText;
	}

	public void onClick(View v) {
		// Cancel leaves at once when both fields are empty, and otherwise asks through
		// DIALOG_CONFIRM_CANCEL.
		if (v.getId() == R.id.NavButtonLeft) { // Cancel
			if (hasText()) {
				showDialog(R.id.DIALOG_CONFIRM_CANCEL);
			} else {
				finish();
			}
		} else if (v.getId() == R.id.NavButtonRight) { // Submit
			
			// The tracking event is sent before the post starts, so it is recorded even if posting
			// fails.
			Map<String, String> overrides = new HashMap<String, String>();
	        overrides.put("pageName", "Message Board - New Topic Submit");
			overrides.put("Section", "League"); 
			overrides.put("Sub Section", "MessageBoard");
	        FantasyTracking.trackEvent(getApplicationContext(), "Message Board - New Topic Submit", overrides);
	        
			GoAsyncTaskManager.executeTask(R.id.PostNewTopicTask, this, getIntent().getStringExtra("url"));

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (R.id.DIALOG_CONFIRM_CANCEL == id) {
			// "Yes" finishes and discards the typed text; "No" only dismisses the dialog.
			return new AlertDialog.Builder(mContext).setIcon(R.drawable.icon).setTitle(R.string.cancel).setMessage(R.string.confirm_cancel)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void postSetContentView() {
		super.postSetContentView();

		// The null checks skip a button the nav bar layout does not provide. Submit starts
		// disabled because both fields are empty at this point.
		if (mNavButtonLeft != null) {
			mNavButtonLeft.setOnClickListener(this);
			mNavButtonLeft.setVisibility(View.VISIBLE);
		}

		if (mNavButtonRight != null) {
			mNavButtonRight.setOnClickListener(this);
			mNavButtonRight.setVisibility(View.VISIBLE);
			mNavButtonRight.setEnabled(false);
		}
	}

	@Override
	public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult result) {
		// Any completion closes the form, whether or not the server accepted the post.
		finish();
		hideLoading();
	}

	@Override
	public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId, String... params) {
		HttpPost httppost = new HttpPost(params[0]);
		// The result starts as an empty JSON model and gets an error only when the request throws.
		// The server's reply is never parsed.
		EspnModel result = new EspnModel(new JSONObject());
		GoAsyncError failed = new GoAsyncError("Post New Topic", "The topic could not be posted. Please try again.", params[0]);

		try {
			// Capacity 2 matches the two fields sent, "subject" and "body".
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("subject", mTopic.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("body", mMessage.getText().toString()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			NetworkUtil.executeRequest(httppost, new NetworkUtil.ResponseHandler() {
				@Override
				public Object handleResponse(String url, InputStream response) {
					// The response body is only logged, and the handler's return value is
					// discarded.
					GoLog.i(TAG, "post response = " + NetworkUtil.inputStreamToString(response));
					return null;
				}
			});

		} catch (ClientProtocolException e) {
			result.setError(failed);
		} catch (IOException e) {
			result.setError(failed);
		}

		// A request that threw returns the error, so the screen stays open with the typed topic.
		return result;
	}

	@Override
	public void onGoAsyncTaskError(int taskId, GoAsyncError error) {
		// The error text is shown and the fields keep what was typed.
		Toast.makeText(mContext, error.getErrorText(), Toast.LENGTH_SHORT).show();
		hideLoading();
	}

	@Override
	public void showLoading() {
		// Both buttons stay disabled while loading, so cancel and submit cannot run mid-post.
		mNavButtonLeft.setEnabled(false);
		mNavButtonRight.setEnabled(false);
		super.showLoading();
	}

	@Override
	public void hideLoading() {
		// Both buttons are re-enabled, submit included, without checking hasText.
		mNavButtonLeft.setEnabled(true);
		mNavButtonRight.setEnabled(true);
		super.hideLoading();
	}
}
