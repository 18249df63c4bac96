/*
 * Checks how the connect feed's answer is turned into an action for the app: sign in, create an
 * account, logged in, or error. Each call of connect sends a token through the handler singleton,
 * and the test's local server answers with the JSON file named after that token. The callback
 * copies the type, URL and credentials into fields. The helper then waits for the type to be set,
 * and the tests read those fields after each call.
 */
package com.solrotix.nativefb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solrotix.nativefb.EspnNativeFbHandler.EspnFbHandlerResponseType;

import adserver.AdServerRule;
import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EspnNativeFbHandlerTest {

	@Rule
	public AdServerRule server = new AdServerRule();

	/**
	 * Last answer heard by the callback; connect clears it so a wait can tell this call's answer
	 * from the previous one.
	 */
	private EspnFbHandlerResponseType mType;
	/**
	 * URL handed back with the answer, so the test can see which page the app would open for
	 * sign-in or registration.
	 */
	private String mUrl;
	/**
	 * Credentials handed back; only a LoggedIn answer is checked for them here.
	 */
	private EspnNativeFbCredentials mCredentials;

	/** Sends the token to the connect feed, whose answer (a file per token here) decides. */
	private EspnFbHandlerResponseType connect(String token) {
		// Without this reset, a second connect in the same test would pass its wait at once on the
		// earlier answer.
		mType = null;
		// The test expects the token to take the place of "%@" in the URL, so "login" fetches
		// /fb/connect/login.json from the rule's server on port 8643.
		EspnNativeFbHandler.getInstance().determinFbActionWithUrl(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:8643/fb/connect/%@.json", token, new EspnNativeFbHandlerCallback() {
					@Override
					public void handleCallback(EspnFbHandlerResponseType type, String url, EspnNativeFbCredentials creds) {
						mType = type;
						mUrl = url;
						mCredentials = creds;
					}
				});
		// The callback may run after determinFbActionWithUrl returns, so the helper polls until a
		// type arrives.
		LeagueServerRule.waitFor(() -> mType != null);
		return mType;
	}

	@Test
	public void answerTellsToSignInToCreateAnAccountOrThatTheUserIsLoggedIn() {
		// Each answer type comes with the page to open, checked on the next line through mUrl.
		assertEquals(EspnFbHandlerResponseType.NeedsSignIn, connect("login"));
		assertEquals("http://127.0.0.1:8643/fb/signin.html", mUrl);
		assertEquals(EspnFbHandlerResponseType.NeedsCreateAccount, connect("newcomer"));
		assertEquals("http://127.0.0.1:8643/fb/register.html", mUrl);

		assertEquals(EspnFbHandlerResponseType.LoggedIn, connect("member"));
		// A logged-in answer fills the credentials from the feed, and a value the feed does not
		// give stays null.
		assertEquals("blue-1", mCredentials.getBlue());
		assertNull(mCredentials.getRed());
		assertEquals("{SW-ID}", mCredentials.getSwid());
		assertEquals("auth-1", mCredentials.getEspnAuth());
	}

	@Test
	public void replyOtherThan200IsAnError() {
		// The "unknown" token has no file on the server, so its reply is not 200.
		assertEquals(EspnFbHandlerResponseType.Error, connect("unknown"));
	}

	@Test
	public void answerLackingAFieldItNeedsIsAnError() {
		// Both answers parse but lack a field the handler needs, and each of them is expected to
		// end as Error rather than as a partial result.
		assertEquals(EspnFbHandlerResponseType.Error, connect("partial"));
		assertEquals(EspnFbHandlerResponseType.Error, connect("nolink"));
	}
}
