/*
 * Renders a two-part table in a vertically scrolling view: a fixed left table of slot, action and
 * player cells beside a horizontally scrollable table of stat columns. Construction inflates the
 * layout and sets two static width multipliers from screen density; updateData then configures the
 * paging buttons, clears both TableLayouts and fills them from the model's primary tables and,
 * when present, its secondary ones. Static and scrollable rows line up by index, the static row
 * taking its news icon from the matching scrollable row. One caller-supplied click listener serves
 * paging buttons, sortable headers and action icons, each carrying its payload in the view tag.
 */
package com.zenvevex.espn.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.util.JSONUtil;
import com.zenvevex.espnfantasylm.activity.EspnBaseActivity;
import com.zenvevex.espnfantasylm.activity.PlayerCardActivity;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.ColumnHeadersModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.FeedLoadingModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.StaticRowDataModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.ScrollableRowDataModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.StaticTableDataModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.ScrollableTableDataModel;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view that shows a table according to the request.
 * 
 */
public class ESPNScrollableTable extends ScrollView{
    
	private static final String TAG = "ESPNScrollableTable";
    /*
     * Multiplier applied to the width of every scrollable column; set per screen density.
     */
    private static double mWidthAdjustment = 1.9;
    
    /*
     * Multiplier applied to the widths of the static table cells; set per screen density.
     */
    private static double mStaticRowMultipler = 1;
    
	private Context mContext;
	
    private LayoutInflater mInflater;
    
    private EspnNativeTableModel mEspnNativeTableModel;
    private View.OnClickListener mOnClickListener;
    private Button mPreviousButton;
    private Button  mMoreButton;
    
    /**
     * Set on each updateData call to the parent of the scrollable TableLayout, so it stays null
     * until the first update.
     */
    public ESPNObservableHorizontalScrollView ESPNOHSView;
    
	public ESPNScrollableTable(Context context) {
		super(context);
		init(context);
	}
	
	public ESPNScrollableTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ESPNScrollableTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Requires the context to be an Activity, since the display metrics are read through its
	 * window manager; any other context fails the cast.
	 */
	private void init(final Context context){
		setBackgroundColor(0xFFDDDCC7);
		
		mContext = context;
		mInflater = LayoutInflater.from(context);
		
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dpiClassification = dm.densityDpi;
		
		// The multipliers are static, so every instance shares the values set by the most recently
		// constructed one; a density not listed here leaves whatever was set before, starting from
		// 1 for static cells and 1.9 for scrollable columns.
		switch(dpiClassification)
		{
			case DisplayMetrics.DENSITY_LOW:
				mStaticRowMultipler = 0.5;
				mWidthAdjustment = 0.8;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				mStaticRowMultipler = 0.5;
				mWidthAdjustment = 0.8;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				mStaticRowMultipler = 0.9;
				mWidthAdjustment = 1.9;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				mStaticRowMultipler = 1.3;
				mWidthAdjustment = 1.9;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				mStaticRowMultipler = 2;
				mWidthAdjustment = 2.7;
				break;
		}

		// Must run before updateData, which looks up the paging buttons and both TableLayouts by
		// id inside this inflated layout.
		addView(inflate(mContext, R.layout.espn_native_table, null));
	}

