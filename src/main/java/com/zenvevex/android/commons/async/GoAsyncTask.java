package com.zenvevex.android.commons.async;

import android.os.AsyncTask;

/**
 * Runs a listener's background work for one task id: showLoading before, the result to completed
 * or, when it has an error, to error, and hideLoading after. A cancelled task reaches neither.
 */
public class GoAsyncTask extends AsyncTask<String, Integer, GoAsyncResult> {

	public interface GoAsyncTaskListener {
		/** Called on a background thread. */
		public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId, String... params);

		public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult result);

		public void onGoAsyncTaskError(int taskId, GoAsyncError error);

		public void showLoading();

		public void hideLoading();
	}

	private final int mTaskId;
	private final GoAsyncTaskListener mListener;

	public GoAsyncTask(int taskId, GoAsyncTaskListener listener) {
		mTaskId = taskId;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mListener.showLoading();
	}

	@Override
	protected GoAsyncResult doInBackground(String... params) {
		return mListener.onGoAsyncTaskDoInBackground(mTaskId, params);
	}

	@Override
	protected void onPostExecute(GoAsyncResult result) {
		// Unregistered before the listener runs, so a listener can start a new task under this id.
		GoAsyncTaskManager.taskFinished(mTaskId, this);
		// A null result counts as success and reaches onGoAsyncTaskCompleted as null.
		if (result != null && result.hasError()) {
			mListener.onGoAsyncTaskError(mTaskId, result.getError());
		} else {
			mListener.onGoAsyncTaskCompleted(mTaskId, result);
		}
		mListener.hideLoading();
	}

	@Override
	protected void onCancelled() {
		// A cancelled task only hides loading; neither completed nor error is called.
		GoAsyncTaskManager.taskFinished(mTaskId, this);
		mListener.hideLoading();
	}
}
