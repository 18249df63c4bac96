/*
 * Adds a font attribute to the input-method ExtractEditText from android.inputmethodservice. Both
 * constructors that receive XML attributes complete the superclass setup and then pass the view,
 * context, attributes, this class's styleable array and its fontName index to
 * FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableExtractEditText extends ExtractEditText {
    /**
     * Without an attribute set there is no fontName to read, so FontUtils is not called here.
     */
    public EspnFontableExtractEditText(final Context context) {
        super(context);
    }

    public EspnFontableExtractEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableExtractEditText, R.styleable.com_solrotix_widgets_fontable_EspnFontableExtractEditText_fontName);
    }

    public EspnFontableExtractEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableExtractEditText, R.styleable.com_solrotix_widgets_fontable_EspnFontableExtractEditText_fontName);
    }
}
