/*
 * Checks that a text view which names a font in its layout attributes gets that font from the
 * app's assets.
 */
package com.solrotix.widgets;

import static org.junit.Assert.assertSame;

import android.content.Context;

import com.solrotix.widgets.fontable.EspnFontableTextView;
import com.solrotix.widgets.utilities.FontUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontableWidgetTest {

	@Test
	public void fontNamedInTheLayoutComesFromTheAssets() {
		Context context = RuntimeEnvironment.getApplication();
		EspnFontableTextView view = new EspnFontableTextView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fontName, "BentonSans-Bold.ttf").build());
		// assertSame needs FontUtils to return the same Typeface object for the same name, so the
		// view and the test must share one loaded font.
		assertSame(FontUtils.getFont(context, "BentonSans-Bold.ttf"), view.getTypeface());
	}
}
