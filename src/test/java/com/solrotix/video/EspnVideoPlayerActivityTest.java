/*
 * Tests the video player activity as the app starts it: the builder's play() starts an activity
 * from the caller, and the test builds the player from that captured intent. A link that is not a
 * direct stream is first looked up on the local server, and the VideoView then gets the stream it
 * redirects to. The tests check sharing through the options menu, how lookup URLs are encoded, and
 * a lookup that finishes while the player is paused.
 */
package com.solrotix.video;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.whileTasksWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.VideoView;

import com.android.internal.view.menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServerRule;
import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EspnVideoPlayerActivityTest {

	@Rule
	public AdServerRule ads = new AdServerRule();

	@Test
	public void playerStartsAndSharesThroughTheChosenTarget() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The caller only records the started intent, so the player activity is built from it on
		// the next line.
		EspnVideoPlayer.newPlayer(caller).setContentUri(Uri.parse("http://127.0.0.1:9/clip.mp4"))
				.setContentTitle("Highlights").setShareString("Watch this").play();
		EspnVideoPlayerActivity player = Robolectric
				.buildActivity(EspnVideoPlayerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		// Lets work the player posted during setup run before its menu is used.
		shadowOf(Looper.getMainLooper()).idle();

		// Registers a single app that accepts plain-text ACTION_SEND, so the share submenu has
		// exactly one target to pick.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Send";
		mail.nonLocalizedLabel = "Mail";
		shadowOf(player.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

		Menu menu = shadowOf(player).getOptionsMenu();
		// Opening the share item fills its submenu with the targets found for that intent.
		menu.performIdentifierAction(R.id.menu_share, 0);
		MenuItem target = menu.findItem(R.id.menu_share).getSubMenu().getItem(0);
		assertEquals("Mail", target.getTitle().toString());
		((MenuItemImpl) target).invoke();

		// Choosing the target starts that app directly, with the share string as its text.
		Intent shared = shadowOf(player).getNextStartedActivity();
		assertEquals("com.example.mail.Send", shared.getComponent().getClassName());
		assertEquals("Watch this", shared.getStringExtra(Intent.EXTRA_TEXT));
		// Nothing else is started, so the share goes out without a second chooser.
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	/** Opens the player on the link as the app does; gives the controller of the started player. */
	private static ActivityController<EspnVideoPlayerActivity> player(String link) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		EspnVideoPlayer.newPlayer(caller).setContentUri(Uri.parse(link)).play();
		// The caller is thrown away; only the controller of the started player is kept, so tests
		// can pause or resume it.
		return Robolectric.buildActivity(EspnVideoPlayerActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
	}

	/** Waits for the player to show a video and gives its address. */
	private static String played(Activity player) {
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		// The VideoView gets its URI only after the lookup, so the helper polls instead of reading
		// it at once.
		LeagueServerRule.waitFor(() -> shadowOf(video).getVideoURIString() != null);
		return shadowOf(video).getVideoURIString();
	}

	@Test
	public void linkThatRedirectsPlaysTheVideoItLeadsTo() {
		// The lookup link is followed to the clip it redirects to, and the server sees the lookup
		// exactly once.
		assertEquals("http://127.0.0.1:8643/clip.mp4", played(player("http://127.0.0.1:8643/video/play?id=7").get()));
		assertEquals(1, ads.count("/video/play?id=7"));
	}

	@Test
	public void linkWithoutAQueryOrWithValuesToEncodeReachesTheServerAsMeant() {
		// A lookup URL with no query at all must still reach the server and resolve.
		assertEquals("http://127.0.0.1:8643/clip.mp4", played(player("http://127.0.0.1:8643/video/play").get()));
		played(player("http://127.0.0.1:8643/video/play?id=7&t=1:30&sig=ab==").get());
		// The ":" and "=" in the values reach the server as %3A and %3D, and the server counts
		// only that encoded form.
		assertEquals(1, ads.count("/video/play?id=7&t=1%3A30&sig=ab%3D%3D"));
	}

	@Test
	public void linkLookedUpWhilePausedPlaysOnReturn() {
		// A list carries the controller out of the lambda, which cannot assign a local variable.
		List<ActivityController<EspnVideoPlayerActivity>> player = new ArrayList<>();
		// The player is opened and paused inside whileTasksWait; the idle that follows lets the
		// lookup's answer arrive while the player is paused.
		whileTasksWait(() -> player.add(player("http://127.0.0.1:8643/video/play?id=7").pause()));
		shadowOf(Looper.getMainLooper()).idle();
		// After resume, the video must still start from the answer that came in during the pause.
		player.get(0).resume();
		assertEquals("http://127.0.0.1:8643/clip.mp4", played(player.get(0).get()));
	}
}
