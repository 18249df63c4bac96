/*
 * Builds a fixed header strip for the table: static column labels on the left and scrollable
 * column labels in a horizontal scroll view whose scroll bar is hidden. updateHeaders clears and
 * refills both header TableLayouts from the model's primary tables, letting columns stretch
 * instead of using the model's widths. As a scroll listener of an observable horizontal scroll
 * view, onScrollChanged copies that view's scroll position onto the header scroll view so the
 * labels follow it.
 */
package com.zenvevex.espn.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.ColumnHeadersModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.StaticTableDataModel;
import com.zenvevex.espnfantasylm.model.EspnNativeTableModel.ScrollableTableDataModel;

import java.util.List;

/**
 * A view that shows a table according to the request.
 *
 */
public class ESPNScrollableTableHeader extends ScrollView implements ESPNObservableHorizontalScrollView.OnScrollListener{

	/**
	 * Shows only the header rows, which are kept fixed while the body scrolls. Only the model's first
	 * tables are used, not the secondary ones.
	 */
	private static final String TAG = "ESPNScrollableTableHeader";
	private Context mContext;
	HorizontalScrollView freezePaineHeadersView;
    private LayoutInflater mInflater;
    private EspnNativeTableModel mEspnNativeTableModel;
    private View.OnClickListener mOnClickListener;

	public ESPNScrollableTableHeader(Context context) {
		super(context);
		init(context);
	}

	public ESPNScrollableTableHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ESPNScrollableTableHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The inflated layout must contain the FreezePaneHeaders horizontal scroll view; it is looked
	 * up once here and reused by onScrollChanged.
	 */
	private void init(final Context context){
		setBackgroundColor(0xFFDDDCC7);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		addView(inflate(mContext, R.layout.espn_native_table_header, null));
		freezePaineHeadersView = (HorizontalScrollView) findViewById(R.id.FreezePaneHeaders);
		freezePaineHeadersView.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Rebuilds both header sections on each call, clearing any labels from an earlier call first.
	 */
	public void updateHeaders(EspnNativeTableModel espnNativeTableModel, OnClickListener listener) {
		mEspnNativeTableModel = espnNativeTableModel;
		mOnClickListener = listener;

		//static section
		TableLayout staticTable = (TableLayout) findViewById(R.id.StaticTableHeader0);
		staticTable.removeAllViews();

		populateStaticTableHeaders(staticTable, mEspnNativeTableModel.getStaticTable(), mEspnNativeTableModel.getScrollableTable());

		//scrollable section
		TableLayout scrollableTable = (TableLayout) findViewById(R.id.ScrollableTableHeader0);
		scrollableTable.removeAllViews();

		populateScrollableTableHeaders(scrollableTable, mEspnNativeTableModel.getScrollableTable());
	}

	/**
	 * The slot flag is set while headers are walked, so ACT is right-aligned only when a slot
	 * header precedes it, the same rule the body table applies.
	 */
	private void populateStaticTableHeaders(TableLayout staticTable, StaticTableDataModel staticTableData, ScrollableTableDataModel scrollableTableData) {
		boolean hasSlotColumn = false;
		if (staticTableData != null) {
			// Stretching lets the header cells share the table width rather than taking fixed
			// widths.
			staticTable.setStretchAllColumns(true);
			List<ColumnHeadersModel> staticColHeaders = staticTableData.getColumnHeaders();
			TableRow row = (TableRow) mInflater.inflate(R.layout.espn_native_table_row, null);
        	row.setBackgroundResource(R.drawable.espn_native_table_header_bg);
        	staticTable.addView(row);
			for (ColumnHeadersModel col : staticColHeaders) {
				//Set column headers
	        	TextView tv = (TextView) mInflater.inflate(R.layout.espn_native_table_header_cell, null);
	        	if (col.getSortKey().equals("slot")) {
	        		hasSlotColumn = true;
	        	}
				tv.setText(col.getLabel());
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				tv.setGravity(Gravity.LEFT);
				tv.setPadding(0,0,26,0);
				if (col.getLabel().equalsIgnoreCase("ACT") && hasSlotColumn) {
					tv.setGravity(Gravity.RIGHT);
				} else if (col.getLabel().equalsIgnoreCase("ACT")) {
					tv.setGravity(Gravity.CENTER);
				}
				row.addView(tv);
			}
   		} else {
			staticTable.setVisibility(View.GONE);
		}
	}

	private void populateScrollableTableHeaders(TableLayout scrollableTable, ScrollableTableDataModel scrollableTableData) {
		// Stretch is set before the null check, so it applies even when the section ends up
		// hidden.
		scrollableTable.setStretchAllColumns(true);
		TextView tv;
		if (scrollableTableData != null) {
			List<ColumnHeadersModel> scrollableColHeaders = scrollableTableData.getColumnHeaders();

			TableRow row = (TableRow) mInflater.inflate(R.layout.espn_native_table_row, null);
			row.setBackgroundResource(R.drawable.espn_native_table_header_bg);

			for (ColumnHeadersModel col : scrollableColHeaders) {
				tv = (TextView) mInflater.inflate(R.layout.espn_native_table_header_cell, null);
				tv.setText(col.getLabel());
				//set a bit more space for the PR & % columns
				if (col.getLabel().startsWith("PR") || col.getLabel().startsWith("%")) {
				  tv.setPadding(32, 0, 0, 0);
				}
				row.addView(tv);
			}
			scrollableTable.addView(row);
		} else {
			scrollableTable.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollChanged(ESPNObservableHorizontalScrollView scrollView) {
		freezePaineHeadersView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY());
	}
}
