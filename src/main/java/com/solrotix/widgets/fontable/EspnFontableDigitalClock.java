/*
 * Adds a font attribute to DigitalClock. Only the two-argument constructor, the one given XML
 * attributes, passes the view, context, styleable array and fontName index to
 * FontUtils.setCustomFont.
 */
package com.solrotix.widgets.fontable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.solrotix.widgets.R;
import com.solrotix.widgets.utilities.FontUtils;

public class EspnFontableDigitalClock extends DigitalClock {

    /**
     * Takes no attributes, so no font lookup happens.
     */
    public EspnFontableDigitalClock(final Context context) {
        super(context);
    }

    public EspnFontableDigitalClock(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.com_solrotix_widgets_fontable_EspnFontableDigitalClock, R.styleable.com_solrotix_widgets_fontable_EspnFontableDigitalClock_fontName);
    }

}