	/**
	 * Rebuilds the whole table from the model, discarding rows from any earlier call. The listener
	 * receives clicks from paging buttons (tag: the feed to load), sortable headers (tag: the sort
	 * key) and action icons (tag: the action object), so it must tell them apart by view or tag.
	 */
	public void updateData(EspnNativeTableModel espnNativeTableModel, OnClickListener listener){
		mEspnNativeTableModel = espnNativeTableModel;
		mOnClickListener = listener;
		
		//Set up loading feed buttons if necessary
		FeedLoadingModel feedLoadingModel = mEspnNativeTableModel.getFeedLoading();
		mPreviousButton = (Button) findViewById(R.id.NativeTablePreviousButton);
		mMoreButton = (Button) findViewById(R.id.NativeTableMoreButton);
		
		// Each paging button shows only while the model has its feed.
		if (feedLoadingModel != null && feedLoadingModel.hasPreviousFeed()) {
			mPreviousButton.setVisibility(View.VISIBLE);
			mPreviousButton.setText(feedLoadingModel.getLoadPreviousMessage());
			// The feed goes into the tag so the shared listener can read which feed to load from
			// the clicked button.
			mPreviousButton.setTag(feedLoadingModel.getLoadPreviousFeed());
			mPreviousButton.setOnClickListener(mOnClickListener);
		} else {
			mPreviousButton.setVisibility(View.GONE);
		}
		
		if (feedLoadingModel != null && feedLoadingModel.hasMoreFeed()) {
			mMoreButton.setVisibility(View.VISIBLE);
			mMoreButton.setText(feedLoadingModel.getLoadMoreMessage());
			mMoreButton.setTag(feedLoadingModel.getLoadMoreFeed());
			mMoreButton.setOnClickListener(mOnClickListener);
		} else {
			mMoreButton.setVisibility(View.GONE);
		}
		
		//static section
		TableLayout staticTable = (TableLayout) findViewById(R.id.StaticTable0);
		// Both the first and the secondary rows are appended to this one layout, so it is cleared once
		// before both are populated, to keep rows from a previous model from piling up.
		staticTable.removeAllViews();

		populateStaticTable(staticTable, mEspnNativeTableModel.getStaticTable(), mEspnNativeTableModel.getScrollableTable());
		
		// some tables don't need the secondary tables
		if(mEspnNativeTableModel.getSecondaryScrollableTable() != null){
			// Secondary static rows pair with secondary scrollable rows by their own index,
			// starting again at 0, and are appended below the primary rows in the same layout.
			populateStaticTable(staticTable, mEspnNativeTableModel.getSecondaryStaticTable(), mEspnNativeTableModel.getSecondaryScrollableTable());
		}
		
		//scrollable section
		TableLayout scrollableTable = (TableLayout) findViewById(R.id.ScrollableTable0);
		// The scrollable TableLayout must sit directly inside the observable horizontal scroll
		// view in the layout, or this cast fails; the reference is exposed as a public field.
		ESPNOHSView = (ESPNObservableHorizontalScrollView)scrollableTable.getParent();
		// Cleared separately from the static table; both sections are rebuilt on every call so
		// their row counts stay in step.
		scrollableTable.removeAllViews();
		
		populateScrollableTable(scrollableTable, mEspnNativeTableModel.getScrollableTable());
		// populate the second part of scrollable table if possible
		if(mEspnNativeTableModel.getSecondaryScrollableTable() != null){
			populateScrollableTable(scrollableTable, mEspnNativeTableModel.getSecondaryScrollableTable());
		}
		
	}
	
