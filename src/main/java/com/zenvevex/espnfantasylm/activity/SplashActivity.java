/*
 * Shows the splash screen while fetching a bootstrap feed, then decides where the user goes next.
 * onCreate picks the production or QA URLs and queues a Handler message one second out. That
 * message clears cookies, sets the Swid and Cookie headers and runs the bootstrap task, whose
 * background step parses the JSON into a BootStrapModel. On completion the model is stored on the
 * application, and a version comparison decides between offering an upgrade and syncing push
 * subscriptions before opening MainMenuActivity. Back presses and onStop cancel the task and any
 * pending message and set a flag; onResume clears that flag and queues the bootstrap again.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.solrotix.espnfantasylm.R;
import com.google.android.gcm.GCMRegistrar;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTask;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.network.HttpManager;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.BootStrapModel;
import com.zenvevex.espnfantasylm.model.EspnModel;
import com.zenvevex.espnfantasylm.model.UiScreenModel;
import com.zenvevex.espnfantasylm.util.FantasyTracking;
import com.zenvevex.espnfantasylm.util.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SplashActivity extends EspnBaseActivity {

	/**
	 * Set by cancelMainMenuLaunch so that a bootstrap result arriving after the user left is
	 * ignored; onResume clears it and queues a fresh bootstrap.
	 */
	private boolean dontLaunchMainMenu = false;

	/**
	 * Set just before the post-season web view opens, so the next onResume finishes this activity
	 * instead of continuing.
	 */
	private boolean forceUpgrade = false;

	private GoAsyncTask.GoAsyncTaskListener taskListener;

	private String purchaseRegUrl;
	private String bootStrapUrl;
	/**
	 * Kept from the completed bootstrap so the dialogs built later in onCreateDialog can read the
	 * upgrade message and launch the main menu.
	 */
	private BootStrapModel mBootstrapModel;
	private UiScreenModel mInitialScreenModel;

	/**
	 * Every message runs the bootstrap. Only what=1 is ever sent, so removeMessages(1) in
	 * cancelMainMenuLaunch drops a pending run.
	 */
	private Handler mBootStrapHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			executeBootstrap();
		}
	};

	/**
	 * Cookies are cleared first so that only the Cookie header built here goes with the request.
	 * The Swid header is added only when a Swid is stored.
	 */
	private void executeBootstrap() {
		// always clear cookie jar before hitting bootstrap
		HttpManager.clearCookies();

		String swid = ESPNFantasyLMApplication.getSwid(SplashActivity.this);
		if (swid != null) {
			HttpManager.addHeader("Swid", swid);
		}
		
		HttpManager.addHeader("Cookie", ESPNFantasyLMApplication.createCookieString(this));
		
		GoAsyncTaskManager.executeTask(R.id.BootstrapTask, this, bootStrapUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		taskListener = this;

		// The production URL is logged even in QA builds, where the QA URL then replaces it.
		Log.i(TAG, "bootstrap URL = " + this.getString(R.string.bootstrap_url));
		bootStrapUrl = this.getString(R.string.bootstrap_url);
		if (ESPNFantasyLMApplication.IS_QA) {
			bootStrapUrl = this.getString(R.string.bootstrap_url_qa);
		}

		purchaseRegUrl = this.getString(R.string.purchase_url);
		if (ESPNFantasyLMApplication.IS_QA) {
			purchaseRegUrl = this.getString(R.string.purchase_url_qa);
		}

		// Stays false when the intent or its extras are missing; it is used only for launch
		// tracking.
		boolean fromNotification = false;
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				fromNotification = extras.getBoolean("fromNotification",
						false);
			}
		}

		FantasyTracking.trackLaunch(this.getApplicationContext(),
				fromNotification);
		Crashlytics.start(this);

		if (ESPNFantasyLMApplication.getSwid(getApplicationContext()) != null) {
			Crashlytics.setUserIdentifier(ESPNFantasyLMApplication
					.getSwid(getApplicationContext()));
		}
		setContentView(R.layout.splash);

		// The one-second delay keeps the splash visible before the request starts, and
		// cancelMainMenuLaunch can still remove the message during that window.
		mBootStrapHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Runs off the UI thread and builds a model from the JSON fetched at params[0]. Any task id
	 * other than the two handled here returns null.
	 */
	@Override
	public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId,
			String... params) {
		EspnModel model = null;
		JSONObject json = null;

		if (taskId == R.id.PurchaseRegistrationTask) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "purchase"));
			nameValuePairs.add(new BasicNameValuePair("appName", "flf"));

			// QA builds send a different productId from production builds.
			if (ESPNFantasyLMApplication.IS_QA) {
				nameValuePairs.add(new BasicNameValuePair("productId", "20"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("productId", "10"));
			}
			nameValuePairs.add(new BasicNameValuePair("swid",
					ESPNFantasyLMApplication.DEVICE_ID));

			Network.JSONResponseHandler mJsonHandler = new Network.JSONResponseHandler();
			try {
				Network.doPost(params[0], nameValuePairs, mJsonHandler);
				json = mJsonHandler.getJsonObject();
			} catch (IOException e) {
				e.printStackTrace();
			}

			model = new EspnModel(json);

		} else if (taskId == R.id.BootstrapTask) {

			json = Network.getJSONFromUrl(params[0],
					this.getApplicationContext());

			model = new BootStrapModel(json, this.getApplication());
		}

		return model;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (forceUpgrade) {
			forceUpgrade = false;
			this.finish();
		}

		if (dontLaunchMainMenu) {
			dontLaunchMainMenu = false;
			mBootStrapHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult base) {
		// Results are dropped while dontLaunchMainMenu is set, that is, after Back or onStop.
		if (taskId == R.id.BootstrapTask && !dontLaunchMainMenu) {
			GoLog.i(TAG,
					"onNetworkTaskCompleted : taskId = " + taskId
							+ " : hasError = " + base.hasError());

			if (base != null) {
				BootStrapModel bootstrapModel = (BootStrapModel) base;
				ESPNFantasyLMApplication application = (ESPNFantasyLMApplication) this
						.getApplication();
				application.setBootStrapModel(bootstrapModel);

				// all ready to launch into the app
				UiScreenModel initialScreenModel = bootstrapModel
						.getInitialUiScreen();
				//If initialScreenModel is null don't launch the app
				if (initialScreenModel != null) {
					// Stored in fields because the upgrade dialog and its buttons run later,
					// outside this method.
					mBootstrapModel = bootstrapModel;
					mInitialScreenModel = initialScreenModel;
					// a newer version with an upgrade message prompts the user to upgrade
					if (compareVersions(mBootstrapModel.getLatestVersionAvailableFromFeed(),
							ESPNFantasyLMApplication.APP_VERSION_NAME) > 0
							&& mBootstrapModel.hasAppUpgradeMessage()) {
						// For example, a feed version "1.10" against an app version "1.9" gives 1,
						// so a post-season screen opens the web view, while any other screen type
						// gets the upgrade dialog.
						if (mInitialScreenModel.getType().equalsIgnoreCase(
								"post-season")) {
							// launch webview, then force upgrade the app on
							// return
							forceUpgrade = true;

							String url = mInitialScreenModel.getFeedUrl();

							final Intent i = new Intent(
									this.getBaseContext(),
									MiniBrowserActivity.class);
							i.putExtra("url", url);

							this.startActivity(i);
						} else {
							// The dialog is built lazily by onCreateDialog from mBootstrapModel.
							this.showDialog(R.id.DIALOG_APP_UPGRADE);
						}
					} else {

						boolean forceLogout = false;

						// The body runs once per installed version, because setCurrentVersion
						// records the version. A first run with no stored Swid makes the main menu
						// log out.
						if (!ESPNFantasyLMApplication.appUpdatedToCurrentVersion(
								ESPNFantasyLMApplication.APP_VERSION_NAME,
								this.getApplicationContext())) {
							// This is an app update
							if (ESPNFantasyLMApplication.getSwid(getApplicationContext()) == null) {
								forceLogout = true;
							}

							ESPNFantasyLMApplication.setCurrentVersion(
									ESPNFantasyLMApplication.APP_VERSION_NAME,
									this.getApplicationContext());

							// Notification registration is reset on app
							// upgrades
							GCMRegistrar.setRegisteredOnServer(getApplication(),
									false);

						}
						
								
						// Brings push registration in line with insider status. Because
						// registration was just reset on an upgrade, an insider-active user is
						// subscribed again right after updating.
						if (bootstrapModel.isInsiderActive() && !GCMRegistrar.isRegisteredOnServer(getApplication())){
							((ESPNFantasyLMApplication)this.getApplication()).subscribeToPushAlerts(mContext, bootstrapModel.isInsiderActive());
						} else if (!bootstrapModel.isInsiderActive() && GCMRegistrar.isRegisteredOnServer(getApplication())) {
							((ESPNFantasyLMApplication)this.getApplication()).unsubscribeToPushAlerts(mContext);
						}
						

						// The upgrade paths above skip this step; their dialog buttons reach the
						// main menu through the two-argument overload instead.
						launchMainMenu(mBootstrapModel, mInitialScreenModel,
								forceLogout);

					}
				}
			}
		}
	}

	/**
	 * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". A part with
	 * more digits is the larger number, and a version with more parts is the newer one when the
	 * shared parts are equal.
	 */
	private static int compareVersions(String version, String other) {
		// The dot is escaped because split takes a regular expression.
		String[] parts = version.split("\\."), otherParts = other.split("\\.");
		for (int i = 0; i < parts.length && i < otherParts.length; i++) {
			// Parts of equal length are compared as strings, which matches numeric order for
			// digit-only parts. For example, "2.3" against "2.10": the first parts are equal, then
			// "3" is shorter than "10", giving -1.
			int diff = parts[i].length() != otherParts[i].length() ? parts[i].length() - otherParts[i].length()
					: parts[i].compareTo(otherParts[i]);
			if (diff != 0) {
				return diff;
			}
		}
		// For example, "1.2.1" against "1.2" gives 1.
		return parts.length - otherParts.length;
	}

	/**
	 * Used by the dialog buttons, which never force a logout.
	 */
	private void launchMainMenu(BootStrapModel bootstrapModel,
			UiScreenModel initialUiScreenModel) {
		launchMainMenu(bootstrapModel, initialUiScreenModel, false);
	}

	private void launchMainMenu(BootStrapModel bootstrapModel,
			UiScreenModel initialUiScreenModel, boolean forceLogout) {
		Intent i = new Intent();
		i.setClass(this.getApplicationContext(), MainMenuActivity.class);
		// CLEAR_TOP, together with finish below, keeps the splash out of the back stack.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("url", initialUiScreenModel.getFeedUrl());
		i.putExtra("forceLogout", forceLogout);
		i.putExtra("bottomLineFeed", bootstrapModel.getBottomLineFeed());
		// Forwards the notification message and payload from the launching intent; each is null
		// when the splash was opened normally.
		i.putExtra(MainMenuActivity.MESSAGE, getIntent().getStringExtra(MainMenuActivity.MESSAGE));
		i.putExtra(MainMenuActivity.PAYLOAD, getIntent().getStringExtra(MainMenuActivity.PAYLOAD));

		this.startActivity(i);
		this.finish();
	}

	@Override
	public void onGoAsyncTaskError(int taskId, GoAsyncError error) {
		// DIALOG_ERROR is not handled below, so it reaches the base class through
		// super.onCreateDialog.
		this.setErrorModel(error);
		this.showDialog(R.id.DIALOG_ERROR);
	}

	@Override
	protected void onRetryUrl(String url) {
		// A retry repeats the whole bootstrap sequence, so cookies are cleared and the headers
		// rebuilt each time.
		executeBootstrap();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels the launch, then lets the base class handle the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelMainMenuLaunch();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Leaving the screen, for example when the web view or the market opens, also marks the
		// launch cancelled.
		cancelMainMenuLaunch();

		super.onStop();
	}

	private void cancelMainMenuLaunch() {
		// The flag is set as well, in case the task still delivers a result after being cancelled.
		GoAsyncTaskManager.cancelTask(R.id.BootstrapTask);
		dontLaunchMainMenu = true;
		mBootStrapHandler.removeMessages(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == R.id.DIALOG_APP_UPGRADE) {
			if (mBootstrapModel != null
					&& mBootstrapModel.hasAppUpgradeMessage()) {
				// Not cancelable, so the user must choose either Update or Not Now.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(mBootstrapModel.getAppUpgradeMessage()
						.getTitle());
				builder.setCancelable(false);
				builder.setMessage(mBootstrapModel.getAppUpgradeMessage()
						.getMessage());
				builder.setPositiveButton("Update",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// Opens the store page for this package; finishing the splash
									// means the app does not continue on return.
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ ESPNFantasyLMApplication.PACKAGE_NAME));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									SplashActivity.this.finish();
								} catch (Exception e) {
									// If the store cannot be opened, a second dialog explains
									// this, and its OK button continues to the main menu.
									SplashActivity.this
											.showDialog(R.id.DIALOG_APP_UPGRADE_EXCEPTION);
								}
							}
						});
				builder.setNegativeButton("Not Now",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								launchMainMenu(mBootstrapModel,
										mInitialScreenModel);
							}
						});

				return builder.create();
			} else {
				// With no model or upgrade message, the main menu opens directly and no dialog is
				// built here.
				launchMainMenu(mBootstrapModel, mInitialScreenModel);
			}

		} else if (id == R.id.DIALOG_APP_UPGRADE_EXCEPTION) {
			if (mBootstrapModel != null
					&& mBootstrapModel.hasAppUpgradeMessage()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("Error launching marketplace");
				builder.setCancelable(false);
				String exceptionMessage = "Unable to access marketplace. You will need to manually download the latest app update.";
				builder.setMessage(exceptionMessage);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								launchMainMenu(mBootstrapModel,
										mInitialScreenModel);
							}
						});

				return builder.create();

			} else {
				launchMainMenu(mBootstrapModel, mInitialScreenModel);
			}
		}
		// Reached for both ids when no dialog was built, and for every other id, such as
		// DIALOG_ERROR.
		return super.onCreateDialog(id);
	}
}
