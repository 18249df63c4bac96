/*
 * One choice row in a league poll. It shows the choice text, a vote button and a check mark. setup
 * must be called before any other method, because each setter uses the child views that setup
 * finds. The vote URL is kept as the button's tag, so one click listener can serve many rows.
 */
package com.zenvevex.espn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;

public class FantasyMyLeaguePollChoiceView extends LinearLayout {
	private TextView choiceTextView;
	private Button voteButton;
	private boolean didVote;
	private ImageView checkImage;
	private boolean isSelectedChoice;
	private boolean isLeadingChoice;
	
	private String choice;
	private String voteUrl;

	public FantasyMyLeaguePollChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FantasyMyLeaguePollChoiceView(Context context) {
		super(context);
	}
	
	/**
	 * Looks up the child views by id, so the row's layout must already be inflated into this view.
	 */
	public void setup(){
		choiceTextView = (TextView) findViewById(R.id.ChoiceText);
		voteButton = (Button) findViewById(R.id.VoteButton);
		checkImage = (ImageView) findViewById(R.id.checkImage);
	}
	
	public void setVoteOnClickListener(OnClickListener listener){
		voteButton.setOnClickListener(listener);
	}
	
	public void setDidVote(boolean didVote){
		this.didVote = didVote;
		if(didVote){
			// INVISIBLE hides the button but keeps its space, so rows stay lined up whether or not
			// a vote was cast.
			voteButton.setVisibility(View.INVISIBLE);
		}else{
			voteButton.setVisibility(View.VISIBLE);
		}		
	}
	
	public void setSelectedChoice(boolean isSelectedChoice){
		this.isSelectedChoice = isSelectedChoice;
		if(this.isSelectedChoice){
			checkImage.setVisibility(View.VISIBLE);
		}else{
			checkImage.setVisibility(View.INVISIBLE);
		}		
	}
	
	public void setLeadingChoice(boolean isLeadingChoice){
		// Only stored. This class does not change any view for it.
		this.isLeadingChoice = isLeadingChoice;
	}
	
	public void setChoice(String choice){
		this.choice = choice;
		choiceTextView.setText(this.choice);
	}
	
	public void setVoteUrl(String voteUrl){
		this.voteUrl = voteUrl;
		// The click listener can read the URL back from the clicked button's tag.
		voteButton.setTag(voteUrl);
	}
}
