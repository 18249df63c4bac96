/*
 * Stand-in for support-v7 appcompat's ShareActionProvider (appcompat is served by no registry
 * here), on support-v4's ActionProvider: its item opens a sub menu of the activities that take the
 * share intent; the chosen one is told to the listener and started.
 */
package android.support.v7.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class ShareActionProvider extends ActionProvider {

    public interface OnShareTargetSelectedListener {
        /**
         * The chosen target is started whatever this returns.
         */
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }

    private final Context mContext;
    private Intent mShareIntent;
    private OnShareTargetSelectedListener mListener;

    public ShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
    }

    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateActionView() {
        // Returns no action view, unlike appcompat, whose provider returns a chooser view, so here
        // the item only opens its sub menu.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        if (mShareIntent == null) {
            return;
        }
        PackageManager packageManager = mContext.getPackageManager();
        // Lists every match in package manager order, with no share history and no See all entry
        // as in appcompat.
        for (final ResolveInfo target : packageManager.queryIntentActivities(mShareIntent, 0)) {
            subMenu.add(target.loadLabel(packageManager)).setIcon(target.loadIcon(packageManager))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            share(target);
                            return true;
                        }
                    });
        }
        subUiVisibilityChanged(true);
    }

    private void share(ResolveInfo target) {
        subUiVisibilityChanged(false);
        Intent intent = new Intent(mShareIntent);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        if (mListener != null) {
            mListener.onShareTargetSelected(this, intent);
        }
        mContext.startActivity(intent);
    }
}
