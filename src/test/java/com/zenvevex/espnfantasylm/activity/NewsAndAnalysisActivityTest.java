/*
 * Drives the news screen in Robolectric against the local league server. start builds the activity
 * from a url extra and an initialTab extra, then waits until the tab host exists and the current
 * tab's list has an adapter. mTabs is assigned inside that wait, so start must run before list or
 * tap. tap builds a row through the adapter and clicks it, so a test can check both the row's
 * bound views and whatever the click launched or showed. The tests cover headline, video and tweet
 * rows, premium rows that bring up the upgrade dialog instead of a page, and the timed re-fetch of
 * the current tab.
 */
package com.zenvevex.espnfantasylm.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static leagueserver.LeagueServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.android.commons.views.GoTabWidget;

import java.time.Duration;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsAndAnalysisActivityTest {

	/**
	 * Base url of the news fixtures; the tests append names such as headlines.json and
	 * highlights.3gp.
	 */
	private static final String NEWS = "http://127.0.0.1:8642/news/";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/**
	 * Set only as a side effect of start's wait condition and stays null until then, so list() and
	 * tap() depend on start having run.
	 */
	private GoTabHost mTabs;

	/** Starts the screen as a main-menu "latest" cell does and waits for its first list. */
	private Activity start(String url, String initialTab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsAndAnalysisActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("initialTab", initialTab);
		Activity activity = Robolectric.buildActivity(NewsAndAnalysisActivity.class, intent).setup().get();
		// The assignment sits inside the condition so the tab host is looked up again on every
		// check until layout has produced it; the short-circuit && keeps list() from running while
		// mTabs is still null.
		waitFor(() -> (mTabs = (GoTabHost) activity.findViewById(R.id.GoTabHost)) != null && list().getAdapter() != null);
		return activity;
	}

	private ListView list() {
		return (ListView) mTabs.getCurrentView();
	}

	/** Taps a row as the list would and returns the row. */
	private View tap(int position) {
		// Passing null as convertView makes the adapter inflate a fresh row, so the returned view
		// does not depend on which rows the ListView has laid out.
		View row = list().getAdapter().getView(position, null, list());
		// The position doubles as the row id argument.
		list().performItemClick(row, position, position);
		return row;
	}

	@Test
	public void headlinesAndVideosOpenTheirPagesOrAskForAnUpgrade() {
		// Both extras are a url here, while the tweets test passes the tag "Tweets" as initialTab;
		// in each case the first tab shown is checked by its tag.
		Activity activity = start(NEWS + "headlines.json", NEWS + "headlines.json");
		GoTabWidget widget = (GoTabWidget) activity.findViewById(R.id.GoTabs);
		assertEquals(3, widget.getTabCount());
		assertEquals("Headlines", mTabs.getCurrentTabTag());
		View headline = tap(0);
		assertEquals("Davis out two weeks", ((TextView) headline.findViewById(R.id.HeadlineTitle)).getText().toString());
		final ImageView image = (ImageView) headline.findViewById(R.id.HeadlineImage);
		// The thumbnail arrives after the row is built; the wait ends once a BitmapDrawable has
		// replaced the placeholder.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		Intent story = shadowOf(activity).getNextStartedActivity();
		assertEquals(MiniBrowserActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8642/web/story.html", story.getStringExtra("url"));
		// The second headline is premium: it must show the upgrade dialog and start no activity,
		// which the null check on the next started activity confirms.
		tap(1);
		assertEquals(activity.getString(R.string.dialog_upgrade_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Switching tabs loads a different list, so the adapter wait is repeated before any row is
		// tapped.
		press(widget.getChildTabViewAt(1));
		waitFor(() -> list().getAdapter() != null);
		// An UpgradeIcon shown on video row 1 marks that row as premium, while row 0 plays.
		assertEquals(View.VISIBLE, tap(1).findViewById(R.id.UpgradeIcon).getVisibility());
		tap(0);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(NEWS + "highlights.3gp", video.getDataString());
		// The video url travels as the intent's data, not as an extra; building VideoActivity from
		// that intent shows the player receives the same URI.
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
		assertEquals(NEWS + "highlights.3gp", shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoURIString());

		// The current tab is fetched again after REFRESH-INTERVAL seconds.
		int fetched = league.server().getRequests("/news/videos.json").size();
		// The request count is captured first so that any fetch after 300 seconds of main-looper
		// time counts as a re-fetch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		waitFor(() -> league.server().getRequests("/news/videos.json").size() > fetched);
	}

	@Test
	public void theTwitterCellOpensTheTweetsTab() {
		// Here the initial tab is named by its tag instead of by a url.
		Activity activity = start(NEWS + "tweets.json", "Tweets");
		assertEquals("Tweets", mTabs.getCurrentTabTag());
		assertEquals("@fantasyhoops Davis is out two weeks. 5m",
				((TextView) tap(0).findViewById(R.id.UsernameAndBody)).getText().toString());
		assertEquals("http://127.0.0.1:8642/web/tweet.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		// Row 1 of the tweets list is disabled, so taps on it do nothing.
		assertFalse(list().getAdapter().isEnabled(1));
	}
}
