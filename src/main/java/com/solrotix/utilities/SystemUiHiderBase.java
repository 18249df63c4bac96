/*
 * Pre-Honeycomb hider that toggles the window's FLAG_FULLSCREEN and the support action bar,
 * tracking visibility itself in mVisible, which the base class's toggle reads through isVisible.
 */
package com.solrotix.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;

/**
 * Basic implementation of {@link SystemUiHider}. Used for pre-Honeycomb.
 */
public class SystemUiHiderBase extends SystemUiHider {


    /**
     * Starts true, so the first toggle calls hide.
     */
    private boolean mVisible = true;


    /**
     * Creates an instance
     *
     * @param flags
     *            Either 0 or any combination of {@link SystemUiHider#FLAG_FULLSCREEN},
     *            {@link SystemUiHider#FLAG_HIDE_NAVIGATION}.
     * @param stable
     *            Not used
     */
    protected SystemUiHiderBase(ActionBarActivity activity, View anchorView, int flags, boolean stable) {
        super(activity, anchorView, flags, stable);
    }

    @Override
    public void setup() {
      // 0x1 is in no other flag constant, so only callers passing it get the no-limits layout.
      if((mFlags & FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES) != 0) {
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      }
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void hide(Context context) {
      // In portrait with FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT set, the window is left alone,
      // yet mVisible still becomes false and the listener still hears false.
      if ((context.getResources().getConfiguration().orientation
              == Configuration.ORIENTATION_LANDSCAPE) || (mFlags & FLAG_DO_NOT_ALLOW_FULLSCREEN_IN_PORTRAIT) == 0) {
        // FLAG_HIDE_NAVIGATION is 0x6, which contains the 0x2 bit, so passing it alone also
        // enables this branch.
        if ((mFlags & FLAG_FULLSCREEN) != 0) {
          mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
          mActivity.getSupportActionBar().hide();
        }
      }

      mVisible = false;
      mOnVisibilityChangeListener.onVisibilityChange(false);
    }

    @Override
    public void show(Context context) {
      // Show ignores orientation; setFlags with value 0 and mask FLAG_FULLSCREEN clears only that
      // bit.
      if ((mFlags & FLAG_FULLSCREEN) != 0) {
        mActivity.getWindow().setFlags(0,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.getSupportActionBar().show();
      }

      mVisible = true;
      mOnVisibilityChangeListener.onVisibilityChange(true);

    }
}
