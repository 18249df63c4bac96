package com.zenvevex.espnfantasylm.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.solrotix.widgets.utilities.FontUtils;

/**
 * A span drawing its text in a font from the assets' fonts/ folder.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private final Typeface mTypeface;

	public TypefaceSpan(Context context, String fontName) {
		// Looked up once, here, rather than on each draw.
		mTypeface = FontUtils.getFont(context, fontName);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(mTypeface);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(mTypeface);
	}
}
