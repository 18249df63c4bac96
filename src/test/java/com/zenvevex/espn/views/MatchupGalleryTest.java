/*
 * Opens the main menu from a served two-matchup menu and checks the matchup gallery. The selected
 * card refreshes from its data URL, a click starts the league's cast screen, and the second
 * league's card can email its manager once after a confirmation. A card view reused for the first
 * league shows its own button again, enabled.
 */
package com.zenvevex.espn.views;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.activity.MainMenuActivity;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MatchupGalleryTest {

	static final String HOST = "http://127.0.0.1:8642/";

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	/** A main menu of two matchups; the second league awaits reactivation by its manager. */
	static final String MENU = "{'MATCHUP-REFRESH-INTERVAL':60,'SUMMARY':[{'SECTION-TYPE':'MatchupsSectionType',"
			+ "'SECTION-ITEMS':[{'MATCHUP-ITEMS':[{'leagueId':1,'seasonId':2025,'LEAGUE_NAME':'Hoops League',"
			+ "'TEAM_NAME':'Team One','DRAFTED':true,'reactivated':true,'BUTTONS':['My Team'],'FEED_URL':'" + HOST
			+ "league/league.json','NAV_URL':'" + HOST + "league/fantasycast.json','DATA_URL':'" + HOST
			+ "matchups/data-1.json','awayTeamName':'Team One','homeTeamName':'Team Two','awayTeamDetailLine':'',"
			+ "'homeTeamDetailLine':'','awayTeamScore':'88','homeTeamScore':'80'},{'leagueId':2,'seasonId':2025,"
			+ "'LEAGUE_NAME':'Second League','TEAM_NAME':'Night Owls','reactivated':false,"
			+ "'BUTTONS':['Email LM a Reminder'],'DATA_URL':'" + HOST + "matchups/data-2.json','EMAIL_LM_URL':'" + HOST
			+ "matchups/email-lm-2?leagueId=2','awayTeamName':'Night Owls','homeTeamName':'Team Six',"
			+ "'awayTeamDetailLine':'','homeTeamDetailLine':''}]}]}]}";

	/**
	 * Swaps single quotes for double quotes so the JSON can be written inside Java strings without
	 * escaping.
	 */
	static String json(String quoted) {
		return quoted.replace('\'', '"');
	}

	@Test
	public void swipingRefreshesTheCardAndTheManagerCanBeEmailedOnce() throws Exception {
		league.with("mainmenu.json", json(MENU))
				.with("matchups/data-1.json", json("{'leagueId':1,'BUTTONS':['My Team'],'awayTeamScore':'90'}"))
				.with("matchups/data-2.json", json("{'leagueId':2,'BUTTONS':['Email LM a Reminder'],"
						+ "'awayTeamName':'Night Owls','awayTeamDetailLine':'Draft not set','homeTeamName':'Not Drafted'}"))
				.with("matchups/email-lm-2", "success");
		Intent intent = new Intent().putExtra("url", HOST + "mainmenu.json");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
		LeagueServerRule.waitFor(() -> menu.findViewById(R.id.GalleryWidget) != null);
		FantasyGallery gallery = (FantasyGallery) menu.findViewById(R.id.GalleryWidget);

		// The menu gives 88 for this card; 90 can only come from the data-1 response, which proves
		// the card was refreshed.
		LeagueServerRule.waitFor(() -> !league.server().getRequests("/matchups/data-1.json").isEmpty()
				&& "90".equals(text(gallery.getSelectedView(), R.id.AwayTeamScore)));

		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent cast = shadowOf(menu).getNextStartedActivity();
		assertEquals(HOST + "league/fantasycast.json", cast.getStringExtra("url"));
		// The first card is opened as team 0 along with that team's name.
		assertEquals(0, cast.getIntExtra("team", -1));
		assertEquals("Team One", cast.getStringExtra("teamName"));

		gallery.setSelection(1);
		LeagueServerRule.waitFor(() -> !league.server().getRequests("/matchups/data-2.json").isEmpty()
				&& "Draft not set".equals(text(gallery.getSelectedView(), R.id.AwayTeamDetails)));
		View card = gallery.getSelectedView();
		// The home team stays empty and the league title comes from the menu, even though the
		// refreshed data names a home team.
		assertEquals("", text(card, R.id.HomeTeam));
		assertEquals("Second League", text(card, R.id.LeagueTitle));

		Button email = (Button) card.findViewById(R.id.Button01);
		press(email);
		// The email is only sent after the confirmation dialog's positive button is pressed.
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		LeagueServerRule.waitFor(() -> "LM has been emailed".equals(email.getText().toString()));
		assertFalse(email.isEnabled());
		// The request carries the query that was in the menu's email URL.
		assertEquals("leagueId=2", league.server().getRequests("/matchups/email-lm-2").get(0).query);

		// the card, reused for the first league, offers its button again
		View reused = gallery.getAdapter().getView(0, card, gallery);
		assertEquals("My Team", text(reused, R.id.Button01));
		assertTrue(reused.findViewById(R.id.Button01).isEnabled());
	}

	static String text(View card, int id) {
		// A null card gives null, so waiting conditions can be checked before the gallery has
		// selected a view.
		return card == null ? null : ((TextView) card.findViewById(id)).getText().toString();
	}
}
