/*
 * Shows a scoreboard of game "chiclets" grouped under date headers and keeps their status and
 * scores updated. A configuration feed is loaded first, and its "dataFeed" URL is then fetched to
 * build the layout. After that, a timed Handler message repeatedly fetches "refreshURL" to update
 * started games in place. The three background tasks share the async callbacks and are told apart
 * by task id. Fields set by the feed step (scoreBoardJSON, baseUrl, pattern) must be in place
 * before chiclets are built or refreshed. Tapping a chiclet opens ScoresDetailsActivity for that
 * game.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncJsonResult;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.imageloader.ImageLoader;
import com.zenvevex.android.commons.imageloader.ImageToLoad;
import com.zenvevex.android.commons.util.JSONUtil;
import com.zenvevex.android.commons.views.GoLinearLayout;
import com.zenvevex.android.commons.views.GoTextView;
import com.zenvevex.android.commons.views.OnLayoutListener;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;
import com.zenvevex.espnfantasylm.util.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreBoardActivity extends EspnBaseActivity implements View.OnClickListener
{
    /**
     * Stored as each chiclet's view tag when the chiclet is filled in, so that onClick can recover
     * the game id and the logo URL template for the tapped view.
     */
    public class ChickletData
    {
        private String mId;
        private String mLogoUrl;
        
        public ChickletData(String id, String logoUrl)
        {
            mId = id;
            mLogoUrl = logoUrl;
        }
        
        public String getId()
        {
            return mId;
        }
        
        public String getLogoUrl()
        {
            return mLogoUrl;
        }
    }
    
    private static final String TAG = "ScoreboardActivity";
    /**
     * The only message the refresh handler acts on; other message codes are ignored.
     */
    protected static final int MSG_REFRESH = 100;
    protected GoLinearLayout mActivityContentLayout;
    /**
     * Configuration returned by the feed task. It supplies "teams" (favourites per sport),
     * "refreshURL" and "game_prefix" to later steps, so it stays null until the first feed load
     * succeeds.
     */
    protected JSONObject scoreBoardJSON;
    /**
     * Header of the date marked "today". Its layout events scroll the list so that this header
     * sits at the top.
     */
    protected View mTodayHeader = null;
    protected View.OnClickListener mOnClickListener;
    /**
     * Taken from assetsURLs.defaultAssetDictionary in the feed and combined in updateChicletView
     * to build logo URLs. Both default to "" when missing.
     */
    private String baseUrl;
    private String pattern;
    protected ImageLoader mImageLoader;
    protected String mFeedUrl;
    /**
     * Seconds between live refreshes, read from the data feed. A value of zero or below means no
     * refresh is scheduled.
     */
    protected int mRefreshRate;
    /**
     * Set in onPause so that a data load finishing while the activity is paused does not schedule
     * a refresh.
     */
    protected boolean isPaused;
    
    /**
     * Attached only to the today header. Each time that header reports a layout, the ScrollView is
     * moved so the header's top is at the top of the visible area.
     */
    protected OnLayoutListener mOnLayoutListener = new OnLayoutListener()
    {
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b)
        {
            ScrollView sv = (ScrollView) findViewById(R.id.ScrollView);
            if (sv != null && mTodayHeader != null)
            {
                sv.scrollTo(0, mTodayHeader.getTop());
            }
        }
    };
    
    /**
     * Runs on the thread that created the activity. A MSG_REFRESH starts the refresh task with the
     * feed's "refreshURL", and the result lands in updateToday, which schedules the next message.
     * This forms a loop that lasts until onPause removes pending messages.
     */
    protected Handler mRefreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_REFRESH:
                {
                    GoAsyncTaskManager.executeTask(R.id.ScoreBoardRefreshTask, ScoreBoardActivity.this, JSONUtil.getString("refreshURL", null, scoreBoardJSON));
                    break;
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Every chiclet gets this listener, so taps arrive in onClick below.
        mOnClickListener = this;
        // The title defaults to the sport abbreviation plus " Scoreboard", and a "title" extra
        // replaces it.
        String title = ESPNFantasyLMApplication.PRO_SPORT_ABBREV + " Scoreboard";
        if(getIntent().getStringExtra("title") != null)
        {
            title = getIntent().getStringExtra("title");
        }
        setContentView(R.layout.pro_scoreboard, title, R.layout.nav_bar);
        super.onCreate(savedInstanceState);
        mActivityContentLayout = (GoLinearLayout) findViewById(R.id.ActivityConentLayout);
        mImageLoader = new ImageLoader(mContext);
        mFeedUrl = getIntent().getStringExtra("url");
        // Starts the chain: the feed task, then the data task from the feed's "dataFeed", then
        // timed refreshes.
        GoAsyncTaskManager.executeTask(R.id.ScoreBoardFeedTask, this, mFeedUrl);
    }

    @Override
	public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId, String... params)
    {
        // A null URL yields a result with a null JSON object instead of a network call. The
        // completion handler then substitutes its built-in configuration.
        GoAsyncJsonResult base = new GoAsyncJsonResult(null);
        // only fetch when a url was given
        if (params[0] != null )
        {
            base = new GoAsyncJsonResult(Network.getJSONFromUrl(params[0], getApplicationContext()));
        }
        return base;
    }
    
	@Override
	public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult base)
	{
	    JSONObject data = ((GoAsyncJsonResult) base).getJSONobject();
	    // The substitution happens before the task id is checked, so a data or refresh task that
	    // returns nothing is also handed this configuration object.
	    if(data == null)
	    {
	        // fall back to a built-in feed configuration when nothing was returned
	        try 
	        {
    	        data = new JSONObject("{assetsURLs:{defaultAssetDictionary:{baseURL:\"http://static.sportsapp.example/i/teamlogos\",pattern:\"%@/mobile/sml/%@.png\"},flagsAssetDictionary:{baseURL:\"http://cdn.sportsapp.example\",pattern:\"golfonline/img/flags/%@.jpg\"},soccerAssetDictionary:{baseURL:\"http://assets.sportsapp.example\",pattern:\"design05/i/clubhouse/badges/%@.gif\"},eventsAssetDictionary:{baseURL:\"http://static.sportsapp.example/i/eventlogos\",pattern:\"%@.png\"}},omniture:{pageName:\"\",hier1:\"\",prop29:\"\",prop35:\"\",account:\"\"},backgroundColor:\"#005C9B\",headerColor:\"#004E84\",subheaderColor:\"#00558F\",highlightColor:\"#278EE5\",dataFeed:\"http://qa.sportsapp.example/mobilecache/nfl/apps/sc/events?id=null&version=1.5.1&timeOffset=-14400&langCode=EN\",refreshURL:\"http://qa.sportsapp.example/mobilecache/nfl/apps/sc/live?id=null&langCode=EN\",adSourceURL:\"http://qa.sportsapp.example/Adserver?Calldown&adTypes=iphoneapp_Banner;&url=/soccer/apps/wc/native/mainmenu/fixtures\",chicletCacheVersion:\"2010-02-02-T16:36:1.8792\",game_prefix:\"http://qa.sportsapp.example/nfl/fantasy/app/scores/game?gameId=\"}");
	        }
	        catch (JSONException ex) 
	        {
	            ex.printStackTrace();
	        }
	    }
	    // Each task id takes its own path. The feed result seeds configuration, the data result
	    // rebuilds the chiclet layout, and the refresh result patches existing chiclets.
	    if(taskId == R.id.ScoreBoardFeedTask)
	    {
	        if(data != null)
	        {
	            //error handle
	            if(base.hasError())
	            {
	                setErrorModel(base.getError());
	                showDialog(R.id.DIALOG_ERROR);
	            }
	            else
	            {
	                // The configuration is kept only when the task reports no error. On error, the
	                // earlier configuration, if any, stays in place.
	                scoreBoardJSON = data;
    	            //get the base url and pattern that will be needed to pull the images
    	            JSONObject assetURLs = JSONUtil.getJSONObject("assetsURLs", new JSONObject(), scoreBoardJSON);
    	            JSONObject defaultAssetDictionary = JSONUtil.getJSONObject("defaultAssetDictionary", new JSONObject(), assetURLs);
    	            baseUrl = JSONUtil.getString("baseURL", "", defaultAssetDictionary);
    	            pattern = JSONUtil.getString("pattern", "", defaultAssetDictionary);
    	            // If "dataFeed" is missing, a null URL is passed, and doInBackground then
    	            // returns an empty result.
    	            String dataFeedUrl = JSONUtil.getString("dataFeed", null, data);
    	            GoAsyncTaskManager.executeTask(R.id.ScoreBoardDataTask,this,dataFeedUrl);
	            }
	        }
	    }
	    else if(taskId == R.id.ScoreBoardDataTask)
	    {
	        if(data != null)
	        {
	            //error handle
                if(base.hasError())
                {
                    setErrorModel(base.getError());
                    showDialog(R.id.DIALOG_ERROR);
                }
                else
                {
                    updateChiclets(data);
                }
	        }
	    }
	    else if(taskId == R.id.ScoreBoardRefreshTask)
	    {
	        if(data != null)
            {
    	        //error handle
                if(base.hasError())
                {
                    setErrorModel(base.getError());
                    showDialog(R.id.DIALOG_ERROR);
                }
                else
                {
                    // A refresh result without "events" is treated as an empty list, which changes
                    // no chiclets but still reschedules the next refresh.
                    updateToday(JSONUtil.getJSONArray("events", new JSONArray(), data));
                }
            }
	    }
	    // hides the loading view
	    hideLoading();
	}
    
    @Override
    protected void onPause()
    {
        // Pending refresh messages are dropped and the feed and refresh tasks are cancelled, so no
        // new refresh cycle starts while paused.
        isPaused = true;
        mRefreshHandler.removeMessages(MSG_REFRESH);
        GoAsyncTaskManager.cancelTask(R.id.ScoreBoardFeedTask);
        GoAsyncTaskManager.cancelTask(R.id.ScoreBoardRefreshTask);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        isPaused = false;
        // The whole load chain restarts from the feed on every resume, which also rebuilds
        // chiclets from fresh data.
        GoAsyncTaskManager.executeTask(R.id.ScoreBoardFeedTask, this, mFeedUrl);
        super.onResume();
    }

    public void onClick(View v)
    {
        ChickletData data = (ChickletData) v.getTag();
        Intent intent = new Intent(mContext, ScoresDetailsActivity.class);
        // The detail URL is the feed's "game_prefix" followed by the tapped game's id, for example
        // prefix "…gameId=" and id "123" give "…gameId=123".
        intent.putExtra("url", JSONUtil.getString("game_prefix", null, scoreBoardJSON) + data.getId());
        intent.putExtra("title", getTitle());
        intent.putExtra("gameId", data.getId());
        intent.putExtra("logoUrl", data.getLogoUrl());
        startActivity(intent);
    }
    
    @Override
    protected void onRetryUrl(String url)
    {
        // A retry restarts from the feed step with the given URL, so the data load and refresh
        // scheduling follow from it as on first load.
        GoAsyncTaskManager.executeTask(R.id.ScoreBoardFeedTask, this, url);
    }
    
    /**
     * Try to reuse as many views as we can by only changing their params
     * @param data
     */
    protected void updateChiclets(JSONObject data)
    {
        try
        {
            // Children of the content layout follow the pattern header, rows, header, rows. For
            // example, dates with 3 and 2 events give header, row, row, header, row (5 children).
            JSONArray dates = JSONUtil.getJSONArray("dates", new JSONArray(), data);
            JSONObject favoriteTeams = JSONUtil.getJSONObject("teams", new JSONObject(), scoreBoardJSON);
            GoTextView sectionHeader;
            LinearLayout scoresRow = null;
            String dateString;
            // Read before building views so the refresh scheduled at the end uses this load's
            // rate. A missing value gives 0 and disables refresh.
            mRefreshRate = JSONUtil.getInt("refreshRate", 0, data);
            
            // Position in the content layout of the next child to fill. It advances by one per
            // header and per row as the walk proceeds.
            int childIndex = 0;
            for (int i = 0; i < dates.length(); i++)
            {
                JSONObject date = JSONUtil.getJSONObject(i, new JSONObject(), dates);
                // A child is reused only where it is of the kind needed; otherwise a new one is
                // put in its place and the old one moves on.
                if (childIndex < mActivityContentLayout.getChildCount() && mActivityContentLayout.getChildAt(childIndex) instanceof GoTextView)
                {
                    sectionHeader = (GoTextView) mActivityContentLayout.getChildAt(childIndex);
                    childIndex++;
                }
                else
                {
                    sectionHeader = (GoTextView) mInflater.inflate(R.layout.pro_scoreboard_section_header, null);
                    mActivityContentLayout.addView(sectionHeader, childIndex);
                    childIndex++;
                    // Only a newly inflated header can become the today header. A reused header
                    // keeps whatever today status and listener it had before.
                    if (JSONUtil.getBoolean("today", false, date))
                    {
                        mTodayHeader = sectionHeader;
                        sectionHeader.setOnLayoutListener(mOnLayoutListener);
                    }
                }
                
                dateString = JSONUtil.getString("date", "", date);
                sectionHeader.setText(dateString);
                
                JSONArray eventsArray = JSONUtil.getJSONArray("events", new JSONArray(), date);
                JSONArray favoriteTeamsArray;
                JSONArray changedTeamsArray;
                JSONObject team;
                boolean hasfavoriteTeam = false;
                //we need to reorder the array using a bubble sort as a favorite team could be at any time and we want it at the beginning of the section
                for(int j = 0; j < eventsArray.length(); j++)
                {
                    JSONObject event = JSONUtil.getJSONObject(j, new JSONObject(), eventsArray);
                    String sportAbbrev = JSONUtil.getString("sportAbbrev", "", event);
                    favoriteTeamsArray = JSONUtil.getJSONArray(sportAbbrev, new JSONArray(), favoriteTeams);
                    changedTeamsArray = JSONUtil.getJSONArray("teams", new JSONArray(), event);
                    for(int k = 0; k < changedTeamsArray.length(); k++)
                    {
                        team = JSONUtil.getJSONObject(k, null, changedTeamsArray);
                        String teamId = JSONUtil.getString("teamId", "", team);
                        // Scans this sport's favourite team ids from the end. A match ends the
                        // scan for the current team.
                        for(int favoriteIndex = favoriteTeamsArray.length() -1; favoriteIndex >= 0; favoriteIndex--)
                        {
                            hasfavoriteTeam = teamId.equals(JSONUtil.getString(favoriteIndex, "", favoriteTeamsArray));
                            if(hasfavoriteTeam)
                            {
                            	break;
                            }
                        }
                        if(hasfavoriteTeam)
                        {
                            // Adjacent swaps move event j to index 0 and shift the events before
                            // it right by one. With [A,B,C] and C a favourite, this gives [C,A,B].
                            // Because later matches are moved in front of earlier ones, favourites
                            // end up in reverse of their original order, so B and C both favourite
                            // yield [C,B,A].
                            for(int eventIndex = j; eventIndex > 0; eventIndex--)
                            {
                                JSONObject favoriteEvent = JSONUtil.getJSONObject(eventIndex, new JSONObject(), eventsArray);
                                JSONObject previousEvent = JSONUtil.getJSONObject(eventIndex - 1, new JSONObject(), eventsArray);
                                try 
                                {
									eventsArray.put(eventIndex - 1, favoriteEvent);
									eventsArray.put(eventIndex, previousEvent);
								} catch (JSONException e) {
								}
                            }
                            break;
                        }
                    }
                }
                
                for(int j = 0; j < eventsArray.length(); j++)
                {
                    JSONObject event = JSONUtil.getJSONObject(j, new JSONObject(), eventsArray);
                    View chicletView = null;
                    // Two events share a row. Even indexes start a row in slot 0, and odd indexes
                    // fill slot 1 of that row. With 3 events, row one holds events 0 and 1, and
                    // row two holds event 2 with its second slot hidden.
                    if (j % 2 == 0)
                    {
                        //create row!
                        if (childIndex < mActivityContentLayout.getChildCount() && !(mActivityContentLayout.getChildAt(childIndex) instanceof GoTextView))
                        {
                            scoresRow = (LinearLayout) mActivityContentLayout.getChildAt(childIndex);
                            childIndex++;
                        }
                        else
                        {
                            scoresRow = (LinearLayout) mInflater.inflate(R.layout.pro_scoreboard_chiclet_row, null);
                            mActivityContentLayout.addView(scoresRow, childIndex);
                            childIndex++;
                        }
                        //hide the unused second slot if this is the last entry in the list
                        chicletView = scoresRow.getChildAt(0);
                        if (j == eventsArray.length() - 1)
                        {
                            // INVISIBLE, not GONE, so the empty slot still takes up its half
                            // of the row. A recycled row whose second slot is filled later is made
                            // visible again below.
                            scoresRow.getChildAt(1).setVisibility(View.INVISIBLE);
                        }
                    }
                    else
                    {
                        //second slot of the current row
                        chicletView = scoresRow.getChildAt(1);
                        chicletView.setVisibility(View.VISIBLE);
                    }
                    chicletView.setOnClickListener(mOnClickListener);
                    //add the info we need on click in the tag
                    updateChicletView(chicletView, event, true);
                }
            }
            // Headers and rows left over from a longer earlier load are dropped.
            mActivityContentLayout.removeViews(childIndex, mActivityContentLayout.getChildCount() - childIndex);
            // Clearing pending messages first keeps at most one refresh queued. For example, a
            // refreshRate of 30 schedules the next refresh in 30000 ms.
            if(!isPaused && mRefreshRate > 0)
            {
                mRefreshHandler.removeMessages(MSG_REFRESH);
                mRefreshHandler.sendMessageDelayed(mRefreshHandler.obtainMessage(MSG_REFRESH), mRefreshRate * 1000L);
            }
        }
        catch (Exception ex)
        {
            // Any exception stops the rebuild part way through. Views already updated stay,
            // leftover children are not removed and no refresh is scheduled.
            ex.printStackTrace();
        }
    }
    
    private void updateToday(JSONArray events)
    {
        for(int i = 0; i < events.length(); i++)
        {
            JSONObject event = JSONUtil.getJSONObject(i, new JSONObject(), events);
            // Chiclets are found by view id, which updateChicletView set to the event's "id".
            // Events with a missing or non-positive id, or with no matching view, are skipped.
            int id = JSONUtil.getInt("id", -1, event);
            if(id > 0)
            {
                View chicletView = mActivityContentLayout.findViewById(id);
                if(chicletView != null)
                {
                    updateChicletView(chicletView, event, false);
                }
            }
        }
        // Reschedules the next refresh using the rate from the last data load, which continues the
        // Handler loop.
        if(mRefreshRate > 0)
        {
            mRefreshHandler.removeMessages(MSG_REFRESH);
            mRefreshHandler.sendMessageDelayed(mRefreshHandler.obtainMessage(MSG_REFRESH), mRefreshRate * 1000L);
        }
    }
    
    protected void updateChicletView(View chicletView, JSONObject event, boolean updateTeamInfo)
    {
        if(chicletView == null) 
        {
            throw new IllegalArgumentException("chicletView cannot be null");
        }
        // The view id ties this chiclet to its event for later lookups in updateToday. A missing
        // id sets it to -1.
        chicletView.setId(JSONUtil.getInt("id", -1, event));
        //change styles for header and footer based on whether game has started or not
        boolean isStarted = JSONUtil.getBoolean("started", false, event);
        TextView header = (TextView) chicletView.findViewById(R.id.Header1);
        String status = JSONUtil.getString("status", "", event);
        header.setText(status);
        // Full white marks a game in progress. A game not started or marked "FINAL" (compared
        // ignoring case) gets half-transparent white (alpha 0x80).
        if(isStarted && !status.equalsIgnoreCase("FINAL"))
        {
            header.setTextColor(Color.WHITE);
        }
        else
        {
            header.setTextColor(0x80FFFFFF);
        }
        TextView footer = (TextView) chicletView.findViewById(R.id.Footer1);
        footer.setVisibility(View.GONE);
        
        JSONArray teams = JSONUtil.getJSONArray("teams", new JSONArray(), event);
        String sportAbbrev = JSONUtil.getString("sportAbbrev", "", event);
        // The first "%@" in the pattern takes the sport abbreviation, and any remaining "%@" is
        // later replaced by a team's logo code. For example, pattern "%@/sml/%@.png" with sport
        // "nfl" gives baseUrl + "/nfl/sml/%@.png", and logo "dal" then completes it to baseUrl +
        // "/nfl/sml/dal.png".
        String imageBaseUrl = baseUrl + "/" + pattern.replaceFirst("%@", sportAbbrev);
        // The tag keeps the template with its logo placeholder still in place, and the details
        // screen receives it as "logoUrl".
        chicletView.setTag(new ChickletData(JSONUtil.getString("id", null, event), imageBaseUrl));
        
        // Team index 0 is shown as away and index 1 as home. A missing team is an empty object, so
        // its fields show as empty text.
        JSONObject awayTeam = JSONUtil.getJSONObject(0, new JSONObject(), teams);
        String awayLogoAbbrev = JSONUtil.getString("logo", "", awayTeam);
        if (updateTeamInfo)
        {
            TextView awayName = (TextView) chicletView.findViewById(R.id.AwayTeamAbbr);
            awayName.setText(JSONUtil.getString("abbrev", "", awayTeam));
        }
        TextView awayScore = (TextView) chicletView.findViewById(R.id.AwayTeamScore);
        JSONObject homeTeam = JSONUtil.getJSONObject(1, new JSONObject(), teams);
        String homeLogoAbbrev = JSONUtil.getString("logo", "", homeTeam);
        if (updateTeamInfo)
        {
            TextView homeTeamName = (TextView) chicletView.findViewById(R.id.HomeTeamAbbr);
            homeTeamName.setText(JSONUtil.getString("abbrev", "", homeTeam));
        }
        TextView homeScore = (TextView) chicletView.findViewById(R.id.HomeTeamScore);
        
        // Started games show scores, and games not yet started show each team's record instead,
        // both dimmed.
        if(isStarted)
        {
            awayScore.setTextColor(Color.WHITE);
            awayScore.setText(JSONUtil.getString("score", "", awayTeam));
            homeScore.setTextColor(Color.WHITE);
            homeScore.setText(JSONUtil.getString("score", "", homeTeam));
        }
        else
        {
            awayScore.setTextColor(0x80FFFFFF);
            awayScore.setText(JSONUtil.getString("record", "", awayTeam));
            homeScore.setTextColor(0x80FFFFFF);
            homeScore.setText(JSONUtil.getString("record", "", homeTeam));
        }

        // Logos and team abbreviations are set only on a full build. Refreshes leave them as they
        // were and change only status and scores.
        if (updateTeamInfo)
        {
            ImageView awayLogo = (ImageView) chicletView.findViewById(R.id.AwayLogo);
            String awayImageUrl = imageBaseUrl.replace("%@", awayLogoAbbrev);
            if (awayImageUrl != null)
            {
                ImageToLoad imageToLoad = new ImageToLoad(awayLogo, awayImageUrl, 0);
                mImageLoader.displayImage(imageToLoad);
            }
            ImageView homeLogo = (ImageView) chicletView.findViewById(R.id.HomeLogo);
            String homeImageUrl = imageBaseUrl.replace("%@", homeLogoAbbrev);
            if (homeImageUrl != null)
            {
                ImageToLoad imageToLoad = new ImageToLoad(homeLogo, homeImageUrl, 0);
                mImageLoader.displayImage(imageToLoad);
            }
        }
    }
}
