/*
 * Tracks the latest task per id in a static map guarded by its own lock, with cancel calls made
 * outside the lock; each task removes itself through taskFinished when it finishes or is
 * cancelled.
 */
package com.zenvevex.android.commons.async;

import android.os.AsyncTask;
import android.util.SparseArray;

/**
 * Keeps one running task per id: starting an id again cancels the task still running under it.
 */
public class GoAsyncTaskManager {

	private static final SparseArray<GoAsyncTask> sTasks = new SparseArray<GoAsyncTask>();

	public static void executeTask(int taskId, GoAsyncTask.GoAsyncTaskListener listener, String... params) {
		GoAsyncTask task = new GoAsyncTask(taskId, listener);
		GoAsyncTask old;
		synchronized (sTasks) {
			old = sTasks.get(taskId);
			sTasks.put(taskId, task);
		}
		if (old != null) {
			old.cancel(true);
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static void cancelTask(int taskId) {
		GoAsyncTask task;
		synchronized (sTasks) {
			task = sTasks.get(taskId);
			sTasks.remove(taskId);
		}
		if (task != null) {
			task.cancel(true);
		}
	}

	static void taskFinished(int taskId, GoAsyncTask task) {
		synchronized (sTasks) {
			// Identity check: a cancelled task that finishes after its replacement under id 3 must
			// not remove that replacement.
			if (sTasks.get(taskId) == task) {
				sTasks.remove(taskId);
			}
		}
	}
}
