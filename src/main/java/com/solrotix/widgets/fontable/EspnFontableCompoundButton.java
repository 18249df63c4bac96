/*
 * Adds a font attribute to the platform CompoundButton. The two constructors that take XML
 * attributes let the superclass finish, then pass the view, context, attributes, this class's
 * styleable array and the index of its fontName entry to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableCompoundButton extends CompoundButton {

    /**
     * Has no attribute set to read a fontName from, so the superclass typeface is kept.
     */
    public EspnFontableCompoundButton(final Context context) {
        super(context);
    }

    public EspnFontableCompoundButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableCompoundButton, R.styleable.com_solrotix_widgets_fontable_EspnFontableCompoundButton_fontName);
    }

    public EspnFontableCompoundButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableCompoundButton, R.styleable.com_solrotix_widgets_fontable_EspnFontableCompoundButton_fontName);
    }
}
