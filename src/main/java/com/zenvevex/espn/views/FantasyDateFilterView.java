/*
 * Shows the applied choice of a multi-column picker filter described by a JSON object, and turns
 * it into URL query parameters. setupWithJSONObject must run first: it stores the JSON and finds
 * the child views that the other methods use. Each entry of SELECTION is a position in one column
 * of PICKER_DATA_SOURCE. Column 2 is nested, so its options are the sub-list at the position
 * chosen in column 1. Editing goes through getFilterDialog, then prepareDialog, which builds one
 * spinner per column. When a spinner changes, the nested column is rebuilt, and Done applies all
 * positions.
 */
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
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class FantasyDateFilterView extends LinearLayout implements FantasyFilterViewInterface {
	
	private static final String TAG = "FantasyPlayerFilterView";
	private JSONObject mFilterJSON;
	/**
	 * Applied positions, one per picker column. Column 0 also sets the scoring period, and the
	 * column 2 entry indexes the sub-list picked by column 1.
	 */
	private int[] mCurrentSelection;
	private TextView mFilterSelectionText;
	/**
	 * Positions last seen in the dialog spinners. resetDialogSpinners compares against it to tell
	 * whether anything changed since its previous run.
	 */
	private int[] mSelectionAtDialogDisplay;
	private ImageButton mFilterButton;
	private Dialog mDialog;
	private ImageButton mPendingTransactionsButton;
	/**
	 * Set to true here and not changed in this class. It turns on the nested-list handling for
	 * column 2.
	 */
	private boolean isDateFilter = true; 
	
	public FantasyDateFilterView(Context context) {
		super(context);
	}
	
	public FantasyDateFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GoLog.i(TAG,"const : This = "+this.toString());
	}

	/**
	 * Shows the pending-transactions button and stores the model as its tag, so the click listener
	 * can read the model back from the clicked view.
	 */
	public void setPendingTransactions(EspnNativeTableModel.PendingTransactionsModel pendingTransactionsModel, OnClickListener onClickListener) {
		mPendingTransactionsButton = (ImageButton) findViewById(R.id.PendingTransactionsButton);
		mPendingTransactionsButton.setOnClickListener(onClickListener);
		mPendingTransactionsButton.setVisibility(View.VISIBLE);
		mPendingTransactionsButton.setTag(pendingTransactionsModel);
	}

	@Override
	public void setupWithJSONObject(JSONObject filter, OnClickListener onClickListener) {
		mFilterJSON = filter;
		
		// set up button onclick
		mFilterButton = (ImageButton) findViewById(R.id.FilterButton);
		mFilterButton.setOnClickListener(onClickListener);
		// set up text view that displays currently selected filter
		// choice
		mFilterSelectionText = (TextView) findViewById(R.id.FilterSelectionText);
		// set selection based off json value
		JSONArray selectionJSON = JSONUtil.getJSONArray("SELECTION", filter, true);
		// The JSON's SELECTION array gives the initial positions, and the label text is set from
		// them.
		setFilterSelection(selectionJSON);
	}

	private void setFilterSelection(JSONArray selectionJSON) {
		// The array has one slot per SELECTION entry, and entries that cannot be read as an int
		// fall back to the default 0 passed here.
		int[] sel = new int[selectionJSON.length()];
		for (int i = 0; i < selectionJSON.length(); i++)
			sel[i] = JSONUtil.getInt(i, 0, selectionJSON);
		setFilterSelection(sel);
	}

	public void setFilterSelection(int[] sel) {
		mCurrentSelection = sel;
		setFilterSelectionText(getSelectionLabelString());
	}

	@Override
	public void setFilterSelectionText(String text) {
		mFilterSelectionText.setText(text);
		
	}

	@Override
	public String filterAsURLParameterString() {
		// Spaces in the joined IDs become '+'. For example, IDs "a b" and "c" with period ID "7"
		// give "&selection=a+b,c,&scoringPeriodId=7".
		return "&selection="+getSelectionIdString().replace(" ","+")+",&scoringPeriodId="+getScoringPeriodId();
	}
	
	private String getScoringPeriodId() {
		
		JSONArray dataSourceJSON = JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
		JSONArray dates = JSONUtil.getJSONArray(0, null, dataSourceJSON);
		
		// The scoring period is the ID of the item chosen in column 0. An empty object is passed
		// as the fallback for an out-of-range position.
		JSONObject selectedJSON = JSONUtil.getJSONObject(mCurrentSelection[0], new JSONObject(), dates);
				
		return JSONUtil.getString("ID", "", selectedJSON);
	}

	/**
	 * Joins the LABEL of each chosen item with " : ". For example, selection [1,0,2] reads
	 * source[0][1], source[1][0] and source[2][0][2], where the last item comes from the sub-list
	 * picked by column 1's position 0.
	 */
	private String getSelectionLabelString() {
		StringBuilder sb = new StringBuilder();
		String separator = " : ";
		JSONArray dataSourceJSON = JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
		 
		for (int i = 0; i < mCurrentSelection.length; i++) {
			
			JSONArray singleFilterArray = JSONUtil.getJSONArray(i, null, dataSourceJSON);
			
			
			// The column 2 data is a list of lists, so it first picks the sub-list at column 1's
			// position and then the item inside it.
			if (this.isDateFilter && i == 2) {
				//special case for a filter that has a sub filter
				JSONArray selectedFilterArray = JSONUtil.getJSONArray(mCurrentSelection[i-1], new JSONArray(), singleFilterArray);
				JSONObject selectedItemJSON = JSONUtil.getJSONObject(mCurrentSelection[i], new JSONObject(), selectedFilterArray);
				sb.append(JSONUtil.getString("LABEL", "", selectedItemJSON));
				
				
			}else{
			
				JSONObject selectedJSON = JSONUtil.getJSONObject(mCurrentSelection[i], new JSONObject(), singleFilterArray);
				sb.append(JSONUtil.getString("LABEL", "", selectedJSON));
			}
			
			if (i < mCurrentSelection.length - 1) {
				sb.append(separator);
			}
		}
		GoLog.i(TAG, "getSelectionString = " + sb.toString());
		return sb.toString();
	}

	/**
	 * Same walk as the label string, but it reads each chosen item's ID and joins them with ",".
	 * It uses the same nested lookup for column 2, so IDs and labels stay in step.
	 */
	private String getSelectionIdString() {
		StringBuilder sb = new StringBuilder();
		String separator = ",";
		JSONArray dataSourceJSON = JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
		
		 
		for (int i = 0; i < mCurrentSelection.length; i++) {
			
			JSONArray singleFilterArray = JSONUtil.getJSONArray(i, null, dataSourceJSON);
			
			
			if (this.isDateFilter && i == 2) {
				//special case for a filter that has a sub filter
				JSONArray selectedFilterArray = JSONUtil.getJSONArray(mCurrentSelection[i-1], new JSONArray(), singleFilterArray);
				JSONObject selectedItemJSON = JSONUtil.getJSONObject(mCurrentSelection[i], new JSONObject(), selectedFilterArray);
				sb.append(JSONUtil.getString("ID", "", selectedItemJSON));
				
				
			}else{
			
				JSONObject selectedJSON = JSONUtil.getJSONObject(mCurrentSelection[i], new JSONObject(), singleFilterArray);
				sb.append(JSONUtil.getString("ID", "", selectedJSON));
			}
			
			if (i < mCurrentSelection.length - 1) {
				sb.append(separator);
			}
		}
		GoLog.i(TAG, "getSelectionString = " + sb.toString());
		return sb.toString();
	}

	@Override
	public Dialog getFilterDialog(LayoutInflater inflater, final DialogInterface.OnClickListener onClickListener) {
		// Shares the array with mCurrentSelection and does not copy it. resetDialogSpinners later
		// replaces it with a fresh array rather than writing into it.
		mSelectionAtDialogDisplay = mCurrentSelection;
		View view = inflater.inflate(R.layout.filter_dialog, null);
		final LinearLayout filterLayout = (LinearLayout) view.findViewById(R.id.FilterDialogLayout);
		// create and return alert dialog
		return new AlertDialog.Builder(getContext())
	    .setView(view)
	    .setTitle("Player Filter")
	    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// prepareDialog adds one spinner per SELECTION entry, so the child count matches
				// this array's length.
				int[] sel = new int[mCurrentSelection.length];
				for (int i = 0; i < filterLayout.getChildCount(); i++) {
					Spinner s = (Spinner) filterLayout.getChildAt(i);
					sel[i] = s.getSelectedItemPosition();
					GoLog.i(TAG, "@@@mCurrentSelection : "+i+" = "+sel[i]);
				}
				// Applies the new positions and refreshes the label before the caller's listener
				// runs. Cancel forwards straight to that listener and leaves the applied selection
				// as it was.
				setFilterSelection(sel);
				onClickListener.onClick(dialog, which);
			}
	    })
	    .setNegativeButton("Cancel", onClickListener)
	    .create();
	}

	/**
	 * Must run after getFilterDialog and before any spinner event, because it sets mDialog, which
	 * resetDialogSpinners needs.
	 */
	@Override
	public void prepareDialog(Dialog dialog, LayoutInflater inflater) {
		// set title
		mDialog = dialog;
		mDialog.setTitle(JSONUtil.getString("TITLE", "FILTER", mFilterJSON));
		// clear spinners
		LinearLayout fl = (LinearLayout) mDialog.findViewById(R.id.FilterDialogLayout);
		// Removes the spinners left over from an earlier showing, so reopening the dialog does not
		// add a second set.
		fl.removeAllViews();
		// set up each spinner with adapter
		JSONArray selectionJSON = JSONUtil.getJSONArray("SELECTION", mFilterJSON, true);
		JSONArray dataSourceJSON = JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
		for (int i = 0; i < selectionJSON.length(); i++) {
			Spinner spinner = new Spinner(getContext());
			spinner.setPrompt("Select One:");
			FilterAdapter adapter;
			if (this.isDateFilter && i == 2) {
				JSONArray dates = JSONUtil.getJSONArray(i, new JSONArray(),dataSourceJSON);
				// The nested column's options follow the applied column-1 index, which the dialog
				// starts from.
				JSONArray selected = JSONUtil.getJSONArray(mCurrentSelection[i-1], new JSONArray(), dates);
				adapter = new FilterAdapter(getContext(), selected);
			}else{
				 adapter = new FilterAdapter(getContext(), JSONUtil.getJSONArray(i, new JSONArray(), dataSourceJSON));
			}
			spinner.setAdapter(adapter);
			// Starts from the applied selection, so choices made earlier are shown on reopen.
			spinner.setSelection(mCurrentSelection[i]);
			
			// All spinners share one listener, so a change in any column can rebuild the nested
			// column.
			spinner.setOnItemSelectedListener(mOnItemSelectedListener );
			fl.addView(spinner, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			
		}
	}
	
	/**
	 * Every selection callback runs resetDialogSpinners, which does nothing when all positions
	 * still match the last snapshot.
	 */
	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int pos, long arg3) {
			GoLog.i(TAG,"onItemSelected : pos = "+pos);
			resetDialogSpinners();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};

	/**
	 * Reads every spinner's position and compares it with the last snapshot. If any position
	 * differs, it gives every spinner a fresh adapter. The column 2 adapter is rebuilt from the
	 * sub-list for column 1's current position.
	 */
	private void resetDialogSpinners() {
		
		// set title
		mDialog.setTitle(JSONUtil.getString("TITLE", "FILTER", mFilterJSON));
		LinearLayout filterLayout = (LinearLayout) mDialog.findViewById(R.id.FilterDialogLayout);
		JSONArray selectionJSON = JSONUtil.getJSONArray("SELECTION", mFilterJSON, true);
		JSONArray dataSourceJSON = JSONUtil.getJSONArray("PICKER_DATA_SOURCE", mFilterJSON, true);
		// read the current spinner positions and check whether any changed
		boolean resetAll = false;
		int sel[] = new int[mSelectionAtDialogDisplay.length];
		for(int i = 0; i< selectionJSON.length();i++){
			Spinner spinner = (Spinner)  filterLayout.getChildAt(i);
			sel[i] = spinner.getSelectedItemPosition();
			GoLog.i(TAG,"resetDialogSpinners : spinner selectedItemPostion = "+spinner.getSelectedItemPosition()+" : mSelectionAtDialogDisplay[i]"+ mSelectionAtDialogDisplay[i]);
			if(spinner.getSelectedItemPosition() != mSelectionAtDialogDisplay[i]){
				resetAll = true;
			}
		}
		// The snapshot is updated before the rebuild, so callbacks caused by the setAdapter and
		// setSelection calls below find no change and do not rebuild again.
		mSelectionAtDialogDisplay = sel;
		
		if(resetAll){
			GoLog.i(TAG,"RESETING ALL SPINNERS");
			for (int i = 0; i < selectionJSON.length(); i++) {
				
				Spinner spinner = (Spinner)  filterLayout.getChildAt(i);
				FilterAdapter adapter;
				if (this.isDateFilter && i == 2) {
					JSONArray dates = JSONUtil.getJSONArray(i, new JSONArray(),dataSourceJSON);
					GoLog.i(TAG,"dates = "+dates.toString());
					JSONArray selected = JSONUtil.getJSONArray(mSelectionAtDialogDisplay[i-1], new JSONArray(), dates);
					GoLog.i(TAG,"selected : index =  "+mSelectionAtDialogDisplay[i-1]+" : "+selected.toString());
					adapter = new FilterAdapter(getContext(), selected);
					spinner.setAdapter(adapter);
					
					// Keeps the old nested position if the new sub-list is long enough, and
					// otherwise goes back to 0. For example, position 5 in a new sub-list of 3
					// items becomes 0.
					if(sel[i]<spinner.getCount()){
						spinner.setSelection(mSelectionAtDialogDisplay[i]);
					}else{
						spinner.setSelection(0);
					}
					
					
				}else{
					adapter = new FilterAdapter(getContext(), JSONUtil.getJSONArray(i, new JSONArray(), dataSourceJSON));
					spinner.setAdapter(adapter);
					spinner.setSelection(mSelectionAtDialogDisplay[i]);
				}
				
				
			}
		}
	
	}

	@Override
	public View getView() {
		// The layout itself is the view the caller places on screen.
		return this;
	}

}
