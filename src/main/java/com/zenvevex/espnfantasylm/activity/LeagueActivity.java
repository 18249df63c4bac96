/*
 * Shows a league screen. On creation it fetches the league page feed from the intent's URL on a
 * background task, builds a scrolling tab host from the returned nav contents, and then selects
 * the initial tab by tag. Each tab selection cancels the running league task and then acts by tab
 * type: it reloads a web view, fetches a native table feed with the saved filter parameters
 * appended, or sets up a summary view. Page and table fetches share one task field, so a new
 * request cancels the previous one. Team JSON returned from other screens is parsed on a separate
 * task, and a flag skips the next resume refresh so the rebuilt team table is not overwritten.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotix.espnfantasylm.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.imageloader.ImageLoader;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.util.JSONUtil;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espn.views.ESPNScrollableTable;
import com.zenvevex.espn.views.EspnWebView;
import com.zenvevex.espn.views.FantasyDateFilterView;
import com.zenvevex.espn.views.FantasyFilterViewInterface;
import com.zenvevex.espn.views.FantasyMyLeagueSummaryView;
import com.zenvevex.espn.views.FantasyPlayerFilterView;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel;
import com.zenvevex.espnfantasylm.model.LeagueDataModel;
import com.zenvevex.espnfantasylm.model.NavContentsModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the tab host's selection listener, so tab switches, new intents, resumes and
 * summary action buttons all end in onTabSelectionChanged.
 */
public class LeagueActivity extends EspnBaseActivity implements GoTabHost.OnTabSelectionChanged {
    private static final String TAG = "LeagueActivity";

    /**
     * An intent with this action, delivered through onNewIntent, selects the tab tagged "myTeam"
     * and reloads it.
     */
    public static final String ACTION_LOAD_MYTEAM = "loadMyTeam";

    /**
     * These task types are passed as the first argument of LeagueJSONTask; doInBackground and
     * onPostExecute branch on them, and any other value yields a null result and only hides the
     * loading indicator.
     */
    private static final String TASK_TYPE_PAGE_FEED = "pageFeed";
    private static final String TASK_TYPE_NATIVE_TABLE = "nativeTableFeed";

    /**
     * Set when a team JSON or a message comes back from another screen; onResume reads it to skip
     * one refresh and then clears it.
     */
    private boolean mReceivedActivityResult = false;
    /**
     * True while a search request is in flight; it is cleared when a native table task finishes or
     * is cancelled, and while it is set onResume does not refresh the tab.
     */
    private boolean doSearch = false;

    /**
     * Filled from the league model once the page feed succeeds; list index i matches tab index i
     * in the tab host. It stays null until then, and the methods that check it return early.
     */
    private List<NavContentsModel> mNavTabs;
    private String mFeedUrl;
    /**
     * The single league task being tracked; onLeagueTask replaces it, and onTabSelectionChanged
     * and onDestroy cancel it.
     */
    private LeagueJSONTask mTask;
    /**
     * Tracked separately from mTask, so starting a team update does not cancel a league fetch
     * through onLeagueTask.
     */
    private UpdateMyTeamAfterTransactionTask mUpdateTask;

    private GoTabHost mTabHost;

    /**
     * Filter object of the most recently built table, or null if it had none; onNewIntent allows
     * player search only while this is non-null.
     */
    private JSONObject mFilterJSON;
    /**
     * Rebuilt each time a table with a filter object loads and null before that; the search, sort
     * and filter-dialog paths all read it.
     */
    private FantasyFilterViewInterface mFilter;

    private ESPNScrollableTable mScrollableTable;
    /**
     * Tab tag taken from the launching intent, selected once the tab host has been built.
     */
    private String mInitialTab;

    private LeagueDataModel mLeagueModel;
    private PublisherAdView mAdView = null;

    private TextView mActivityFeedBadge;
    private ImageLoader mImageLoader;
    private InputMethodManager mInputMethodManager;

    private GoTabHost.OnTabSelectionChanged mOnTabSelectionChangedListener;

