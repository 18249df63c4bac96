/*
 * Tests the network manager singleton against the local test server: fetching an image as raw
 * bytes and as a decoded bitmap, running two batches started back to back, and the no-connection
 * dialog that a failed request brings up. The listener records every request it hears in
 * mAnswered, and each test waits for that list to reach a count. In the dialog tests, the positive
 * button resends the failed requests and the negative button closes the dialog.
 */
package com.solrotix.network;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServerRule;
import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EspnNetworkManagerTest {

	@Rule
	public AdServerRule server = new AdServerRule();

	/** Redirects to a port where nothing listens, so each request fails; the stand-in counts them. */
	private static final String OFFLINE = "http://127.0.0.1:8643/offline";

	/**
	 * Every request the listener hears, in the order answers arrive; tests wait on its size and do
	 * not assume an order.
	 */
	private final List<EspnNetRequest> mAnswered = new ArrayList<EspnNetRequest>();

	/**
	 * Failures reach this listener as well, which is why the dialog tests can wait on mAnswered
	 * before looking for the dialog.
	 */
	private final EspnNetListener mListener = new EspnNetListener() {
		@Override
		public void onNetworkResponse(EspnNetRequest answered) {
			mAnswered.add(answered);
		}
	};

	/**
	 * Builds one request for the shared listener and hands it to the manager, then returns it so
	 * the test can read its response fields later.
	 */
	private EspnNetRequest request(Activity activity, String url, int type) {
		EspnNetRequest request = new EspnNetRequest(activity, mListener, url, type);
		EspnNetworkManager.getInstance().makeRequest(activity, request);
		return request;
	}

	@Test
	public void imageIsFetchedAsBytesAndAsABitmap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EspnNetRequest bytes = request(activity, "http://127.0.0.1:8643/images/banner.png", EspnNetRequest.BYTE);
		EspnNetRequest bitmap = request(activity, "http://127.0.0.1:8643/images/banner.png", EspnNetRequest.BITMAP);
		// Both requests hit the same file, so either may answer first; only the total is awaited.
		LeagueServerRule.waitFor(() -> mAnswered.size() == 2);

		// The byte request keeps the file as served (77 bytes), and the bitmap request decodes the
		// same file into an image 32 pixels wide.
		assertEquals(77, bytes.mByteResponse.length);
		assertEquals(32, bitmap.mBitmapResponse.getWidth());
	}

	@Test
	public void failedRequestShowsTheNoConnectionDialogWhoseRetryRunsItAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This request is expected to fail, and its failure still reaches the listener before the
		// dialog is looked up.
		request(activity, "http://127.0.0.1:9/feed.json", EspnNetRequest.JSON);
		LeagueServerRule.waitFor(() -> mAnswered.size() == 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_internet_connection), shadowOf(dialog).getTitle().toString());

		// Retry sends the request again, and since it fails again a new dialog replaces the first;
		// the wait tells them apart by identity.
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		LeagueServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		// The negative button closes this second dialog.
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		// the button's click reaches the manager through the main looper
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void twoBatchesStartedTogetherEachRunAllTheirRequests() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<EspnNetRequest> first = new ArrayList<EspnNetRequest>();
		ArrayList<EspnNetRequest> second = new ArrayList<EspnNetRequest>();
		// Both batches get the same two URLs but separate request objects, so containsAll checks
		// that every one of the four objects was answered.
		for (ArrayList<EspnNetRequest> batch : Arrays.asList(first, second)) {
			batch.add(new EspnNetRequest(activity, mListener, "http://127.0.0.1:8643/images/banner.png", EspnNetRequest.BYTE));
			batch.add(new EspnNetRequest(activity, mListener, "http://127.0.0.1:8643/images/page.png", EspnNetRequest.BYTE));
		}
		List<EspnNetRequest> all = new ArrayList<EspnNetRequest>(first);
		all.addAll(second);
		// The second batch starts right after the first; the test requires that neither batch is
		// lost, so all four answers must come back.
		EspnNetworkManager.getInstance().makeBatchRequest(activity, first);
		EspnNetworkManager.getInstance().makeBatchRequest(activity, second);
		LeagueServerRule.waitFor(() -> mAnswered.size() == 4);
		assertTrue(mAnswered.containsAll(all));
	}

	@Test
	public void retryWhileStillOfflineRunsEachFailedRequestOnceAndABackedOutDialogComesAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Two failing requests raise a single dialog, found as the latest one after both failures
		// arrive.
		request(activity, OFFLINE, EspnNetRequest.JSON);
		request(activity, OFFLINE, EspnNetRequest.JSON);
		LeagueServerRule.waitFor(() -> mAnswered.size() == 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// A count of 4 is 2 first tries plus 2 retries, one for each failed request, and a new
		// dialog shows that the retries failed too.
		LeagueServerRule.waitFor(() -> server.count("/offline") == 4 && ShadowAlertDialog.getLatestAlertDialog() != dialog);
		// Gives the main looper half a second of turns, so that a second retry of any request
		// would have time to reach the server.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The count is still 4 after that wait, so no request was retried twice by one press.
		assertEquals(4, server.count("/offline"));

		// Back closes the dialog without an answer; the next failure shows one again.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		again.onBackPressed();
		request(activity, OFFLINE, EspnNetRequest.JSON);
		LeagueServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != again);
		// The dialog raised after Back is closed with the negative button, and the idle lets that
		// click reach the manager.
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
