/*
 * Shows picker items in a spinner by their label rather than ArrayAdapter's default text for an
 * item. Both the closed spinner and its drop-down rows are built by ArrayAdapter from the
 * platform's simple text layouts, and the label is then written over the text of the recycled or
 * new row.
 */
package com.zenvevex.espnfantasylm.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvevex.espnfantasylm.model.TeamManagementModel.PickerItemModel;

import java.util.List;

/**
 * Spinner adapter for a trade offer's durations, showing each item's LABEL.
 */
public class OfferDurationAdapter extends ArrayAdapter<PickerItemModel> {

	public OfferDurationAdapter(Context context, List<PickerItemModel> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return label(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return label(position, super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The cast holds because both platform layouts have a TextView as their root view. A row
	 * layout with any other root would throw ClassCastException here.
	 */
	private View label(int position, View view) {
		((TextView) view).setText(getItem(position).getLabel());
		return view;
	}
}
