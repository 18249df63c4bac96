/*
 * Adds a font attribute to CheckBox. Each constructor that receives XML attributes finishes the
 * superclass setup and then passes the view, context, attributes, this class's styleable array and
 * fontName index to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableCheckBox extends CheckBox {

    /**
     * This code-only constructor skips the font call, so the default CheckBox typeface stays in
     * use.
     */
    public EspnFontableCheckBox(final Context context) {
        super(context);
    }

    public EspnFontableCheckBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableCheckBox, R.styleable.com_solrotix_widgets_fontable_EspnFontableCheckBox_fontName);
    }

    public EspnFontableCheckBox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableCheckBox, R.styleable.com_solrotix_widgets_fontable_EspnFontableCheckBox_fontName);
    }
}
