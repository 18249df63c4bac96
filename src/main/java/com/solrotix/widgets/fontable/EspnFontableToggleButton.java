/*
 * Adds a font attribute to ToggleButton. After the superclass constructor has set up the button,
 * both attribute-taking constructors pass the view, context, attributes, this class's styleable
 * array and its fontName index to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableToggleButton extends ToggleButton {

    /**
     * Built without attributes, so no fontName is looked up and the toggle keeps its default
     * typeface.
     */
    public EspnFontableToggleButton(final Context context) {
        super(context);
    }

    public EspnFontableToggleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableToggleButton, R.styleable.com_solrotix_widgets_fontable_EspnFontableToggleButton_fontName);
    }

    public EspnFontableToggleButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableToggleButton, R.styleable.com_solrotix_widgets_fontable_EspnFontableToggleButton_fontName);
    }
}
