package com.solrotix.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

/**
 * An API 11+ implementation of {@link SystemUiHider}. Uses APIs available in
 * Honeycomb and later (specifically {@link android.view.View.setSystemUiVisibility}) to show and hide the system UI.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {

  /**
   * Shadows the base class field; isVisible here reads this copy, which is set only by the system
   * UI visibility callback.
   */
  private boolean mVisible = true;
  private int mShowFlags, mHideFlags, mTestFlags;

  /**
   * Shadows the parent's mStable; only this copy receives the constructor argument.
   */
  private boolean mStable = false;

  /**
   * Creates an instance
   *
   *
   * @param flags
   *            Either 0 or any combination of {@link SystemUiHider#FLAG_FULLSCREEN},
   *            {@link SystemUiHider#FLAG_HIDE_NAVIGATION}.
   * @param stable
   *            If true, allow the content view to be seen behind the status and navigation bars.
   *            API 16 or higher only!
   */
  protected SystemUiHiderHoneycomb(ActionBarActivity activity, View anchorView, int flags, boolean stable) {
    super(activity, anchorView, flags, stable);
    mStable = stable;

    // Three masks: mShowFlags is applied when showing, mHideFlags when hiding, and mTestFlags
    // selects the bits the callback inspects. Low profile is always part of hiding.
    mShowFlags = 0;
    mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    // Layout-fullscreen is in both the show and hide masks so content keeps its layout when the
    // status bar reappears; only the hide mask actually removes the bar.
    if ((mFlags & SystemUiHider.FLAG_FULLSCREEN) != 0) {
      mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_FULLSCREEN;
      mTestFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    // FLAG_HIDE_NAVIGATION includes the FLAG_FULLSCREEN bit, so passing it also enables the status
    // bar handling in the block above.
    if ((mFlags & SystemUiHider.FLAG_HIDE_NAVIGATION) != 0) {
      mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
      mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      mTestFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    // LAYOUT_STABLE keeps content insets fixed while the bars come and go; it is added to all
    // three masks so the comparison in the callback stays consistent.
    if (mStable) {
      mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      mTestFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }
  }

  @Override
  public void setup() {
    // Listen for system UI visibility changes on the anchor view.
    mAnchorView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
  }

  @Override
  public boolean isVisible() {
    return mVisible;
  }

  @Override
  public void hide(Context context) {
    // Hiding is skipped only in portrait with FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT set;
    // mVisible is not changed here and is updated later by the callback.
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
            ((mFlags & FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT) == 0))
      mAnchorView.setSystemUiVisibility(mHideFlags);
  }

  @Override
  public void show(Context context) {
    // Portrait with the restriction set: the standard show mask is rebuilt, which replaces
    // whatever the landscape branch below set.
    if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE &&
            ((mFlags & FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT) != 0)) {
      setStandardShowFlags();
      mAnchorView.setSystemUiVisibility(mShowFlags);
    } else {
      // Replaces the whole show mask with LAYOUT_STABLE alone, dropping the layout-fullscreen and
      // hide-navigation bits; the callback then compares against this reduced mask.
      mShowFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      mAnchorView.setSystemUiVisibility(mShowFlags);
    }

  }

  /**
   * We need this method to distinguish between 'show' versions of the swipe options
   * from standard.
   */
  private void setStandardShowFlags() {
    // Rebuilds the constructor's show mask, dropping LAYOUT_STABLE if show() set it without
    // stable mode; calling it repeatedly has no further effect.
    mShowFlags = 0;
    if ((mFlags & SystemUiHider.FLAG_HIDE_NAVIGATION) != 0) {
      mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    }

    if ((mFlags & SystemUiHider.FLAG_FULLSCREEN) != 0) {
      mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    if (mStable) {
      mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }
  }

    /**
     * Updates the visibility state and notifies the listener when the system UI visibility changes.
     */
    private View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener =
        new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int vis) {
                Log.d("SYSTEM", "IF: " + Integer.toString(mTestFlags & vis));
                Log.d("SYSTEM", "SHOW: " + Integer.toString(mShowFlags));
                Log.d("SYSTEM", "TEST: " + Integer.toString(mTestFlags));
                Log.d("SYSTEM", "HIDE: " + Integer.toString(mHideFlags));

                // Treated as hidden when any tested bit is set and the tested bits differ from the
                // show mask. Example: fullscreen only and not stable gives show 0x400 and test
                // 0x405; vis 0x405 counts as hidden, while vis 0x400 counts as shown.
                if (((vis & mTestFlags) != 0) && ((vis & mTestFlags) != mShowFlags)) {
                    // From Jelly Bean on, the action bar is left alone here; below it, the window
                    // fullscreen flag and the action bar follow the system UI state by hand.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mActivity.getSupportActionBar().hide();
                        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    mVisible = false;
                    mOnVisibilityChangeListener.onVisibilityChange(false);

                } else {
                    // Reapplies the show mask so layout bits the system cleared come back when the
                    // bars return.
                    mAnchorView.setSystemUiVisibility(mShowFlags);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mActivity.getSupportActionBar().show();
                        mActivity.getWindow().setFlags(0,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    mVisible = true;
                    mOnVisibilityChangeListener.onVisibilityChange(true);
                }
            }
        };
}
