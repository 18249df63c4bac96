package com.solrotix.widgets.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.inputmethodservice.ExtractEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Utility for custom fonts. Caches typefaces loaded from the "fonts/" assets folder, and reads a custom xml attribute
 * in the layout to set the font on a view.
 */
public class FontUtils {

	public static final String TAG = "FontUtils";
	
	/**
	 * Keyed by the file name under "fonts/". Soft references let the runtime reclaim unused
	 * typefaces under memory pressure, so an entry can exist with a cleared referent.
	 */
	private static final Hashtable<String, SoftReference<Typeface>> sFontCache = new Hashtable<String, SoftReference<Typeface>>();

	/**
	 * Get typeface. Reads the asset file only when the typeface is not cached.
	 * 
	 * @param context context used to reach the assets
	 * @param name font file name inside "fonts/"
	 * @return the typeface
	 */
	public static Typeface getFont(Context context,	String name) {
		// The whole lookup and load runs under the cache lock, so two threads asking for the same
		// missing font never both read the asset.
		synchronized (sFontCache) {
			if (sFontCache.get(name) != null) {
				SoftReference<Typeface> ref = sFontCache.get(name);
				// A cleared soft reference falls through to a fresh load, which replaces the stale
				// entry below.
				if (ref.get() != null) {
					return ref.get();
				}
			} 

			Typeface typeface;
			// Throws if the asset cannot be read, and nothing is cached in that case.
			// setCustomFont relies on this exception to report failure.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
			sFontCache.put(name, new SoftReference<Typeface>(typeface));
			return typeface;
		}
	}

	/**
	 * Set custom font defined in attributes.
	 * 
	 * @param view View to be set
	 * @param ctx Context for view
	 * @param attributeSet attributes from the layout
	 * @param styleableAttrs array of styleable attributes
	 * @param fontNameAttr index of the font attribute
	 */
	public static void setCustomFont(View view, Context ctx, AttributeSet attributeSet, int[] styleableAttrs, int fontNameAttr) {
		TypedArray typedArray = ctx.obtainStyledAttributes(attributeSet, styleableAttrs);
		String font = typedArray.getString(fontNameAttr);
		// The font name is copied out before recycle, because the TypedArray must not be read
		// after it is recycled.
		typedArray.recycle();
		
		setCustomFont(view, font);
	}
	
	/**
	 * Set custom font for view.
	 * 
	 * @param view view to be set
	 * @param asset font file name
	 * @return true if the typeface was loaded
	 */
	private static boolean setCustomFont(View view, String asset) {
		boolean success = false;

		// Null or empty names are rejected before any asset lookup, so "fonts/" alone is never
		// requested.
		if (TextUtils.isEmpty(asset)) {
			Log.e(TAG, "Asset etring empty for font on view " + view.toString());
			return success;
		}

		try {
			Typeface tf = getFont(view.getContext(), asset);
			// Every listed widget extends TextView, so the first branch catches them all. A view
			// that is not a TextView gets no font but still counts as a success.
			if (view instanceof TextView) {
				((TextView) view).setTypeface(tf);
			} else if (view instanceof EditText) {
				((EditText) view).setTypeface(tf);
			} else if (view instanceof Button) {
				((Button) view).setTypeface(tf);
			} else if (view instanceof CheckedTextView) {
				((CheckedTextView) view).setTypeface(tf);
			} else if (view instanceof Chronometer) {
				((Chronometer) view).setTypeface(tf);
			} else if (view instanceof AutoCompleteTextView) {
				((AutoCompleteTextView) view).setTypeface(tf);
			} else if (view instanceof CheckBox) {
				((CheckBox) view).setTypeface(tf);
			} else if (view instanceof CompoundButton) {
				((CompoundButton) view).setTypeface(tf);
			} else if (view instanceof ExtractEditText) {
				((ExtractEditText) view).setTypeface(tf);
			} else if (view instanceof MultiAutoCompleteTextView) {
				((MultiAutoCompleteTextView) view).setTypeface(tf);
			} else if (view instanceof RadioButton) {
				((RadioButton) view).setTypeface(tf);
			} else if (view instanceof ToggleButton) {
				((ToggleButton) view).setTypeface(tf);
			}
			success = true;
		} catch (Exception e) {
			// Any failure from loading or applying the font is logged and leaves success false. It
			// is never rethrown to the caller.
			Log.e(TAG, "Could not get typeface: " + asset);
		}
		return success;
	}
}
