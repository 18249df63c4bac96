/*
 * Adds a font attribute to Button. When inflated from XML, either attribute-taking constructor
 * passes the button, context, attributes, this class's styleable array and its fontName index to
 * FontUtils.setCustomFont, after the superclass constructor has run.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableButton extends Button {

    /**
     * With no attribute set there is nothing to read, so no font call is made.
     */
    public EspnFontableButton(final Context context) {
        super(context);
    }

    public EspnFontableButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableButton, R.styleable.com_solrotix_widgets_fontable_EspnFontableButton_fontName);
    }

    public EspnFontableButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableButton, R.styleable.com_solrotix_widgets_fontable_EspnFontableButton_fontName);
    }
}
