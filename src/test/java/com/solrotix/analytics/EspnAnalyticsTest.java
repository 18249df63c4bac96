/*
 * Checks that EspnAnalytics.trackPage, after initialisation from a fixed data provider, records a
 * page in the Adobe measurement library's shared instance. The test counts tracked states before
 * the call and polls for a new one, because tracking may finish after trackPage returns.
 */
package com.solrotix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EspnAnalyticsTest {

	/**
	 * Fixed answers for initialisation, with the tracking server set to the loopback address.
	 */
	private static class Provider implements AnalyticsInitializationDataProvider {
		public String getSwid() { return "{SWID}"; }
		public String getLoginType() { return "ESPN"; }
		public boolean isPremiumUser() { return false; }
		public boolean isLoggedIn() { return true; }
		public String getVisitorId() { return "visitor"; }
		public boolean hasFavorites() { return false; }
		public boolean hasAlertPrefs() { return false; }
		public String getLocalyticsKey() { return null; }
		public String getOmnitureRSID() { return "rsid"; }
		public String getOmnitureTrackingServer() { return "127.0.0.1"; }
		public String getOmnitureChannel() { return "fantasy"; }
		public String getOmnitureAppName() { return "app"; }
		public boolean isLoggingEnabled() { return false; }
	}

	@Test
	public void trackedPageReachesOmnitureWithoutAPageNameOverride() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		EspnAnalytics.initializeAnalytics(context, new Provider());
		Map<String, String> extras = new HashMap<String, String>();
		// An extra named pageName must not replace the page name that is passed in, and a
		// null-valued extra is included to make sure it is tolerated.
		extras.put("pageName", "other");
		extras.put("league", "12");
		extras.put("team", null);

		// Screens tested earlier in this JVM may have tracked pages already.
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance(context);
		int before = adms.getTrackedAppStates().size();
		EspnAnalytics.trackPage(context, "fantasy:scores", extras, EspnAnalyticsTrackingType.OMNITURE);

		List<Hashtable<String, Object>> states = adms.getTrackedAppStates();
		// Polls for up to 100 × 50 ms, that is 5 seconds, until a new state appears.
		for (int i = 0; i < 100 && states.size() == before; i++) {
			Thread.sleep(50);
			states = adms.getTrackedAppStates();
		}
		assertFalse(states.size() == before);
		// The state at index "before" is the one this call added.
		assertEquals("fantasy:scores", states.get(before).get("pageName"));
		assertEquals("12", states.get(before).get("league"));
	}
}
