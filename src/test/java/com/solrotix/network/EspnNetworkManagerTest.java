package com.solrotix.network;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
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

	private final List<EspnNetRequest> mAnswered = new ArrayList<EspnNetRequest>();

	private EspnNetRequest request(Activity activity, String url, int type) {
		EspnNetRequest request = new EspnNetRequest(activity, new EspnNetListener() {
			@Override
			public void onNetworkResponse(EspnNetRequest answered) {
				mAnswered.add(answered);
			}
		}, url, type);
		EspnNetworkManager.getInstance().makeRequest(activity, request);
		return request;
	}

	@Test
	public void imageIsFetchedAsBytesAndAsABitmap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EspnNetRequest bytes = request(activity, "http://127.0.0.1:8643/images/banner.png", EspnNetRequest.BYTE);
		EspnNetRequest bitmap = request(activity, "http://127.0.0.1:8643/images/banner.png", EspnNetRequest.BITMAP);
		LeagueServerRule.waitFor(() -> mAnswered.size() == 2);

		assertEquals(77, bytes.mByteResponse.length);
		assertEquals(32, bitmap.mBitmapResponse.getWidth());
	}

	@Test
	public void failedRequestShowsTheNoConnectionDialogWhoseRetryRunsItAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		request(activity, "http://127.0.0.1:9/feed.json", EspnNetRequest.JSON);
		LeagueServerRule.waitFor(() -> mAnswered.size() == 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_internet_connection), shadowOf(dialog).getTitle().toString());

		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		LeagueServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
	}
}
