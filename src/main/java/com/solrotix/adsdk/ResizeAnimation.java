/*
 * Animates a view from its size at construction to a target width and height by rewriting its
 * layout params on each frame and requesting layout.
 */
package com.solrotix.adsdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ResizeAnimation extends Animation {
	final int mOriginalHeight;
	final View mView;
	final int mDiffHeight;
	
	final int mOriginalWidth;
	final int mDiffWidth;

    public ResizeAnimation(View view, int targetWidth, int targetHeight) {
        mView = view;
        mOriginalHeight = view.getHeight();
        // Stored as original minus target, so growing gives a negative value: height 100 to target
        // 250 gives -150.
        mDiffHeight = mOriginalHeight - targetHeight;
        
        mOriginalWidth = view.getWidth();
        mDiffWidth = mOriginalWidth - targetWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        
        if (p != null) {
	        // With those numbers at interpolatedTime 0.5: 100 - (-150 × 0.5) = 175.
	        p.height = (int) (mOriginalHeight - (mDiffHeight * interpolatedTime));
	        p.width = (int) (mOriginalWidth - (mDiffWidth * interpolatedTime));
	        mView.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
