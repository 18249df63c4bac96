/*
 * Adds a font attribute to CheckedTextView. After the superclass constructor has run, the two
 * attribute-taking constructors pass the view, context, attributes, this class's styleable array
 * and the index of its fontName entry to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableCheckedTextView extends CheckedTextView {

    /**
     * No attributes are given here, so FontUtils is not called and the view keeps the superclass
     * typeface.
     */
    public EspnFontableCheckedTextView(final Context context) {
        super(context);
    }

    public EspnFontableCheckedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableCheckedTextView, R.styleable.com_solrotix_widgets_fontable_EspnFontableCheckedTextView_fontName);
    }

    public EspnFontableCheckedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableCheckedTextView, R.styleable.com_solrotix_widgets_fontable_EspnFontableCheckedTextView_fontName);
    }
}