    /**
     * Only the positive button acts: it clears the tab content and reloads the current tab with
     * the filter's parameter string, which loadTableData also stores under the tab title so later
     * selections of that tab reuse it.
     */
    private DialogInterface.OnClickListener mOnDialogClickListner = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface d, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    mTabHost.getTabContentView().removeAllViews();
                    loadTableData(mNavTabs.get(mTabHost.getCurrentTab()), mFilter.filterAsURLParameterString(), null);
                    break;
            }
        }
    };

    /**
     * Builds each tab's view from the first nav entry whose title compares equal (using ==) to the
     * tag: a web view that handles links internally for "webView", the inflated summary layout for
     * "nativeSummary", and an empty view for any other type. Native tables are not built here;
     * updateNativeTable adds them to the tab content view later.
     */
    private GoTabHost.TabContentFactory mTabContentFactory = new GoTabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            GoLog.i(TAG, "createTabContent : tag = " + tag);
            View createdView = null;

            for (NavContentsModel chunk : mNavTabs) {
                if (chunk.getTitle() == tag) {
                    if ("webView".equalsIgnoreCase(chunk.getType())) {
                        EspnWebView webView = (EspnWebView) mInflater.inflate(R.layout.espn_webview, null);
                        webView.setHandleLinksInternaly(true);

                        createdView = webView;
                    } else if ("nativeSummary".equalsIgnoreCase(chunk.getType())) {
                        View summaryView = mInflater.inflate(R.layout.native_summary, null);
                        createdView = summaryView;
                    } else {
                        createdView = new View(mContext);
                    }

                    break;
                }
            }

            // Fallback when no nav entry matches, so the tab host is never handed a null view.
            if (createdView == null) {
                createdView = new View(mContext);
            }

            return createdView;
        }
    };

    /**
     * One listener shared by the table, the filter views, the summary view and the nav button. It
     * dispatches on view id, and the clicked view's tag carries the data needed: a model, a URL or
     * a sort key.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.PendingTransactionsButton:
                    // The tag holds a pending transactions model; its feed URL and title are
                    // forwarded to the pending transactions screen.
                    EspnNativeTableModel.PendingTransactionsModel data = (EspnNativeTableModel.PendingTransactionsModel) v.getTag();
                    Intent intent = new Intent(mContext, PendingTransactionsActivity.class);
                    intent.putExtra("url", data.getFeedUrl());
                    intent.putExtra("title", data.getTitle());
                    startActivity(intent);
                    break;
                case R.id.NavButtonRight:
                    // The nav button is wired to this listener only when the league model has an
                    // activity URL, and that URL is checked again here before the feed screen
                    // opens.
                    if (mLeagueModel != null && mLeagueModel.getActivityUrl() != null) {
                        intent = new Intent(mContext, ActivityFeedActivity.class);
                        intent.putExtra("url", mLeagueModel.getActivityUrl());
                        intent.putExtra("title", "Activity Feed");
                        startActivity(intent);
                    }
                    break;
                case R.id.NativeTablePreviousButton:
                case R.id.NativeTableMoreButton:
                    // The button's tag is a complete page URL. It is loaded as given, without
                    // going through loadTableData, so the saved filter string is not appended
                    // again.
                    mTabHost.getTabContentView().removeAllViews();
                    onLeagueTask(TASK_TYPE_NATIVE_TABLE, (String) v.getTag());
                    break;
                case R.id.FilterButton:
                    showDialog(R.id.DIALOG_PLAYER_FILTER);
                    break;
                case R.id.SearchButton:
                    onSearchRequested();
                    break;
                case R.id.NativeTableActionButton:
                    EspnNativeTableModel.TeamManagementActionModel action = (EspnNativeTableModel.TeamManagementActionModel) v.getTag();
                    intent = new Intent(mContext, TeamManagementActivity.class);
                    intent.putExtra("url", action.getActionUrl());
                    intent.putExtra("actionType", action.getActionType());
                    // Started for a result with the general request code, so the team JSON or
                    // message it returns arrives in onActivityResult.
                    startActivityForResult(intent, R.id.REQUEST_CODE_GENERAL);

                    Toast.makeText(LeagueActivity.this, "Activity Feed not implemented", Toast.LENGTH_SHORT);
                    break;
                case R.id.ActionButton:
                    // Summary action buttons carry their section type, action name and URL in
                    // keyed tags rather than in the plain tag.
                    String sectionType = (String) v.getTag(R.id.TAG_ACTION_BUTTON_SECTION_TYPE);
                    GoLog.i(TAG, "onClickListener : ActionButton : sectionType = " + sectionType);

                    if ("LeagueMessagesSectionType".equals(sectionType)) {
                        String actionName = (String) v.getTag(R.id.TAG_ACTION_BUTTON_ACTION);

                        if ("Message Board".equals(actionName)) {
                            // Switches to the tab tagged "Message Board" and then calls the
                            // selection listener directly so that tab's content loads.
                            mTabHost.setCurrentTabByTag(actionName);
                            mOnTabSelectionChangedListener.onTabSelectionChanged(mTabHost.getCurrentTab());
                        } else if ("postNewTopic".equals(actionName)) {
                            String postNewTopicURL = (String) v.getTag(R.id.TAG_ACTION_BUTTON_URL);
                            GoLog.i(TAG, "postNewTopicURL" + postNewTopicURL);

                            intent = new Intent(mContext, PostNewTopicActivity.class);
                            intent.putExtra("url", postNewTopicURL);
                            startActivity(intent);
                        }
                    } else if ("RecentLeagueActivitySectionType".equals(sectionType)) {
                        String tabName = (String) v.getTag(R.id.TAG_ACTION_BUTTON_ACTION);

                        intent = new Intent(mContext, ActivityFeedActivity.class);
                        // Opens the activity feed on the tab named by the button's action tag;
                        // this reads mLeagueModel without a null check, unlike the nav button
                        // case.
                        intent.putExtra("url", mLeagueModel.getActivityUrl());
                        intent.putExtra("title", "Activity Feed");
                        intent.putExtra("initialTab", tabName);
                        startActivity(intent);
                    } else if ("LeaguePollSectionType".equals(sectionType)) {

                    }
                    break;
                default:
                    // Any other id is treated as a sort control whose tag is the sort key. With
                    // feed URL F, filter string P and tag S, the request is F&P&sort=S. It needs
                    // mFilter to be non-null and reads mNavTabs for the current tab.
                    String search = (String) v.getTag();
                    mTabHost.getTabContentView().removeAllViews();
                    onLeagueTask(TASK_TYPE_NATIVE_TABLE, mNavTabs.get(mTabHost.getCurrentTab()).getFeedUrl()
                            + "&" + mFilter.filterAsURLParameterString() + "&sort=" + search);
                    break;
            }
        }
    };

    /**
     * Created when the activity is constructed on the main thread, so its delayed runnables
     * (initial tab selection, result toast) run on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        setContentView(R.layout.league_activity, "", 0, "", R.layout.nav_bar);
        super.onCreate(savedInstanceState);

        this.mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Holds this activity so the anonymous listeners and the delayed runnable can reach
        // onTabSelectionChanged.
        mOnTabSelectionChangedListener = this;
        mImageLoader = new ImageLoader(this);

        Intent intent = getIntent();
        // A search intent arriving at onCreate reaches doSearch before any tabs or filter exist,
        // so doSearch only says that search needs the Players tab.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query);
        } else {
            setTitle(intent.getStringExtra("title"), intent.getStringExtra("subtitle"));
            mInitialTab = intent.getStringExtra("initialTab");

            // Kept so onRetryUrl can fetch the page feed again after an error.
            mFeedUrl = intent.getStringExtra("url");
            GoLog.i(TAG, "@@@ feedUrl = " + mFeedUrl);
            onLeagueTask(TASK_TYPE_PAGE_FEED, mFeedUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running league task so its result is not applied after the activity is
        // destroyed; a task that has not started yet is left alone.
        onCancelShowNativeTable();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The refresh on resume is skipped once, right after an activity result has been received.
        // Otherwise it would reload the tab and replace the team table just rebuilt from the
        // returned JSON, or override an in-flight search. The flag is reset here, so later resumes
        // refresh again.
        if (!mReceivedActivityResult && mNavTabs != null && mTabHost.getCurrentView() != null && !doSearch) {
            // This should update the screen when returning from the background
            onTabSelectionChanged(mTabHost.getCurrentTab());
        }
        mReceivedActivityResult = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        GoLog.i(TAG, "onNewIntent");
        // Search is allowed only if the last table carried a filter. The first tab titled
        // "Players" (in any case) is made current first, so doSearch builds its URL from that
        // tab's feed.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (mFilterJSON != null) {
                for (int i = 0; i < mNavTabs.size(); ++i) {
                    String tabTitle = mNavTabs.get(i).getTitle();
                    if ("Players".equalsIgnoreCase(tabTitle)) {
                        if (i != mTabHost.getCurrentTab()) {
                            mTabHost.setCurrentTab(i);
                        }
                        break;
                    }
                }
                doSearch(query);
            } else {
                Toast.makeText(mContext, "Player Search is only available from Players tab", Toast.LENGTH_SHORT).show();
            }
        } else if (ACTION_LOAD_MYTEAM.equals(intent.getAction())) {
            // Selecting by tag and then calling onTabSelectionChanged reloads the team tab even if
            // it was already current.
            mTabHost.setCurrentTabByTag("myTeam");
            onTabSelectionChanged(mTabHost.getCurrentTab());
        } else {
            // A team JSON extra replaces the tab content with a table built from that JSON; any
            // other intent reloads the first tab.
            if (intent.hasExtra("jsonStr")) {
                mTabHost.getTabContentView().removeAllViews();
                updateMyTeamTabFromIntent(intent);
            } else {
                GoLog.i(TAG, "onNewIntent : default case");
                onTabSelectionChanged(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoLog.i(TAG, "onActivityResult : requestCode = " + requestCode + " : resultCode = " + resultCode);

        GoLog.i(TAG, "onActivityResult : data = " + data);

        // A null result sets no flag, so the following onResume refreshes the current tab as
        // usual.
        if (data != null) {
            if (data.hasExtra("jsonStr")) {
                GoLog.i(TAG, "onActivityResult : extra = jsonStr");
                updateMyTeamTabFromIntent(data);
            } else if (data.hasExtra("msg")) {
                final String message = data.getStringExtra("msg");
                GoLog.i(TAG, "onActivityResult : message = " + message);

                if (message != null) {
                    // The message toast is posted one second later on the main handler, and the
                    // flag below keeps the following resume from reloading the tab.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GoLog.i(TAG, "onActivityResult : show toast");
                            Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }, 1000);
                }
                mReceivedActivityResult = true;
            } else {
                GoLog.i(TAG, "onActivityResult : no extras");
            }
        }
    }

    /**
     * Sets the skip-refresh flag first, because onResume runs after this when a result comes back.
     * If the tab host does not exist yet, because the page feed has not finished, no team table is
     * built.
     */
    private void updateMyTeamTabFromIntent(Intent intent) {
        mReceivedActivityResult = true;

        GoLog.i(TAG, "updateMyTeamTabFromIntent");

        // cancel the running league task so it can't overwrite the updated team table; before the
        // page feed has built the tabs, that task is the page feed itself and goes on
        if (mTask != null && mTabHost != null) {
            mTask.cancel(true);
        }
        if (mTabHost != null) {
            //This will be my team tab for this activity
            mTabHost.setCurrentTab(1);
            onUpdateMyTeamAfterTransaction(intent.getStringExtra("jsonStr"));
        }
    }

    /**
     * Needs a filter view, which exists only after a table with a filter has loaded. The query is
     * URL-encoded before use, so "john smith" becomes "john+smith" and the request is the feed URL
     * followed by &filterType=search&search=john+smith. This skips loadTableData, so nothing is
     * saved to the filter preferences.
     */
    public void doSearch(String searchQuery) {
        if (mFilter == null) {
            Toast.makeText(mContext, "Player Search is only available from Players tab", Toast.LENGTH_SHORT).show();
            return;
        }
        doSearch = true;
        String query = URLEncoder.encode(searchQuery);
        mFilter.setFilterSelectionText("Search: " + query);

        mTabHost.getTabContentView().removeAllViews();
        onLeagueTask(TASK_TYPE_NATIVE_TABLE, mNavTabs.get(mTabHost.getCurrentTab()).getFeedUrl() + "&filterType=search&search=" + query);
    }

    /**
     * Builds a table URL from the tab's feed URL. A non-null filter string is appended and saved
     * under the tab title, replacing the previous one. A null filter string appends the saved
     * string, or nothing if none was saved. Either way it is appended with no separator, so the
     * string must carry its own. Extra parameters follow after '&'. For example, feed F, saved
     * "&a=1" and extra "b=2" give F&a=1&b=2.
     */
    private void loadTableData(NavContentsModel tab, String filterParams, String additonalParams) {
        SharedPreferences prefs = getSharedPreferences("filters", Context.MODE_PRIVATE);
        StringBuffer target = new StringBuffer(tab.getFeedUrl());

        if (filterParams != null) {
            target.append(filterParams);

            SharedPreferences.Editor e = prefs.edit();
            e.putString(tab.getTitle(), filterParams);
            e.commit();
        } else {
            target.append(prefs.getString(tab.getTitle(), ""));
        }

        if (additonalParams != null) {
            target.append('&');
            target.append(additonalParams);
        }

        onLeagueTask(TASK_TYPE_NATIVE_TABLE, target.toString());
    }

    /**
     * Takes {type, url}. The type is recorded in doInBackground and read again in onPostExecute to
     * choose between building the page and building a table.
     */
    private class LeagueJSONTask extends AsyncTask<String, Integer, GoAsyncResult> {

        private String mType;

        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected GoAsyncResult doInBackground(String... arg) {
            mType = arg[0];

            // The network fetch and the model parsing both happen here, off the UI thread.
            return TASK_TYPE_PAGE_FEED.equals(mType) ? getLeagueDataModelFromUrl(arg[1])
                    : (TASK_TYPE_NATIVE_TABLE.equals(mType) ? getNativeTableModelFromUrl(arg[1]) : null);
        }

        @Override
        protected void onPostExecute(GoAsyncResult model) {
            if (TASK_TYPE_PAGE_FEED.equals(mType)) {
                if (model != null) {
                    // Errors hide the progress bar and show the error dialog; a null model skips
                    // all of this and only hides the loading indicator.
                    if (model.hasError()) {
                        mProgressBar.setVisibility(View.GONE);
                        setErrorModel(model.getError());
                        showDialog(R.id.DIALOG_ERROR);
                    } else {
                        mLeagueModel = (LeagueDataModel) model;

                        // Once the the league model is retrieved
                        // start the process to get and display the ad
                        displayAd();

                        // If there was an error in the model, display the
                        // error dialog
                        if (mLeagueModel.hasError()) {
                            setErrorModel(mLeagueModel.getError());
                            showDialog(R.id.DIALOG_ERROR);
                        } else {
                            if (mLeagueModel.getActivityUrl() != null && mNavButtonRight != null) {
                                mNavButtonRight.setVisibility(View.VISIBLE);
                                ((ImageButton) mNavButtonRight).setImageResource(R.drawable.activity_feed);
                                mNavButtonRight.setOnClickListener(mOnClickListener);
                            }

                            // Tabs exist only from this point on, so the code paths that check
                            // mNavTabs or mTabHost do nothing until the page feed has succeeded.
                            mNavTabs = mLeagueModel.getNavContents();

                            mTabHost = (GoTabHost) findViewById(R.id.GoTabHost);
                            mTabHost = createScrollingTabHost(mTabHost, mNavTabs, mTabContentFactory);
                            mTabHost.setOnTabSelectionListener(mOnTabSelectionChangedListener);

                            // Select the initial tab by its name once the tab host is set up
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GoLog.i(TAG, "mInitialTab = " + mInitialTab);
                                    mTabHost.setCurrentTabByTag(mInitialTab);
                                    mOnTabSelectionChangedListener.onTabSelectionChanged(mTabHost.getCurrentTab());
                                }
                            }, 250);
                        }
                    }
                }
            } else if (TASK_TYPE_NATIVE_TABLE.equals(mType)) {
                if (model != null) {
                    if (model.hasError()) {
                        GoLog.i(TAG, "model had error");
                        mProgressBar.setVisibility(View.GONE);
                        setErrorModel(model.getError());
                        showDialog(R.id.DIALOG_ERROR);
                    } else {
                        GoLog.i(TAG, "model had no error");
                        // On success the order is: table first, then the message toast, then the
                        // daily pace toast.
                        EspnNativeTableModel data = (EspnNativeTableModel) model;
                        updateNativeTable(data);
                        showMessage(data.getMessage());
                        showPaceMessage(data.getPaceMessage());
                    }
                }

                // Cleared after every native table result, including errors and null results, so
                // onResume can refresh again.
                doSearch = false;
            }

            hideLoading();
        }

        @Override
        protected void onCancelled() {
            doSearch = false;
            hideLoading();
            super.onCancelled();
        }

        /**
         * Both helpers fetch JSON through Network and leave the parsing to the model constructors,
         * whose errors appear through hasError in onPostExecute.
         */
        private LeagueDataModel getLeagueDataModelFromUrl(String url) {
            JSONObject json = Network.getJSONFromUrl(url, getApplicationContext());
            return new LeagueDataModel(json);
        }

        private EspnNativeTableModel getNativeTableModelFromUrl(String url) {
            JSONObject json = Network.getJSONFromUrl(url, getApplicationContext());
            return new EspnNativeTableModel(json);
        }

    }

    /**
     * Turns the team JSON string returned by a team management screen into a table model off the
     * UI thread, then rebuilds the tab content.
     */
    private class UpdateMyTeamAfterTransactionTask extends AsyncTask<String, Integer, GoAsyncResult> {
        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected GoAsyncResult doInBackground(String... arg) {
            JSONObject json;
            EspnNativeTableModel model = null;

            try {
                // Invalid JSON is logged and the model stays null, which onPostExecute treats as
                // nothing to show.
                json = new JSONObject(arg[0]);
                model = new EspnNativeTableModel(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return model;
        }

        @Override
        protected void onPostExecute(GoAsyncResult model) {
            // If the JSON in doInBackground fails to parse, the model is null and no table is
            // built.
            EspnNativeTableModel data = (EspnNativeTableModel) model;
            if (data == null) {
                hideLoading();
                return;
            }

            GoLog.i(TAG, "onPostExecute - about to showMessage");
            // Clears the content view, then builds the table on the UI thread. This leaves exactly
            // one table in the content view.
            mTabHost.getTabContentView().removeAllViews();
            updateNativeTable(data);

            showMessage(data.getMessage());
            showPaceMessage(data.getPaceMessage());
            hideLoading();
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
            hideLoading();
        }
    }

    /**
     * If no task exists or the previous one has finished, a new task starts. Otherwise the running
     * or pending task is cancelled first, and a new one starts only if that cancel succeeds. When
     * the cancel fails, the request is dropped and a toast is shown.
     */
    private void onLeagueTask(String taskType, String url) {
        GoLog.i(TAG, "onShowNativeTable : " + url);

        //cancels any previous task and begins new one.
        if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
            mTask = (LeagueJSONTask) new LeagueJSONTask().execute(new String[]{taskType, url});
        } else if (mTask.cancel(true)) {
            mTask = (LeagueJSONTask) new LeagueJSONTask().execute(new String[]{taskType, url});
        } else {
            Toast.makeText(mContext, "Could not cancel LeagueTask", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same replace-or-cancel pattern as onLeagueTask but on its own field, so a team
     * update and a league fetch can run side by side.
     */
    private void onUpdateMyTeamAfterTransaction(String json) {
        GoLog.i(TAG, "onShowNativeTable");
        //cancels any previous task and begins new one.
        if (mUpdateTask == null || mUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
            mUpdateTask = (UpdateMyTeamAfterTransactionTask) new UpdateMyTeamAfterTransactionTask().execute(new String[]{json});
        } else if (mUpdateTask.cancel(true)) {
            mUpdateTask = (UpdateMyTeamAfterTransactionTask) new UpdateMyTeamAfterTransactionTask().execute(new String[]{json});
        } else {
            Toast.makeText(mContext, "Could not cancel LeagueTask", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a task in the RUNNING state is cancelled and forgotten; a pending or finished task
     * stays in mTask, and onLeagueTask handles it later.
     */
    private void onCancelShowNativeTable() {
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * The base class gets the first chance to create a dialog. The filter dialog is built from the
     * current filter view, and updateNativeTable removes it whenever a new filter loads so it is
     * rebuilt here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            switch (id) {
                case R.id.DIALOG_PLAYER_FILTER:
                    dialog = mFilter.getFilterDialog(mInflater, mOnDialogClickListner);
                    break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing, so the filter view can refresh the dialog's contents from its
        // current selection.
        switch (id) {
            case R.id.DIALOG_PLAYER_FILTER:
                mFilter.prepareDialog(dialog, mInflater);
                break;
        }
    }

    /**
     * Hides the keyboard and cancels the running task even when the index is invalid. With three
     * tabs, for example, index 3 or -1 returns right after the cancel.
     */
    @Override
    public void onTabSelectionChanged(int tabIndex) {
        mInputMethodManager.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);
        onCancelShowNativeTable();

        if (mNavTabs == null || (tabIndex < 0 || tabIndex >= mNavTabs.size()))
            return;

        NavContentsModel tab = mNavTabs.get(tabIndex);
        View tabContents = mTabHost.getCurrentView();

        if ("webView".equals(tab.getType())) {
            // The instanceof check guards against the empty view the factory creates for an
            // unmatched tag.
            if (tabContents instanceof EspnWebView) {
                ((EspnWebView) tabContents).removeAllViews();
                ((EspnWebView) tabContents).setFocusableInTouchMode(true);
                ((EspnWebView) tabContents).loadUrl(tab.getFeedUrl());
            }

        } else if ("nativeTable".equals(tab.getType())) {
            // Clears the tab content and loads the table with the filter string saved for this tab
            // title.
            mTabHost.getTabContentView().removeAllViews();
            loadTableData(tab, null, null);
        } else if ("nativeSummary".equals(tab.getType())) {
            ((FantasyMyLeagueSummaryView) tabContents).setup(mNavTabs.get(tabIndex).getFeedUrl(), mInflater, mOnClickListener, mProgressBar);
        }
    }

    @Override
    protected void onRetryUrl(String url) {
        // Ignores the url argument and fetches the page feed again from the URL the activity was
        // started with.
        onLeagueTask(TASK_TYPE_PAGE_FEED, mFeedUrl);
    }

    /**
     * Runs on the UI thread, from the tasks' onPostExecute.
     */
    private void updateNativeTable(final EspnNativeTableModel model) {
        mFilterJSON = model.getFilter();
        GoLog.i(TAG, "FILTER = " + mFilterJSON);

        mScrollableTable = new ESPNScrollableTable(mContext);
        mScrollableTable.updateData(model, mOnClickListener);

        EspnNativeTableModel.PendingTransactionsModel pendingTransactions = model.getPendingTransactions();
        GoLog.i(TAG, "pendingXactions = " + pendingTransactions);

        final LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.veritical_linear_layout, null);

        if (mFilterJSON != null) {
            // Removing the cached dialog forces onCreateDialog to build a new one from the filter
            // view created below.
            removeDialog(R.id.DIALOG_PLAYER_FILTER);

            // With no "isDate" key the default is false, which selects the player filter. Only the
            // date filter receives the pending transactions button.
            if (JSONUtil.getBoolean("isDate", false, mFilterJSON)) {
                mFilter = (FantasyDateFilterView) mInflater.inflate(R.layout.espn_date_filter_layout, null);

                if (pendingTransactions != null) {
                    ((FantasyDateFilterView) mFilter).setPendingTransactions(pendingTransactions, mOnClickListener);
                }
            } else {
                mFilter = (FantasyPlayerFilterView) mInflater.inflate(R.layout.espn_player_filter_layout, null);
            }

            mFilter.setupWithJSONObject(mFilterJSON, mOnClickListener);
            linearLayout.addView(mFilter.getView());
        }

        if (model.getLimitMessage() != null) {
            TextView limitMessageTextView = (TextView) mInflater.inflate(R.layout.limit_message, null);
            limitMessageTextView.setText(model.getLimitMessage());
            linearLayout.addView(limitMessageTextView);
        }

        linearLayout.addView(mScrollableTable);

        // Callers are already on the UI thread, so runOnUiThread runs this immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTabHost.getTabContentView().addView(linearLayout);
            }
        });

    }

    /**
     * Shows the message text in a custom long toast, with one inflated row per detail. A null
     * message shows nothing.
     */
    private void showMessage(EspnNativeTableModel.MessageModel message) {

        GoLog.i(TAG, "in showMessage");
        if (message != null) {

            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.message_toast, (ViewGroup) findViewById(
                    R.id.toast_layout_root));
            TextView tv = (TextView) layout.findViewById(R.id.MessageText);
            tv.setText(message.getText());

            for (EspnNativeTableModel.MessageDetailModel detais : message.getDetails()) {
                View v = mInflater.inflate(R.layout.message_detail, null);
                TextView messageAction = (TextView) v.findViewById(R.id.MessageAction);
                TextView messageName = (TextView) v.findViewById(R.id.MessageName);
                messageAction.setText(detais.getName());
                messageName.setText(detais.getAction());
                layout.addView(v);
            }

            Toast toast = new Toast(mContext);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
            GoLog.i(TAG, "message shown");
            GoLog.i(TAG, "Message is: " + message.getText());
        }
    }

    /**
     * The preference key is the league team followed by "-paceShownDayIndex", or just the suffix
     * when the team is null. It defaults to 0, so the first check of a day shows the message. It
     * requires a loaded league model.
     */
    public int getPaceLastShown() {
        String leagueTeam = mLeagueModel.getLeagueTeam();
        if (leagueTeam == null) {
            leagueTeam = "";
        }

        SharedPreferences prefs = this.getApplication().getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return prefs.getInt(leagueTeam + "-paceShownDayIndex", 0);
    }

    /**
     * Uses the same key and store as getPaceLastShown; committed synchronously before returning.
     */
    private void setPaceLastShown(int dayIndex) {
        String leagueTeam = mLeagueModel.getLeagueTeam();
        if (leagueTeam == null) {
            leagueTeam = "";
        }

        SharedPreferences prefs = this.getApplication().getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(leagueTeam + "-paceShownDayIndex", dayIndex);
        e.commit();
    }

    /**
     * Has a side effect: returning false also records today as shown, so only the first table load
     * of each day shows the pace toast.
     */
    private boolean paceMessageShownForDay() {
        boolean retVal = true; //default true means... do not show pace message

        Calendar now = new GregorianCalendar();
        int yearInt = now.get(Calendar.YEAR);
        int dayOfYearInt = now.get(Calendar.DAY_OF_YEAR);
        // Day of year is at most 366, so indexes increase across years: year 10 day 365 gives
        // 10365, and year 11 day 1 gives 11001, which is larger.
        int index = yearInt * 1000 + dayOfYearInt;

        int lastIndex = getPaceLastShown();

        if (index > lastIndex) {
            //means we have not yet displayed for the day
            retVal = false;
            setPaceLastShown(index);
        }

        return retVal;
    }

    /**
     * Shown at most once a day, as decided by paceMessageShownForDay. Semicolons become line
     * breaks, so "a;b" is shown as two lines.
     */
    private void showPaceMessage(String message) {
        GoLog.i(TAG, "in showPaceMessage");
        if (message != null && !paceMessageShownForDay()) {
            //convert ; to android newline
            String newMessage = message.replace(";", "\n");

            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.message_toast, (ViewGroup) findViewById(
                    R.id.toast_layout_root));
            TextView tv = (TextView) layout.findViewById(R.id.MessageText);
            tv.setText(newMessage);

            final Toast toast = new Toast(mContext);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();

            //keep showing the toast for three seconds
            CountDownTimer tc = new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                public void onFinish() {
                    toast.show();
                }
            };
            tc.start();
        }
    }

    /**
     * Creates the advertisement for display (only if doesn't already exist)
     */
    private void displayAd() {
        if (mAdView == null) {
            // Create an ad
            mAdView = new PublisherAdView(this);
            mAdView.setAdUnitId(getAdKey());
            mAdView.setAdSizes(AdSize.BANNER);

            // Get the layout element that forms basis for all elements on this activity
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.RootLayout);
            LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mainLayout.addView(mAdView, adParams);

            // Start loading the ad in the background
            mAdView.loadAd(this.createRequest());
        }
    }

    /**
     * Creates and returns the ads request for QA or production
     */
    private PublisherAdRequest createRequest() {
        Bundle extras = new Bundle();

        // Add test device mode if flagged to do so
        if (ESPNFantasyLMApplication.IS_QA) {
            extras.putString("test", "true");
        }

        // Add swid
        extras.putString("swid", ESPNFantasyLMApplication.getSwid(this.getApplicationContext()));

        return new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(extras)).build();
    }

    /**
     * Returns null unless the league model, its ad slot and that slot's key name are all present.
     */
    private String getAdKey() {
        String adKey = null;

        if (mLeagueModel != null && mLeagueModel.getAdSlot() != null
                && mLeagueModel.getAdSlot().getDoubleClickKeyName() != null) {
            adKey = mLeagueModel.getAdSlot().getDoubleClickKeyName();
        }

        return adKey;
    }
}
