/*
 * Shows a feed in scrolling tabs, with lists of headlines, videos and tweets, loaded as JSON from
 * a URL passed in the intent. onCreate and onResume start a background fetch of mFeedUrl.
 * onGoAsyncTaskDoInBackground downloads the JSON, and onGoAsyncTaskCompleted builds the tabs once
 * from the "NAV" array, then fills the current tab's ListView from "CONTENT" with an adapter
 * chosen by the tab tag. If "REFRESH-INTERVAL" is positive, RefreshHandler schedules another
 * fetch. A tab change cancels pending work and fetches that tab's URL, so mFeedUrl always holds
 * the feed that resume and timed refresh will load.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncJsonResult;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;
import com.zenvevex.android.commons.imageloader.ImageLoader;
import com.zenvevex.android.commons.imageloader.ImageToLoad;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.util.JSONUtil;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.espnfantasylm.util.FantasyTracking;
import com.zenvevex.espnfantasylm.util.Network;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsAndAnalysisActivity extends EspnBaseActivity implements GoTabHost.OnTabSelectionChanged {
	
	/**
	 * The only message code RefreshHandler acts on. Other codes are ignored.
	 */
	private final static int MSG_REFRESH = 1;
	
	/**
	 * Starts as the intent's "url" extra and is replaced when a tab with a URL is selected.
	 * onResume and the timed refresh both fetch whatever it holds.
	 */
	private String mFeedUrl;
	/**
	 * Tag of the tab to select when the tab host is first built, matched against the tab tags made
	 * from NAV texts.
	 */
	private String mInitialTab;
	/**
	 * Latest parsed response. onTabSelectionChanged reads its NAV array to find the URL for a tab
	 * index.
	 */
	private JSONObject mNewsAndAnalysysJson;
	/**
	 * Stays null until the first fetch completes. After that it is built only once and reused.
	 */
	private GoTabHost mTabHost;
	private ImageLoader mImageLoader;
	private RefreshHandler mRefreshHandler = new RefreshHandler();
	private FrameLayout mActivityContentLayout;
	private GoTabHost.OnTabSelectionChanged mOnTabSelectionChangedListener;
	
	/**
	 * Every tab gets an empty ListView. Its adapter is set later, in onGoAsyncTaskCompleted, on
	 * whichever tab is current.
	 */
	private GoTabHost.TabContentFactory mTabContentFactory = new GoTabHost.TabContentFactory() {

		@Override
		public View createTabContent(String tag) {
			return new ListView(mContext);
		}
	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		setContentView(R.layout.news_and_analysis, "News and Analysis", R.layout.nav_bar);
		super.onCreate(savedInstanceState);
		mImageLoader = new ImageLoader(this);
		mActivityContentLayout = (FrameLayout)findViewById(R.id.ActivityConentLayout);
		mOnTabSelectionChangedListener = this;
		
		// Get the intent extras
		Intent intent = getIntent();
		mInitialTab = intent.getStringExtra("initialTab");
		GoLog.i(TAG,"InitialTab = " + mInitialTab);
		mFeedUrl = intent.getStringExtra("url");
		GoLog.i(TAG, "mFeedUrl = " + mFeedUrl);

		// Starts the first fetch. The result arrives in onGoAsyncTaskCompleted on the task id
		// NewsAndAnalysisTask.
		GoAsyncTaskManager.executeTask(R.id.NewsAndAnalysisTask, this, mFeedUrl);
	}

	@Override
	protected void onPause() {
		// Stops both the queued refresh and the running fetch while the screen is hidden. onResume
		// starts a fresh fetch of mFeedUrl.
		mRefreshHandler.cancelAllPendingRefresh();
		GoAsyncTaskManager.cancelTask(R.id.NewsAndAnalysisTask);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloads the most recently chosen feed, which after a tab change is that tab's URL, not
		// the intent's.
		GoAsyncTaskManager.executeTask(R.id.NewsAndAnalysisTask, this, mFeedUrl);
		super.onResume();
	}

	@Override
	public void onTabSelectionChanged(int tabIndex) {
		GoLog.i(TAG,"onTabSelectionChanged : " + tabIndex);
		// Clears the previous feed's scheduled refresh and fetch before the new tab's URL is
		// requested.
		mRefreshHandler.cancelAllPendingRefresh();
		GoAsyncTaskManager.cancelTask(R.id.NewsAndAnalysisTask);
		JSONArray navArray = JSONUtil.getJSONArray("NAV",new JSONArray(),mNewsAndAnalysysJson);
		JSONObject currentTabJsonData = JSONUtil.getJSONObject(tabIndex,null,navArray);
		if(currentTabJsonData != null){
			JSONUtil.getString("TEXT","",currentTabJsonData);
			String url = JSONUtil.getString("URL",null,currentTabJsonData);
			// An entry without a URL leaves mFeedUrl unchanged and starts no fetch, so the list
			// keeps whatever it showed.
			if(url != null){
				mFeedUrl = url;
				GoAsyncTaskManager.executeTask(R.id.NewsAndAnalysisTask, this, mFeedUrl);
			}
		}
	}
	
	@Override
	public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult base) {
		// The cast holds because onGoAsyncTaskDoInBackground always returns a GoAsyncJsonResult.
		GoAsyncJsonResult result = (GoAsyncJsonResult)base;
		mNewsAndAnalysysJson = result.getJSONobject();
		// A response without NAV yields an empty array, which gives no tabs on the first build.
		JSONArray navArray = JSONUtil.getJSONArray("NAV", new JSONArray(), mNewsAndAnalysysJson);
		
		// Tabs are built only from the first response. Later responses, including those for other
		// tabs, reuse them even if their NAV differs.
		if(mTabHost == null){
			// LinkedHashMap keeps NAV order, which is what lets onTabSelectionChanged map a tab
			// index back to a NAV index.
			LinkedHashMap<String,String> tabs = new LinkedHashMap<String, String>();
			for(int i=0; i < navArray.length(); i++){
				JSONObject jo = JSONUtil.getJSONObject(i, new JSONObject(), navArray);
				String displayText = JSONUtil.getString("TEXT", "",jo);
				String text = JSONUtil.getString("TEXT", "",jo);
				// The Twitter tab is tagged "Tweets", which selects the TwitterAdapter below
				if(displayText.equalsIgnoreCase("Twitter")){
					displayText = "Tweets";
					text = "Tweets";
				}
				tabs.put(displayText, text);
			}
			mTabHost = createScrollingTabHost(mTabHost, tabs, mTabContentFactory);
			mTabHost.setOnTabSelectionListener(mOnTabSelectionChangedListener);
			// Add to layout
			mActivityContentLayout.addView(mTabHost);
			mTabHost.setCurrentTabByTag(mInitialTab);
		}
		
		// The cast is valid because mTabContentFactory makes a ListView for every tab.
		ListView currentListView = (ListView)mTabHost.getCurrentView();
		String currentTab = mTabHost.getCurrentTabTag();
		
		// CONTENT comes from the feed just fetched, which is the URL of the tab selected when the
		// fetch started.
		JSONArray content = JSONUtil.getJSONArray("CONTENT", new JSONArray(), mNewsAndAnalysysJson);
		
		GoLog.i(TAG,"current tag = " + currentTab);
		GoLog.i(TAG,"content = " + content.toString());
		
		// Tags match case-insensitively. For example, NAV text "twitter" became tag "Tweets" and
		// selects TwitterAdapter. Any other tag sets no adapter, so that list keeps its old
		// content.
		if("Headlines".equalsIgnoreCase(currentTab)){
			HeadlinesAdapter adapter = new HeadlinesAdapter(content);
			currentListView.setAdapter(adapter);
			currentListView.setOnItemClickListener(adapter);
		}else if("Videos".equalsIgnoreCase(currentTab)){
			VideosAdapter adapter = new VideosAdapter(content);
			currentListView.setAdapter(adapter);
			currentListView.setOnItemClickListener(adapter);
		}else if("Tweets".equalsIgnoreCase(currentTab)){
			TwitterAdapter adapter = new TwitterAdapter(content);
			currentListView.setAdapter(adapter);
			currentListView.setOnItemClickListener(adapter);
		}
		
		// Refresh interval is given in seconds
		int refreshSeconds = JSONUtil.getInt("REFRESH-INTERVAL", 0, mNewsAndAnalysysJson);
		// A missing or zero interval schedules nothing. For example, 60 becomes a delay of 60000
		// ms. The long literal keeps the multiplication from overflowing int.
		if(refreshSeconds>0){
			mRefreshHandler.refreshDelay(refreshSeconds * 1000L);
		}
	}

	@Override
	public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId, String... params) {
		GoLog.i(TAG, "onNetworkTaskDoInBackground : url = " + params[0]);
		// Runs off the main thread. params[0] is the mFeedUrl given to executeTask.
		JSONObject result = Network.getJSONFromUrl(params[0], getApplicationContext());
		GoLog.i(TAG, "onNetworkTaskDoInBackground : response = " + result);
		return new GoAsyncJsonResult(result);
	}

	@Override
	public void onGoAsyncTaskError(int taskId, GoAsyncError error) {
		super.onGoAsyncTaskError(taskId, error);
	}

    /**
     * Created during field initialization of the activity, so it binds to the main thread's looper
     * and handleMessage runs there.
     */
    private class RefreshHandler extends Handler {
        
    	@Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
	        case MSG_REFRESH:
	        	// Reads mFeedUrl when the message fires, not when it was scheduled.
	        	GoAsyncTaskManager.executeTask(R.id.NewsAndAnalysisTask, NewsAndAnalysisActivity.this, mFeedUrl);
	            break;
	        default:
	            break;
    		}
	    }
        
	    public void refreshDelay(long milli) {
	        // Removing first keeps at most one refresh queued. Each completed fetch calls this
	        // again, so refreshes repeat at the feed's interval until paused or the tab changes.
	        cancelAllPendingRefresh();
	        Message msg = this.obtainMessage(MSG_REFRESH);
	        this.sendMessageDelayed(msg, milli);
	    }
	    
	    public void cancelAllPendingRefresh() {
	        removeMessages(MSG_REFRESH);
	    }
    }
	
	/**
	 * Lists headline rows from CONTENT. A click opens the article URL in MiniBrowserActivity, or
	 * shows the upgrade prompt for premium rows.
	 */
	private class HeadlinesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private JSONArray mItems;
		
		public HeadlinesAdapter(JSONArray items){
			mItems = items;
		}
		
		@Override
		public int getCount() {
			return mItems.length();
		}

		@Override
		public Object getItem(int position) {
			return JSONUtil.getJSONObject(position, null, mItems);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag, so every field below must be set
			// on each call or it keeps the previous row's value.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.headline_list_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.HeadlineImage);
				holder.title = (TextView)convertView.findViewById(R.id.HeadlineTitle);
				holder.caption = (TextView)convertView.findViewById(R.id.HeadlineCaption);
				holder.timestamp = (TextView)convertView.findViewById(R.id.HeadlineTimestamp);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			JSONObject jo = (JSONObject)getItem(position);
			
			// Check if premium
			holder.isPremium = JSONUtil.getBoolean("PREMIUM", false, jo);
			
 			// Headline Image
			String imageUrl = JSONUtil.getString("HEADLINE-IMAGE",null,jo);
			if(imageUrl != null){
				ImageToLoad image = new ImageToLoad(holder.image,imageUrl,0);
				// The loader is asked to fit the image to the full screen width and height.
				Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				image.setFitDimensions(display.getWidth(), display.getHeight());
				mImageLoader.displayImage(image);
				holder.image.setVisibility(View.VISIBLE);
			}else{
				// Hiding matters for recycled rows, which would otherwise keep showing an earlier
				// row's image.
				holder.image.setVisibility(View.GONE);
			}
			
			// Headline Title
			String headlineTitle = JSONUtil.getString("HEADLINE-TITLE",null,jo);
			if(headlineTitle != null){
				holder.title.setText(headlineTitle);
				holder.title.setVisibility(View.VISIBLE);
			}else{
				holder.title.setVisibility(View.GONE);
			}
			
			// Headline Caption
			holder.caption.setText(JSONUtil.getString("HEADLINE-CAPTION", "", jo));
			
			// Headline Timestamp
			holder.timestamp.setText(JSONUtil.getString("HEADLINE-TIMESTAMP", "", jo));
			
			// Url
			holder.url = JSONUtil.getString("HEADLINE-URL", "", jo);
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView image;
			TextView title;
			TextView caption;
			TextView timestamp;
			String url;
			boolean isPremium;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every row view comes from getView, so its tag is always this adapter's ViewHolder.
			ViewHolder holder = (ViewHolder)view.getTag();
			if(holder.isPremium){
				showDialog(R.id.DIALOG_UPGRADE_PROMPT);
			}else{
				String url = holder.url;
				// Use the mini browser to open the full article
				Intent intent = new Intent(getBaseContext(), MiniBrowserActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Same pattern as HeadlinesAdapter, with video keys. A click is tracked as an analytics event
	 * and then opens VideoActivity.
	 */
	private class VideosAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private JSONArray mItems;
		
		public VideosAdapter(JSONArray items){
			mItems = items;
		}
		
		@Override
		public int getCount() {
			return mItems.length();
		}

		@Override
		public Object getItem(int position) {
			return JSONUtil.getJSONObject(position, null, mItems);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.video_list_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.Thumbnail);
				holder.upgrade = (ImageView)convertView.findViewById(R.id.UpgradeIcon);
				holder.title = (TextView)convertView.findViewById(R.id.VideoTitle);
				holder.detail = (TextView)convertView.findViewById(R.id.VideoDetail);
				holder.timestamp = (TextView)convertView.findViewById(R.id.VideoTimestamp);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			JSONObject jo = (JSONObject)getItem(position);
			
			// Check if premium
			holder.isPremium = JSONUtil.getBoolean("PREMIUM", false, jo);
			// INVISIBLE keeps the icon's space in the layout, so non-premium rows line up with
			// premium ones.
			if(holder.isPremium){
				holder.upgrade.setVisibility(View.VISIBLE);
			}else{
				holder.upgrade.setVisibility(View.INVISIBLE);
			}
			
 			// Video Image
			String imageUrl = JSONUtil.getString("VIDEO-IMAGE",null,jo);
			if(imageUrl != null){
				ImageToLoad image = new ImageToLoad(holder.image,imageUrl,0);
				mImageLoader.displayImage(image);
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			
			// Video Title
			String videoTitle = JSONUtil.getString("VIDEO-TITLE",null,jo);
			if(videoTitle != null){
				holder.title.setText(videoTitle);
				holder.title.setVisibility(View.VISIBLE);
			}else{
				holder.title.setVisibility(View.GONE);
			}
			
			// Video Detail
			holder.detail.setText(JSONUtil.getString("VIDEO-DETAIL", "", jo));
			
			// Video Timestamp
			holder.timestamp.setText(JSONUtil.getString("VIDEO-TIMESTAMP", "", jo));
			
			// Url
			holder.url = JSONUtil.getString("VIDEO-URL", "", jo);
			// ID
			holder.id =  JSONUtil.getString("id", "", jo);
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView image;
			ImageView upgrade;
			TextView title;
			TextView detail;
			TextView timestamp;
			String url;
			String id;
			boolean isPremium;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ViewHolder holder = (ViewHolder)view.getTag();
			if(holder.isPremium){
				showDialog(R.id.DIALOG_UPGRADE_PROMPT);
			}else{
				Map<String, String> contextData = new HashMap<String, String>();
				contextData.put("Action", "Video Played");
				contextData.put("Section", "MLB Fantasy");
				contextData.put("Sub Section 2", "Feed");
				contextData.put("ContentType", "Video");
				// Joins id and the title shown in the row. For example, id "123" and title "Recap"
				// give "123+Recap". The title is read from the TextView, not the JSON.
				contextData.put("ContentName", new StringBuilder(String.valueOf(holder.id)).append("+").append(holder.title.getText().toString()).toString());
				FantasyTracking.trackEvent(getApplicationContext(),"Video Played",contextData);
				
				String url = holder.url;
				Intent intent = new Intent(mContext,VideoActivity.class);
				// The video URL goes in as intent data, unlike the MiniBrowser intents, which use
				// a "url" extra.
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Shows tweets as a thumbnail plus one styled text line. Only rows carrying TWITTER-URL
	 * respond to clicks.
	 */
	private class TwitterAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private JSONArray mItems;
		
		public TwitterAdapter(JSONArray items){
			mItems = items;
		}
		
		@Override
		public int getCount() {
			return mItems.length();
		}

		@Override
		public Object getItem(int position) {
			return JSONUtil.getJSONObject(position, null, mItems);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position){
			// Calls has directly on the item, so it expects getItem to return an object for every
			// position below getCount.
			JSONObject item = (JSONObject)getItem(position);
			// Rows without TWITTER-URL are disabled, so ListView never passes them to onItemClick.
			return item.has("TWITTER-URL");
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.twitter_list_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.Thumbnail);
				holder.text = (TextView)convertView.findViewById(R.id.UsernameAndBody);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			JSONObject jo = (JSONObject)getItem(position);
			
 			// USERIMAGE
			String userImageUrl = JSONUtil.getString("TWITTER-USERIMAGE",null,jo);
			if(userImageUrl != null){
				ImageToLoad image = new ImageToLoad(holder.image,userImageUrl,0);
				mImageLoader.displayImage(image);
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			
			// USERNAME, BODY, & TIMESTAMP
			String userName = JSONUtil.getString("TWITTER-USERNAME","",jo);
			String body = JSONUtil.getString("TWITTER-BODY","",jo);
			String timestamp = JSONUtil.getString("TWITTER-TIMESTAMP","",jo);
			// Builds "user body timestamp". For example, "bob", "hi" and "1m" give "bob hi 1m"
			// (length 9). Bold then covers 0 to 3, and grey covers 9 minus 2, that is 7, to 9.
			SpannableStringBuilder text = new SpannableStringBuilder(userName);
			text.append(" " + body);
			text.append(" " + timestamp);
			// Set Style
            text.setSpan(new TextAppearanceSpan(mContext, R.style.TextApperance_Medium_Black_Bold), 0, userName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Set Style
            text.setSpan(new TextAppearanceSpan(mContext, R.style.TextApperance_Small_Grey), text.length() - timestamp.length(),
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Set the text
			holder.text.setText(text);
			
			// Url
			holder.url = JSONUtil.getString("TWITTER-URL", "", jo);
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView image;
			TextView text;
			String url;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reached only for enabled rows, so url holds a TWITTER-URL value.
			ViewHolder holder = (ViewHolder)view.getTag();
			String url = holder.url;
			// Use the mini browser to open the tweet
			Intent intent = new Intent(getBaseContext(), MiniBrowserActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
}
