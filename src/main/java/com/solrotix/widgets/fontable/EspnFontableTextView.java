/*
 * Adds a font attribute to TextView. Each constructor that receives XML attributes lets the
 * superclass run first, then passes the view, context, attributes, this class's styleable array
 * and the index of its fontName entry to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableTextView extends TextView {

    /**
     * The code-only constructor makes no font call, so text keeps the superclass typeface.
     */
    public EspnFontableTextView(final Context context) {
        super(context);
    }

    public EspnFontableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableTextView, R.styleable.com_solrotix_widgets_fontable_EspnFontableTextView_fontName);
    }

    public EspnFontableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableTextView, R.styleable.com_solrotix_widgets_fontable_EspnFontableTextView_fontName);
    }

}
