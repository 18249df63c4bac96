/*
 * Adds a font attribute to RadioButton. When built with XML attributes, either constructor
 * finishes the superclass setup and then passes the button, context, attributes, this class's
 * styleable array and fontName index to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableRadioButton extends RadioButton {

    /**
     * No attributes reach this constructor, so the font call is skipped and the default typeface
     * remains.
     */
    public EspnFontableRadioButton(final Context context) {
        super(context);
    }

    public EspnFontableRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableRadioButton, R.styleable.com_solrotix_widgets_fontable_EspnFontableRadioButton_fontName);
    }

    public EspnFontableRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableRadioButton, R.styleable.com_solrotix_widgets_fontable_EspnFontableRadioButton_fontName);
    }
}
