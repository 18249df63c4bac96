package com.zenvevex.android.commons.activity;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvevex.android.commons.R;
import com.zenvevex.android.commons.async.GoAsyncError;
import com.zenvevex.android.commons.views.GoTabHost;
import com.zenvevex.android.commons.views.GoTabWidget;

import java.util.ArrayList;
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
		assertSame(scores, tagsMade.get(1));
		assertEquals("[1]", heard.toString());

		View scoresView = host.getCurrentView();
		host.setCurrentTab(0);
		host.getTabContentView().removeAllViews();
		host.setCurrentTabByTag("scores");
		assertSame(scoresView, host.getTabContentView().getChildAt(0));
		assertEquals("[1]", heard.toString());

		tabs.remove(scores);
		mActivity.createScrollingTabHost(host, tabs, factory);
		assertEquals(1, widget.getTabCount());
		assertEquals("news", host.getCurrentTabTag());
		assertSame(host.getCurrentView(), host.getTabContentView().getChildAt(0));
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
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://host/two", mActivity.retried);
	}
}
