/*
 * Lays out children the way FrameLayout does, and lets the user drag the whole layout sideways to
 * remove it from its parent. A horizontal drag past the touch slop is intercepted from the
 * children. Each later move then shifts the layout by the finger's delta. On release, a fast
 * enough fling slides the layout off the side it is moving toward, and anything slower animates it
 * back to its start. A Scroller drives each animation, and a runnable posted every frame moves the
 * view to the scroller's x. When that runnable finishes, it either removes the layout from its
 * parent or returns it to IDLE. mState links the touch handlers and the runnable.
 */
package com.solrotix.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout-like view group that supports swipe-to-dismiss the view. It
 * uses standard sliding animation and velocity detection.
 *
 */
public class SwipeToDismissFrameLayout extends ViewGroup {

    private static final String TAG = SwipeToDismissFrameLayout.class.getSimpleName();
    private static final int DEFAULT_CHILD_GRAVITY = Gravity.TOP | Gravity.LEFT;
    /**
     * Duration in milliseconds of a restore or an unhurried dismiss; a fling shortens the dismiss
     * in proportion to its speed.
     */
    private static final int ANIMATION_TIME = 256;
    /**
     * Scratch list rebuilt by every onMeasure with the children that may need a second, exact
     * measure pass.
     */
    private final List<View> mMatchParentChildren = new ArrayList<View>();
    /**
     * Only the scroller's x is used; the runnable reads its position once per frame.
     */
    private final Scroller mScroller;
    private final UpdateContentPositionRunnable mRunnable;
    /**
     * Paging slop: the distance in pixels a finger must travel before a move counts as a drag.
     */
    private final int mTouchSlop;
    private final int mMaximumVelocity;
    private final int mMinimumVelocity;
    /**
     * Touch positions are raw screen coordinates, so moving this view during a drag does not shift
     * them; cleanUpTouchEvent resets them all to -1.
     */
    private float mTouchLastX;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mTouchCurrX;
    private float mTouchCurrY;
    private VelocityTracker mVelTracker;
    /**
     * Read by both touch handlers to choose a branch and by the runnable to choose the end action;
     * it starts as IDLE.
     */
    private State mState;
    /**
     * Last offset given to setContentX; a drag adds each finger delta to it.
     */
    private float mContentX;

    private enum State {
        IDLE, ANIMATING_RESTORE, ANIMATING_DISMISS, DRAGGING, DISMISSED
    }

