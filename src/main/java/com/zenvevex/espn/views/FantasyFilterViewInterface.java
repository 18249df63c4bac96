/*
 * Contract for a filter widget: it configures itself from JSON, shows its selection text, supplies
 * and fills a selection dialog, and renders the applied selection as URL parameters.
 */
package com.zenvevex.espn.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONObject;

public interface FantasyFilterViewInterface {
	public void setupWithJSONObject(JSONObject json, View.OnClickListener onClickListener );
	public void setFilterSelectionText(String string);
	public Dialog getFilterDialog(LayoutInflater inflater, DialogInterface.OnClickListener onClickListener );
	public void prepareDialog(Dialog mFilterDialog, LayoutInflater inflater);
	public View getView();
	public String filterAsURLParameterString();
}