	/**
	 * Each static row i takes its news icon from scrollable row i, so the scrollable table must
	 * have at least as many rows as the static one and must be non-null whenever the static table
	 * has rows. A null static table hides the whole static layout, including rows already added
	 * from the first table.
	 */
	private void populateStaticTable(TableLayout staticTable, StaticTableDataModel staticTableData, ScrollableTableDataModel scrollableTableData) {
		boolean hasSlotColumn = false;
		if (staticTableData != null) {
			List<ColumnHeadersModel> staticColHeaders = staticTableData.getColumnHeaders();
			TableRow row = new TableRow(mContext);
        	row.setBackgroundResource(R.drawable.espn_native_table_header_bg);
        	staticTable.addView(row);
			// The slot flag is set while walking the headers, so an ACT header is right-aligned
			// only when a slot header comes before it: for headers slot, ACT it gets RIGHT, for
			// ACT, slot it gets CENTER.
			for (ColumnHeadersModel col : staticColHeaders) {
				//Set column headers
	        	TextView tv = (TextView) mInflater.inflate(R.layout.espn_native_table_header_cell, null);
	        	// getSortKey must be non-null here, or equals throws.
	        	if (col.getSortKey().equals("slot")) {
	        		hasSlotColumn = true;
	        	}
				tv.setText(col.getLabel());
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				tv.setGravity(Gravity.LEFT);
				tv.setPadding(0,0,26,0);
				// check for presence of slot column to determine alignment
				if (col.getLabel().equalsIgnoreCase("ACT") && hasSlotColumn) {
					tv.setGravity(Gravity.RIGHT);
				} else if (col.getLabel().equalsIgnoreCase("ACT")) {
					tv.setGravity(Gravity.CENTER);
				}
				row.addView(tv);
			}
			
			//add rows
			for (int i = 0; i < staticTableData.getRows().size(); i ++) {
				StaticRowDataModel rowDataModel = staticTableData.getRows().get(i);
				
				// Data cells are added in a fixed order, slot then action then player, regardless
				// of where those columns fall in the header row.
				TableRow dataRow = (TableRow) mInflater.inflate(R.layout.espn_native_table_row, null);
				dataRow.setBackgroundResource(getRowBackgroundResId(i, rowDataModel.isOverSlotLimit()));
				
				if (hasSlotColumn) {
	                //add slot stuff
					TextView tv = (TextView) mInflater.inflate(R.layout.espn_native_table_text_cell, null);
					tv.setText(rowDataModel.getSlot());
					tv.setMaxLines(2);
					tv.setGravity(Gravity.LEFT);
					tv.setMaxWidth(14);
					tv.setTextColor(Color.BLACK);
					tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
					// Width is 36 times the static multiplier, rounded: at extra-high density 36 *
					// 1.3 = 46.8 gives 47 pixels.
					dataRow.addView(tv, (int)Math.round(36 * mStaticRowMultipler), ViewGroup.LayoutParams.WRAP_CONTENT);
				}
	        	
	        	// there are action item in the player
	        	if(rowDataModel.hasAction()){        		
	    			View actionCell = mInflater.inflate(R.layout.espn_native_table_image_cell, null);
	    			ImageView imageView = (ImageView) actionCell.findViewById(R.id.NativeTableActionButton);
	    			// The context must be an EspnBaseActivity, which maps the action type to the
	    			// drawable shown.
	    			imageView.setImageResource(((EspnBaseActivity)mContext).getActionResourceId(rowDataModel.getAction().getActionType()));
	     			//the action is clickable only for a real player whose action is not locked
	    			if (rowDataModel.getPlayerName() != null && !rowDataModel.getPlayerName().equalsIgnoreCase("empty")
	    												&& !("lock".equalsIgnoreCase(rowDataModel.getAction().getActionType()))) {
		    			imageView.setTag(rowDataModel.getAction());
		    			imageView.setPadding(0, 0, 0, 0);
		    			imageView.setFocusable(true);
		    			imageView.setOnClickListener(mOnClickListener);
		            }
	    			// The icon cell is added even when it is not clickable, so locked or empty
	    			// rows still show the action image; its width is 80 times the multiplier, for
	    			// example 72 pixels at high density (80 * 0.9).
	    			dataRow.addView(actionCell, (int)Math.round(80 * mStaticRowMultipler), ViewGroup.LayoutParams.WRAP_CONTENT);
	        		
	        		
	        	}
	        	
	        	View playerCell = mInflater.inflate(R.layout.espn_native_table_player_cell, null);
	        	
	        	TextView tv = (TextView) playerCell.findViewById(R.id.PlayerName);
	        	tv.setText(rowDataModel.getPlayerName());
	        	
	        	TextView newsTv = (TextView) playerCell.findViewById(R.id.PlayerPosition);
	        	newsTv.setText(rowDataModel.getPos());
	        	
	        	// Zero stays when the news item is neither breaking nor recentnews, which clears
	        	// the right-hand drawable of the position text.
	        	int resourceId = 0;
	        	ScrollableRowDataModel scrollableRowModel = scrollableTableData.getRows().get(i);
	        	if ("breaking".equalsIgnoreCase(scrollableRowModel.getNewsItem())) {
	        		resourceId = R.drawable.brkgnews;
	        	} else if ("recentnews".equalsIgnoreCase(scrollableRowModel.getNewsItem())) { 
	        		resourceId = R.drawable.regnews;
	        	}
        		newsTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
        		
        		// add OnClickListener for the player name so we can bring up player card activity
	        	if( rowDataModel.getPlayerLink() != null){
	            	// The link is stored on the cell and read back from the clicked view, so the
	            	// listener takes the URL from the view rather than from the row model.
	            	playerCell.setTag(rowDataModel.getPlayerLink());
	            	playerCell.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
			                Intent i = new Intent(mContext, PlayerCardActivity.class);
			                String url = (String)v.getTag();
			                i.putExtra("url", url);
			                ((Activity)mContext).startActivityForResult(i, R.id.REQUEST_CODE_GENERAL);							
						}
					});
	        	}
	        	
