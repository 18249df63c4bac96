/*
 * Shows a swipeable gallery of matchup cards and keeps the selected card current by polling in the
 * background. setItems wraps the model list in the inner adapter, whose getView fills a ViewHolder
 * and stores each item's draft, reactivation, date and bye values as tags on the card view.
 * Selecting a card runs refreshItem, which reads those tags and may post a delayed REFRESH_ITEM
 * message. The handler then starts a fetch and reschedules itself for whichever card is selected,
 * until cancelUpdates removes the message and cancels the task. Fetches run in
 * onGoAsyncTaskDoInBackground and their results are written into the selected card's holder by
 * onGoAsyncTaskCompleted; init must run before setItems because it finds the gallery and sets the
 * inflater.
 */
package com.zenvevex.espn.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTask;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.views.GoPageIndicator;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.activity.FantasyCastActivity;
import com.zenvevex.espnfantasylm.activity.LeagueActivity;
import com.zenvevex.espnfantasylm.model.MatchupDataModel;
import com.zenvevex.espnfantasylm.model.MatchupItemModel;
import com.zenvevex.espnfantasylm.util.EmailLMAsyncResult;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own listener for both the async tasks it starts and the gallery's selection
 * changes, so every callback lands on this one instance.
 */
public class MatchupGallery extends RelativeLayout implements GoAsyncTask.GoAsyncTaskListener, AdapterView.OnItemSelectedListener {

    /**
     * Caches the subviews of one card so a reused view skips findViewById. seasonId and leagueId
     * record which league the card shows now; onGoAsyncTaskCompleted compares leagueId with the
     * fetched data before writing into the card.
     */
    class ViewHolder {
        /**
         * Index 0, 1 and 2 hold Button01, Button02 and Button03; binding hides any slot past the
         * item's own button count.
         */
        List<Button> buttons = new ArrayList<Button>();
        TextView leagueTitle;
        TextView awayTeam;
        TextView homeTeam;
        TextView awayScore;
        TextView homeScore;
        TextView awayDetails;
        TextView homeDetails;
        TextView teamRank;
        Integer seasonId;
        Integer leagueId;
    }

    /**
     * Serves the item list to the gallery and handles two kinds of taps: the action buttons on a
     * card (onClick) and the card itself (onItemClick).
     */
    public class MatchupGalleryAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

        /**
         * Held by reference as passed in; getCount and getItem read it directly.
         */
        private List<MatchupItemModel> mItems;

        public MatchupGalleryAdapter(List<MatchupItemModel> items) {
            super();

            this.mItems = items;
        }

