/*
 * Adds a font attribute to MultiAutoCompleteTextView. The two attribute-taking constructors let
 * the superclass finish its own setup, then pass the view, its context, the attributes, this
 * class's styleable array and the index of its fontName entry to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    /**
     * Created from code with no attributes, so no font lookup runs and the superclass typeface
     * stays in place.
     */
    public EspnFontableMultiAutoCompleteTextView(final Context context) {
        super(context);
    }

    public EspnFontableMultiAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableMultiAutoCompleteTextView, R.styleable.com_solrotix_widgets_fontable_EspnFontableMultiAutoCompleteTextView_fontName);
    }

    public EspnFontableMultiAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableMultiAutoCompleteTextView, R.styleable.com_solrotix_widgets_fontable_EspnFontableMultiAutoCompleteTextView_fontName);
    }
}
