package com.zenvevex.espnfantasylm.util.actionbarhelper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.solrotix.espnfantasylm.R;
import com.zenvevex.espnfantasylm.util.TypefaceSpan;
import com.zenvevex.espnfantasylm.util.Utils;

public class ActionBarHelper {
    public final ActionBar mActionBar;
    private CharSequence mTitle;
    private Context mContext;
    private SpannableString mSpannableString;

    /**
     * Get the action bar.
     *
     * @param context calling activity context.
     */
    public ActionBarHelper(Activity context) {
        // Null if the activity has no action bar, and then every other method here will throw.
        mActionBar = context.getActionBar();
    }

    /**
     * Must run before setTitle, because setTitle builds its typeface span from the context saved
     * here.
     */
    public void init(Activity context) {
        mContext = context;
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        // set the icon and logo of action bar
        mActionBar.setIcon(R.drawable.icon);
        mActionBar.setLogo(R.drawable.icon);
        // The activity title at init time, later restored by onDrawerClosed until setTitle
        // replaces it.
        mTitle = context.getTitle();
        // Wrap SpannableString around mTitle
        mSpannableString = new SpannableString(mTitle);
        mSpannableString.setSpan(new TypefaceSpan(context, "BentonSans-Regular.ttf"), 0, mSpannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActionBar.setTitle(mSpannableString);

    }

    public void onDrawerClosed() {
        // Puts back the last non-empty styled title. After an empty setTitle, this still shows the
        // earlier title.
        mActionBar.setTitle(mSpannableString);
    }

    public void onDrawerOpened() {

    }

    /**
     * set the title of action bar.
     *
     * @param title title of the page.
     */
    public void setTitle(CharSequence title) {
        // The raw title is kept even when empty, so getTitle may return an empty value or null
        // while the bar shows the empty string.
        mTitle = title;
        if (!TextUtils.isEmpty(title)) {
            mSpannableString = new SpannableString(mTitle);
            mSpannableString.setSpan(new TypefaceSpan(mContext, "BentonSans-Regular.ttf"), 0,
                    mSpannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mActionBar.setTitle(mSpannableString);
        } else {
            mActionBar.setTitle(Utils.EMPTY_STRING);
        }
    }

    /**
     * set the logo icon.
     *
     * @param iconRes id of the custom icon to be set.
     */
    public void setLogoIcon(final int iconRes) {
        mActionBar.setLogo(iconRes);
        mActionBar.setIcon(iconRes);
    }

    /**
     * @param view   custom view
     * @param layout layout params
     */
    public void setCustomView(View view, ActionBar.LayoutParams layout) {
        mActionBar.setCustomView(view, layout);
    }

    /**
     * @param value new visibility
     */
    public void setShowTitle(boolean value) {
        mActionBar.setDisplayShowTitleEnabled(value);
    }

    /**
     * set custom view.
     *
     * @param view custom view
     */
    public void setCustomView(View view) {
        mActionBar.setCustomView(view, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // A custom view is only shown once custom display is enabled, so it is turned on here.
        setDisplayShowCustomEnabled(true);
    }

    /**
     * show/hide custom view.
     *
     * @param value true if need show else false.
     */
    public void setDisplayShowCustomEnabled(final boolean value) {
        mActionBar.setDisplayShowCustomEnabled(value);
    }

    /**
     * set the background of action bar.
     *
     * @param colorCode color code to set.
     */
    public void setBackgroundColor(String colorCode) {
        if (colorCode == null) {
            return;
        }
        // Accepts a color code with or without a leading "#". Color.parseColor throws
        // IllegalArgumentException for unknown values, and null is ignored.
        if (colorCode.startsWith("#")) {
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorCode)));
        } else {
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(
                    "#" + colorCode)));
        }
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
