/*
 * Draws TextView text turned to one of four orientations, chosen by a baseline attribute read from
 * XML. The constructors set mBaseline once. onMeasure swaps width and height for the two sideways
 * cases, and onDraw rotates the canvas about the view centre before painting the text layout
 * directly. Measuring and drawing must agree on mBaseline, because the swapped size from onMeasure
 * is what gives the rotated text room.
 */
package com.solrotix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    /**
     * The side of the view the text baseline faces; it stays BOTTOM, plain horizontal text, when
     * the view is built from code.
     */
    private Baseline mBaseline = Baseline.BOTTOM;

    public enum Baseline {
        BOTTOM, LEFT, TOP, RIGHT
    }

    public VerticalTextView(final Context context) {
        super(context);
    }

    public VerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        getAttributes(context, attrs);
    }

    public VerticalTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        getAttributes(context, attrs);
    }

    private void getAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.com_solrotix_widgets_VerticalTextView, 0, 0);
        // The attribute's integer is used as an ordinal, so the enum order is the XML contract: 0
        // gives BOTTOM, 1 LEFT, 2 TOP, 3 RIGHT, and a missing attribute falls back to 0.
        mBaseline = Baseline.values()[ta.getInt(R.styleable.com_solrotix_widgets_VerticalTextView_baseline, 0)];
        ta.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        switch (mBaseline) {
            case LEFT:
            case RIGHT:
                // Measures the text as horizontal, with the height limit as its width, then swaps
                // the result; text measuring 200 by 40 becomes a 40 by 200 view.
                super.onMeasure(heightMeasureSpec, widthMeasureSpec);
                setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
                break;
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
                break;
        }

    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // super.onDraw is never called, so the paint gets the current colour and drawable state
        // here, and only the layout text is painted.
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Rotate canvas to accommodate the orientation of the text
        switch (mBaseline) {
            case TOP:
                canvas.rotate(180, getWidth() / 2, getHeight() / 2);
                break;
            case LEFT:
                canvas.rotate(90, getMeasuredWidth() / 2F, getMeasuredHeight() / 2F);
                try {
                    canvas.translate(-getTotalPaddingBottom() / 2F, getTotalPaddingBottom() / 2F);
                } catch (Exception e) {
                }
                break;
            case RIGHT:
                canvas.rotate(270, getMeasuredWidth() / 2F, getMeasuredHeight() / 2F);
                try {
                    canvas.translate(-getTotalPaddingBottom() / 2F, getTotalPaddingBottom() / 2F);
                } catch (Exception e) {
                }
                break;
        }

        final Layout layout = getLayout();
        if (layout != null) {
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
