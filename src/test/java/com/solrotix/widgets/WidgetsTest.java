/*
 * Tests custom widgets in a plain activity: the swipe-to-dismiss layout under fake touch streams,
 * the adapter-backed linear layout, vertical text measuring, and the image view that asks an image
 * combiner for a sized image. The show helper places a view at a fixed size and runs the main
 * looper, so it is laid out before the test asserts on it.
 */
package com.solrotix.widgets;

import static com.zenvevex.espnfantasylm.activity.LeagueActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import leagueserver.LeagueServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private Activity mActivity;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Fixed layout params give the view an exact size, which swipe distances and the image size
	 * depend on.
	 */
	private FrameLayout show(View view, int width, int height) {
		FrameLayout parent = new FrameLayout(mActivity);
		parent.addView(view, new FrameLayout.LayoutParams(width, height));
		mActivity.setContentView(parent);
		// Runs pending layout so the view has its size and position when the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
		return parent;
	}

	@Test
	public void swipeToDismissLayoutFlungAsideLeavesItsParent() {
		SwipeToDismissFrameLayout card = new SwipeToDismissFrameLayout(mActivity);
		card.addView(new TextView(mActivity));
		FrameLayout parent = show(card, 300, 100);

		// Down at x 10, three moves 60 px apart (70, 130, 190) 10 ms apart, then up at 250 after
		// 40 ms: 240 px across a 300-wide card.
		long start = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 50, 0));
		for (int i = 1; i <= 3; i++) {
			card.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, 10 + 60 * i, 50, 0));
		}
		card.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, 250, 50, 0));
		// Removal may follow an animation, so the test waits for the parent to lose its child.
		LeagueServerRule.waitFor(() -> parent.getChildCount() == 0);
	}

	@Test
	public void swipeToDismissLayoutFollowsADragThatStartsWhileItSlidesBack() {
		SwipeToDismissFrameLayout card = new SwipeToDismissFrameLayout(mActivity);
		card.addView(new TextView(mActivity));
		show(card, 300, 100);

		long start = SystemClock.uptimeMillis();
		// a drag let go (cancelled) starts the slide back; a second drag catches the card
		int[][] drags = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 70}, {MotionEvent.ACTION_MOVE, 130},
				{MotionEvent.ACTION_CANCEL, 130}, {MotionEvent.ACTION_DOWN, 130}, {MotionEvent.ACTION_MOVE, 190},
				{MotionEvent.ACTION_MOVE, 250}};
		for (int[] event : drags) {
			card.dispatchTouchEvent(MotionEvent.obtain(start, start, event[0], event[1], 50, 0));
		}
		// The card's position after the second drag reaches 250.
		int held = card.getLeft();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a second of idle time the card is still where the drag left it, so the earlier
		// slide back did not carry on under the new drag.
		assertEquals(held, card.getLeft());
	}

	@Test
	public void adapterLayoutShowsARowAnItemReportsClicksAndFallsBackToItsEmptyView() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("Lakers", "Bulls")));
		AdapterLinearLayout list = new AdapterLinearLayout(mActivity);
		TextView empty = new TextView(mActivity);
		list.setEmptyView(empty);
		list.setAdapter(adapter);
		// An array lets the lambda record the position; -1 means no click was heard.
		final int[] clicked = { -1 };
		list.setClickListener((parent, view, position) -> clicked[0] = position);

		// One child per adapter item, in adapter order.
		assertEquals(2, list.getChildCount());
		assertEquals("Bulls", ((TextView) list.getChildAt(1)).getText().toString());
		// A press on the second row reports position 1.
		press(list.getChildAt(1));
		assertEquals(1, clicked[0]);
		adapter.clear();
		// After the adapter empties, its empty view is shown as the first child.
		assertSame(empty, list.getChildAt(0));
	}

	@Test
	public void verticalTextTakesTheTurnedBoxAndRunsAlongTheBottomByDefault() {
		VerticalTextView bottom = new VerticalTextView(mActivity);
		VerticalTextView left = new VerticalTextView(mActivity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.baseline, "left").build());
		// Unspecified specs let each view take the size its text needs.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (VerticalTextView view : Arrays.asList(bottom, left)) {
			view.setText("Rebounds per game");
			view.measure(unspecified, unspecified);
		}

		// Laying the same text along the left instead of the default bottom swaps the measured
		// width and height.
		assertEquals(bottom.getMeasuredWidth(), left.getMeasuredHeight());
		assertEquals(bottom.getMeasuredHeight(), left.getMeasuredWidth());
	}

	@Test
	public void cdnImageIsAskedOfTheCombinerAtTheViewsSize() {
		final List<String> asked = new ArrayList<String>();
		// Every URL the view asks for is recorded before the normal load; the cache never returns
		// a bitmap.
		ImageLoader loader = new ImageLoader(new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())),
				new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return null;
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
					}
				}) {
			@Override
			public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight, ScaleType scaleType) {
				asked.add(url);
				return super.get(url, listener, maxWidth, maxHeight, scaleType);
			}
		};
		CombinerNetworkImageView image = new CombinerNetworkImageView(mActivity);
		// The URL is set before layout, when the view's size is still unknown.
		image.setImageUrl("http://a.imagecdn.example/photos/23.png", loader);
		show(image, 120, 90);

		// The image is asked for only once, after layout gives it 120 by 90.
		assertEquals(1, asked.size());
		// The CDN path is moved into the img parameter of the combiner's "i" endpoint on the same
		// host.
		assertTrue(asked.get(0), asked.get(0).startsWith("http://a.imagecdn.example/combiner/i?img=/photos/23.png&"));
		// The laid-out width and height, 120 and 90, are added as w and h.
		assertTrue(asked.get(0), asked.get(0).contains("&w=120") && asked.get(0).contains("&h=90"));
	}
}
