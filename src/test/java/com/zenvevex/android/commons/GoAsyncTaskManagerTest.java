/*
 * Runs GoAsyncTaskManager tasks whose background work and callbacks are recorded by Recorder, then
 * drains the main looper before checking the order of the calls. One case covers a result, a
 * result carrying an error, and a null result. The other covers a task cancelled or replaced by
 * the same id while its background work is still held by a latch. Only the loading callbacks may
 * reach those last two.
 */
package com.zenvevex.android.commons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.async.GoAsyncResult;
import com.zenvevex.android.commons.async.GoAsyncTask;
import com.zenvevex.android.commons.async.GoAsyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoAsyncTaskManagerTest {

	/** Records the callbacks in order; its background work returns what it is given. */
	static class Recorder implements GoAsyncTask.GoAsyncTaskListener {
		final List<String> calls = new ArrayList<String>();
		final CountDownLatch started = new CountDownLatch(1);
		/**
		 * A count of zero lets await return at once; tasks that must be held mid-work swap in a
		 * latch of one before they start.
		 */
		CountDownLatch release = new CountDownLatch(0);
		GoAsyncResult result;
		boolean backgroundOnMain;

		public GoAsyncResult onGoAsyncTaskDoInBackground(int taskId, String... params) {
			// Records whether the background step ran on the main looper's thread; the first test
			// expects it did not.
			backgroundOnMain = Looper.myLooper() == Looper.getMainLooper();
			started.countDown();
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// cancelled
			}
			return result;
		}

		public void onGoAsyncTaskCompleted(int taskId, GoAsyncResult r) {
			// Identity, not equality: true only when the very object returned from the background
			// step is handed on. With a null result both sides are null, so it is still true.
			calls.add("completed:" + taskId + ":" + (r == result));
		}

		public void onGoAsyncTaskError(int taskId, GoAsyncError error) {
			calls.add("error:" + taskId + ":" + error.getErrorTitle());
		}

		public void showLoading() {
			calls.add("show");
		}

		public void hideLoading() {
			calls.add("hide");
		}
	}

	/**
	 * Gives background threads about two seconds in 100 steps of 20 ms, idling the main looper
	 * after each step so callbacks they posted run.
	 */
	private static void finish() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resultsReachCompletedOrErrorOffTheUiThread() throws Exception {
		Recorder ok = new Recorder();
		ok.result = new GoAsyncResult();
		GoAsyncTaskManager.executeTask(1, ok, "a");
		Recorder failing = new Recorder();
		failing.result = new GoAsyncResult();
		failing.result.setError(new GoAsyncError("Oops", "text", null));
		GoAsyncTaskManager.executeTask(2, failing, "b");
		Recorder none = new Recorder();
		// No result is set, so the background step returns null, and the task is still expected to
		// end in completed.
		GoAsyncTaskManager.executeTask(3, none);
		finish();

		assertEquals("[show, completed:1:true, hide]", ok.calls.toString());
		assertEquals(false, ok.backgroundOnMain);
		assertEquals("[show, error:2:Oops, hide]", failing.calls.toString());
		assertEquals("[show, completed:3:true, hide]", none.calls.toString());
	}

	@Test
	public void cancelledOrReplacedTaskReachesNeither() throws Exception {
		Recorder cancelled = new Recorder();
		cancelled.result = new GoAsyncResult();
		cancelled.release = new CountDownLatch(1);
		GoAsyncTaskManager.executeTask(5, cancelled, "x");
		// Waiting for started ensures the cancel lands while the background step is blocked, not
		// before it begins.
		cancelled.started.await(5, TimeUnit.SECONDS);
		GoAsyncTaskManager.cancelTask(5);
		// The latch opens only after the cancel, so the result comes back to a task that is
		// already cancelled.
		cancelled.release.countDown();

		Recorder replaced = new Recorder();
		replaced.result = new GoAsyncResult();
		replaced.release = new CountDownLatch(1);
		GoAsyncTaskManager.executeTask(6, replaced, "y");
		replaced.started.await(5, TimeUnit.SECONDS);
		Recorder second = new Recorder();
		second.result = new GoAsyncResult();
		// Reusing id 6 while the first task is held replaces it. When the first task is released,
		// only the second one may report a result.
		GoAsyncTaskManager.executeTask(6, second, "z");
		replaced.release.countDown();
		finish();

		assertEquals("[show, hide]", cancelled.calls.toString());
		assertEquals("[show, hide]", replaced.calls.toString());
		assertEquals("[show, completed:6:true, hide]", second.calls.toString());
	}
}