	        	// Width 120 times the multiplier, for example 240 pixels at double-extra-high
	        	// density.
	        	dataRow.addView(playerCell, (int)Math.round(120 * mStaticRowMultipler), ViewGroup.LayoutParams.WRAP_CONTENT);

	        	staticTable.addView(dataRow);
			}
		} else {
			staticTable.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Appends one header row and then one row per data model; each data row walks the same header
	 * list, so cell i sits under header i and its value is looked up in the row map by that
	 * header's sort key. A null table hides the scrollable layout, including rows already added
	 * from the primary table.
	 */
	private void populateScrollableTable(TableLayout scrollableTable, ScrollableTableDataModel scrollableTableData) {
		if (scrollableTableData != null) {
			List<ColumnHeadersModel> scrollableColHeaders = scrollableTableData.getColumnHeaders();
			
			TableRow row = new TableRow(mContext);
			row.setBackgroundResource(R.drawable.espn_native_table_header_bg);
			
			for (ColumnHeadersModel col : scrollableColHeaders) {
				TextView tv = (TextView) mInflater.inflate(R.layout.espn_native_table_header_cell, null);
				String label = col.getLabel();
				tv.setText(label);

				String sortKey = col.getSortKey();
				// Only sortable headers get a tag and the shared listener, so the listener
				// receives the sort key as the tag of the clicked header.
				if (col.getSortingEnabled()){
					tv.setTag(sortKey);
					tv.setTextColor(getResources().getColor(R.color.app_background));
					tv.setOnClickListener(mOnClickListener);
				}
				// Column width is the model's width string parsed as an integer times the density
				// multiplier: width "40" at high density gives 40 * 1.9 = 76 pixels; a non-numeric
				// width throws NumberFormatException.
				row.addView(tv, (int)Math.round(Integer.parseInt(col.getWidth()) * mWidthAdjustment), ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			scrollableTable.addView(row);
			
			for (int i = 0; i < scrollableTableData.getRows().size(); i ++) {
				ScrollableRowDataModel rowDataModel = scrollableTableData.getRows().get(i);
				
				TableRow dataRow = (TableRow) mInflater.inflate(R.layout.espn_native_table_row, null);
				dataRow.setBackgroundResource(getRowBackgroundResId(i, rowDataModel.isOverSlotLimit()));
				LinkedHashMap<String, String> map = rowDataModel.getMap();
				for (ColumnHeadersModel col : scrollableColHeaders) {
					View cell;
					TextView tv;
					String sortKey = col.getSortKey();
					
					// game and day columns show the game played against data
					if(sortKey.equals("game") || sortKey.startsWith("day")){
						String gamePlayed = map.get(sortKey);
						if(gamePlayed.equals("--") || gamePlayed.equals("-")){//just plain text
							cell = mInflater.inflate(R.layout.espn_native_table_game_cell, null);
				        	tv = (TextView) cell.findViewById(R.id.PlayerName);
				        	tv.setText(gamePlayed);
				        	View playerPos = cell.findViewById(R.id.PlayerPosition); 
				        	playerPos.setVisibility(View.GONE);
				        	dataRow.addView(cell, (int)Math.round(Integer.parseInt(col.getWidth()) * mWidthAdjustment), ViewGroup.LayoutParams.WRAP_CONTENT);
						}else{
							cell = mInflater.inflate(R.layout.espn_native_table_game_cell, null);
							JSONArray textJSONArray = null;
							try {
								// A value containing inset is read as a JSON object whose text
								// array supplies the lines, with an empty array as fallback;
								// anything else is parsed directly as an array, so ["a","b"] shows
								// a on the first line and b on the second.
								if (gamePlayed.contains("inset")){
									JSONObject gamePlayedJO = new JSONObject(gamePlayed);
									textJSONArray = JSONUtil.getJSONArray("text", new JSONArray(), gamePlayedJO);
								} else {//could have come pre parsed
									textJSONArray = new JSONArray(gamePlayed);
								}
								
								TextView infoTextView = (TextView) cell.findViewById(R.id.PlayerName);
								infoTextView.setText(textJSONArray.getString(0));
								infoTextView = (TextView) cell.findViewById(R.id.PlayerPosition);
								// With fewer than two elements getString throws, the catch skips
								// the rest, and the cell keeps whatever text was already set.
								if(textJSONArray.getString(1) != null && textJSONArray.getString(1).length() > 0){
									infoTextView.setText(textJSONArray.getString(1));
								}else{
									infoTextView.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Added outside the try, so every game or day column gets its cell
							// even after a parse failure.
							dataRow.addView(cell, (int)Math.round(Integer.parseInt(col.getWidth()) * mWidthAdjustment), ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}else if (sortKey.equals("info")) { //"info" is the key to the table that describes all the icons next player name
						// Info cells show the first array element as text and the second either as
						// text or, when it is "!", as an icon; whichever view ends up alone is
						// centered.
						cell = mInflater.inflate(R.layout.espn_native_table_info_cell, null);
						try {
							JSONArray info = new JSONArray(map.get(sortKey));
							String zeroElemInfo = JSONUtil.getString(0, "", info);
							String firstElemInfo = JSONUtil.getString(1, "", info);
							TextView infoTextView = (TextView) cell.findViewById(R.id.Info1);
							if(!zeroElemInfo.equals("")){
								infoTextView.setText(zeroElemInfo);
								infoTextView.setVisibility(View.VISIBLE);
							}else{
								infoTextView.setVisibility(View.GONE);
							}
							
							TextView info2TextView = (TextView) cell.findViewById(R.id.Info2);
							ImageView indicator = (ImageView) cell.findViewById(R.id.ExclamationIcon);
							// One centered layout-params object, assigned to at most one view in
							// the branches below, for the case where the other info element is
							// absent.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							    RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
							
							
							if(!firstElemInfo.equals("")){
								if (firstElemInfo.equals("!")) {//show the "!" image and hide the text view
									info2TextView.setVisibility(View.GONE);
									indicator.setVisibility(View.VISIBLE);
									if (infoTextView.getVisibility() == View.GONE) {
										indicator.setLayoutParams(params);
									}
								} else {
									info2TextView.setText(firstElemInfo);
									info2TextView.setVisibility(View.VISIBLE);
									if (infoTextView.getVisibility() == View.GONE) {
										info2TextView.setLayoutParams(params);
									}
									indicator.setVisibility(View.GONE);
									
								}
							} else {
								// With no second element, the first element's text is the one
								// centered.
								infoTextView.setLayoutParams(params);
							}
							
							dataRow.addView(cell, (int)Math.round(Integer.parseInt(col.getWidth()) * mWidthAdjustment), ViewGroup.LayoutParams.WRAP_CONTENT);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						tv = (TextView) mInflater.inflate(R.layout.espn_native_table_text_cell, null);
						String cellText = map.get(sortKey);
					
						tv.setText(cellText);
						
						dataRow.addView(tv, (int)Math.round(Integer.parseInt(col.getWidth()) * mWidthAdjustment), ViewGroup.LayoutParams.WRAP_CONTENT);
						
					}
				}
								
				scrollableTable.addView(dataRow);
			}
		} else {
			scrollableTable.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The over-limit background takes precedence over the even/odd striping, and position is the
	 * row index within its own table, so striping restarts at 0 for the secondary table.
	 */
	private int getRowBackgroundResId(int position, boolean isOverSlotLimit) {
		int backgroundId;
		
		// For example, index 3 not over the limit gets the odd background, while an over-limit row
		// gets the limit background whatever its index.
		if (isOverSlotLimit) {
			backgroundId = R.drawable.espn_native_table_row_limit_bg;
		} else if (position % 2 == 0) {
			backgroundId = R.drawable.espn_native_table_row_even_bg;
		} else {
			backgroundId = R.drawable.espn_native_table_row_odd_bg;
		}
		
		return backgroundId;
	}
	
}