    public SwipeToDismissFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeToDismissFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToDismissFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mRunnable = new UpdateContentPositionRunnable();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mState = State.IDLE;

    }

    // Children carry FrameLayout.LayoutParams, as measure and layout read them.
    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected FrameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        // Children that match the parent can only get their final size after this layout's own
        // size is known, and that is needed only when either dimension is not exact.
        final boolean measureMatchParentChildren = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        mMatchParentChildren.clear();

        int maxHeight = 0;
        int maxWidth = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                if (measureMatchParentChildren) {
                    if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                        mMatchParentChildren.add(child);
                    }
                }
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // resolveSize fits the largest child plus padding within the limits of the parent's spec.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));

        count = mMatchParentChildren.size();
        // A single match-parent child keeps its first measure.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                final View child = mMatchParentChildren.get(i);
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                final int childWidthMeasureSpec;
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Example: measured width 300, padding 10 on each side, margins 5 on each side
                    // give an exact width of 270.
                    final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin
                            - lp.rightMargin;
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight()
                            + lp.leftMargin + lp.rightMargin, lp.width);
                }

                final int childHeightMeasureSpec;
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin
                            - lp.bottomMargin;
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                            + lp.topMargin + lp.bottomMargin, lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();

        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                int childLeft;
                int childTop;
                int gravity = lp.gravity;
                // -1 marks gravity as unset, and such children go to the top left.
                if (gravity == -1) {
                    gravity = DEFAULT_CHILD_GRAVITY;
                }

                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Example: content from 0 to 100 with a child 40 wide gives a left of 30,
                        // shifted by the difference of the margins.
                        childLeft = parentLeft + (parentRight - parentLeft - width) / 2 + lp.leftMargin - lp.rightMargin;
                        break;
                    case Gravity.RIGHT:
                        childLeft = parentRight - width - lp.rightMargin;
                        break;
                    case Gravity.LEFT:
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                }

                switch (verticalGravity) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = parentTop + (parentBottom - parentTop - height) / 2 + lp.topMargin - lp.bottomMargin;
                        break;
                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;
                    case Gravity.TOP:
                    default:
                        childTop = parentTop + lp.topMargin;
                }

                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    /**
     * Sees every event before the children. It starts tracking on down and takes over the stream,
     * by returning true, once a move is horizontal and past the slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                initTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                updateTouchEvent(ev);
                if (isDragging()) {
                    // The finger takes over from a running animation.
                    removeCallbacks(mRunnable);
                    mState = State.DRAGGING;
                    return true;
                }
                break;
            }
            // An up while IDLE means no drag began, so the event counts as a click on this layout,
            // and performClick's result decides whether it is consumed.
            case MotionEvent.ACTION_UP: {
                switch (mState) {
                    case IDLE: {
                        if (performClick()) {
                            cleanUpTouchEvent();
                            return true;
                        } else {
                            cleanUpTouchEvent();
                            return false;
                        }
                    }
                    // Any other state sends the layout back toward its start before tracking ends.
                    default: {
                        animateRestoreView();
                        cleanUpTouchEvent();
                        return false;
                    }
                }
            }
            case MotionEvent.ACTION_CANCEL: {
                animateRestoreView();
                cleanUpTouchEvent();
                break;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Positions are updated first so every branch below sees the newest finger position.
        updateTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (mState) {
                    case IDLE:
                    case ANIMATING_RESTORE: {
                        // A drag not yet confirmed, or one caught during a restore, keeps
                        // receiving moves by returning true until the slop is passed.
                        if (isDragging()) {
                            removeCallbacks(mRunnable);
                            mState = State.DRAGGING;
                        }
                        return true;
                    }
                    case DRAGGING: {
                        // Example: a previous x of 100 and a current x of 130 give a diff of -30,
                        // so the content moves 30 pixels right.
                        final float diff = mTouchLastX - mTouchCurrX;
                        float potX = mContentX - diff;
                        setContentX(potX);
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case MotionEvent.ACTION_UP: {
                switch (mState) {
                    case IDLE: {
                        if (performClick()) {
                            cleanUpTouchEvent();
                            return true;
                        }
                        break;
                    }
                    case DRAGGING: {
                        final VelocityTracker velTracker = getVelTracker();
                        // Velocity is taken in pixels per second and capped at the fling maximum,
                        // so velRatio below stays between 0 and 1.
                        velTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        final float currXVel = getVelTracker().getXVelocity();
                        if (currXVel > mMinimumVelocity || currXVel < -mMinimumVelocity) {
                            // Example: a fling at half the maximum speed gives a ratio of 0.5 and
                            // a dismiss lasting 128 ms.
                            final float velRatio = Math.abs(currXVel) / mMaximumVelocity;
                            // The last step of movement picks the side; only when the finger did
                            // not move in it does the velocity's sign decide.
                            if (mTouchLastX < mTouchCurrX) {
                                animateDismissViewRight(velRatio);
                            } else if (mTouchLastX > mTouchCurrX) {
                                animateDismissViewLeft(velRatio);
                            } else {
                                if (currXVel > 0) {
                                    animateDismissViewRight(velRatio);
                                } else {
                                    animateDismissViewLeft(velRatio);
                                }
                            }
                        } else {
                            animateRestoreView();
                        }
                        break;
                    }
                }

                cleanUpTouchEvent();
                break;
            }
            // Cancel and every action not handled above send the layout back to its start and end
            // tracking.
            default: {
                animateRestoreView();
                cleanUpTouchEvent();
                break;
            }
        }

        return true;
    }

    /**
     * Only the intercept path sets the start point, and isDragging measures from it.
     */
    private void initTouchEvent(MotionEvent ev) {
        mTouchStartX = ev.getRawX();
        mTouchStartY = ev.getRawY();
        getVelTracker().addMovement(ev);
    }

    private void updateTouchEvent(MotionEvent ev) {
        // The previous current x becomes the last x, so a drag step is the gap between two
        // consecutive events.
        mTouchLastX = mTouchCurrX;
        mTouchCurrX = ev.getRawX();
        mTouchCurrY = ev.getRawY();
        getVelTracker().addMovement(ev);
    }

    /**
     * Obtained lazily from the system pool and released in cleanUpTouchEvent, so each gesture gets
     * a fresh tracker.
     */
    private VelocityTracker getVelTracker() {
        if (mVelTracker == null) {
            mVelTracker = VelocityTracker.obtain();
            mVelTracker.clear();
        }

        return mVelTracker;
    }

    /**
     * Example: a move of 20 pixels across and 5 down with a slop of 16 is 20.6 pixels long and
     * mostly horizontal, so it counts as a drag; a move of 5 across and 20 down never does.
     */
    private boolean isDragging() {
        final double currDistance = Math.hypot((mTouchCurrX - mTouchStartX), (mTouchCurrY - mTouchStartY));
        return currDistance > mTouchSlop
                && Math.abs(mTouchCurrX - mTouchStartX) > Math.abs(mTouchCurrY - mTouchStartY);
    }

    private void cleanUpTouchEvent() {
        mTouchLastX = -1;
        mTouchStartX = -1;
        mTouchStartY = -1;
        mTouchCurrX = -1;
        mTouchCurrY = -1;
        if (mVelTracker != null) {
            mVelTracker.recycle();
            mVelTracker = null;
        }
    }

    /**
     * Scrolls from the current left by -left, so the animation ends at x = 0.
     */
    public void animateRestoreView() {
        mState = State.ANIMATING_RESTORE;
        final int currX = getLeft();
        mScroller.startScroll(currX, 0, -currX, 0, ANIMATION_TIME);
        ViewCompat.postOnAnimation(this, mRunnable);
    }

    public void animateDismissViewLeft() {
        animateDismissViewLeft(0);
    }

    /**
     * The distance -left - width ends the scroll at -width, just past the left edge; a ratio of 0
     * uses the full animation time.
     */
    private void animateDismissViewLeft(float velRatio) {
        mState = State.ANIMATING_DISMISS;
        final int currX = getLeft();
        mScroller.startScroll(currX, 0, (-currX - getWidth()), 0, (int) (ANIMATION_TIME * (1 - velRatio)));
        ViewCompat.postOnAnimation(this, mRunnable);
    }

    public void animateDismissViewRight() {
        animateDismissViewRight(0);
    }

    /**
     * The distance width - left ends the scroll at x = width, just past the right edge.
     */
    private void animateDismissViewRight(float velRatio) {
        mState = State.ANIMATING_DISMISS;
        final int currX = getLeft();
        mScroller.startScroll(currX, 0, (getWidth() - currX), 0, (int) (ANIMATION_TIME * (1 - velRatio)));
        ViewCompat.postOnAnimation(this, mRunnable);
    }

    private void setContentX(float x) {
        mContentX = x;
        // X = from rounding down, correct down
        final int left = getLeft();
        offsetLeftAndRight((int) (x - 0.5f) - left);

        // Any offset other than zero gives a ratio above 0, which turns on the hardware layer
        // below.
        final float opennessRatio = Math.abs(x) / getWidth();
        manageLayers(opennessRatio);
        // The view moves inside its parent, so the parent is redrawn to clear the area the view
        // left behind.
        if (getParent() != null && getParent() instanceof View) {
            ViewCompat.postInvalidateOnAnimation((View) getParent());
        } else {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void manageLayers(float opennessRatio) {
        // A hardware layer is kept only while the content is shifted, and the layer type is
        // changed only when it differs.
        int desiredLayerType = opennessRatio > 0 ? ViewCompat.LAYER_TYPE_HARDWARE : ViewCompat.LAYER_TYPE_NONE;
        int currentLayerType = ViewCompat.getLayerType(this);
        if (currentLayerType != desiredLayerType) {
            ViewCompat.setLayerType(this, desiredLayerType, null);
        }
    }

    /**
     * Hidden first, so the layout does not draw while it is being removed.
     */
    private void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Removes this layout from its parent when that parent is a ViewGroup; with no parent nothing
     * happens.
     */
    public void dismiss() {
        final ViewParent parent = getParent();
        if (parent != null && (parent instanceof ViewGroup)) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    private void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Runs once per animation frame: it moves the content to the scroller's x and posts itself
     * again until the scroll finishes.
     */
    private class UpdateContentPositionRunnable implements Runnable {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setContentX(mScroller.getCurrX());
                ViewCompat.postOnAnimation(SwipeToDismissFrameLayout.this, this);
            } else {
                // A finished dismiss removes the layout; a finished restore, or any other state,
                // shows it, puts it back at 0 and goes IDLE.
                switch (mState) {
                    case ANIMATING_DISMISS: {
                        hide();
                        dismiss();
                        break;
                    }
                    default: {
                        show();
                        setContentX(0);
                        mState = State.IDLE;
                        break;
                    }
                }
            }
        }
    }
}
