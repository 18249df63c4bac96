/*
 * Adds a font attribute to the platform AutoCompleteTextView. Both constructors that receive XML
 * attributes let the superclass finish its setup, then pass the view, its context, this class's
 * styleable array and the index of its fontName entry to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Built from code with no attributes, so no fontName is looked up and the superclass typeface
     * is left as it is.
     */
    public EspnFontableAutoCompleteTextView(final Context context) {
        super(context);
    }

    public EspnFontableAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableAutoCompleteTextView, R.styleable.com_solrotix_widgets_fontable_EspnFontableAutoCompleteTextView_fontName);
    }

    public EspnFontableAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableAutoCompleteTextView, R.styleable.com_solrotix_widgets_fontable_EspnFontableAutoCompleteTextView_fontName);
    }
}
