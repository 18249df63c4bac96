package com.zenvevex.espn.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.android.commons.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filter bar that shows the chosen filter values and forwards filter and search clicks. The
 * selection is an int array with one entry per filter component. Entry i is a position into the
 * i-th array of PICKER_DATA_SOURCE.
 */
public class FantasyPlayerFilterView extends LinearLayout implements FantasyFilterViewInterface {


	
	private static final String TAG = "FantasyPlayerFilterView";
	private ImageButton mFilterButton;
	private ImageButton mSearchButton;
	private JSONObject mFilterJSON;
	private TextView mFilterSelectionText;
	private int [] mCurrentSelection;
	private Dialog mDialog;

	
	public FantasyPlayerFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GoLog.i(TAG, "const : This = " + this.toString());
	}

	public FantasyPlayerFilterView(Context context) {
		super(context);
	}


	/** Initializes the Filter View
	 * 
	 */
	@Override
	public void setupWithJSONObject (JSONObject filter, View.OnClickListener onClickListener) {
		mFilterJSON = filter;
		mFilterButton = (ImageButton)findViewById(R.id.FilterButton);
		mFilterButton.setOnClickListener(onClickListener);
		mSearchButton = (ImageButton)findViewById(R.id.SearchButton);
		mSearchButton.setOnClickListener(onClickListener);
		mFilterSelectionText = (TextView)findViewById(R.id.FilterSelectionText);
		// SELECTION holds the starting position for each component, and its length fixes how many
		// components there are.
		JSONArray selectionJSON =  JSONUtil.getJSONArray("SELECTION", filter, true);
		setFilterSelection(selectionJSON);
	}
	
	private void setFilterSelection(JSONArray selectionJSON) {
		int [] sel = new int[selectionJSON.length()];
		for (int i = 0; i < selectionJSON.length(); i++) {
			// An entry that cannot be read as an int falls back to position 0.
			sel[i] = JSONUtil.getInt(i, 0, selectionJSON);
		}
		setFilterSelection(sel);
	}
	
	/** Sets the Current Filter Selection to the passed in parameter
	 * and updates the Filter text based on the new selection
	 * 
	 * @param sel int Array holding the selected position for each filter component
	 */
	public void setFilterSelection(int [] sel) {
		mCurrentSelection = sel;
		// The label is rebuilt from the new positions, so the display text always follows
		// mCurrentSelection.
		setFilterSelectionText(getSelectionLabelString());
	}
	
	/** Sets the Text for the Filter Selection Display
	 * 
	 */
	@Override
	public void setFilterSelectionText(String text) {
		mFilterSelectionText.setText(text);	
	}
	
	/** Returns a String Representing the URLParameter for the current filter state.
	 * @return String &filterType=filter&filter=<comma separated selected IDs, spaces replaced with "+">
	 */
	@Override
	public String filterAsURLParameterString(){
		// Example: selected IDs "week 3" and "all" give "&filterType=filter&filter=week+3,all".
		return "&filterType=filter&filter=" + getSelectionIdString().replace(" ", "+");		
	}
	

	/** Retrieves the ScoringPeriodID matching the first filter component
	 * 
	 * @return ScoringPeriodID matching the current selection
	 */
	private  String getScoringPeriodId() {
		JSONArray dataSourceJSON =  JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
		JSONArray dates = JSONUtil.getJSONArray(0, null, dataSourceJSON);
		// The first component supplies the scoring period. If the position is out of range, an
		// empty object is used and the result is "".
		JSONObject selectedJSON = JSONUtil.getJSONObject(mCurrentSelection[0], new JSONObject(), dates);
		return JSONUtil.getString("ID", "", selectedJSON);
	}


	/**
	 * Returns the String for use in the filter display
	 * The delimeter is needed in the event the Filter contains more than one component
	 * 
	 * @return
	 */
	private  String getSelectionLabelString() {
		StringBuilder sb = new StringBuilder();
		String separator = " : ";
		JSONArray dataSourceJSON =  JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
		for (int i =0; i < mCurrentSelection.length; i++) {
			JSONArray singleFilterArray = JSONUtil.getJSONArray(i, null, dataSourceJSON);
			// If a component array or a position is missing, an empty object is used, so that
			// component adds an empty label rather than throwing.
			JSONObject selectedJSON = JSONUtil.getJSONObject(mCurrentSelection[i], new JSONObject(), singleFilterArray);
			sb.append(JSONUtil.getString("LABEL", "", selectedJSON));
			// The separator goes only between components. Labels "Week 1" and "QB" give "Week 1 :
			// QB", and an empty selection gives "".
			if(i < mCurrentSelection.length - 1) {
				sb.append(separator);	
			}
		}
		GoLog.i(TAG, "getSelectionString = " + sb.toString());
		return sb.toString();
	}
	
	
	/**
	 * Returns the String for use in the filter url parameter 
	 * The delimeter is needed in the event the Filter contains more than one component
	 * 
	 * @return
	 */
	private  String getSelectionIdString() {
		StringBuilder sb = new StringBuilder();
		String separator = ",";
		JSONArray dataSourceJSON =  JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
		for (int i =0; i < mCurrentSelection.length; i++) {
			JSONArray singleFilterArray = JSONUtil.getJSONArray(i, null, dataSourceJSON);
			JSONObject selectedJSON = JSONUtil.getJSONObject(mCurrentSelection[i], new JSONObject(), singleFilterArray);
			sb.append(JSONUtil.getString("ID", "", selectedJSON));
			// IDs are joined with commas and no trailing separator. An empty selection gives "".
			if(i < mCurrentSelection.length - 1) {
				sb.append(separator);	
			}
		}
		GoLog.i(TAG, "getSelectionString = " + sb.toString());
		return sb.toString();
	}
	
		private int [] mSelectionAtDialogDisplay;
		
		/**
		 * Create a Dialog and return the dialog
		 * 
		 * The Dialog is created fresh each time it is requested.
		 * 
		 * @param inflater
		 * @param onClickListener
		 */
		 @Override
		 public Dialog getFilterDialog(LayoutInflater inflater, android.content.DialogInterface.OnClickListener onClickListener) {
			 // save off the current selection state so we can compare it to any changes and determine the appropriate action to take
			 mSelectionAtDialogDisplay = mCurrentSelection;
		     // The inflated layout's FilterDialogLayout is filled by prepareDialog, not here.
		     View view = inflater.inflate(R.layout.filter_dialog, null);
		     final LinearLayout filterLayout = (LinearLayout)view.findViewById(R.id.FilterDialogLayout);
		      return new AlertDialog.Builder(getContext())
			      .setView(view)			      
			      .setTitle("Player Filter")
			      .setPositiveButton("Done", new DialogInterface.OnClickListener() {
			    	  @Override
			    	  public void onClick(DialogInterface dialog, int which) {
			    		    // The array is sized from the current selection. This assumes the
			    		    // dialog holds no more spinners than there are components.
			    		    int [] sel = new int[mCurrentSelection.length];
							for (int i = 0; i < filterLayout.getChildCount(); i++) {
		    			    	 Spinner s = (Spinner)filterLayout.getChildAt(i);
		    			    	 sel[i] = s.getSelectedItemPosition();
		    					 GoLog.i(TAG, "@@@mCurrentSelection : " + i + " = " + sel[i]);
		    			    }
							// The selection is stored before the click is forwarded, so the
							// listener already sees the new filter.
							setFilterSelection(sel);
		    			    // pass the click on to the listener the dialog was created with
			    			onClickListener.onClick(dialog, which);
			    	      }
						})
						.setNegativeButton("Cancel", onClickListener)
			      .create();
		    }
		 
		 /** Sets up the Dialog for display by rebuilding one spinner per filter component
		  *   
		  */
		@Override
		public void prepareDialog(Dialog dialog , LayoutInflater inflater ) {
			 mDialog = dialog;
			 mDialog.setTitle(JSONUtil.getString("TITLE", "FILTER", mFilterJSON));
			 LinearLayout fl = (LinearLayout) mDialog.findViewById(R.id.FilterDialogLayout);
			 // The dialog can be prepared more than once, so old spinners are cleared before they
			 // are rebuilt.
			 fl.removeAllViews();
			 JSONArray selectionJSON = JSONUtil.getJSONArray("SELECTION", mFilterJSON, true);
			 JSONArray dataSourceJSON =  JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
			 for (int i = 0; i < selectionJSON.length();  i++) {
				 Spinner spinner = new Spinner(getContext());
				 spinner.setPrompt("Select One:");
				 FilterAdapter adapter = new FilterAdapter(getContext(), JSONUtil.getJSONArray(i, new JSONArray(), dataSourceJSON));
			     spinner.setAdapter(adapter);
			     // Spinners start from the applied selection, mCurrentSelection.
			     spinner.setSelection(mCurrentSelection[i]);
			     // The listener is attached after the initial position is set.
			     spinner.setOnItemSelectedListener(mOnItemSelectedListener);
			     fl.addView(spinner, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					
			 }
		 }
		 
		 /** Called whenever a spinner's selection changes; refreshes the dialog spinners
		  */
		 AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				GoLog.i(TAG, "onItemSelected : pos = " + pos);
				resetDialogSpinners();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	
			};
			
			
			private void resetDialogSpinners() {
				 mDialog.setTitle(JSONUtil.getString("TITLE", "FILTER", mFilterJSON));
				 LinearLayout filterLayout = (LinearLayout) mDialog.findViewById(R.id.FilterDialogLayout);
				 JSONArray selectionJSON = JSONUtil.getJSONArray("SELECTION", mFilterJSON, true);
				 JSONArray dataSourceJSON =  JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
				 boolean resetAll = false;
				 // A fresh array is filled here so the snapshot, which may point at
				 // mCurrentSelection, is replaced and never written into.
				 int [] sel = new int[mSelectionAtDialogDisplay.length];
				 // first loop through the spinners and check which one has been changed.
				 for (int i = 0; i < selectionJSON.length();  i++) {
					 Spinner spinner = (Spinner)filterLayout.getChildAt(i);
					 sel[i] = spinner.getSelectedItemPosition();
					 GoLog.i(TAG, "resetDialogSpinners : spinner selectedItemPostion = " + spinner.getSelectedItemPosition() + " : mSelectionAtDialogDisplay[i]" + mSelectionAtDialogDisplay[i]);
					 // A change is found by comparing each spinner against the positions recorded
					 // at the last check.
					 if (spinner.getSelectedItemPosition() != mSelectionAtDialogDisplay[i]) {
						resetAll = true;  // a spinner changed, so reinitialize the values in all of them
					 }
				 }
				 // Later callbacks compare against these positions, so only a new change triggers
				 // another reset.
				 mSelectionAtDialogDisplay = sel;
				 
				 if (resetAll) {
					 GoLog.i(TAG, "RESETING ALL SPINNERS");
					 for (int i = 0; i < selectionJSON.length();  i++) {
						 Spinner spinner = (Spinner)filterLayout.getChildAt(i);
						 // Every spinner gets a new adapter built from its data-source array.
						 FilterAdapter adapter = new FilterAdapter(getContext(), JSONUtil.getJSONArray(i, new JSONArray(), dataSourceJSON));
					     spinner.setAdapter(adapter);
					     // The remembered position is restored after the adapter is replaced.
					     spinner.setSelection(mSelectionAtDialogDisplay[i]);
					 }
				 } 
			}
			
	
			@Override
			public View getView() {
		         // The view itself is the filter bar that gets added to the screen.
		         return this;
		     }

}