        @Override
        public int getCount() {
            return this.mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across a new item list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when the gallery has none to reuse; a reused view already
            // carries its holder under TAG_MATCHUP_ITEM_HOLDER.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.matchup_gallery_item, null);

                holder = new ViewHolder();
                holder.buttons.add(0, (Button) convertView.findViewById(R.id.Button01));
                holder.buttons.add(1, (Button) convertView.findViewById(R.id.Button02));
                holder.buttons.add(2, (Button) convertView.findViewById(R.id.Button03));
                for (Button button : holder.buttons) {
                    // The adapter is the listener for every card button, and onClick picks the
                    // action from the button's text rather than its slot.
                    button.setOnClickListener(this);
                }

                float screenDensity = MatchupGallery.this.getResources().getDisplayMetrics().density;
                int absoluteWidth = MatchupGallery.this.getResources().getDisplayMetrics().widthPixels;

                // The card is 80 pixels narrower than the screen, so neighbouring cards show at
                // the edges; for example, a 480-pixel-wide screen gives a 400-pixel card.
                convertView.setLayoutParams(new Gallery.LayoutParams(absoluteWidth - 80, LayoutParams.WRAP_CONTENT));

                holder.leagueTitle = (TextView) convertView.findViewById(R.id.LeagueTitle);
                holder.awayTeam = (TextView) convertView.findViewById(R.id.AwayTeam);
                holder.homeTeam = (TextView) convertView.findViewById(R.id.HomeTeam);
                holder.awayScore = (TextView) convertView.findViewById(R.id.AwayTeamScore);
                holder.homeScore = (TextView) convertView.findViewById(R.id.HomeTeamScore);
                holder.awayDetails = (TextView) convertView.findViewById(R.id.AwayTeamDetails);
                holder.homeDetails = (TextView) convertView.findViewById(R.id.HomeTeamDetails);
                holder.teamRank = (TextView) convertView.findViewById(R.id.TeamRank);

                // The holder goes under its own tag key so it does not clash with the other keyed
                // tags set on the same view below.
                convertView.setTag(R.id.TAG_MATCHUP_ITEM_HOLDER, holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag(R.id.TAG_MATCHUP_ITEM_HOLDER);
            }

            MatchupItemModel item = (MatchupItemModel) getItem(position);

            // The ids are copied first because the button loop writes them into each button's tags
            // as strings.
            holder.seasonId = item.getSeasonId();
            holder.leagueId = item.getLeagueId();

            // Slots up to the item's button count are shown, enabled and tagged; the rest are
            // hidden. For example, an item with two buttons shows Button01 and Button02 and hides
            // Button03.
            for (int i = 0; i < holder.buttons.size(); i++) {

                if (i<item.getButtons().size()) {
                    String buttonText = item.getButtons().get(i);
                    GoLog.i(TAG, "buttonText = " + buttonText);
                    holder.buttons.get(i).setVisibility(View.VISIBLE);
                    holder.buttons.get(i).setEnabled(true);
                    holder.buttons.get(i).setText(buttonText);
                    // Each button carries the item's URLs, names and ids as tags, so onClick can
                    // act using only the button it receives.
                    holder.buttons.get(i).setTag(R.id.TAG_MATCHUP_ITEM_FEED_URL, item.getFeedUrl());
                    holder.buttons.get(i).setTag(R.id.TAG_MATCHUP_ITEM_TEAM_NAME, item.getTeamName());
                    holder.buttons.get(i).setTag(R.id.TAG_MATCHUP_ITEM_LEAGUE_NAME, item.getLeaugeName());
                    holder.buttons.get(i).setTag(R.id.TAG_MATCHUP_ITEM_EMAIL_LM_URL, item.getEmailLMUrl());
                    holder.buttons.get(i).setTag(R.id.TAG_MATCHUP_ITEM_LEAGUE_ID, holder.leagueId.toString());
                    holder.buttons.get(i).setTag(R.id.TAG_MATCHUP_ITEM_SEASON_ID, holder.seasonId.toString());

                    // If the email flag is already saved for this season and league, the button is
                    // disabled and relabelled; the new label no longer matches EMAIL_LM_STRING, so
                    // later label checks skip it.
                    if (EMAIL_LM_STRING.equalsIgnoreCase(buttonText)
                            && ESPNFantasyLMApplication.getEmailLMFlag(holder.seasonId, holder.leagueId, MatchupGallery.this.getContext())) {
                        holder.buttons.get(i).setEnabled(false);
                        holder.buttons.get(i).setText("LM has been emailed");
                    }
                    GoLog.i(TAG, "now set to:" + holder.buttons.get(i).getText());
                }
                else {
                    holder.buttons.get(i).setVisibility(View.GONE);
                }
            }
            holder.leagueTitle.setText(item.getLeaugeName());

            // The "Bye Week" placeholder name is shown as blank text.
            if (item.getAwayTeamName().equals("Bye Week")) {
                holder.awayTeam.setText("");
            }
            else {
                holder.awayTeam.setText(item.getAwayTeamName());
            }

            if (item.getHomeTeamName().equals("Bye Week")) {
                holder.homeTeam.setText("");
            }
            else {
                holder.homeTeam.setText(item.getHomeTeamName());
            }

            holder.awayScore.setText(item.getAwayTeamScore());
            holder.homeScore.setText(item.getHomeTeamScore());

            // An empty detail line hides its row, so the card does not keep an empty gap.
            if (item.getAwayTeamDetailLine().equals("")) {
                holder.awayDetails.setVisibility(View.GONE);
            }
            else {
                holder.awayDetails.setVisibility(View.VISIBLE);
                holder.awayDetails.setText(item.getAwayTeamDetailLine());
            }

            if (item.getHomeTeamName().equals("")) {
                holder.homeDetails.setVisibility(View.GONE);
            }
            else {
                holder.homeDetails.setVisibility(View.VISIBLE);
                holder.homeDetails.setText(item.getHomeDetailsLine());
            }

            // rotisserie and season point leagues display the team rank
            if (item.getLeagueType() == MatchupItemModel.FantasyLeagueType.FantasyRotoLeagueType
                    || item.getLeagueType() == MatchupItemModel.FantasyLeagueType.FantasySeasonPointLeagueType) {

                holder.teamRank.setText(item.getTeamRank());
                holder.teamRank.setVisibility(View.VISIBLE);
            }

            // The values refreshItem needs are stored on the card view itself, so it can decide
            // whether to poll from the selected view alone; the two dates are read back as Long
            // and compared with the current time in milliseconds.
            convertView.setTag(R.id.TAG_MATCHUP_ITEM_MODEL, item);
            convertView.setTag(R.id.TAG_MATCHUP_ITEM_DRAFTED, item.isDrafted());
            convertView.setTag(R.id.TAG_MATCHUP_ITEM_REACTIVATED, item.isReactivated());
            convertView.setTag(R.id.TAG_MATCHUP_ITEM_DATEDRAFT, item.getDateDraft());
            convertView.setTag(R.id.TAG_MATCHUP_ITEM_DATEFIRSTGAME, item.getFirstGameTime());
            convertView.setTag(R.id.TAG_MATCHUP_ITEM_BYE, item.isByeWeek());
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only the three card buttons are handled, and their text decides the action.
            if (v.getId() == R.id.Button01 || v.getId() == R.id.Button02 || v.getId() == R.id.Button03) {
                String buttonText = ((Button) v).getText().toString();
                // The email button reads the URL, season and league from its tags and asks for
                // confirmation first. The task gets them in that order, and
                // onGoAsyncTaskDoInBackground reads them as params[0], params[1] and params[2].
                if (EMAIL_LM_STRING.equalsIgnoreCase(buttonText)) {
                    final String emailLMUrl = (String) v.getTag(R.id.TAG_MATCHUP_ITEM_EMAIL_LM_URL);
                    final String seasonId = (String) v.getTag(R.id.TAG_MATCHUP_ITEM_SEASON_ID);
                    final String leagueId = (String) v.getTag(R.id.TAG_MATCHUP_ITEM_LEAGUE_ID);
                    // Without an email URL on the button, the tap does nothing.
                    if (emailLMUrl != null) {
                        new AlertDialog.Builder(MatchupGallery.this.getContext())
                        .setMessage("Would you like to send an automated email reminder to your League Manager to reactivate your league?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // mNTListener is this MatchupGallery, so the result comes back
                                // through onGoAsyncTaskCompleted.
                                GoAsyncTaskManager.executeTask(R.id.EmailLMTask, MatchupGallery.this.mNTListener,
                                        emailLMUrl, seasonId, leagueId);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                    }
                }
                else {
                    // Any other label opens LeagueActivity with the button's text as the initial
                    // tab, so a button's label must match a tab name there.
                    Intent intent = new Intent();
                    String feedURL = (String) v.getTag(R.id.TAG_MATCHUP_ITEM_FEED_URL);
                    String teamName = (String) v.getTag(R.id.TAG_MATCHUP_ITEM_TEAM_NAME);
                    String leagueName = (String) v.getTag(R.id.TAG_MATCHUP_ITEM_LEAGUE_NAME);
                    intent.setClass(MatchupGallery.this.getContext(), LeagueActivity.class);
                    intent.putExtra("url", feedURL);
                    intent.putExtra("title", teamName);
                    intent.putExtra("subtitle", leagueName);
                    String initialTab = buttonText;
                    // The reactivate button opens the "League Settings" tab instead and sets the
                    // application's force-main-menu-reload flag.
                    if (REACTIVATE_LEAGUE_STRING.equalsIgnoreCase(buttonText)) {
                        ESPNFantasyLMApplication.setForceMainMenuReload(true);
                        initialTab = "League Settings";
                    }
                    intent.putExtra("initialTab", initialTab);

                    ((Activity)MatchupGallery.this.getContext()).startActivity(intent);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoLog.i(TAG, "onItemClick");
            MatchupItemModel item = (MatchupItemModel) getItem(position);
            // A tapped card opens FantasyCastActivity only for drafted items; taps on undrafted
            // cards are ignored. The card's position is passed as the league index to load.
            if (item.isDrafted()) {
                String teamName = item.getTeamName();
                String leagueName = item.getLeaugeName();

                Intent intent = new Intent();
                intent.setClass(MatchupGallery.this.getContext(), FantasyCastActivity.class);
                intent.putExtra("url", item.getNavUrl());
                intent.putExtra("league", leagueName);
                intent.putExtra(FantasyCastActivity.EXTRA_KEY_TEAM_NAME, teamName);
                intent.putExtra(FantasyCastActivity.EXTRA_KEY_LEAGUE_INDEX_ON_LOAD, position);

                ((Activity)MatchupGallery.this.getContext()).startActivity(intent);
            }
        }

    }

    private static final String TAG = "MatchupGallery";
    /**
     * Fallback JSON used when the network call returns null, so a MatchupDataModel is still built
     * from a well-formed object that carries an error block.
     */
    private static final String SERVER_ERROR_1 = "{\"error\":{\"title\":\"Connection Error\",\"text\":\"There was an error retrieving data from the server. Please try again soon.\"}}";
    /**
     * Button labels are compared with these constants, ignoring case, to choose what a tap does.
     */
    private static final String EMAIL_LM_STRING = "Email LM a Reminder";
    private static final String REACTIVATE_LEAGUE_STRING = "Reactivate League";
    /**
     * The expected first response line from the email request, compared ignoring case.
     */
    private static final String SUCCESS_RESPONSE = "success";

    private static final int REFRESH_ITEM = 1;

    private LayoutInflater mInflater;
    private ProgressBar mProgressBar;
    private FantasyGallery mGallery;
    private MatchupGalleryAdapter mAdapter;
    private int mRefreshInterval = 30; // in seconds
    /**
     * Multiplied by 350 in refreshItem, so the default gives a 700 ms wait after a selection
     * before the first fetch.
     */
    private int mItemRefreshInterval = 2;
    private GoPageIndicator mPageIndicator;

    /**
     * A named reference to this view, so anonymous inner classes can pass the gallery as the task
     * listener.
     */
    private GoAsyncTask.GoAsyncTaskListener mNTListener = this;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view,
     * normally the UI thread, so handleMessage and the task start run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case REFRESH_ITEM:
                    int position = msg.arg1;
                    // An arg1 of -1 is what the handler posts for its own repeats; refreshItem
                    // posts a real position.
                    if (position==-1) { // -1 means refresh whichever item is currently selected
                        position = mGallery.getSelectedItemPosition();
                    }

                    final MatchupItemModel item = (MatchupItemModel) mAdapter.getItem(position);
                    GoAsyncTaskManager.executeTask(R.id.MatchupGalleryTask, mNTListener, item.getDataUrl());

                    // Pending refreshes are dropped before one new message is posted, so only one
                    // poll is ever scheduled. The delay is mRefreshInterval seconds in
                    // milliseconds, kept in long by 1000L; 30 gives 30000 ms.
                    mHandler.removeMessages(REFRESH_ITEM);

                    Message newMsg = mHandler.obtainMessage(REFRESH_ITEM);
                    newMsg.arg1 = -1;
                    mHandler.sendMessageDelayed(newMsg, mRefreshInterval*1000L);
                    break;
            }
        }
    };

    public MatchupGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchupGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called after the layout holding GalleryWidget and GalleryProgressBar is attached,
     * and before setItems, which uses mGallery. intervalSec replaces the 30-second default.
     */
    public void init(LayoutInflater inflater, GoPageIndicator pageInidcator, int intervalSec) {
        mInflater = inflater;
        mGallery = (FantasyGallery) findViewById(R.id.GalleryWidget);
        mGallery.setOnItemSelectedListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.GalleryProgressBar);
        mProgressBar.setVisibility(View.GONE);

        mPageIndicator = pageInidcator;
        mRefreshInterval = intervalSec;
    }

    /**
     * Empty override, so pressed-state changes are not passed on to RelativeLayout's handling.
     */
    @Override
    public void setPressed(boolean pressed) {
    }

    /**
     * Each call builds a new adapter over the given list. The gallery as a whole is not clickable,
     * but item taps still go to the adapter. The page indicator is set up only for two or more
     * items; with zero or one item it is hidden.
     */
    public void setItems(List<MatchupItemModel> items) {
        mAdapter = new MatchupGalleryAdapter(items);
        mGallery.setAdapter(mAdapter);
        mGallery.setClickable(false);
        mGallery.setOnItemClickListener(mAdapter);

        if (mPageIndicator != null) {
            if (mAdapter.getCount() > 1) {
                mPageIndicator.init(mAdapter.getCount(), 0);
            }
            else {
                mPageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops polling by removing the pending message and cancelling any running fetch. Without this
     * call, the handler keeps rescheduling itself every mRefreshInterval seconds.
     */
    public void cancelUpdates() {
        mHandler.removeMessages(REFRESH_ITEM);
        GoAsyncTaskManager.cancelTask(R.id.MatchupGalleryTask);
    }

    /**
     * Called by the gallery on each selection change.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // refresh the selected item
        refreshItem(position, view);

        // Set the page indicator position
        if (mPageIndicator != null && mPageIndicator.getVisibility() == View.VISIBLE) {
            mPageIndicator.setSelection(position);
        }
    }

    /**
     * The null check covers calls made before init has found the gallery.
     */
    public void refreshCurrentItem() {
        if (mGallery!=null) {
            refreshItem(mGallery.getSelectedItemPosition(), mGallery.getSelectedView());
        }
    }

    /**
     * Negative positions and null views are ignored. Pending refreshes are always removed first,
     * so a fast swipe restarts the delay and a card that needs no refresh stops polling. Missing
     * tags default to not drafted, reactivated, dates at Long.MAX_VALUE and bye unknown, and these
     * defaults lead to no refresh.
     */
    public void refreshItem(int position, View view) {
        if(position >= 0 && view != null) {
            mHandler.removeMessages(REFRESH_ITEM);

            Date now = new Date();

            // this has to be an object because they are stored in the view
            Boolean drafted = false;
            if(view.getTag(R.id.TAG_MATCHUP_ITEM_DRAFTED) != null) {
                drafted = (Boolean) view.getTag(R.id.TAG_MATCHUP_ITEM_DRAFTED);
            }

            Boolean reactivated = true;
            if(view.getTag(R.id.TAG_MATCHUP_ITEM_REACTIVATED) != null) {
                reactivated = (Boolean) view.getTag(R.id.TAG_MATCHUP_ITEM_REACTIVATED);
            }

            long dateDraft = Long.MAX_VALUE;
            if(view.getTag(R.id.TAG_MATCHUP_ITEM_DATEDRAFT) != null) {
                dateDraft = (Long) view.getTag(R.id.TAG_MATCHUP_ITEM_DATEDRAFT);
            }

            long dateFirstGame = Long.MAX_VALUE;
            if(view.getTag(R.id.TAG_MATCHUP_ITEM_DATEFIRSTGAME) != null) {
                dateFirstGame = (Long) view.getTag(R.id.TAG_MATCHUP_ITEM_DATEFIRSTGAME);
            }

            Boolean bye = null;
            if(view.getTag(R.id.TAG_MATCHUP_ITEM_BYE) != null) {
                bye = (Boolean) view.getTag(R.id.TAG_MATCHUP_ITEM_BYE);
            }

            // refresh regular weeks, undrafted leagues past their draft date and inactive leagues
            boolean refresh = (bye != null && !bye)
                    || (!drafted && now.getTime() > dateDraft)
                    || !reactivated;

            // Worked cases: a bye tag of false refreshes. An undrafted league whose draft time has
            // passed refreshes. A drafted, reactivated bye week does not refresh, so nothing is
            // posted and polling stops on that card.
            if (refresh) {
                // We wait for the transition to stop and then refresh data
                Message msg = mHandler.obtainMessage(REFRESH_ITEM);
                msg.arg1 = position;
                // 2 × 350 = 700 ms after the selection, then the handler's own repeats take over.
                mHandler.sendMessageDelayed(msg, mItemRefreshInterval*350);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Results are written into whichever card is selected when the result arrives, and only when
     * its holder's leagueId equals the result's.
     */
    @Override
    public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult result) {
        if (taskId == R.id.MatchupGalleryTask) {
            MatchupDataModel matchupData = (MatchupDataModel) result;

            View view = mGallery.getSelectedView();
            ViewHolder holder = (ViewHolder)view.getTag(R.id.TAG_MATCHUP_ITEM_HOLDER);

            if (holder.leagueId == matchupData.getLeagueId()){
                // The same slot rule as getView. Only visibility and text change here; the button
                // tags and enabled state set by getView stay as they were.
                for (int i=0; i<holder.buttons.size(); i++) {
                    if (i<matchupData.getButtons().size()){
                        String buttonText = matchupData.getButtons().get(i);
                        GoLog.i(TAG, "buttonText = " + buttonText);

                        holder.buttons.get(i).setVisibility(View.VISIBLE);
                        holder.buttons.get(i).setText(buttonText);
                        GoLog.i(TAG, "now set to:" + holder.buttons.get(i).getText());
                        if (EMAIL_LM_STRING.equalsIgnoreCase(buttonText)
                         && ESPNFantasyLMApplication.getEmailLMFlag(holder.seasonId, holder.leagueId, MatchupGallery.this.getContext())) {
                            holder.buttons.get(i).setEnabled(false);
                            holder.buttons.get(i).setText("LM has been emailed");
                        }

                    }
                    else {
                        holder.buttons.get(i).setVisibility(View.GONE);
                    }
                }
                // A null away name leaves the away name and details as they were. A null away
                // score, by contrast, blanks the score.
                if (matchupData.getAwayTeamName() != null) {
                    if (matchupData.getAwayTeamName().equals("Bye Week")) {
                        holder.awayTeam.setText("");
                    }
                    else {
                        holder.awayTeam.setText(matchupData.getAwayTeamName());
                    }
                    if (matchupData.getAwayTeamDetailLine() != null && ! matchupData.getAwayTeamDetailLine().equals("")) {
                        holder.awayDetails.setVisibility(View.VISIBLE);
                        holder.awayDetails.setText(matchupData.getAwayTeamDetailLine());
                    }
                    else {
                        holder.awayDetails.setVisibility(View.GONE);
                    }
                }

                if (matchupData.getAwayTeamScore() == null) {
                    holder.awayScore.setText("");
                }
                else {
                    holder.awayScore.setText(matchupData.getAwayTeamScore());
                }

                if (matchupData.getHomeTeamName() != null) {
                    // Besides "Bye Week", a home name of "Not Drafted" is also shown blank.
                    if (matchupData.getHomeTeamName().equals("Bye Week") || matchupData.getHomeTeamName().equals("Not Drafted")) {
                        holder.homeTeam.setText("");
                    }
                    else {
                        holder.homeTeam.setText(matchupData.getHomeTeamName());
                    }

                    if (matchupData.getHomeTeamName().equals("")) {
                        holder.homeDetails.setVisibility(View.GONE);
                    }
                    else if (matchupData.getHomeTeamDetailLine() != null) {
                        holder.homeDetails.setVisibility(View.VISIBLE);
                        holder.homeDetails.setText(matchupData.getHomeTeamDetailLine());
                    }
                }

                // A null home score leaves the previous score text in place.
                if (matchupData.getHomeTeamScore() != null) {
                    holder.homeScore.setText(matchupData.getHomeTeamScore());
                }
            }
        }
        else if (taskId == R.id.EmailLMTask) {
            // On success, the flag for the result's season and league is saved first, so the check
            // below, which reads it back for the selected card's ids, finds it and disables any
            // matching email button.
            if (! result.hasError()) {
                View view = mGallery.getSelectedView();
                ViewHolder holder = (ViewHolder)view.getTag(R.id.TAG_MATCHUP_ITEM_HOLDER);
                EmailLMAsyncResult emailResult = (EmailLMAsyncResult) result;
                ESPNFantasyLMApplication.setEmailLMFlag(emailResult.getSeasonId(), emailResult.getLeagueId(), this.getContext());
                for (int i=0; i<holder.buttons.size(); i++) {
                    String buttonText = (String) holder.buttons.get(i).getText();
                    if (EMAIL_LM_STRING.equalsIgnoreCase(buttonText)
                     && ESPNFantasyLMApplication.getEmailLMFlag(holder.seasonId, holder.leagueId, this.getContext())) {
                        holder.buttons.get(i).setEnabled(false);
                        holder.buttons.get(i).setText("LM has been emailed");
                    }
                }
            }
        }
    }

    @Override
    public void onGoAsyncTaskError(int taskId, GoAsyncError error) {
    }

    @Override
    public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId,
            String... params) {
        // Stays null only when the fallback JSON itself cannot be parsed.
        GoAsyncResult gar = null;

        if(taskId==R.id.MatchupGalleryTask){
           // params[0] is the data URL passed from the handler.
           JSONObject jsonResponse = Network.getJSONFromUrl(params[0], getContext());

           if(jsonResponse==null) {
               try {
                   jsonResponse = new JSONObject(SERVER_ERROR_1);
               } catch (JSONException e) {
                   return gar;
               }
           }
           GoLog.i(TAG, jsonResponse.toString());
           gar = new MatchupDataModel(jsonResponse);
        }
        else if (taskId==R.id.EmailLMTask) {
            // Integer.valueOf throws NumberFormatException if the season or league tag text is not
            // numeric.
            gar = new EmailLMAsyncResult();
            EmailLMAsyncResult emailGar = (EmailLMAsyncResult) gar;
           int seasonId = Integer.valueOf(params[1]);
           int leagueId = Integer.valueOf(params[2]);
           String[] responses = Network.getStringFromUrl(params[0]);
           String emailLMResponse = responses[0];
           // Only the first response string is checked, ignoring case, so "SUCCESS" also counts;
           // any other text sets an error, but the ids are set either way.
           if (!SUCCESS_RESPONSE.equalsIgnoreCase(emailLMResponse)) {
               GoAsyncError error = new GoAsyncError("EMail LM error",
                       "Error emailing the LM",
                       params[0]);
               emailGar.setError(error);
           }
           emailGar.setLeagueId(leagueId);
           emailGar.setSeasonId(seasonId);
        }
        else {
            // Any other task id gets an empty result.
            gar = new GoAsyncResult();
        }

        return gar;
    }

    @Override
    public void showLoading() {
        // Shows the progress bar that init hid; hideLoading hides it again.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }
}
