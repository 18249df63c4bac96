/*
 * Stand-in for support-v7 appcompat's ActionBarActivity (appcompat is served by no registry here):
 * support-v4's FragmentActivity with getSupportActionBar() over the platform action bar (the
 * activity needs an action-bar theme), and an options menu whose items are SupportMenuItems, so
 * that MenuItemCompat finds the support-v4 ActionProvider a menu names in app:actionProviderClass.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.app.FragmentActivity;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.xmlpull.v1.XmlPullParser;

public class ActionBarActivity extends FragmentActivity {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ActionBar mSupportActionBar;

    /**
     * Gives null whenever the platform window has no action bar, whereas appcompat supplies its
     * own bar under a Theme.AppCompat theme, so callers here get a bar only with a platform
     * action-bar theme.
     */
    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null && getActionBar() != null) {
            mSupportActionBar = new ActionBar(getActionBar());
        }
        return mSupportActionBar;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, featureId == Window.FEATURE_OPTIONS_PANEL ? wrap(menu) : menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return super.onPreparePanel(featureId, view, featureId == Window.FEATURE_OPTIONS_PANEL ? wrap(menu) : menu);
    }

    /**
     * The platform inflater, then an action provider for each item that names one.
     */
    @Override
    public MenuInflater getMenuInflater() {
        final MenuInflater inflater = super.getMenuInflater();
        return new MenuInflater(this) {
            @Override
            public void inflate(int menuRes, Menu menu) {
                inflater.inflate(menuRes, menu);
                addActionProviders(menuRes, menu);
            }
        };
    }

    private void addActionProviders(int menuRes, Menu menu) {
        XmlResourceParser parser = getResources().getXml(menuRes);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                    continue;
                }
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    // Matches the attribute by its local name in any namespace, whereas appcompat
                    // reads it from the app namespace.
                    if ("actionProviderClass".equals(parser.getAttributeName(i))) {
                        MenuItem item = menu.findItem(parser.getAttributeResourceValue(ANDROID_NS, "id", 0));
                        Object provider = Class.forName(parser.getAttributeValue(i))
                                .getConstructor(Context.class).newInstance(this);
                        MenuItemCompat.setActionProvider(item, (ActionProvider) provider);
                    }
                }
            }
        } catch (Exception e) {
            // A provider class that cannot be found or built fails the whole inflation here,
            // whereas appcompat logs a warning and leaves the item without a provider.
            throw new InflateException("Error reading the action providers of a menu", e);
        } finally {
            parser.close();
        }
    }

    private static Menu wrap(final Menu menu) {
        return (Menu) Proxy.newProxyInstance(ActionBarActivity.class.getClassLoader(), new Class<?>[] { Menu.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object result = call(menu, method, args);
                        return result instanceof MenuItem ? wrap((MenuItem) result) : result;
                    }
                });
    }

    /**
     * A SupportMenuItem over a platform item; its support ActionProvider rides on the platform
     * item as a platform ActionProvider.
     */
    private static MenuItem wrap(final MenuItem item) {
        return (MenuItem) Proxy.newProxyInstance(ActionBarActivity.class.getClassLoader(),
                new Class<?>[] { SupportMenuItem.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("setSupportActionProvider")) {
                            item.setActionProvider(new PlatformActionProvider((ActionProvider) args[0]));
                            return proxy;
                        }
                        if (method.getName().equals("getSupportActionProvider")) {
                            android.view.ActionProvider provider = item.getActionProvider();
                            return provider instanceof PlatformActionProvider
                                    ? ((PlatformActionProvider) provider).mProvider : null;
                        }
                        if (method.getDeclaringClass() == SupportMenuItem.class) {
                            method = MenuItem.class.getMethod(method.getName(), method.getParameterTypes());
                        }
                        Object result = call(item, method, args);
                        return result == item ? proxy : result;
                    }
                });
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static class PlatformActionProvider extends android.view.ActionProvider {
        final ActionProvider mProvider;

        PlatformActionProvider(ActionProvider provider) {
            super(provider.getContext());
            mProvider = provider;
        }

        @Override
        public View onCreateActionView() {
            return mProvider.onCreateActionView();
        }

        @Override
        public boolean onPerformDefaultAction() {
            return mProvider.onPerformDefaultAction();
        }

        @Override
        public boolean hasSubMenu() {
            return mProvider.hasSubMenu();
        }

        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            mProvider.onPrepareSubMenu(subMenu);
        }
    }
}
