/*
 * Builds tab hosts through BaseActivity and checks how tab selection, lazily made tab content,
 * rebuilding the same host with other tabs, and focus movement within the tab strip behave. It
 * also checks the page indicator's starting dot. Finally it shows error dialogs by both routes and
 * checks that the positive button passes the error's URL to onRetryUrl.
 */
package com.zenvevex.android.commons.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevex.android.commons.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.views.GoPageIndicator;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.android.commons.views.GoTabWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** The least activity the abstract base allows; it records the retried URL. */
	public static class TestActivity extends BaseActivity {
		String retried;

		@Override
		protected void onRetryUrl(String url) {
			retried = url;
		}
	}

	/**
	 * setup takes the activity through create, start and resume, so it can host views and show
	 * dialogs at once.
	 */
	private final TestActivity mActivity = Robolectric.buildActivity(TestActivity.class).setup().get();

	@Test
	public void tabClickSwitchesContentAndTellsTheListener() {
		final List<String> tagsMade = new ArrayList<String>();
		GoTabHost.TabContentFactory factory = new GoTabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				tagsMade.add(tag);
				return new TextView(mActivity);
			}
		};
		// Fresh String objects let assertSame prove the factory is given the exact tag object that
		// was put in the map.
		String news = new String("news"), scores = new String("scores");
		LinkedHashMap<String, String> tabs = new LinkedHashMap<String, String>();
		tabs.put(news, "News");
		tabs.put(scores, "Scores");
		GoTabHost host = mActivity.createScrollingTabHost(null, tabs, factory);
		final List<Integer> heard = new ArrayList<Integer>();
		host.setOnTabSelectionListener(new GoTabHost.OnTabSelectionChanged() {
			public void onTabSelectionChanged(int tabIndex) {
				heard.add(tabIndex);
			}
		});
		mActivity.setContentView(host);
		GoTabWidget widget = (GoTabWidget) host.findViewById(R.id.GoTabs);
		assertEquals("news", host.getCurrentTabTag());

		press(widget.getChildTabViewAt(1));
		assertEquals(1, host.getCurrentTab());
		assertSame(host.getCurrentView(), host.getTabContentView().getChildAt(0));
		assertEquals(true, widget.getChildTabViewAt(1).isSelected());
		// Index 1 of the made tags is scores, so news was made first as the starting tab and
		// scores only when it was pressed.
		assertSame(scores, tagsMade.get(1));
		assertEquals("[1]", heard.toString());

		View scoresView = host.getCurrentView();
		// Tabs changed in code do not notify the listener, which is why heard stays [1] below.
		host.setCurrentTab(0);
		host.getTabContentView().removeAllViews();
		host.setCurrentTabByTag("scores");
		// After the content views are cleared, selecting scores again puts back the view made
		// earlier instead of calling the factory a second time.
		assertSame(scoresView, host.getTabContentView().getChildAt(0));
		assertEquals("[1]", heard.toString());

		tabs.remove(scores);
		// Passing the existing host rebuilds it with the one remaining tab; the selection falls
		// back to news and its view is shown again.
		mActivity.createScrollingTabHost(host, tabs, factory);
		assertEquals(1, widget.getTabCount());
		assertEquals("news", host.getCurrentTabTag());
		assertSame(host.getCurrentView(), host.getTabContentView().getChildAt(0));
	}

	@Test
	public void basicAndFloatingTabsSetUpAgainShowTheNewTabsAndFocusReachesThem() {
		GoTabHost.TabContentFactory factory = tag -> new TextView(mActivity);
		GoTabHost basic = (GoTabHost) mActivity.getLayoutInflater().inflate(R.layout.go_basic_tab_content, null);
		GoTabHost floating = null;
		// Each host is set up twice, first with three tabs and then with two, so the count of 2
		// checked below shows the second setup replaced the first set of tabs.
		for (List<String> tabs : Arrays.asList(Arrays.asList("News", "Scores", "Teams"), Arrays.asList("News", "Scores"))) {
			basic.setup();
			for (String tab : tabs) {
				basic.addTab(basic.newTabSpec(tab).setIndicator(tab).setContent(factory));
			}
			basic.setCurrentTab(tabs.size() - 1);
			// On the second round, floating holds the host built in the first round, so that host
			// is reused.
			floating = mActivity.createFloatingTabHost(tabs, floating, factory);
		}

		for (GoTabHost host : Arrays.asList(basic, floating)) {
			mActivity.setContentView(host);
			final List<Integer> heard = new ArrayList<Integer>();
			// Only tab 1 gaining focus should be heard; the earlier setCurrentTab(0) is a change
			// made in code.
			host.setOnTabSelectionListener(heard::add);
			GoTabWidget widget = (GoTabWidget) host.findViewById(R.id.GoTabs);
			assertEquals(2, widget.getTabCount());
			assertTrue(widget.getChildTabViewAt(1).isShown());

			// the strip hands its focus to the selected tab; a tab given focus is selected
			host.setCurrentTab(0);
			((View) widget.getChildTabViewAt(0).getParent()).requestFocus();
			assertTrue(widget.getChildTabViewAt(0).isFocused());
			widget.getChildTabViewAt(1).requestFocus();
			assertEquals(1, host.getCurrentTab());
			assertEquals("[1]", heard.toString());
			// set up again while a tab holds the focus
			host.setup();
		}
	}

	@Test
	public void pageIndicatorMarksTheStartingPage() {
		GoPageIndicator dots = new GoPageIndicator(mActivity);
		// Three dots with page 2 selected, so the last dot in the row uses the selected drawable
		// and the first uses the unselected one.
		dots.init(3, 2);
		ViewGroup row = (ViewGroup) dots.getChildAt(0);
		assertEquals(R.drawable.go_page_indicator_sel, shadowOf(((ImageView) row.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.go_page_indicator_unsel, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void errorDialogShowsTheLatestErrorAndRetriesItsUrl() {
		mActivity.showErrorDialog(new GoAsyncError("Oops", "First text", "http://host/one"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Oops", shadowOf(dialog).getTitle());
		assertEquals("First text", ((TextView) shadowOf(dialog).getView()).getText().toString());

		// The way the screens show an error.
		mActivity.setErrorModel(new GoAsyncError("Again", "Second text", "http://host/two"));
		mActivity.showDialog(R.id.DIALOG_ERROR);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Again", shadowOf(dialog).getTitle());
		assertEquals("Second text", ((TextView) shadowOf(dialog).getView()).getText().toString());
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// The click's effect is posted to the main looper, so it has to be idled before retried is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The URL is the one from the second error, the one most recently set, not the first.
		assertEquals("http://host/two", mActivity.retried);
	}
}
