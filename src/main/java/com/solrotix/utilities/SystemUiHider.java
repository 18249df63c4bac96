package com.solrotix.utilities;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Abstracts ICS and HC functionality
 */
public abstract class SystemUiHider {

    /**
     * @see FLAG_FULLSCREEN, FLAG_HIDE_NAVIGATION, FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES, FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT;
     * Pass to getInstance.
     * Used in setup for Android versions less than 3.0 (API 11): lays the window out in the whole screen without limits.
     */
    public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 0x1;

    /**
     * @see FLAG_FULLSCREEN, FLAG_HIDE_NAVIGATION, FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES, FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT;
     * Pass to getInstance.
     * Will hide ActionBar in immersive mode.
     */
    public static final int FLAG_FULLSCREEN = 0x2;
    /**
     * @see FLAG_FULLSCREEN, FLAG_HIDE_NAVIGATION, FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES, FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT;
     * Pass to getInstance.
     * Will hide navigation bar in immersive mode.
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN	| 0x4;
    /**
     * @see FLAG_FULLSCREEN, FLAG_HIDE_NAVIGATION, FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES, FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT;
     * Pass to getInstance.
     * Will disable immersive mode in portrait, and the ActionBar will be displayed.
     */
    public static final int FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT = 0x8;

    /**
     * The instance of the {@link android.app.Activity} that this UI hider will
     * control.
     */
    protected ActionBarActivity mActivity;

    /**
     * The view on which {@link View#setSystemUiVisibility(int)} will be called.
     */
    protected View mAnchorView;


    /**
     * Bitmask built from the FLAG_ constants passed to getInstance; subclasses test single bits
     * with (mFlags & FLAG_X) != 0.
     */
    protected int mFlags;
    /**
     * Never assigned in this class; the constructor drops its stable argument, so this field stays
     * false unless a subclass sets it.
     */
    protected boolean mStable;


    /**
     * Starts as the no-op listener so subclasses can call it without a null check before any
     * listener is registered.
     */
    protected OnVisibilityChangeListener mOnVisibilityChangeListener = sDummyListener;

    /**
     * Creates and returns an instance of {@link SystemUiHider} that is
     * appropriate for this device. The object will be either a
     * {@link SystemUiHiderBase} or {@link SystemUiHiderHoneycomb} depending on
     * the device.
     *
     * @param activity
     *            The activity whose window's system UI should be controlled by
     *            this class.
     * @param anchorView
     *            The view on which {@link View#setSystemUiVisibility(int)} will
     *            be called.
     * @param flags
     *            Either 0 or any combination of {@link #FLAG_FULLSCREEN},
     *            {@link #FLAG_HIDE_NAVIGATION})}.
     * @param stable
     *            Determines whether the flag SYSTEM_UI_FLAG_LAYOUT_STABLE will be used.
     */
    public static SystemUiHider getInstance(ActionBarActivity activity, View anchorView, int flags, boolean stable) {
        // Picks the implementation from the platform version on the device; API 11 and higher gets
        // the setSystemUiVisibility based hider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new SystemUiHiderHoneycomb(activity, anchorView, flags, stable);
        } else {
            return new SystemUiHiderBase(activity, anchorView, flags, stable);
        }
    }

    /**
     * Stores the activity, anchor view and flags. The stable parameter is not kept here.
     */
    protected SystemUiHider(ActionBarActivity activity, View anchorView, int flags, boolean stable) {
        // Holds the activity and anchor view for the hider's lifetime; callers must not pass null,
        // since subclasses dereference both without checks.
        mActivity = activity;
        mAnchorView = anchorView;
        mFlags = flags;
    }

    /**
     * Sets up the system UI hider. Should be called from
     * {@link android.app.Activity#onCreate(Bundle)}.
     */
    public abstract void setup();

    /**
     * Returns whether or not the system UI is visible.
     */
    public abstract boolean isVisible();

    /**
     * Hide the the system UI.
     * @param context
     *          Used to check the orientation of the device.
     */
    public abstract void hide(Context context);

    /**
     * Show the system UI.
     * @param context
     *          Used to check the orientation of the device.
     */
    public abstract void show(Context context);

    /**
     * Toggle the visibility of the system UI.
     * @param context
     *          Passes this context to hide/show methods
     */
    public void toggle(Context context) {
        // Relies on the subclass keeping its visibility state current; in the Honeycomb hider that
        // state only changes through the visibility callback.
        if (isVisible()) {
            hide(context);
        } else {
            show(context);
        }
    }

    /**
     * Registers a callback, to be triggered when the system UI visibility
     * changes.
     */
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // Null is replaced with the no-op listener, which keeps the rule that
        // mOnVisibilityChangeListener is never null.
        if (listener == null) {
            listener = sDummyListener;
        }

        mOnVisibilityChangeListener = listener;
    }

    /**
     * A dummy no-op callback for use when no listener has been set.
     */
    private static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() {
        // Static and stateless, so one shared instance serves every hider.
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    /**
     * A callback interface used to listen for system UI visibility changes.
     */
    public interface OnVisibilityChangeListener {
        /**
         * Called when the system UI visibility has changed.
         */
        public void onVisibilityChange(boolean visible);
    }
}
