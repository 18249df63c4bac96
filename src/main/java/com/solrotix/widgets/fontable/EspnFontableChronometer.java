/*
 * Adds a font attribute to Chronometer. Once the superclass has set itself up, both
 * attribute-taking constructors pass the view, context, attributes, this class's styleable array
 * and its fontName index to FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableChronometer extends Chronometer {

    /**
     * Created from code without attributes, so no fontName is read and no font call happens.
     */
    public EspnFontableChronometer(final Context context) {
        super(context);
    }

    public EspnFontableChronometer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableChronometer, R.styleable.com_solrotix_widgets_fontable_EspnFontableChronometer_fontName);
    }

    public EspnFontableChronometer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableChronometer, R.styleable.com_solrotix_widgets_fontable_EspnFontableChronometer_fontName);
    }
}
