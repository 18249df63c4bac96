/*
 * Shows a user's fantasy leagues one at a time. A background task fetches the JSON feed named by
 * the "url" extra and turns it into a screen model with a league list; for each league the screen
 * shows its name and team and loads its feed page into a web view. Prev and next cycle through the
 * leagues with slide animations by swapping views in a ViewSwitcher and rebinding the widget
 * fields. onPause cancels a running fetch, and onResume restarts it only in that case.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espn.views.EspnWebView;
import com.zenvevex.espnfantasylm.model.FantasyCastLeagueModel;
import com.zenvevex.espnfantasylm.model.FantasyCastScreenModel;
import com.zenvevex.espnfantasylm.util.ActivityUtil;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.List;

import org.json.JSONObject;

public class FantasyCastActivity extends EspnBaseActivity implements
        View.OnClickListener {

    private static final String TAG = "FantasyCastActivity";
    public static final String EXTRA_KEY_LEAGUE_NAME = "league";
    public static final String EXTRA_KEY_TEAM_NAME = "teamName";
    public static final String EXTRA_KEY_LEAGUE_INDEX_ON_LOAD = "team";

    private TextView mLeagueName;
    private TextView mTeamName;
    private ImageButton mButtonPrev;
    private ImageButton mButtonNext;

    /**
     * -1 means no league has been chosen yet. The first successful load replaces it with
     * mLeagueIndexOnLoad, while later reloads keep the league the user had reached.
     */
    private int mCurrentLeague = -1;

    private List<FantasyCastLeagueModel> mLeagues;
    private int mLeagueIndexOnLoad = 0;

    private Animation mAnimSlideLeftIn;
    private Animation mAnimSlideLeftOut;
    private Animation mAnimSlideRightIn;
    private Animation mAnimSlideRightOut;
    private ViewSwitcher mViewSwitcher;

    private String mFeedUrl;
    private FantasyCastJSONTask mTask;
    private FantasyCastScreenModel mLeagueModel;
    private double mRefreshRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title bar and nav buttons exist once this returns, which the mNavButtonRight check
        // at the end of onCreate relies on.
        setContentView(R.layout.my_fantasy_cast, "myFantasyCast",
                R.layout.nav_bar);
        super.onCreate(savedInstanceState);
        mFeedUrl = getIntent().getStringExtra("url");
        // With no "url" extra, no task starts, mLeagues stays null, and the league buttons do
        // nothing when tapped.
        if (mFeedUrl != null) {
            mTask = (FantasyCastJSONTask) new FantasyCastJSONTask()
                    .execute(mFeedUrl);
        }
        // Read from the "team" int extra, the same key as EXTRA_KEY_LEAGUE_INDEX_ON_LOAD, with a
        // default of 0.
        mLeagueIndexOnLoad = getIntent().getIntExtra("team", 0);
        // The league and team name extras fill the labels at once, before the feed arrives and
        // showLeague overwrites them.
        String leagueName = getIntent().getStringExtra("league");
        String teamName = getIntent().getStringExtra(EXTRA_KEY_TEAM_NAME);

        // Init animation
        mAnimSlideLeftIn = AnimationUtils.loadAnimation(this,
                R.anim.slide_left_in);
        mAnimSlideLeftOut = AnimationUtils.loadAnimation(this,
                R.anim.slide_left_out);
        mAnimSlideRightIn = AnimationUtils.loadAnimation(this,
                R.anim.slide_right_in);
        mAnimSlideRightOut = AnimationUtils.loadAnimation(this,
                R.anim.slide_right_out);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.ViewSwitcher);
        // The switcher starts with one details view. resetSwitcher later finds the same widget ids
        // inside each fresh copy of this layout.
        View fantasyCast = mInflater.inflate(R.layout.league_switcher_details,
                null);
        mViewSwitcher.addView(fantasyCast);

        mLeagueName = (TextView) findViewById(R.id.LeagueName);
        mLeagueName.setText(leagueName);
        mTeamName = (TextView) findViewById(R.id.TeamName);
        mTeamName.setText(teamName);

        mButtonPrev = (ImageButton) findViewById(R.id.ButtonPrev);
        mButtonPrev.setOnClickListener(this);
        mButtonNext = (ImageButton) findViewById(R.id.ButtonNext);
        mButtonNext.setOnClickListener(this);

        if (mNavButtonRight != null) {
            mNavButtonRight.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The scoreboard opens only after a feed has loaded with a scoreboard url, which is passed
        // on under the "url" extra.
        if (id == R.id.NavButtonRight) {
            if (mLeagueModel != null && mLeagueModel.getScoreBoardUrl() != null) {
                Intent intent = ActivityUtil.createIntent(mContext,
                        ScoreBoardActivity.class);
                intent.putExtra("url", mLeagueModel.getScoreBoardUrl());
                startActivity(intent);
            }

        } else if (id == R.id.ButtonPrev && mLeagues != null) {
            showPreviousLeague();
        } else if (id == R.id.ButtonNext && mLeagues != null) {
            showNextLeague();
        }
    }

    @Override
    protected void onRetryUrl(String url) {
        // Refetches mFeedUrl with a new task and stores it, so onPause can cancel this one too.
        mTask = (FantasyCastJSONTask) new FantasyCastJSONTask()
                .execute(mFeedUrl);
    }

    private void showNextLeague() {
        // Next slides left. A fresh copy of the details layout is added and shown, then
        // resetSwitcher drops the old view and rebinds the fields before showLeague fills them.
        mViewSwitcher.setInAnimation(mAnimSlideLeftIn);
        mViewSwitcher.setOutAnimation(mAnimSlideLeftOut);
        mViewSwitcher.addView(mInflater.inflate(
                R.layout.league_switcher_details, null));
        mViewSwitcher.showNext();
        resetSwitcher();
        // Wraps around: with 3 leagues, index 2 goes to 0.
        if (mCurrentLeague < mLeagues.size() - 1) {
            mCurrentLeague++;
        } else {
            mCurrentLeague = 0;
        }
        showLeague(mCurrentLeague);
    }

    private void showPreviousLeague() {
        mViewSwitcher.setInAnimation(mAnimSlideRightIn);
        mViewSwitcher.setOutAnimation(mAnimSlideRightOut);
        mViewSwitcher.addView(mInflater.inflate(
                R.layout.league_switcher_details, null));
        mViewSwitcher.showNext();
        resetSwitcher();
        // Wraps the other way: with 3 leagues, index 0 goes to 2.
        if (mCurrentLeague > 0) {
            mCurrentLeague--;
        } else {
            mCurrentLeague = mLeagues.size() - 1;
        }
        showLeague(mCurrentLeague);
    }

    private void resetSwitcher() {
        // With two children, index 0 is the view just left, so it is removed and the label and
        // button fields are pointed at the new current view. The click listeners are set again
        // because the new buttons come from a fresh inflate.
        if (mViewSwitcher.getChildCount() > 1) {
            mViewSwitcher.setOutAnimation(null);
            mViewSwitcher.setInAnimation(null);
            mViewSwitcher.removeViewAt(0);
            View currentView = mViewSwitcher.getCurrentView();
            mLeagueName = (TextView) currentView.findViewById(R.id.LeagueName);
            mTeamName = (TextView) currentView.findViewById(R.id.TeamName);
            mButtonPrev = (ImageButton) currentView.findViewById(R.id.ButtonPrev);
            mButtonPrev.setOnClickListener(this);
            mButtonNext = (ImageButton) currentView.findViewById(R.id.ButtonNext);
            mButtonNext.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        // The fetch is cancelled on pause so onPostExecute cannot touch views after the activity
        // leaves the foreground. onResume refetches it.
        onCancelFantaysCastTask();
        super.onPause();
    }

    @Override
    protected void onResume() {
        findViewById(R.id.WebView);
        super.onResume();
        // The task is cleared only when onPause cancelled an unfinished fetch.
        if (mTask == null && mFeedUrl != null) {
            onRetryUrl(mFeedUrl);
        }
    }

    private void onCancelFantaysCastTask() {
        // Only a RUNNING task is cancelled and cleared. A finished task stays set, so onResume
        // does not refetch data already shown.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
            hideLoading();
            mTask = null;
        }
    }

    private class FantasyCastJSONTask extends
            AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A null return is handled as a connection error in onPostExecute.
            return Network.getJSONFromUrl(params[0], getApplicationContext());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                GoLog.i(TAG, result.toString());
                mLeagueModel = new FantasyCastScreenModel(result);
                // A feed that carries its own error shows the error dialog and leaves the league
                // list unchanged.
                if (mLeagueModel.hasError()) {
                    setErrorModel(mLeagueModel.getError());
                    showDialog(R.id.DIALOG_ERROR);
                } else {
                    if (mNavButtonRight != null) {
                        ((ImageButton) mNavButtonRight)
                                .setImageResource(R.drawable.scores);
                        mNavButtonRight.setVisibility(View.VISIBLE);
                        // The scores button is always shown after a good feed but is enabled only
                        // when the model has a scoreboard url.
                        mNavButtonRight.setEnabled(mLeagueModel
                                .getScoreBoardUrl() != null);
                    }

                    mLeagues = mLeagueModel.getLeagues();
                    // An empty list shows nothing. showLeague also ignores an index outside the
                    // list, such as an on-load index of 5 with 3 leagues.
                    if (mLeagues.size() > 0) {
                        if (mCurrentLeague < 0) {
                            mCurrentLeague = mLeagueIndexOnLoad;
                        }

                        showLeague(mCurrentLeague);
                    }

                    // With 0 or 1 league there is nothing to cycle through, so both buttons are
                    // removed from the layout.
                    if (mLeagues.size() < 2) {
                        mButtonNext.setVisibility(View.GONE);
                        mButtonPrev.setVisibility(View.GONE);
                    }

                }

            } else {
                // A reply that was not a feed offers Retry, which fetches mFeedUrl again.
                setErrorModel(new GoAsyncError("Connection Error",
                        "There was an error retrieving data from the server. Please try again soon.", mFeedUrl));
                showDialog(R.id.DIALOG_ERROR);
            }
            // Loading is hidden on every path, whether the feed failed, reported an error or
            // succeeded.
            hideLoading();
        }

        @Override
        protected void onCancelled() {
            // cancel(true) skips onPostExecute, so the loading indicator is hidden here instead.
            hideLoading();
            super.onCancelled();
        }
    }

    private void showLeague(int index) {
        // The bounds and null checks make this do nothing before the feed loads or when the index
        // is out of range.
        if (index >= 0 && mLeagues != null && index < mLeagues.size()) {
            FantasyCastLeagueModel league = mLeagues.get(index);

            if (league != null) {
                GoLog.i(TAG,
                        "showLeague : league = " + league + " : leaugeName = "
                                + league.getLeagueName());
                mLeagueName.setText(league.getLeagueName());
                mTeamName.setText(league.getTeamName());
                // The league's feed page goes into the activity's WebView, and the labels use the
                // fields that resetSwitcher last bound.
                EspnWebView webview = (EspnWebView) findViewById(R.id.WebView);
                webview.loadUrl(league.getFeedUrl());
            }
        }

    }
}
