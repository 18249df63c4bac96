/*
 * Shows one pending trade and carries out the action the user picks on it. onCreate fills the text
 * views and shows only the buttons that fit the trade's type. Each button keeps its action URL in
 * its view tag, so one click handler serves all of them. A click or a retry starts a
 * TradeActionTask, which requests the URL off the main thread, parses the reply into a
 * TradeAcceptResultModel, and then either finishes the screen with the reply or shows an error
 * dialog.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.model.PendingTransactionsModel.PlayerModel;
import com.zenvevex.espnfantasylm.model.PendingTransactionsModel.TradeTransactionModel;
import com.zenvevex.espnfantasylm.model.TradeAcceptResultModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows a pending trade ("tradeModel" extra): its description and players, with Accept and Decline
 * for an offered trade or Cancel for a proposed one. A successful reply is returned as "jsonStr";
 * otherwise its error message is shown, and Retry sends the same request again.
 */
public class TradeDetailsActivity extends EspnBaseActivity implements View.OnClickListener {

	private static final String TAG = "TradeDetailsActivity";

	private TradeTransactionModel mTrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.trade_details, "Trade Details", R.layout.team_management_bar);
		super.onCreate(savedInstanceState);

		// The caller must put this extra in the intent, because the next lines read the trade with
		// no null check.
		mTrade = (TradeTransactionModel) getIntent().getSerializableExtra("tradeModel");
		((TextView) findViewById(R.id.Description)).setText(joinNonEmpty(mTrade.getDescriptionLines()));
		((TextView) findViewById(R.id.SendPlayers)).setText(joinNonEmpty(names(mTrade.getSendPlayers())));
		((TextView) findViewById(R.id.ReceivePlayers)).setText(joinNonEmpty(names(mTrade.getReceivePlayers())));

		// A trade type can match at most one of these two, and a type that matches neither leaves
		// all three buttons gone.
		boolean offered = TradeTransactionModel.TRANSACTION_TYPE_TRADE_OFFERED.equals(mTrade.getType());
		boolean proposed = TradeTransactionModel.TRANSACTION_TYPE_TRADE_PROPOSED.equals(mTrade.getType());
		showButton(R.id.AcceptButton, offered, mTrade.getAcceptUrl());
		showButton(R.id.DeclineButton, offered, mTrade.getDeclineUrl());
		showButton(R.id.CancelTradeButton, proposed, mTrade.getCancelUrl());
	}

	/**
	 * Even a hidden button gets its tag and listener, so the URL is always ready in the tag for
	 * onClick to read.
	 */
	private void showButton(int id, boolean show, String url) {
		View button = findViewById(id);
		button.setVisibility(show ? View.VISIBLE : View.GONE);
		button.setTag(url);
		button.setOnClickListener(this);
	}

	private static List<String> names(List<PlayerModel> players) {
		List<String> names = new ArrayList<String>();
		for (PlayerModel player : players) {
			names.add(player.getName());
		}
		return names;
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so both are dropped: ["Line A", "", null, "Line
	 * B"] becomes "Line A\nLine B", and an empty list gives "".
	 */
	private static String joinNonEmpty(List<String> lines) {
		List<String> shown = new ArrayList<String>();
		for (String line : lines) {
			if (!TextUtils.isEmpty(line)) {
				shown.add(line);
			}
		}
		return TextUtils.join("\n", shown);
	}

	@Override
	public void onClick(View v) {
		// A new task is created for each request because an AsyncTask instance can be executed
		// only once. A null tag reaches doInBackground and produces no request.
		new TradeActionTask().execute((String) v.getTag());
	}

	@Override
	protected void onRetryUrl(String url) {
		new TradeActionTask().execute(url);
	}

	private class TradeActionTask extends AsyncTask<String, Integer, TradeAcceptResultModel> {

		/**
		 * Kept so that onPostExecute can attach this URL to the error it shows, which lets a retry
		 * resend the same request.
		 */
		private String mUrl;

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected TradeAcceptResultModel doInBackground(String... params) {
			mUrl = params[0];
			// With no URL the task returns null, and onPostExecute then only hides the loading
			// view.
			if (mUrl == null) {
				return null;
			}
			GoLog.i(TAG, "url = " + mUrl);
			JSONObject json = Network.getJSONFromUrl(mUrl, getApplicationContext());
			return new TradeAcceptResultModel(json);
		}

		@Override
		protected void onPostExecute(TradeAcceptResultModel result) {
			hideLoading();
			// Handles three outcomes in order: an error recorded in the model is shown as it is; a
			// successful accept sends the raw JSON back to the caller and closes the screen; any
			// other reply is shown as a new "Error" that carries the URL for a retry.
			if (result == null) {
				return;
			}
			if (result.hasError()) {
				showErrorDialog(result.getError());
			} else if (result.isTradeAcceptSuccess()) {
				Intent data = new Intent();
				data.putExtra("jsonStr", result.getJSONobject().toString());
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				showErrorDialog(new GoAsyncError("Error", result.getErrorMessage(), mUrl));
			}
		}

		@Override
		protected void onCancelled() {
			// Hides the loading view that onPreExecute showed, because a cancelled task never
			// reaches onPostExecute.
			hideLoading();
		}
	}
}
