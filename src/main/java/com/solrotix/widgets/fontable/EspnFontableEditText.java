/*
 * Adds a font attribute to EditText. After the superclass constructor, each attribute-taking
 * constructor passes the field, context, attributes, this class's styleable array and the index of
 * its fontName entry to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableEditText extends EditText {

    /**
     * The code-only path makes no font call, so the field keeps the default typeface.
     */
    public EspnFontableEditText(final Context context) {
        super(context);
    }

    public EspnFontableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableEditText, R.styleable.com_solrotix_widgets_fontable_EspnFontableEditText_fontName);
    }

    public EspnFontableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableEditText, R.styleable.com_solrotix_widgets_fontable_EspnFontableEditText_fontName);
    }

}
