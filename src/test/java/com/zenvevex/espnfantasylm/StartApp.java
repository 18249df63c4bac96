/*
 * Each activity a screen starts is built from its intent in turn, until a MainMenuActivity has at
 * least one cell in its scrolling layout. After that it waits, prints the visible text
 * depth-first, and draws the window into a PNG file.
 */
package com.zenvevex.espnfantasylm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvevex.espnfantasylm.activity.MainMenuActivity;
import com.zenvevex.espnfantasylm.activity.SplashActivity;

import java.io.FileOutputStream;

import leagueserver.LeagueServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the league-server stand-in, then the launcher activity, SplashActivity,
 * whose screens it follows until the main menu shows its cells. It prints the menu's text and
 * saves a picture of it as target/mainmenu.png. Run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Rule
	public LeagueServerRule league = new LeagueServerRule();

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		while (!(activity instanceof MainMenuActivity && menuShows(activity))) {
			final Activity current = activity;
			// A one-element array lets the lambda store the intent it found, since the local
			// itself has to be final.
			final Intent[] next = new Intent[1];
			// The wait ends either when the screen starts another activity or when it is itself a
			// menu showing cells.
			LeagueServerRule.waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null
					|| current instanceof MainMenuActivity && menuShows(current));
			if (next[0] != null) {
				System.out.println(current.getClass().getSimpleName() + " starts " + next[0].getComponent().getShortClassName());
				// Class.forName with asSubclass builds whatever activity the intent names, passing
				// the same intent on so its extras arrive.
				activity = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
						.asSubclass(Activity.class), next[0]).setup().get();
			}
		}
		// a second for the cards' data and the images to come in
		final int[] turns = { 0 };
		// Each check of the condition counts as one turn, so the wait ends after eleven checks.
		LeagueServerRule.waitFor(() -> ++turns[0] > 10);

		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		System.out.println(text);

		int width = root.getWidth(), height = root.getHeight();
		// Measuring and laying out at the window's current size just before drawing makes the
		// bitmap match what is on screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/mainmenu.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/mainmenu.png");
	}

	private static boolean menuShows(Activity menu) {
		// A menu counts as shown once its scrolling layout has any child.
		return ((ViewGroup) menu.findViewById(com.solrotix.espnfantasylm.R.id.ScrollableLayout)).getChildCount() > 0;
	}

	private static void collectText(View view, StringBuilder text) {
		// Skips a view that is not VISIBLE along with its whole subtree, so text under an
		// invisible or gone parent is left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
