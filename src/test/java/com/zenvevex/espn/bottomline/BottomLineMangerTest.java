package com.zenvevex.espn.bottomline;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.activity.MainMenuActivity;
import com.zenvevex.espnfantasylm.activity.WebScreensTest;
import com.zenvevex.espnfantasylm.activity.WebViewActivity;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomLineMangerTest {

	private static final String HOST = "http://127.0.0.1:8642";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	@Test
	public void tickerRotatesTheFeedAndOpensAStory() {
		final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
				new Intent().putExtra("url", HOST + "/mainmenu.json").putExtra("bottomLineFeed", HOST + "/bottomline.xml"))
				.setup().get();
		final TextView sport = (TextView) menu.findViewById(R.id.BLSportName);
		final TextSwitcher ticker = (TextSwitcher) menu.findViewById(R.id.BLTextSwitcher);
		LeagueServerRule.waitFor(() -> " Hawks 101, Bulls 99 - Final/OT".equals(text(ticker)));
		assertEquals("NBA", sport.getText().toString());

		// one item every five seconds, the next sport after the last item
		LeagueServerRule.waitFor(() -> " Celtics 95, Knicks 90 - Final".equals(text(ticker)));
		LeagueServerRule.waitFor(() -> " Guard rotation: who to start this week".equals(text(ticker)));
		assertEquals("FBA", sport.getText().toString());

		press(ticker);
		Intent story = shadowOf(menu).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), story.getComponent().getClassName());
		assertEquals(HOST + "/story/2.html", story.getStringExtra("url"));
		assertEquals("News", story.getStringExtra("title"));
		assertEquals("Guard rotation: who to start this week", story.getStringExtra("head"));
		assertTrue(story.getBooleanExtra("handle", false));
		assertEquals(1, league.server().getRequests("/bottomline.xml").size());

		// the story's matchup link hands on the title the story shows
		Activity page = Robolectric.buildActivity(WebViewActivity.class, story).setup().get();
		WebView view = (WebView) page.findViewById(R.id.WebView);
		LeagueServerRule.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		assertEquals("News", WebScreensTest.tapLink(page, view, "Your matchup").getStringExtra("title"));
	}

	private static String text(TextSwitcher ticker) {
		return ((TextView) ticker.getCurrentView()).getText().toString();
	}
}
