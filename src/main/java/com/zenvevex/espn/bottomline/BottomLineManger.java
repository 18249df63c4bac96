package com.zenvevex.espn.bottomline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.network.NetworkUtil;
import com.zenvevex.android.commons.network.NetworkUtil.ResponseHandler;
import com.zenvevex.android.commons.util.GoLog;
import com.zenvevex.espn.bottomline.BottomLineModel.BottomLineItemModel;
import com.zenvevex.espn.bottomline.BottomLineModel.BottomLineSportModel;
import com.zenvevex.espnfantasylm.activity.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.xml.sax.SAXException;

/**
 * Rotates bottom-line items one every five seconds and re-downloads the feed after the refresh
 * interval the feed itself supplies.
 */
public class BottomLineManger {
	private static final String TAG = "BottomLineManager";

	private static final int MSG_SHOW_NEXT_BL_ITEM = 0;
	private static final int MSG_REPRESH_BL_DATA = MSG_SHOW_NEXT_BL_ITEM + 1;

	/**
	 * Animations, the model and both rotation counters are static, so every instance shares them
	 * and the rotation position carries over between instances.
	 */
	private static Animation mBottomLineAnim = null;

	protected static Animation mPushUpAnim = null;
	protected static Animation mPushDownAnim = null;

	protected static String mbottomLineFeedUrl = null;

	private static BottomLineModel mBottomLineModel = null;

	private static int mSportCounter = 0;
	private static int mItemCounter = 0;

	private Context mContext = null;
	private TextSwitcher mBLTextSwitcher;
	private TextView mBLSportName;
	private View mBottomLineLayout;

	private UpdateBottomLineTask mBottomLineTask;

