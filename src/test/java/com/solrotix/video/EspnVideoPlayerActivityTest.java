package com.solrotix.video;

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

import adserver.AdServerRule;
import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EspnVideoPlayerActivityTest {

	@Rule
	public AdServerRule ads = new AdServerRule();

	@Test
	public void playerStartsAndSharesThroughTheChosenTarget() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		EspnVideoPlayer.newPlayer(caller).setContentUri(Uri.parse("http://127.0.0.1:9/clip.mp4"))
				.setContentTitle("Highlights").setShareString("Watch this").play();
		EspnVideoPlayerActivity player = Robolectric
				.buildActivity(EspnVideoPlayerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Send";
		mail.nonLocalizedLabel = "Mail";
		shadowOf(player.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

		Menu menu = shadowOf(player).getOptionsMenu();
		menu.performIdentifierAction(R.id.menu_share, 0);
		MenuItem target = menu.findItem(R.id.menu_share).getSubMenu().getItem(0);
		assertEquals("Mail", target.getTitle().toString());
		((MenuItemImpl) target).invoke();

		Intent shared = shadowOf(player).getNextStartedActivity();
		assertEquals("com.example.mail.Send", shared.getComponent().getClassName());
		assertEquals("Watch this", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void linkThatRedirectsPlaysTheVideoItLeadsTo() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		EspnVideoPlayer.newPlayer(caller).setContentUri(Uri.parse("http://127.0.0.1:8643/video/play?id=7")).play();
		EspnVideoPlayerActivity player = Robolectric
				.buildActivity(EspnVideoPlayerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		LeagueServerRule.waitFor(() -> shadowOf(video).getVideoURIString() != null);

		assertEquals("http://127.0.0.1:8643/clip.mp4", shadowOf(video).getVideoURIString());
		assertEquals(1, ads.count("/video/play?id=7"));
	}
}
