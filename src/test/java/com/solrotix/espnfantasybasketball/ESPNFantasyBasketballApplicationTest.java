/*
 * Checks that starting the basketball application sets up the shared application state and the
 * HTTP headers.
 */
package com.solrotix.espnfantasybasketball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvevex.android.commons.network.HttpManager;
import com.zenvevex.espnfantasylm.ESPNFantasyLMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ESPNFantasyBasketballApplicationTest {

	@Test
	public void onCreateRunsThrough() {
		// Robolectric builds the application named in the manifest, so its onCreate has already
		// run when the test begins.
		ESPNFantasyBasketballApplication app = (ESPNFantasyBasketballApplication) RuntimeEnvironment.getApplication();
		assertSame(app, ESPNFantasyLMApplication.getSingleton());
		// The sport and version constants are set for this build.
		assertEquals("NBA", ESPNFantasyLMApplication.PRO_SPORT_ABBREV);
		assertEquals("1.0", ESPNFantasyLMApplication.APP_VERSION_NAME);
		assertTrue(HttpManager.hasHeader("Udid"));
		assertTrue(HttpManager.hasHeader("User-Agent"));
	}
}