	private ViewFactory mViewFactory = new ViewFactory() {
		@Override
		public View makeView() {
			TextView mBLItem = new TextView(mContext);
			mBLItem.setTextAppearance(mContext, R.style.TextApperance_Small_White);
			mBLItem.setGravity(Gravity.CENTER_VERTICAL);
			mBLItem.setLines(1);
			return mBLItem;
		}
	};

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.BLTextSwitcher:
				Intent intent = new Intent(mContext, WebViewActivity.class);
				BottomLineItemModel item = (BottomLineItemModel) v.getTag();
				// No item is shown before the first one of the feed.
				if (item == null)
					break;
				intent.putExtra("url", item.getLinkUrl());
				intent.putExtra("title", "News");
				intent.putExtra("head", item.getText());
				intent.putExtra("handle", true);
				((Activity) mContext).startActivity(intent);
				break;
			}

		}
	};

	private Handler mBLRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_SHOW_NEXT_BL_ITEM:
				// Drops any pending tick first, so there is only ever one queued rotation message
				// and the five-second cadence is never doubled.
				removeMessages(MSG_SHOW_NEXT_BL_ITEM);

				if (mBottomLineModel != null && mBottomLineModel.getSports() != null
						&& !mBottomLineModel.getSports().isEmpty()) {

					// A sport without items shows nothing for its tick and passes on to the next.
					BottomLineSportModel mSport = mBottomLineModel.getSports().get(mSportCounter);
					if (!mSport.getItems().isEmpty()) {
						BottomLineItemModel mItem = mSport.getItems().get(
								mItemCounter);

						mBLSportName.setText(mSport.getName());
						mBLTextSwitcher.setText(" " + mItem.getText());
						mBLTextSwitcher.setTag(mItem);
					}

					// change for next item
					if (++mItemCounter >= mSport.getItems().size()) {
						mItemCounter = 0;
						if (++mSportCounter >= mBottomLineModel.getSports().size()) {
							mSportCounter = 0;
						}
					}
					Message nextItemMsg = obtainMessage();
					nextItemMsg.what = MSG_SHOW_NEXT_BL_ITEM;
					// Reschedules itself, so rotation keeps going until cancelUpdates removes the
					// message.
					sendMessageDelayed(nextItemMsg, 5 * 1000);
				}
				break;

			case MSG_REPRESH_BL_DATA:
				// Refetches the same URL; a fetch resets the counters on success and schedules the
				// next refresh.
				onBottomLineTask(mbottomLineFeedUrl);
				break;

			default:
				break;
			}
		}
	};

	public BottomLineManger(View view, String url) {
		mContext = view.getContext();

		if (mBottomLineAnim == null)
			mBottomLineAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_line_in);

		if (mPushUpAnim == null)
			mPushUpAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);

		if (mPushDownAnim == null)
			mPushDownAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_down_out);

		init(view, url);
	}

	public void setBottomLineLayout(View view) {
		mBottomLineLayout = view;
		mBLTextSwitcher = (TextSwitcher) mBottomLineLayout.findViewById(R.id.BLTextSwitcher);
		if (mBLTextSwitcher != null) {
			// Sets the factory and listeners only on a switcher that has no children yet, because
			// a TextSwitcher accepts its factory only once.
			if (mBLTextSwitcher.getChildCount() == 0) {
				mBLTextSwitcher.setFactory(mViewFactory);
				mBLTextSwitcher.setOnClickListener(mOnClickListener);
				mBLTextSwitcher.setInAnimation(mBottomLineAnim);
				mBLTextSwitcher.setOutAnimation(null);
				((HorizontalScrollView) mBottomLineLayout.findViewById(R.id.HorizontalScrollView))
						.setHorizontalScrollBarEnabled(false);

			}
			mBLSportName = (TextView) mBottomLineLayout.findViewById(R.id.BLSportName);
		}
	}

	/**
	 * Stops rotation and any running download before switching to the new view and URL, so late
	 * results from the old URL are not shown.
	 */
	public void init(View view, String url) {
		// cancel old background task if scheduled any
		cancelUpdates();

		mContext = view.getContext();
		setBottomLineLayout(view);
		mbottomLineFeedUrl = url;
		onBottomLineTask(mbottomLineFeedUrl);
	}

	public void updateItem() {
		if (mBottomLineModel != null) {

			// Clears any queued tick so the new model starts showing at once, without waiting for
			// the old five-second delay; a running download goes on, and the refresh that a pause
			// cancelled is scheduled again.
			mBLRefreshHandler.removeMessages(MSG_SHOW_NEXT_BL_ITEM);
			if (mBLTextSwitcher != null) {
				Message message = mBLRefreshHandler.obtainMessage(MSG_SHOW_NEXT_BL_ITEM);
				message.sendToTarget();
			}
			scheduleNextDataUpdate(mBottomLineModel.getRefresh());
		}
		// A download that a pause cut short starts again.
		if (mBottomLineTask != null && mBottomLineTask.isCancelled()) {
			onBottomLineTask(mbottomLineFeedUrl);
		}

	}

	public void cancelUpdates() {
		GoLog.i(TAG, "cancelUpdates");
		mBLRefreshHandler.removeMessages(MSG_SHOW_NEXT_BL_ITEM);
		mBLRefreshHandler.removeMessages(MSG_REPRESH_BL_DATA);
		cancelBottomLineTask();
	}

	/**
	 * Replaces any queued refresh; a feed without a valid refresh interval (-1) is not refreshed.
	 */
	protected void scheduleNextDataUpdate(int timeInSec) {
		mBLRefreshHandler.removeMessages(MSG_REPRESH_BL_DATA);
		if (timeInSec > 0) {
			Message message = mBLRefreshHandler.obtainMessage(MSG_REPRESH_BL_DATA);
			mBLRefreshHandler.sendMessageDelayed(message, timeInSec * 1000L);
		}
	}

	protected void onBottomLineTask(String url) {
		// A new task is started once the running one is cancelled, here or already by
		// cancelUpdates.
		if (mBottomLineTask != null && mBottomLineTask.getStatus() != AsyncTask.Status.FINISHED) {
			if (mBottomLineTask.cancel(true) || mBottomLineTask.isCancelled()) {
				mBottomLineTask = (UpdateBottomLineTask) new UpdateBottomLineTask().execute(url);
			}
		} else {
			mBottomLineTask = (UpdateBottomLineTask) new UpdateBottomLineTask().execute(url);
		}
	}

	private void cancelBottomLineTask() {
		// A finished download is left alone, so a cancelled task is one cut short.
		if (mBottomLineTask != null && mBottomLineTask.getStatus() != AsyncTask.Status.FINISHED) {
			mBottomLineTask.cancel(true);
		}
	}

	private class UpdateBottomLineTask extends AsyncTask<String, Integer, BottomLineModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BottomLineModel doInBackground(String... params) {

			return getBottomLineModelFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(BottomLineModel result) {
			// A failed fetch or parse yields null, which keeps the current model showing and
			// tries again after its refresh interval.
			if (result != null) {
				mBottomLineModel = result;
				mSportCounter = 0;
				mItemCounter = 0;

				// Also schedules the next refresh, in the feed's seconds.
				updateItem();
			} else if (mBottomLineModel != null) {
				scheduleNextDataUpdate(mBottomLineModel.getRefresh());
			}
		}

		private BottomLineModel getBottomLineModelFromUrl(String url) {
			HttpGet request = new HttpGet(url);
			BottomLineModel[] bottomLineModel = new BottomLineModel[1];

			try {
				BottomLineXmlParser parser = (BottomLineXmlParser) NetworkUtil.executeRequest(request,
						new ResponseHandler() {
							@Override
							public Object handleResponse(String url, InputStream is) {
								return new BottomLineXmlParser(NetworkUtil.inputStreamToBytes(is));
							}
						});

				try {
					parser.parseData();
					// The model stays null unless the closing bottomline element was seen.
					bottomLineModel[0] = parser.getModel();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				Log.e(TAG, "Could not get XML from url: " + url, e);
			} catch (SAXException e) {
				Log.e(TAG, "Could not get XML from url: " + url, e);
			}
			return bottomLineModel[0];
		}
	}
}
