/*
 * Shows a league's pending trades and waiver claims as rows in a scrolling layout, and lets the
 * user cancel a claim, open a trade, or reorder claims and submit the new order. Every network
 * request goes through one PendindgTransactionsTask, whose parsed model is handed to
 * UpdatePendingTransactions to build the rows. A JSON string returned from the trade screen is
 * parsed by UpdateFromString instead. The row-building pass records where the waiver rows begin
 * (mWaiverOffset), how many there are, and each one's bid price. The click listener,
 * resetMoveButtons and getMoveUrl all index the layout's children by those values. Cancel and move
 * requests set a waiting flag first, so the refreshed response can pick the matching success
 * dialog.
 */
package com.zenvevex.espnfantasylm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espnfantasylm.model.PendingTransactionsModel;
import com.zenvevex.espnfantasylm.model.PendingTransactionsModel.TradeTransactionModel;
import com.zenvevex.espnfantasylm.model.PendingTransactionsModel.TransactionGroupModel;
import com.zenvevex.espnfantasylm.model.PendingTransactionsModel.WaiverTransactionModel;
import com.zenvevex.espnfantasylm.util.Network;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingTransactionsActivity extends EspnBaseActivity
{

   private static final String TAG = "PendingTransactionsActivity";
   /**
    * Set from the tag of the cancel button that was tapped, just before the confirm dialog is
    * shown, and read by that dialog's Yes handler.
    */
   private String mCancelWaiverUrl;
   private String mFeedUrl;
   private LinearLayout mScrollLayout;
   /**
    * Only one feed request is kept; onExcecutePendindgTransactions cancels a running one before
    * starting another.
    */
   private PendindgTransactionsTask mTask;
   private UpdateFromString mUpdateTask;
   /**
    * One entry per waiver row, in the rows' initial order. It holds the parsed bid amount, or
    * Integer.MAX_VALUE when the add text has no "$".
    */
   private ArrayList<Integer> mWaiverPrices;
   
   /**
    * Routes clicks by view id. Tags carry the data each view needs: the cancel URL on cancel
    * buttons, the trade model on trade rows and the move URL on the submit button.
    */
   private View.OnClickListener mOnClickListener = new View.OnClickListener()
   {

      @Override
      public void onClick(View v)
      {
         GoLog.i(TAG, "onClick");
         int id = v.getId();
         if (id == R.id.NavButtonRight)
         {
            finish();
         }
         else if (id == R.id.CancelWaiverButton)
         {
            mCancelWaiverUrl = (String) v.getTag();
            showDialog(R.id.DIALOG_CONFIRM_CANCEL_WAIVER);
         }
         else if (id == R.id.TradeButton)
         {
            Intent intent = new Intent(mContext, TradeDetailsActivity.class);
            intent.putExtra("tradeModel", (TradeTransactionModel) v.getTag());
            startActivityForResult(intent, R.id.REQUEST_CODE_GENERAL);
         }
         else if (id == R.id.MoveWaiverDownButton)
         {
            // A waiver can only swap with a neighbour that has the same price
            View waiverView = (View) v.getParent();
            // Child index i maps to waiver index i - mWaiverOffset; with offset 3, child 5 is
            // waiver 2 and is compared with waiver 3 below it.
            for (int i = mWaiverOffset; i < mScrollLayout.getChildCount(); i++)
            {
               if (waiverView.equals(mScrollLayout.getChildAt(i)))
               {
                  int currentWaiverPrice = mWaiverPrices.get(i - mWaiverOffset);
                  if (mWaiverPrices.get((i - mWaiverOffset) + 1) == currentWaiverPrice)
                  {
                     // Because only rows with equal prices trade places, mWaiverPrices still
                     // matches the row order without being reordered itself.
                     mScrollLayout.removeViewAt(i);
                     mScrollLayout.addView(waiverView, i + 1);
                     break;
                  }
               }
            }
            // A row that moved may have reached or left the first or last slot, so its arrows must
            // be refreshed.
            resetMoveButtons();
         }
         else if (id == R.id.MoveWaiverUpButton)
         {
            View waiverView = (View) v.getParent();
            for (int i = mWaiverOffset; i < mScrollLayout.getChildCount(); i++)
            {
               if (waiverView.equals(mScrollLayout.getChildAt(i)))
               {
                  int currentWaiverPrice = mWaiverPrices.get(i - mWaiverOffset);
                  // Mirrors the move-down case: waiver index k is compared with index k - 1 above
                  // it, and the row is reinserted one slot higher.
                  if (mWaiverPrices.get((i - mWaiverOffset) - 1) == currentWaiverPrice)
                  {
                     mScrollLayout.removeViewAt(i);
                     mScrollLayout.addView(waiverView, i - 1);
                     break;
                  }
               }
            }
            resetMoveButtons();
         }
         else if (id == R.id.SubmitWaiverMoves)
         {
            // The flag makes the next successful response show the move-success dialog instead of
            // a silent refresh.
            mWaitingForMoveWaiverResult = true;
            // getMoveUrl reads the current row order from the layout, so it must run before
            // resetLayout removes the rows.
            onExcecutePendindgTransactions(getMoveUrl((String) v.getTag()));
            resetLayout();
         }
      }

   };
   /**
    * Set when a cancel request is sent, and cleared in UpdatePendingTransactions once any response
    * arrives, success or not.
    */
   private boolean mWaitingForCancelWaiverResult = false;
   private boolean mWaitingForMoveWaiverResult = false;
   /**
    * Index in mScrollLayout of the first waiver row, counted as each title and trade view is added
    * ahead of it.
    */
   private int mWaiverOffset = 0;
   /**
    * Number of waiver rows; getMoveUrl and resetMoveButtons treat the children from mWaiverOffset
    * to mWaiverOffset + mNbWaivers - 1 as waivers.
    */
   private int mNbWaivers = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      Intent intent = getIntent();
      setContentView(R.layout.pending_transactions, intent.getStringExtra("title"), R.layout.team_management_bar);
      mScrollLayout = (LinearLayout) findViewById(R.id.ScrollLayout);
      mFeedUrl = intent.getStringExtra("url");
      GoLog.i(TAG, "@@@ feedUrl = " + mFeedUrl);

      // The first load uses the feed URL passed in the intent; cancel and move responses later
      // rebuild the same layout.
      onExcecutePendindgTransactions(mFeedUrl);
   }

   @Override
   protected void onDestroy()
   {
      // Cancels running work so a finished task cannot touch views after the activity is gone.
      onCancelPendingTransactionsTask();
      onCancelUpdateTask();
      super.onDestroy();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      GoLog.i(TAG, "onActivityResult : requestCode = " + requestCode + " : resultCode = " + resultCode);
      // A result carrying "jsonStr" holds a fresh pending-transactions document, so the rows are
      // cleared and rebuilt from it without a network request.
      if (data != null && data.hasExtra("jsonStr"))
      {
         resetLayout();
         onUpdateFromString(data.getStringExtra("jsonStr"));
      }
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      // Ids the base activity handles are returned as is; only the three waiver dialogs are built
      // here.
      Dialog dialog = super.onCreateDialog(id);

      if (dialog == null)
      {
         // Waivers with a parsed price mean the league uses FAAB bidding
         boolean isFAAB = mWaiverPrices != null && mWaiverPrices.size() > 0
               && mWaiverPrices.get(0) != Integer.MAX_VALUE;
         if (id == R.id.DIALOG_CONFIRM_CANCEL_WAIVER)
         {
            String message = "Do you want to cancel this waiver claim?";
            if (isFAAB)
            {
               message = "Do you want to cancel this FAAB claim?";
            }
            dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.icon).setTitle("Confirm").setMessage(
                  message).setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
               {
                  // The rows are cleared first because the cancel URL's response is rendered into
                  // the emptied layout as the refreshed list.
                  resetLayout();
                  mWaitingForCancelWaiverResult = true;
                  onExcecutePendindgTransactions(mCancelWaiverUrl);
               }
            }).setNegativeButton("No", new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
               {
               }
            }).create();
         }
         else if (id == R.id.DIALOG_CANCEL_WAIVER_SUCCESS)
         {
            String message = "Waiver claim was cancelled successfully.";
            if (isFAAB)
            {
               message = "FAAB claim was cancelled successfully.";
            }
            dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.icon).setTitle("Transaction Complete").setMessage(
                  message).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
               {
               }
            }).create();
         }
         else if (id == R.id.DIALOG_MOVE_WAIVER_SUCCESS)
         {
            String message = "Waiver claim was moved successfully.";
            if (isFAAB)
            {
               message = "FAAB claim was moved successfully.";
            }
            dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.icon).setTitle("Transaction Complete").setMessage(
                  message).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
               {
               }
            }).create();
         }
      }

      return dialog;
   }

   @Override
   protected void postSetContentView()
   {
      super.postSetContentView();
      mNavButtonRight.setVisibility(View.VISIBLE);
      ((Button) mNavButtonRight).setText("Done");
      // The Done button goes through the shared listener, which finishes the activity.
      mNavButtonRight.setOnClickListener(mOnClickListener);
   }

   private void onUpdateFromString(String data)
   {
      GoLog.i(TAG, "onShowNativeTable");
      // A finished or never-started task is replaced. A running one is cancelled first, and if
      // cancel fails the new data is dropped and a toast is shown.
      if (mUpdateTask == null || mUpdateTask.getStatus() == AsyncTask.Status.FINISHED)
      {
         mUpdateTask = new UpdateFromString();
         mUpdateTask.execute(data);
      }
      else if (mUpdateTask.cancel(true))
      {
         mUpdateTask = new UpdateFromString();
         mUpdateTask.execute(data);
      }
      else
      {
         Toast.makeText(mContext, "Could not cancel LeagueTask", Toast.LENGTH_SHORT).show();
      }
   }

   private void onCancelPendingTransactionsTask()
   {
      // Only a running task is cancelled; loading is hidden here too, since a cancelled task may
      // not reach onPostExecute.
      if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)
      {
         mTask.cancel(true);
         hideLoading();
         mTask = null;
      }
   }

   private void onCancelUpdateTask()
   {
      if (mUpdateTask != null && mUpdateTask.getStatus() == AsyncTask.Status.RUNNING)
      {
         mUpdateTask.cancel(true);
         hideLoading();
         mUpdateTask = null;
      }
   }

   private void onExcecutePendindgTransactions(String url)
   {
      // Same single-task rule as onUpdateFromString: restart after cancelling, or show a toast and
      // skip the request when cancelling fails.
      if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED)
      {
         mTask = new PendindgTransactionsTask();
         mTask.execute(url);
      }
      else if (mTask.cancel(true))
      {
         mTask = new PendindgTransactionsTask();
         mTask.execute(url);
      }
      else
      {
         Toast.makeText(mContext, "Could not cancel PendindgTransactionsTask", Toast.LENGTH_SHORT).show();
      }
   }

   private void resetLayout()
   {
      // The offset is reset because the next UpdatePendingTransactions pass counts it again from
      // zero as it re-adds views.
      if (mScrollLayout != null)
      {
         mScrollLayout.removeAllViews();
      }

      mWaiverOffset = 0;
      mWaiverOffset = 0;
   }

   private void UpdatePendingTransactions(PendingTransactionsModel pendingTransactions)
   {
      // getResultSuccess may be null for a plain feed load, which is treated as no success dialog.
      if (pendingTransactions.getResultSuccess() != null && pendingTransactions.getResultSuccess())
      {
         if (mWaitingForCancelWaiverResult)
         {
            showDialog(R.id.DIALOG_CANCEL_WAIVER_SUCCESS);
         }
         else if (mWaitingForMoveWaiverResult)
         {
            showDialog(R.id.DIALOG_MOVE_WAIVER_SUCCESS);
         }
      }

      // Both flags are cleared on every response, so a failed cancel or move does not trigger a
      // success dialog on a later refresh.
      mWaitingForCancelWaiverResult = false;
      mWaitingForMoveWaiverResult = false;

      List<TransactionGroupModel> tableContents = pendingTransactions.getTableContents();
      for (TransactionGroupModel group : tableContents)
      {
         TextView v = (TextView) mInflater.inflate(R.layout.pending_transactions_title, null);
         v.setText(group.getTitle());
         mScrollLayout.addView(v);
         // Each title, whatever its group, advances the offset so it keeps pointing just past the
         // views added so far.
         mWaiverOffset++;

         if ("trades".equalsIgnoreCase(group.getType()))
         {
            for (int i = 0; i < group.getTransactions().size(); i++)
            {
               TradeTransactionModel t = (TradeTransactionModel) group.getTransactions().get(i);
               View transactionView = mInflater.inflate(R.layout.pending_transactions_trade, null);
               transactionView.setOnClickListener(mOnClickListener);
               transactionView.setTag(t);
               mScrollLayout.addView(transactionView);
               mWaiverOffset++;

               LinearLayout textLayout = (LinearLayout) transactionView.findViewById(R.id.TextLayout);
               List<String> lines = t.getDescriptionLines();
               // Description lines fill the layout's text views in order and blank ones are
               // hidden. Lines beyond the number of text views are not shown, and text views
               // beyond the number of lines keep their layout defaults.
               for (int j = 0; j < textLayout.getChildCount() && j < lines.size(); j++)
               {
                  TextView lineView = (TextView) textLayout.getChildAt(j);
                  String ln = lines.get(j);
                  if (ln != null && ln.length() > 0)
                  {
                     lineView.setText(lines.get(j));
                  }
                  else
                  {
                     lineView.setVisibility(View.GONE);
                  }
               }
            }
         }
         else if ("waivers".equalsIgnoreCase(group.getType()))
         {
            // The waiver count and price list are rebuilt from this group alone, replacing any
            // values from an earlier response.
            mNbWaivers = group.getTransactions().size();
            mWaiverPrices = new ArrayList<Integer>(mNbWaivers);
            for (int i = 0; i < group.getTransactions().size(); i++)
            {
               WaiverTransactionModel w = (WaiverTransactionModel) group.getTransactions().get(i);
               View transactionView = mInflater.inflate(R.layout.pending_transactions_waiver, null);
               // The row's tag is its transaction id, which getMoveUrl joins in the rows' current
               // order.
               transactionView.setTag(w.getTransactionId());
               View cancelWaiverButton = transactionView.findViewById(R.id.CancelWaiverButton);
               cancelWaiverButton.setOnClickListener(mOnClickListener);
               cancelWaiverButton.setTag(w.getCancelUrl());
               View moveUpWaiverButton = transactionView.findViewById(R.id.MoveWaiverUpButton);
               moveUpWaiverButton.setOnClickListener(mOnClickListener);
               View moveDownWaiverButton = transactionView.findViewById(R.id.MoveWaiverDownButton);
               moveDownWaiverButton.setOnClickListener(mOnClickListener);
               mScrollLayout.addView(transactionView);

               LinearLayout textLayout = (LinearLayout) transactionView.findViewById(R.id.TextLayout);
               TextView addView = (TextView) transactionView.findViewById(R.id.Add);
               String addData = w.getAdd();
               addView.setText(addData);
               // The bid amount is read from the "$...)" part of the add text
               if (addData.contains("$"))
               {
                  int cost = addData.indexOf("$");
                  // For add text such as "Smith ($15)", the "$" sits just before "15" and the next
                  // ")" ends it, so 15 is stored.
                  cost = Integer.parseInt(addData.substring(cost + 1, addData.indexOf(")", cost)));
                  mWaiverPrices.add(cost);
               }
               else
               {
                  // MAX_VALUE marks a claim without a bid. onCreateDialog checks the first entry
                  // for it to choose between waiver and FAAB wording.
                  mWaiverPrices.add(Integer.MAX_VALUE);
               }
               TextView dropView = (TextView) transactionView.findViewById(R.id.Drop);
               if (w.getDrop() != null && w.getDrop().length() > 0)
               {
                  dropView.setText(w.getDrop());
               }
               else
               {
                  dropView.setVisibility(View.GONE);
               }
               dropView = (TextView) transactionView.findViewById(R.id.Time);
               dropView.setText(w.getTime());
            }
            // Reordering needs at least two claims, so the submit button is only added then,
            // tagged with the group's move URL.
            if (mNbWaivers > 1)
            {
               View view = mInflater.inflate(R.layout.pending_transactions_submit_waiver_moves, null);
               Button submitWaiverMoves = (Button) view.findViewById(R.id.SubmitWaiverMoves);
               submitWaiverMoves.setOnClickListener(mOnClickListener);
               submitWaiverMoves.setTag(group.getMoveUrl());
               mScrollLayout.addView(view);
            }
            resetMoveButtons();
         }

      }
   }

   private String getMoveUrl(String url)
   {
      StringBuilder sb = new StringBuilder();
      // The rows are read in their on-screen order, so any moves made with the arrow buttons
      // decide the order of ids. With ids 11 and 12 reversed, params becomes "12|11", encoded as
      // "12%7C11" and appended to the move URL.
      for (int i = mWaiverOffset; i < mWaiverOffset + mNbWaivers; i++)
      {
         View view = mScrollLayout.getChildAt(i);
         if (view != null)
         {
            sb.append(view.getTag() + "|");
         }
      }
      String params = sb.toString();
      // The trailing separator left by the loop is trimmed so the list ends with the last id.
      if (params.endsWith("|"))
      {
         params = params.substring(0, params.length() - 1);
      }
      params = URLEncoder.encode(params);
      url += params;
      GoLog.i(TAG, "getMoveUrl = " + params);
      return url;
   }

   private void resetMoveButtons()
   {
      // Moves only swap neighbours, so a row that was first or last can only end up second or
      // second-to-last. Refreshing those two slots plus both ends keeps every arrow correct.
      if (mNbWaivers > 1)
      {
         View transactionView = mScrollLayout.getChildAt(mWaiverOffset);
         View moveUpWaiverButton = transactionView.findViewById(R.id.MoveWaiverUpButton);
         moveUpWaiverButton.setVisibility(View.INVISIBLE);
         View moveDownWaiverButton = transactionView.findViewById(R.id.MoveWaiverDownButton);
         moveDownWaiverButton.setVisibility(View.VISIBLE);
         // With exactly three waivers, the second and second-to-last slots are the same middle
         // row, which gets both arrows.
         if (mNbWaivers > 2)
         {
            transactionView = mScrollLayout.getChildAt(mWaiverOffset + 1);
            transactionView.findViewById(R.id.MoveWaiverUpButton).setVisibility(View.VISIBLE);
            transactionView.findViewById(R.id.MoveWaiverDownButton).setVisibility(View.VISIBLE);

            transactionView = mScrollLayout.getChildAt(mWaiverOffset + mNbWaivers - 2);
            transactionView.findViewById(R.id.MoveWaiverUpButton).setVisibility(View.VISIBLE);
            transactionView.findViewById(R.id.MoveWaiverDownButton).setVisibility(View.VISIBLE);         
         }
         transactionView = mScrollLayout.getChildAt(mWaiverOffset + mNbWaivers - 1);
         transactionView.findViewById(R.id.MoveWaiverUpButton).setVisibility(View.VISIBLE);
         transactionView.findViewById(R.id.MoveWaiverDownButton).setVisibility(View.INVISIBLE);
      }
      else if (mNbWaivers > 0)
      {
         View transactionView = mScrollLayout.getChildAt(mWaiverOffset);
         View moveUpWaiverButton = transactionView.findViewById(R.id.MoveWaiverUpButton);
         moveUpWaiverButton.setVisibility(View.INVISIBLE);
         View moveDownWaiverButton = transactionView.findViewById(R.id.MoveWaiverDownButton);
         moveDownWaiverButton.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   protected void onRetryUrl(String url)
   {
      // A retry goes through the same single-task path as any other request to this screen.
      onExcecutePendindgTransactions(url);
   }
   
   private class PendindgTransactionsTask extends AsyncTask<String, Integer, GoAsyncResult>
   {
      
      @Override
      protected void onPreExecute()
      {
         showLoading();
         super.onPreExecute();
      }
      
      @Override
      protected GoAsyncResult doInBackground(String... params)
      {
         // params[0] is the URL passed to execute. A null URL yields a null model, so
         // onPostExecute only hides the loading indicator.
         return getPendingTransactionsModelFromUrl(params[0]);
      }
      
      @Override
      protected void onPostExecute(GoAsyncResult model)
      {
         if (model != null)
         {
            // An error model goes to the base activity's error dialog and the layout is left as it
            // is. Otherwise the rows are built from the model.
            if(model.hasError())
            {
               setErrorModel(model.getError());
               showDialog(R.id.DIALOG_ERROR);
            }
            else
            {
               UpdatePendingTransactions((PendingTransactionsModel) model);
            }
         }
         hideLoading();
      }
      
      @Override
      protected void onCancelled()
      {
         hideLoading();
         super.onCancelled();
      }
      
      private PendingTransactionsModel getPendingTransactionsModelFromUrl(String urlString)
      {
         PendingTransactionsModel pendingTransactionsModel = null;
         
         if (urlString != null)
         {
            // Network.getJSONFromUrl runs on this background thread, and the model is parsed from
            // its JSON here as well, off the UI thread.
            JSONObject json = Network.getJSONFromUrl(urlString, getApplicationContext());
            pendingTransactionsModel = new PendingTransactionsModel(json);
         }
         
         return pendingTransactionsModel;
      }
   }

   private class UpdateFromString extends AsyncTask<String, Integer, GoAsyncResult>
   {

      @Override
      protected void onPreExecute()
      {
         showLoading();
         super.onPreExecute();
      }

      @Override
      protected GoAsyncResult doInBackground(String... params)
      {
         PendingTransactionsModel ptm = null;

         JSONObject json;
         try
         {
            // A string that is not valid JSON is logged and yields a null model, so onPostExecute
            // only hides loading.
            json = new JSONObject(params[0]);
            ptm = new PendingTransactionsModel(json);
         }
         catch (JSONException e)
         {
            e.printStackTrace();
         }

         return ptm;
      }

      @Override
      protected void onPostExecute(GoAsyncResult model)
      {
         if (model != null)
         {
            PendingTransactionsModel pending = (PendingTransactionsModel) model;
            // When the passed document has no table contents, the screen falls back to reloading
            // the original feed URL.
            if (pending.getTableContents() != null && pending.getTableContents().size() > 0)
            {
               UpdatePendingTransactions((PendingTransactionsModel) model);
            }
            else
            {
               onExcecutePendindgTransactions(mFeedUrl);
            }
         }
         hideLoading();
      }

      @Override
      protected void onCancelled()
      {
         super.onCancelled();
         hideLoading();
      }
   }

}
