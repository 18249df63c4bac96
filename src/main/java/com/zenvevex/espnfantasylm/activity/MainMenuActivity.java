/*
 * Builds a main menu screen from a JSON summary feed. onResume starts a background load of the
 * feed URL taken from the launching intent, which turns the JSON into a MainMenuModel. The
 * completion callback stores the model and appends one view per recognized section type to a
 * scrollable layout. Taps go through one onClick, chosen by view id and, for "latest" rows, by the
 * SectionModel kept in the view's tag, and open other screens with URLs read from the model.
 * Logout runs in an AsyncTask that clears stored credentials and returns to the splash screen,
 * while Facebook login opens a session and asks a handler whether the account is linked. The
 * Facebook UiLifecycleHelper is fed the activity's lifecycle calls, and mIsResumed limits session
 * handling to the resumed state.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.solrotix.espnfantasylm.R;
import com.solrotix.nativefb.EspnNativeFbCredentials;
import com.solrotix.nativefb.EspnNativeFbHandler;
import com.solrotix.nativefb.EspnNativeFbHandler.EspnFbHandlerResponseType;
import com.solrotix.nativefb.EspnNativeFbHandlerCallback;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.imageloader.ImageLoader;
import com.zenvevex.android.commons.imageloader.ImageToLoad;
import com.zenvevex.android.commons.network.HttpManager;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.views.GoPageIndicator;
import com.zenvevex.espn.views.MatchupGallery;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.MainMenuModel;
import com.zenvevex.espnfantasylm.model.MainMenuModel.SectionHeadlinesItemModel;
import com.zenvevex.espnfantasylm.model.MainMenuModel.SectionItemModel;
import com.zenvevex.espnfantasylm.model.MainMenuModel.SectionMatchupsItemModel;
import com.zenvevex.espnfantasylm.model.MainMenuModel.SectionModel;
import com.zenvevex.espnfantasylm.model.MainMenuModel.SectionTwitterItemModel;
import com.zenvevex.espnfantasylm.model.MainMenuModel.SectionVideoItemModel;
import com.zenvevex.espnfantasylm.util.ActivityUtil;
import com.zenvevex.espnfantasylm.util.AppRater;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingFormatArgumentException;

import org.json.JSONObject;

public class MainMenuActivity extends EspnBaseActivity implements OnClickListener {
	
	/**
	 * Intent extra keys read in updateContentFromIntent; a non-null MESSAGE extra forwards both
	 * values to DialogActivity under that activity's own keys.
	 */
	public static final String MESSAGE = "msg";
	public static final String PAYLOAD = "pld";
	
	private static final String TAG = "MainMenuActivity";
	private LinearLayout mScrollableLayout;
	private ImageLoader mImageLoader;
	private MainMenuModel mMainMenuModel;
	/**
	 * Set only when a Matchups section is rendered; once set, onPause stops its updates and
	 * onResume refreshes its current item.
	 */
	MatchupGallery mGalleryView;
	/**
	 * The most recent logout task; onExecuteLogoutTask checks its status to decide whether to
	 * start, cancel-and-restart or refuse a new one.
	 */
	private LogoutTask mLogoutTask;
	/**
	 * Both are read from the intent in updateContentFromIntent and acted on in onResume, not at
	 * the moment the intent arrives.
	 */
	private String mFeedUrl;
	private boolean mForceLogout;
	/**
	 * True between onResume and onPause; onSessionStateChange ignores every session change while
	 * it is false.
	 */
	private boolean mIsResumed = false;
	private UiLifecycleHelper mUiHelper;
	private PublisherAdView mAdView = null;
	/**
	 * Minutes between summary reloads, replaced by the feed's own value after each successful
	 * load; with 30, a reload is due 30 * 60000 = 1,800,000 ms after mLastUpdate.
	 */
	private int mSummaryRefreshInterval = 30;
	/**
	 * Time of the last completed load; zero means "never", which makes summaryUpdateRequired true
	 * for any real clock, since now >= 0 + 1,800,000.
	 */
	private long mLastUpdate = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_menu);
		mScrollableLayout = (LinearLayout) this.findViewById(R.id.ScrollableLayout);
		GoLog.i(TAG, "mScrollableLayout = " + mScrollableLayout);
		// Runs before the intent is read because updateContentFromIntent clears mScrollableLayout
		// right away.
		mImageLoader = new ImageLoader(this);

		if (getIntent() != null) {
			updateContentFromIntent(getIntent());
		}
		
		// mSessionCallback is a field initializer, so it already exists when the helper is built
		// here.
		mUiHelper = new UiLifecycleHelper(this, mSessionCallback);
		mUiHelper.onCreate(savedInstanceState);
		
		AppRater.appLaunched(mContext);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		GoLog.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		updateContentFromIntent(intent);
	}
	
	/**
	 * Rebuilds from a new intent. Views are removed right away, and the feed URL and logout flag
	 * are read later, in onResume, which loads the new feed at once.
	 */
	private void updateContentFromIntent(Intent intent) {
		mScrollableLayout.removeAllViews();
		// Resetting the timestamp makes the next summaryUpdateRequired call return true, so
		// onResume reloads even while a model from an earlier feed is still held.
		mLastUpdate = 0;

		// start the BottomLine manager when a BottomLine feed was passed in
		if (intent.getExtras().getString("bottomLineFeed") != null) {
			initBottomLineManager(intent.getExtras().getString("bottomLineFeed"));
		}
		mFeedUrl = intent.getStringExtra("url");
		mForceLogout = intent.getBooleanExtra("forceLogout", false);

		// a pushed message, handed on from its notification, shows in the dialog activity
		if (intent.getStringExtra(MESSAGE) != null) {
			Intent dialog = new Intent(this, DialogActivity.class);
			dialog.putExtra(DialogActivity.MESSAGE, intent.getStringExtra(MESSAGE));
			dialog.putExtra(DialogActivity.PAYLOAD, intent.getStringExtra(PAYLOAD));
			startActivity(dialog);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		// Sign-in button: the loop below keeps the last LoginSectionType match, with no break, and
		// passes a null URL when the summary has no such section.
		if (v.getId() == R.id.ButtonSignIn) {

			intent.setClass(this, WebViewActivity.class);

			String userLoginUrl = null;
			List<SectionModel> sections = mMainMenuModel.getSummary();
			for (SectionModel sect : sections) {
				if (sect.getSectionType().equalsIgnoreCase("LoginSectionType")) {
					userLoginUrl = sect.getSignInUrl();
				}
			}

			// The web login screen is told it is in login mode through the extra_is_login flag.
			Intent signin_activity = new Intent(this, WebLoginRegisterActivity.class);
			signin_activity.putExtra("browser_url", userLoginUrl);
			signin_activity.putExtra("extra_is_login", true);

			startActivity(signin_activity);
			return;
		}

		if (v.getId() == R.id.fblogin_button) {
			// A missing session, or one already opened or closed, is replaced by a new active
			// session through openActiveSession; only a created but unopened session is opened for
			// read with the birthday and email permissions.
			Session session = Session.getActiveSession();

			// check for session
			if (session == null || session.isOpened() || session.isClosed()) {
				Log.d(TAG, "calling openActiveSession");
				Session.openActiveSession(this, true, mSessionCallback);
			} else {
				Log.d(TAG, "opening session for read");
				session.openForRead(new Session.OpenRequest(this)
					.setPermissions(Arrays.asList("user_birthday", "email"))
					.setCallback(mSessionCallback));
			}
		}
		else if (v.getId() == R.id.ButtonAccountInfo) {
			// Unlike the sign-in loop, this one stops at the first NoTeamsSectionType; without
			// one, a null URL is sent.
			intent = new Intent(mContext, AccountInformationActivity.class);
			String accountInfoUrl = null;
			
			List<SectionModel> sections = mMainMenuModel.getSummary();			
			for (SectionModel sect : sections) {
				if (sect.getSectionType().equalsIgnoreCase("NoTeamsSectionType")) {
					accountInfoUrl = sect.getFeedUrl();
					break;
				}
			}
			
			intent.putExtra("url", accountInfoUrl);
			startActivity(intent);
		} else if (v.getId() == R.id.ButtonTeamSettings) {
			// Same lookup as the account-info branch, for the first HiddenTeamsSectionType.
			intent = new Intent(mContext, TeamSettingsActivity.class);
			String teamSettingsUrl = null;
			
			List<SectionModel> sections = mMainMenuModel.getSummary();			
			for (SectionModel sect : sections) {
				if (sect.getSectionType().equalsIgnoreCase("HiddenTeamsSectionType")) {
					teamSettingsUrl = sect.getFeedUrl();
					break;
				}
			}
			
			intent.putExtra("url", teamSettingsUrl);
			startActivity(intent);
		} else if (v.getId() == R.id.SettingsGear) {
			intent = new Intent(mContext, SettingsActivity.class);
			intent.putExtra("url", mMainMenuModel.getSettingsFeed());
			startActivity(intent);
		} else if (v.getId() == R.id.LatestTitle) {
			GoLog.i(TAG, "LatestTitle");
			if (v.getTag() != null && v.getTag() instanceof SectionModel) {
				SectionModel sec = (SectionModel) v.getTag();
				GoLog.i(TAG, sec.getSectionType());
				if ("LogoutSectionType".equalsIgnoreCase(sec.getSectionType())) {
					onExecuteLogoutTask();
				} else if ("WebViewFantasyCastSectionType".equalsIgnoreCase(sec.getSectionType())) {
					// no action for this section
				} else if ("MatchupsSectionType".equalsIgnoreCase(sec.getSectionType())) {
					// no action for this section
				} else if ("NoTeamsSectionType".equalsIgnoreCase(sec.getSectionType())) {
					// no action for this section
				} else if ("HiddenTeamsSectionType".equalsIgnoreCase(sec.getSectionType())) {
					// no action for this section
				} else if ("ScoreboardSectionType".equalsIgnoreCase(sec.getSectionType())) {
					// The scoreboard takes its title and URL from model-level fields, not from the
					// tapped section.
					intent = ActivityUtil.createIntent(this, ScoreBoardActivity.class);
					intent.putExtra("title", mMainMenuModel.getFantasyProScoreBoardTitle());
					intent.putExtra("url", mMainMenuModel.getFantasyProScoreBoardFeedUrl());

					startActivity(intent);
				} else if ("HeadlinesSectionType".equalsIgnoreCase(sec.getSectionType())) {
					// Headlines, video and Twitter rows all open the same screen with the
					// section's nav URL and tab title, so the tab shown depends only on that data.
					Intent newsIntent = new Intent(this, NewsAndAnalysisActivity.class);
					newsIntent.putExtra("url", sec.getNavUrl());
					newsIntent.putExtra("initialTab", sec.getTabTitle());
					startActivity(newsIntent);

				} else if ("VideoSectionType".equalsIgnoreCase(sec.getSectionType())) {
					Intent newsIntent = new Intent(this, NewsAndAnalysisActivity.class);
					newsIntent.putExtra("url", sec.getNavUrl());
					newsIntent.putExtra("initialTab", sec.getTabTitle());
					startActivity(newsIntent);
				} else if ("TwitterSectionType".equalsIgnoreCase(sec.getSectionType())) {
					Intent newsIntent = new Intent(this, NewsAndAnalysisActivity.class);
					newsIntent.putExtra("url", sec.getNavUrl());
					newsIntent.putExtra("initialTab", sec.getTabTitle());
					startActivity(newsIntent);
				} else if ("SettingsSectionType".equalsIgnoreCase(sec.getSectionType())) {
					Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
					settingsIntent.putExtra("url", mMainMenuModel.getSettingsFeed());
					startActivity(settingsIntent);
				} else if ("MoreSectionType".equalsIgnoreCase(sec.getSectionType())) {
					// Opens the model-level "more" URL, not one from the tapped section.
					Intent browserIntent = new Intent(getBaseContext(), MiniBrowserActivity.class);
					// the "more" page url comes from the feed
					browserIntent.putExtra("url", mMainMenuModel.getMoreFromEspn());
					startActivity(browserIntent);
				}
			}
		}
	}
	
	@Override
	public GoAsyncResult onGoAsyncTaskDoInBackground(int taskID, String... url) {
		// Reads url[0] only and wraps the fetched JSON in a MainMenuModel; onGoAsyncTaskCompleted
		// receives that object and casts it back.
		JSONObject jsonObj = Network.getJSONFromUrl(url[0], this.getApplicationContext());
		GoLog.i(TAG, jsonObj.toString());
		return new MainMenuModel(jsonObj);
	}
	
	@Override
	public void onGoAsyncTaskCompleted(int taskID, GoAsyncResult base) {
		// Stamped at completion, so the refresh interval counts from when the data arrived, not
		// from when the request started.
		mLastUpdate = System.currentTimeMillis();
		mMainMenuModel = (MainMenuModel) base;
		
		// Must follow the model assignment, because getAdKey reads the ad slot from
		// mMainMenuModel.
		displayAd();
		
		// The interval comes from each new feed, so the feed controls how soon the next onResume
		// reloads.
		mSummaryRefreshInterval = mMainMenuModel.getSummaryRefreshInterval();
		
		List<SectionModel> sections = mMainMenuModel.getSummary();
		GoLog.i(TAG, "onNetworkTaskCompleted: sections.size = " + sections.size());
		// Sections are appended in feed order; null entries and unmatched section types add no
		// view.
		for (int i = 0; i < sections.size(); i++) {
			SectionModel sec = sections.get(i);
			if (sec != null) {
				GoLog.i(TAG, "onNetworkTaskCompleted: sec = " + sec.getSectionType());
				if ("LoginSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForLoginSectionType(sec);
				else if ("LogoutSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForLogoutSectionType(sec);
				else if ("WebViewFantasyCastSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForWebViewFantsyCastSectionType(sec);
				else if ("MatchupsSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForMatchupsSectionType(sec);
				else if ("NoTeamsSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForNoTeamsSectionType(sec);
				else if ("HiddenTeamsSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForHiddenTeamsSectionType(sec);
				else if ("ScoreboardSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForScoreboardSectionType(sec);
				else if ("HeadlinesSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForHeadlinesSectionType(sec);
				else if ("VideoSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForVideoSectionType(sec);
				else if ("TwitterSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForTwitterSectionType(sec);
				else if ("SettingsSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForSettingsSectionType(sec);
				else if ("MoreSectionType".equalsIgnoreCase(sec.getSectionType()))
					resolveCellsForMoreSectionType(sec);
			}
		}
	}

	@Override
	public void onGoAsyncTaskError(int taskID, GoAsyncError error) {
		// The error is stored first so the error dialog has it when it is built.
		setErrorModel(error);
		showDialog(R.id.DIALOG_ERROR);
	}
	
	@Override
	protected void onRetryUrl(String url) {
		// Ignores the url argument and re-runs the onResume logic, which reloads only if the model
		// is null or summaryUpdateRequired is true.
		onResume();
	}
	
	private void resolveCellsForLoginSectionType(SectionModel sec) {
		View view = mInflater.inflate(R.layout.login_selection_type, null);
		TextView textView = (TextView) view.findViewById(R.id.TextSignIn);

		Resources res = getResources();
		// The sign-in format string gets the sport display name as its only argument.
		String text = String.format(res.getString(R.string.sign_in_text), getString(R.string.fantasy_sport_display));

		textView.setText(text);

		Button button = (Button) view.findViewById(R.id.ButtonSignIn);
		button.setOnClickListener(this);
		
		Button fbButton = (Button) view.findViewById(R.id.fblogin_button);
		// The Facebook button appears only when the section supplies a connect URL;
		// checkForCredsAssociation reads that URL again after the session opens.
		if (sec.getFacebookConnectUrl() != null) {
			fbButton.setOnClickListener(this);
		} else {
			fbButton.setVisibility(View.GONE);
		}

		mScrollableLayout.addView(view);
	}

	private void resolveCellsForLogoutSectionType(SectionModel sec) {
		View view;
		// The last item supplies the row title, so the section needs at least one item; an empty
		// list throws IndexOutOfBoundsException.
		List<SectionItemModel> items = sec.getSectionItems();
		SectionItemModel latest = items.get(items.size() - 1);

		view = mInflater.inflate(R.layout.section_latest_cell, null);

		TextView text = (TextView) view;
		text.setText(latest.getNavTitle());
		// The tag lets onClick recognize the logout section and start the logout task.
		text.setTag(sec);
		text.setOnClickListener(this);

		mScrollableLayout.addView(view);
	}

	private void resolveCellsForWebViewFantsyCastSectionType(SectionModel sec) {
	}

	private void resolveCellsForMatchupsSectionType(SectionModel sec) {
		// The first item is cast to SectionMatchupsItemModel; its matchup list fills the gallery.
		SectionMatchupsItemModel matchups = (SectionMatchupsItemModel) sec.getSectionItems().get(0);

		View galleryLayout = mInflater.inflate(R.layout.matchup_gallery, null);
		mGalleryView = (MatchupGallery) galleryLayout.findViewById(R.id.MatchupGallery);
		GoPageIndicator pageIndicator = (GoPageIndicator) galleryLayout.findViewById(R.id.PageIndicator);

		// The gallery's refresh interval is the model-level matchup interval, separate from the
		// summary interval.
		mGalleryView.init(mInflater, pageIndicator, mMainMenuModel.getMatchupRefreshInterval());
		mGalleryView.setItems(matchups.getMatchupItems());

		mScrollableLayout.addView(galleryLayout);
	}

	@Override
	protected void onPause() {
		// Stops the summary load and gallery updates while the screen is not visible; onResume
		// restarts them when needed.
		GoAsyncTaskManager.cancelTask(R.id.MainMenuTask);
		if (mGalleryView != null) {
			mGalleryView.cancelUpdates();
		}
		super.onPause();
		
		mUiHelper.onPause();
		// Cleared after the helper's onPause, so session changes from then on are ignored until
		// the next resume.
		mIsResumed = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Each lifecycle call is forwarded to the Facebook helper, which needs them to track the
		// session.
		mUiHelper.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The helper saves session state into the same bundle.
		mUiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, whether or not the summary reloads.
		if (mGalleryView != null) {
			mGalleryView.refreshCurrentItem();
		}

		// The || stops early when the model is null, so summaryUpdateRequired is not called and
		// the application's force-reload flag stays set for a later check.
		if (mMainMenuModel == null || summaryUpdateRequired()) {
			if (mFeedUrl != null) {
				GoLog.i(TAG, "FeedUrl = " + mFeedUrl);
				// onGoAsyncTaskCompleted only appends views, so the old ones are removed here to
				// avoid showing sections twice.
				mScrollableLayout.removeAllViews();
				// When the intent asked for a forced logout, the logout task runs instead of the
				// feed load.
				if (mForceLogout)
					onExecuteLogoutTask();
				else {
					GoAsyncTaskManager.executeTask(R.id.MainMenuTask, this, mFeedUrl);
				}
			} else {
				Toast.makeText(this, "Feed Url is NULL", Toast.LENGTH_SHORT).show();
			}
		}
		// The progress bar is hidden on every resume.
		mProgressBar.setVisibility(View.GONE);
		
		mUiHelper.onResume();
		mIsResumed = true;
	}
	
    /**
     * Example: interval 30 and last update at T gives true once now >= T + 1,800,000, or at once
     * if the application's force flag is set.
     */
    private boolean summaryUpdateRequired() {
    	// the refresh interval is in minutes
    	boolean updateRequired = (System.currentTimeMillis() >= mLastUpdate + (mSummaryRefreshInterval * 60000L))
    	|| ESPNFantasyLMApplication.getForceMainMenuReload();
    	
    	// The force flag is cleared on every call, so a forced reload happens once per request.
    	ESPNFantasyLMApplication.setForceMainMenuReload(false);
    	return updateRequired;
    }
	
	private void resolveCellsForNoTeamsSectionType(SectionModel sec) {
		View view = mInflater.inflate(R.layout.no_teams_selection_type, null);
		TextView textView = (TextView) view.findViewById(R.id.TextNoTeams);

		Resources res = getResources();
		String sport = getString(R.string.fantasy_sport_display);
		String season = getString(R.string.fantasy_season_display);
		String signupUrl = getString(R.string.fantasy_sign_up_url);
		// Format arguments in order: username, sport, season and sign-up URL.
		String text = String.format(res.getString(R.string.no_teams_text), sec.getUsername(), sport, season, signupUrl);

		// Need to make the sign up url bold
		Spannable styledText = new SpannableStringBuilder(text);
		// Bolds from the first occurrence of the sign-up URL to its end; if the formatted text
		// lacks the URL, indexOf gives -1 and setSpan throws IndexOutOfBoundsException.
		styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), text.indexOf(signupUrl),
				text.indexOf(signupUrl) + signupUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(styledText);

		Button button = (Button) view.findViewById(R.id.ButtonAccountInfo);
		button.setOnClickListener(this);

		mScrollableLayout.addView(view);
	}
	
	private void resolveCellsForHiddenTeamsSectionType(SectionModel sec) {
		View view = mInflater.inflate(R.layout.hidden_teams_selection_type, null);
		TextView textView = (TextView) view.findViewById(R.id.TextHiddenTeams);

		Resources res = getResources();
		String sport = getString(R.string.fantasy_sport_display);
		String season = getString(R.string.fantasy_season_display);
		String signupUrl = getString(R.string.fantasy_sign_up_url);
		// Uses the same no_teams_text string as the no-teams cell; only the layout, text view and
		// button (team settings) differ.
		String text = String.format(res.getString(R.string.no_teams_text), sec.getUsername(), sport, season, signupUrl);

		// Need to make the sign up url bold
		Spannable styledText = new SpannableStringBuilder(text);
		styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), text.indexOf(signupUrl),
				text.indexOf(signupUrl) + signupUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(styledText);

		Button button = (Button) view.findViewById(R.id.ButtonTeamSettings);
		button.setOnClickListener(this);

		mScrollableLayout.addView(view);
	}
	
	private void resolveCellsForScoreboardSectionType(SectionModel sec) {
		View view;
		List<SectionItemModel> items = sec.getSectionItems();
		// Same single-row pattern as logout: the last item's nav title, with the section as tag
		// for onClick.
		SectionItemModel latest = items.get(items.size() - 1);

		view = mInflater.inflate(R.layout.section_latest_cell, null);

		TextView text = (TextView) view;
		text.setText(latest.getNavTitle());
		text.setTag(sec);
		text.setOnClickListener(this);

		mScrollableLayout.addView(view);
	}

	private void resolveCellsForHeadlinesSectionType(SectionModel sec) {
		// The first item is the featured headline and the last gives the "latest" row; with a
		// single item, both come from the same object.
		List<SectionItemModel> items = sec.getSectionItems();

		// Get first headline item
		SectionHeadlinesItemModel headline = (SectionHeadlinesItemModel) items.get(0);

		View view = mInflater.inflate(R.layout.headline_cell, null);
		// The listener reads the headline back from this tag rather than closing over the local
		// variable.
		view.setTag(headline);

		// The cell is clickable only when the headline has a URL.
		if (headline.getUrl() != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SectionHeadlinesItemModel headline = (SectionHeadlinesItemModel) v.getTag();
					// Premium headlines show the upgrade prompt instead of opening the page.
					if (headline.isPremium()) {
						showDialog(R.id.DIALOG_UPGRADE_PROMPT);
					} else {
						String url = headline.getUrl();
						Intent intent = new Intent(getBaseContext(), MiniBrowserActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
			});
		}

		ImageView image = (ImageView) view.findViewById(R.id.HeadlineImage);
		if (headline.getImageUrl() != null) {
			ImageToLoad imageToLoad = new ImageToLoad(image, headline.getImageUrl(), 0);
			
			// The image is fitted to the full display width and height.
			Display display = ((WindowManager) mContext.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			imageToLoad.setFitDimensions(display.getWidth(), display.getHeight());
			
			mImageLoader.displayImage(imageToLoad);
		}

		TextView text = (TextView) view.findViewById(R.id.SectionTitle);
		text.setText(sec.getSectionTitle());

		text = (TextView) view.findViewById(R.id.HeadlineTitle);
		text.setText(headline.getTitle());

		text = (TextView) view.findViewById(R.id.HeadlineCaption);
		text.setText(headline.getCaption());

		text = (TextView) view.findViewById(R.id.HeadlineTimestamp);
		text.setText(headline.getTimeStamp());

		// Setup latest
		SectionItemModel latest = items.get(items.size() - 1);

		text = (TextView) view.findViewById(R.id.LatestTitle);
		text.setText(latest.getNavTitle());
		text.setTag(sec);
		text.setOnClickListener(this);

		mScrollableLayout.addView(view);
	}

	private void resolveCellsForVideoSectionType(SectionModel sec) {
		List<SectionItemModel> items = sec.getSectionItems();

		// Get first video item
		SectionVideoItemModel video = (SectionVideoItemModel) items.get(0);

		// The video cell is always clickable, unlike the headline cell, and its URL goes to
		// VideoActivity as intent data.
		View view = mInflater.inflate(R.layout.video_cell, null);
		view.setTag(video);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SectionVideoItemModel video = (SectionVideoItemModel) v.getTag();
				if (video.isPremium()) {
					showDialog(R.id.DIALOG_UPGRADE_PROMPT);
				} else {
					String url = video.getUrl();
					Intent intent = new Intent(mContext, VideoActivity.class);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}
		});

		// INVISIBLE hides the upgrade icon but keeps its space, so the layout is the same for
		// premium and free videos.
		ImageView image = (ImageView) view.findViewById(R.id.UpgradeIcon);
		if (video.isPremium()) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.INVISIBLE);
		}

		if (video.getImageUrl() != null) {
			image = (ImageView) view.findViewById(R.id.Thumbnail);
			ImageToLoad imageToLoad = new ImageToLoad(image, video.getImageUrl(), 0);
			mImageLoader.displayImage(imageToLoad);
		}

		TextView text = (TextView) view.findViewById(R.id.SectionTitle);
		text.setText(sec.getSectionTitle());

		text = (TextView) view.findViewById(R.id.VideoTitle);
		text.setText(video.getTitle());

		text = (TextView) view.findViewById(R.id.VideoDetail);
		text.setText(video.getDetail());

		text = (TextView) view.findViewById(R.id.VideoTimestamp);
		text.setText(video.getTimeStamp());

		// Setup latest
		SectionItemModel latest = items.get(items.size() - 1);

		text = (TextView) view.findViewById(R.id.LatestTitle);
		text.setText(latest.getNavTitle());
		text.setTag(sec);
		text.setOnClickListener(this);

		mScrollableLayout.addView(view);
	}

	private void resolveCellsForTwitterSectionType(SectionModel sec) {
		List<SectionItemModel> items = sec.getSectionItems();

		// The first item is cast to the Twitter item type; the last item gives the "latest" row,
		// as in the other sections.
		SectionTwitterItemModel twitter = (SectionTwitterItemModel) items.get(0);

		View view = mInflater.inflate(R.layout.twitter_cell, null);
		view.setTag(twitter);

		if (twitter.getUrl() != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SectionTwitterItemModel twitter = (SectionTwitterItemModel) v.getTag();
					String url = twitter.getUrl();
					Intent intent = new Intent(getBaseContext(), MiniBrowserActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
		}

		if (twitter.getImageUrl() != null) {
			ImageView image = (ImageView) view.findViewById(R.id.Thumbnail);
			ImageToLoad imageToLoad = new ImageToLoad(image, twitter.getImageUrl(), 0);
			mImageLoader.displayImage(imageToLoad);
		}

		TextView text = (TextView) view.findViewById(R.id.SectionTitle);
		text.setText(sec.getSectionTitle());

		// user name in bold, timestamp in small grey
		text = (TextView) view.findViewById(R.id.UsernameAndBody);
		// Example: user "abc", body "hi", timestamp "1m" give "abc hi 1m" (length 9); bold covers
		// 0 to 3 and grey covers 9 - 2 = 7 to 9.
		Spannable styledText = new SpannableStringBuilder(twitter.getUserName() + " " + twitter.getBody() + " "
				+ twitter.getTimeStamp());
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.TextApperance_Medium_White_Bold), 0, twitter
				.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.TextApperance_Small_Grey),
				styledText.length() - twitter.getTimeStamp().length(), styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(styledText);

		// Setup latest
		SectionItemModel latest = items.get(items.size() - 1);

		text = (TextView) view.findViewById(R.id.LatestTitle);
		text.setText(latest.getNavTitle());
		text.setTag(sec);
		text.setOnClickListener(this);

		mScrollableLayout.addView(view);

	}

	private void resolveCellsForSettingsSectionType(SectionModel sec) {
		View view;
		List<SectionItemModel> items = sec.getSectionItems();
		SectionItemModel latest = items.get(items.size() - 1);

		view = mInflater.inflate(R.layout.section_latest_cell, null);

		TextView text = (TextView) view;
		text.setText(latest.getNavTitle());
		text.setTag(sec);
		text.setOnClickListener(this);

		mScrollableLayout.addView(view);

		// Setup the gear
		ImageView gear = (ImageView) findViewById(R.id.SettingsGear);
		// The gear is found in the activity's own view tree, not in the inflated cell, and only
		// becomes clickable once a Settings section is rendered.
		gear.setClickable(true);
		gear.setOnClickListener(this);
	}

	private void resolveCellsForMoreSectionType(SectionModel sec) {
		List<SectionItemModel> items = sec.getSectionItems();
		// Same last-item row as the other plain sections; its tap opens the model's "more" URL.
		SectionItemModel latest = items.get(items.size() - 1);

		View view = mInflater.inflate(R.layout.section_latest_cell, null);

		TextView text = (TextView) view;
		text.setText(latest.getNavTitle());
		text.setTag(sec);
		text.setOnClickListener(this);

		mScrollableLayout.addView(view);
	}

	private void displayAd() {
		// The ad view is made once per activity; later summary loads neither rebuild it nor change
		// its ad unit.
		if (mAdView == null) {
			mAdView = new PublisherAdView(this);
			// Returns null when the model has no ad slot or key name.
			mAdView.setAdUnitId(getAdKey());
			mAdView.setAdSizes(AdSize.BANNER);

			LinearLayout parentView = (LinearLayout) findViewById(R.id.RootLayout);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

			// Added to the root layout at the bottom center, outside the scrolling section list.
			parentView.addView(mAdView, layoutParams);

			mAdView.loadAd(createRequest());
		}
	}

	private PublisherAdRequest createRequest() {
		Bundle extras = new Bundle();
		// QA builds mark every request as a test; the swid is attached to each request.
		if (ESPNFantasyLMApplication.IS_QA) {
			extras.putString("test", "true");
		}
		extras.putString("swid", ESPNFantasyLMApplication.getSwid(this.getApplicationContext()));

		return new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(extras)).build();
	}

	private String getAdKey() {
		String adKey = null;
		// Each level is checked in turn, so a missing slot or key name gives null instead of an
		// exception.
		if (mMainMenuModel != null && mMainMenuModel.getAdSlot() != null && mMainMenuModel.getAdSlot().getDoubleClickKeyName() != null) {
			adKey = mMainMenuModel.getAdSlot().getDoubleClickKeyName();
		} 
		Log.d(TAG, "adKey: " + adKey);
		return adKey;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, as AsyncTask defines, while the logout
	 * request runs in doInBackground.
	 */
	private class LogoutTask extends AsyncTask<String, Integer, GoAsyncResult> {
		/**
		 * Before the request, the current swid is kept as a temporary swid, push alerts are
		 * unsubscribed and GCM is unregistered if registered.
		 */
		@Override
		protected void onPreExecute() {

			showLoading();
			// First unregister for push alerts
			ESPNFantasyLMApplication.setTemporarySwid(ESPNFantasyLMApplication.getSwid(getApplicationContext()));
			
			((ESPNFantasyLMApplication)getApplication()).unsubscribeToPushAlerts(mContext);

			// Unregister with GCM
			if (GCMRegistrar.isRegistered(getApplication())) {
				GoLog.i(TAG, "unregistering with GCM");
				GCMRegistrar.unregister(getApplication());
			} else {
				GoLog.i(TAG, "Already unregistered");
			}
			super.onPreExecute();
		}

		@Override
		protected GoAsyncResult doInBackground(String... params) {
			GoAsyncResult result = new GoAsyncResult();
			// params[0] is the application's logout URL, as passed by onExecuteLogoutTask; the
			// response is only logged, and the result carries no data.
			String[] logoutResult = Network.getStringFromUrl(params[0]);
			GoLog.i(TAG, "logoutResult = " + logoutResult[0]);
			result = new GoAsyncResult();

			return result;
		}

		@Override
		protected void onPostExecute(GoAsyncResult result) {
			// Clear creds from Application
			ESPNFantasyLMApplication.setSwid(null, null, null, null, mContext);
			// Crashlytics
			Crashlytics.setUserIdentifier(null);
			// Clear creds from HTTP Manager
			HttpManager.remove("Swid");
			// Credentials are cleared in the application, the crash reporter and the shared HTTP
			// headers before any Facebook session is closed and the splash screen starts.
			HttpManager.remove("Cookie");

			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}

			Intent intent = new Intent();
			intent.setClass(MainMenuActivity.this, SplashActivity.class);
			startActivity(intent);
			hideLoading();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so credentials are kept and only the loading
			// indicator is hidden.
			hideLoading();
			super.onCancelled();
		}
	}

	private void onExecuteLogoutTask() {
		String url = ((ESPNFantasyLMApplication) this.getApplication()).getLogoutUrl();
		// A new task starts when none exists or the last one finished and the URL is non-null;
		// otherwise cancel(true) is tried, and it returns false for a finished task, so a finished
		// task with a null URL reaches the toast.
		if (mLogoutTask == null || (mLogoutTask.getStatus() == AsyncTask.Status.FINISHED && url != null)) {
			mLogoutTask = (LogoutTask) new LogoutTask().execute(url);
		} else if (mLogoutTask.cancel(true)) {
			mLogoutTask = (LogoutTask) new LogoutTask().execute(url);
		} else {
			Toast.makeText(mContext, "Could not cancel Logout Task", Toast.LENGTH_SHORT).show();
		}
	}

	private void onCancelLogoutTask() {
		// Only a running task is cancelled and dropped; a pending one is left as is.
		if (mLogoutTask != null && mLogoutTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLogoutTask.cancel(true);
			mLogoutTask = null;
		}
	}
	
	/**
	 * One callback is shared by the lifecycle helper, openActiveSession and both openForRead
	 * calls, so every session change passes through onSessionStateChange.
	 */
	private final Session.StatusCallback mSessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			Log.d(TAG, "mSessionCallback.call");
			onSessionStateChange(session, state, exception);
		}
	};
	
	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		Log.d(TAG, "onSessionStateChange");
		if (mIsResumed) {
			// An opened session triggers a Graph "me" request, and the account-link check runs
			// when it completes.
			if (session.isOpened()) {
				Log.d(TAG, "onSessionStateChange - session isOpened");
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					// callback after Graph API response with user object
					@Override
					public void onCompleted(GraphUser user, Response response) {
						Log.d(TAG, "onSessionStateChange.onCompleted");
						
						// check whether the FB account is linked to an ESPN account
						checkForCredsAssociation(session);
					}
				}).executeAsync();
			} else if (session != null && !session.isOpened()
					&& !session.isClosed()) {
				// A session that is neither opened nor closed is opened for read with email and
				// birthday permissions.
				checkPermissions();
			}
		}
	}
	
	private void checkForCredsAssociation(Session session) {
		Log.d(TAG, "checkForCredsAssociation");
	
		String connectUrlString = null;
	
		try {

			// Without a loaded summary there is no connect URL to check, so the method returns
			// early.
			if (mMainMenuModel != null && mMainMenuModel.getSummary() != null) {
				List<SectionModel> sections = mMainMenuModel
						.getSummary();
				for (SectionModel sect : sections) {
					if (sect.getSectionType().equalsIgnoreCase(
							"LoginSectionType")) {
						connectUrlString = sect.getFacebookConnectUrl();
					}
				}
			} else {
				return;
			}
			// No LoginSectionType with a Facebook connect URL means no link check; when several
			// exist, the last one's URL is used.
			if (connectUrlString != null) {
				// The progress bar stays visible while the handler works out the account state.
				mProgressBar.setVisibility(View.VISIBLE);
	
				EspnNativeFbHandler.getInstance().determinFbActionWithUrl(
						MainMenuActivity.this, connectUrlString,
						session.getAccessToken(), mFbCallback);
	
			}
		} catch (MissingFormatArgumentException e) {
			// Only MissingFormatArgumentException is caught here; it is logged with the connect
			// URL.
			Log.w(TAG, "ZZZ onCompleted: " + connectUrlString);
		}
	}
	
	private void checkPermissions() {
		Log.d(TAG, "checkPermissions");
		// get active session
		Session session = Session.getActiveSession();
	
		// get open request
		Session.OpenRequest open = new Session.OpenRequest(this)
				.setCallback(mSessionCallback);
	
		// Same two permissions as in onClick's openForRead, added in the other order.
		List<String> permission = new ArrayList<String>();
	
		// set permissions
		permission.add("email");
	
		permission.add("user_birthday");
	
		open.setPermissions(permission);
	
		// open request
		session.openForRead(open);
	}
	
	private final EspnNativeFbHandlerCallback mFbCallback = new EspnNativeFbHandlerCallback() {
		@Override
		public void handleCallback(
				EspnFbHandlerResponseType responseType, String url,
				EspnNativeFbCredentials loginCreds) {
	
			Log.d(TAG, "mFbCallback.handleCallback");
	
			Intent intent = new Intent(MainMenuActivity.this,
					WebViewActivity.class);
	
			// Error only logs; LoggedIn stores the returned credentials; the other two open the
			// given URL in WebViewActivity with a title and the handle flag.
			switch (responseType) {
	
			case Error: {
	
				Log.i(TAG, "FB reports error logging in with FB.");
				break;
			}
	
			case LoggedIn: {
	
				Log.i(TAG, "FB reports user is already logged in.");
	
				// doLoginFromFB finishes this activity and restarts at the splash screen.
				doLoginFromFB(loginCreds);
				break;
			}
			case NeedsSignIn: {
				Log.i(TAG, "FB reports user must log in with ESPN password at "
						+ url);
				
				// NeedsSignIn and NeedsCreateAccount differ only in the title extra.
				intent.putExtra("url", url);
				intent.putExtra("title", "Connect account");
				intent.putExtra("handle", true);
				startActivity(intent);
	
				break;
			}
			case NeedsCreateAccount: {
	
				Log.i(TAG,
						"FB reports user must create ESPN account at " + url);
	
				intent.putExtra("url", url);
				intent.putExtra("title", "Sign In");
				intent.putExtra("handle", true);
				startActivity(intent);
	
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "onActivityResult");
	
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook helper so a login flow started from this screen can
		// complete the session.
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	private void doLoginFromFB(EspnNativeFbCredentials loginCreds) {
		Log.d(TAG, "doLoginFromFB");
		// take the creds and log in
		if (loginCreds.getSwid() != null && loginCreds.getSwid().length() > 0) {
			// Credentials are stored only when the swid is non-empty; the splash screen is started
			// either way.
			ESPNFantasyLMApplication.setSwid(loginCreds.getSwid(),
					loginCreds.getBlue(), loginCreds.getRed(),
					loginCreds.getEspnAuth(), this);
			Crashlytics.setUserIdentifier(ESPNFantasyLMApplication
					.getSwid(this.getApplicationContext()));
		}
	
		Intent intent = new Intent();
		intent.setClass(MainMenuActivity.this, SplashActivity.class);
		// CLEAR_TOP plus finish() leaves the splash screen as the route back in, so it starts
		// again with the new credentials.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	
	}
	
}
