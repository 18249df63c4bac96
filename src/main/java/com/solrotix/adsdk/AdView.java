/*
 * Shows one ad creative in a frame, lets it expand into a swipeable pager of further components,
 * and collapses it back. The constructor wires up an image view, a script-enabled WebView with a
 * JavaScript bridge, a view-pager stub, a close button and a page indicator. All of them stay
 * hidden until displayFirstAdComponent shows component 0 of the creative's current unit. Taps and
 * page-script calls lead to handleUriAction for links and videos, to ExpandTask and the resize
 * animations for size changes, and to setExpanded or setCollapsed, which keep mExpandState and
 * notify the callbacks. The current unit's component index is state shared by the click handlers,
 * the pager listener, the bridge and the expand task.
 */
package com.solrotix.adsdk;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.net.URL;
import java.util.List;

public class AdView extends FrameLayout {

    /**
     * Key under which writeToBundle stores the creative and getCreativeFromBundle reads it back,
     * so the two must keep using this same constant.
     */
    private static final String KEY_MOBILE_CREATIVE = "mobile_creative";
    private static final float CIRCLE_INDICATOR_RADIUS = 12;

    public static final String CLICK_TO_EXPAND = "expand";
    public static final String CLICK_TO_CLOSE = "close";
    public static final String CLICK_TO_VIDEO = "clicktovideo";
    public static final String CLICK_TO_WEB_VIEW = "clicktowebview";
    /**
     * Has the same string as CLICK_TO_WEB_VIEW, so an analytics receiver gets the same event name
     * for link clicks from the expanded and collapsed states.
     */
    public static final String CLICK_FROM_EXPAND_TO_WEB_VIEW = "clicktowebview";
    public static final String SWIPE_ON_EXPANDED = "expandwithswipe";

    private final AdWebChromeClient mAdWebChromeClient;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomCallback;
    private final WebView mAdWebView;
    private final ImageView mAdImageView;
    private final ViewStub mViewPagerStub;
    private ViewPager mViewPager;
    private final MobileCreative mMc;
    private final ImageView mAdCloseImage;
    private final CirclePageIndicator mCircleIndicator;
    private final Context mContext;
    private final AdClientCallbacks mCallbacks;
    /**
     * Set true only by setExpanded and false by setCollapsed and displayFirstAdComponent. It
     * decides whether an image tap opens the link or expands, which link event is tracked, and
     * which way changeFrame resizes.
     */
    private boolean mExpandState;
    private boolean mDebug;
    /**
     * Gravity given to the image, web view and pager children; a zero argument is replaced by
     * Gravity.BOTTOM in the constructor.
     */
    private int mChildGravity;

    /**
     * Package-private constructor; it throws IllegalArgumentException for a null creative, but
     * only after the debug toast has already been shown.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    AdView(Context context, MobileCreative mc, int childGravity, AdClientCallbacks callbacks, boolean debug) {
        super(context, null, 0);
        mContext = context;
        mCallbacks = callbacks;
        mDebug = debug;

        if (debug) {
            Toast.makeText(context, "Ad Client Debug Mode Active", Toast.LENGTH_SHORT).show();
        }

        if (childGravity != 0) {
            mChildGravity = childGravity;
        } else {
            mChildGravity = Gravity.BOTTOM;
        }

        //Immediately check if the creative is valid.
        if (mc == null) {
            throw new IllegalArgumentException("Mobile Creative cannot be null!");
        }
        else {
            mMc = mc;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Attaching the layout to this frame makes its children direct children here, which the
        // findViewById calls and the FrameLayout.LayoutParams casts below rely on.
        layoutInflater.inflate(R.layout.ad_view_layout, this, true);

        mAdImageView = (ImageView) findViewById(R.id.ad_image_button);
        LayoutParams aivLp = (LayoutParams)mAdImageView.getLayoutParams();
        aivLp.gravity = mChildGravity;
        mAdImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(mMc != null && mMc.getCurrentAdUnit() != null) {
                    AdUnit currentUnit = mMc.getCurrentAdUnit();
                    AdComponent currentComponent;

                    currentComponent = currentUnit.getCurrentAdComponent();

                    if(currentComponent != null) {
                        // Landing units open the component's link only for image units. Expand
                        // units either expand or, when already expanded, open the link. Other
                        // interaction types ignore the tap.
                        switch(currentUnit.getInteractionType()) {
                            case INTERACTION_TYPE_LANDING:
                                if (currentUnit.getType() == AdUnit.TYPE_IMAGE) {
                                    handleUriAction(currentComponent.getClickThroughUrl(), currentComponent.shouldOpenInNativeBrowser());
                                }
                                break;
                            case INTERACTION_TYPE_EXPAND:
                            case INTERACTION_TYPE_EXPAND_SWIPE:
                                if (mExpandState == true) {
                                    handleUriAction(currentComponent.getClickThroughUrl(), currentComponent.shouldOpenInNativeBrowser());
                                }
                                else {
                                    if (mCallbacks != null) {
                                        mCallbacks.shouldTrackAnalyticsEvent(CLICK_TO_EXPAND, mMc.getCreativeID(), mMc.getAdvertiserName(), mMc.getCurrentAdUnit().getInteractionType().toString());
                                    }

                                    // Expansion runs asynchronously. mExpandState flips only when
                                    // the expand animation ends, so a second tap during loading or
                                    // animating starts another ExpandTask.
                                    new ExpandTask().execute();
                                }
                                break;
                        }
                    }
                }
            }
        });

        // Every child starts hidden; displayFirstAdComponent later makes the image or the web view
        // visible depending on the unit type.
        mAdImageView.setVisibility(View.GONE);

        mAdWebView = (WebView)findViewById(R.id.ad_webview);

        LayoutParams awvlp = (LayoutParams)mAdWebView.getLayoutParams();
        awvlp.gravity = mChildGravity;

        mAdWebView.getSettings().setJavaScriptEnabled(true);
        mAdWebView.getSettings().setDatabaseEnabled(true);
        // Gives the WebView's database storage a file under the app's own database directory.
        mAdWebView.getSettings().setDatabasePath(context.getDatabasePath("ad_web_view.db").getPath());

        mAdWebView.getSettings().setDomStorageEnabled(true);

        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip it
        // and keep their default of needing a gesture.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mAdWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        mAdWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mAdWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, window.open from page script reaches
        // AdWebChromeClient.onCreateWindow instead of replacing the ad page.
        mAdWebView.getSettings().setSupportMultipleWindows(true);
        mAdWebView.getSettings().setNeedInitialFocus(false);

        mAdWebChromeClient = new AdWebChromeClient();

        mAdWebView.setWebChromeClient(mAdWebChromeClient);

        mAdWebView.setWebViewClient(new WebViewClient());

        // Page script reaches the AndroidBridge methods through the global object named
        // linklanguage.
        mAdWebView.addJavascriptInterface(new AndroidBridge(), "linklanguage");

        mAdWebView.setVerticalScrollBarEnabled(false);
        mAdWebView.setHorizontalScrollBarEnabled(false);
        mAdWebView.setFocusable(false);

        mAdWebView.setVisibility(View.GONE);

        mViewPagerStub = (ViewStub)findViewById(R.id.view_pager_stub);

        mAdCloseImage = (ImageView)findViewById(R.id.close_image);

        mAdCloseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the unit to its first, collapsed component before tracking, so the
                // tracked interaction type refers to the unit being closed.
                mMc.getCurrentAdUnit().setCurrentAdComponent(0);

                if (mCallbacks != null) {
                    mCallbacks.shouldTrackAnalyticsEvent(CLICK_TO_CLOSE, mMc.getCreativeID(), mMc.getAdvertiserName(), mMc.getCurrentAdUnit().getInteractionType().toString());
                }

                if (mAdWebChromeClient != null) {
                    // Removes any fullscreen custom view, such as playing video, before
                    // collapsing.
                    mAdWebChromeClient.onHideCustomView();
                }

                animateViewCollapse();
            }
        });

        mAdCloseImage.setVisibility(View.GONE);

        mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circles);
        mCircleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (mCallbacks != null) {
                    mCallbacks.shouldTrackAnalyticsEvent(SWIPE_ON_EXPANDED, mMc.getCreativeID(), mMc.getAdvertiserName(), mMc.getCurrentAdUnit().getInteractionType().toString());
                }

                // Pager pages hold components from index 1 onward (see ExpandTask), so page 0 maps
                // to component 1, page 2 to component 3.
                mMc.getCurrentAdUnit().setCurrentAdComponent(position + 1);

                AdComponent ad = mMc.getCurrentAdUnit().getCurrentAdComponent();
                // Each component pings its tracking URL at most once, no matter how often its page
                // is shown.
                if(ad.isCreativeTracked() == false) {
                    AdTracking.pingTrackingUrl(mContext, ad.getTrackingUrl(), mDebug);
                    ad.setCreativeTracked();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mCircleIndicator.setVisibility(View.GONE);
    }

    /**
     * Ignores the width and height the caller asks for and always applies the size AdUtils derives
     * from the current component's dimensions, so the frame matches the creative.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        AdComponent ad = mMc.getCurrentAdUnit().getCurrentAdComponent();
        ViewGroup.LayoutParams vglp = AdUtils.convertFromDipToPixels(ad.getWidth(), ad.getHeight(), mContext.getResources().getDisplayMetrics());

        int unityWidth = vglp.width;
        int unityHeight = vglp.height;
        if(params.height != unityHeight) {
            params.height = unityHeight;
        }

        if(params.width != unityWidth) {
            params.width = unityWidth;
        }
        super.setLayoutParams(params);
    }

    /**
     * Hosts fullscreen custom views inside this frame, turns non-dialog popup windows into link
     * handling, and supplies the video loading spinner.
     */
    private class AdWebChromeClient extends WebChromeClient {

        /**
         * Adds the fullscreen view on top of the existing children, filling the frame; the
         * callback is kept so onHideCustomView can tell the WebView the view is gone.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            if (view != null) {
                mCustomView = view;
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                addView(view, params);
            }

            if (callback != null) {
                mCustomCallback = callback;
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Does nothing when no custom view is showing, so the close button can call it
            // unconditionally.
            if (mCustomView != null) {
                removeView(mCustomView);
                mCustomView = null;
                mCustomCallback.onCustomViewHidden();
                mCustomCallback = null;
            }
        }

        /**
         * For a non-dialog popup a throwaway WebView is handed back through the transport message.
         * Its first navigation is routed to handleUriAction and cancelled, so the popup never
         * renders the page.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                boolean isUserGesture, Message resultMsg) {
            boolean ret;

            if(isDialog == true) {
                ret = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
            else {
                WebView.WebViewTransport transport = (WebView.WebViewTransport)(resultMsg.obj);
                WebView webview = new WebView(view.getContext());
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        handleUriAction(url, false);
                        // Returning true stops the popup WebView from loading the URL itself.
                        return true;
                    }
                });

                transport.setWebView(webview);
                resultMsg.sendToTarget();
                ret = true;
            }

            return ret;
        }

        /**
         * Supplies a new indeterminate spinner each time the WebView asks for a loading view while
         * a video loads.
         */
        @Override
        public View getVideoLoadingProgressView() {
            ProgressBar pbar;

            pbar = new ProgressBar(mContext);
            pbar.setIndeterminate(true);

            return pbar;
        }
    }

    /**
     * Saves the whole creative, including its current unit and component state, as a Serializable.
     */
    void writeToBundle(Bundle outState) {
        outState.putSerializable(KEY_MOBILE_CREATIVE, mMc);
    }

    static MobileCreative getCreativeFromBundle(Bundle inState) {
        return (MobileCreative) inState.getSerializable(KEY_MOBILE_CREATIVE);
    }

    /**
     * doInBackground runs off the UI thread and only prepares data and the adapter; onPostExecute
     * runs on the UI thread and touches views.
     */
    private class ExpandTask extends AsyncTask<URL, Void, PagerAdapter> {

        @Override
        protected PagerAdapter doInBackground(URL... params) {
            List<AdComponent> vpList;
            AdUnit currentUnit;

            currentUnit = mMc.getCurrentAdUnit();

            // The unit's components are loaded only before its first expansion; onPostExecute
            // marks the unit expanded afterwards.
            if (currentUnit.wasExpanded() == false) {
                loadSecondaryCreative();
            }

            // Component 1 is the first expanded page; it is tracked here because onPageSelected
            // does not fire for the initially shown page.
            currentUnit.setCurrentAdComponent(1);

            AdComponent ad = currentUnit.getCurrentAdComponent();
            if(ad.isCreativeTracked() == false) {
                AdTracking.pingTrackingUrl(mContext, ad.getTrackingUrl(), mDebug);
                ad.setCreativeTracked();
            }

            // Drops component 0, the collapsed creative. For a unit of 4 components the pager gets
            // indexes 1 to 3, i.e. 3 pages.
            vpList = currentUnit.getAdComponents().subList(1, currentUnit.getAdComponents().size());
            return new AdViewPagerAdapter(mContext, AdView.this, vpList, mChildGravity);
        }

        @Override
        protected void onPostExecute(PagerAdapter adapter) {
            // The stub can be inflated only once. Later expansions reuse the pager and its first
            // adapter, so the adapter built in doInBackground is then unused.
            if (mViewPager == null) {
                mViewPager = (ViewPager)mViewPagerStub.inflate();

                LayoutParams vplp = (LayoutParams)mViewPager.getLayoutParams();
                vplp.gravity = mChildGravity;

                mViewPager.setVisibility(View.VISIBLE);
                mViewPager.setAdapter(adapter);
                // Keeps every page alive offscreen, so swiping never rebuilds a page.
                mViewPager.setOffscreenPageLimit(adapter.getCount());

                mCircleIndicator.setViewPager(mViewPager);
                mCircleIndicator.setRadius(CIRCLE_INDICATOR_RADIUS);
                mCircleIndicator.setCurrentItem(0);
                mCircleIndicator.setCentered(true);
                // The indicator stays hidden here; the expand animation's end shows it only for
                // swipe-expand units.
                mCircleIndicator.setVisibility(View.GONE);

            }
            // Expanded is set on the unit right after the animation starts, not when it ends.
            animateViewExpand();
            mMc.getCurrentAdUnit().setExpanded(true);
        }
    }

    /**
     * Loads every component of the current unit, including component 0, on the calling background
     * thread.
     */
    private void loadSecondaryCreative() {
        for(AdComponent ad : mMc.getCurrentAdUnit().getAdComponents()) {
            // Preload each creative.
            AdUtils.loadCreativeForComponent(mContext, ad, mDebug);
        }
    }

    /**
     * Image units animate back to the size of the current component, which the close button has
     * already reset to 0. Script units just call closeAd in the page; that branch itself neither
     * animates nor calls setCollapsed.
     */
    private void animateViewCollapse() {

        mAdImageView.setVisibility(View.INVISIBLE);
        mCircleIndicator.setVisibility(View.GONE);

        hideCloseButton();

        switch(mMc.getCurrentAdUnit().getType()) {
            case AdUnit.TYPE_IMAGE:
                AdComponent ad = mMc.getCurrentAdUnit().getCurrentAdComponent();

                float uiScale = AdUtils.getDeviceUiScale(mContext);
                // Rounds the scaled size to the nearest pixel: height 53 at a UI scale of 1.5
                // gives 79.5 + 0.5 = 80.
                int bitmapHeight = (int)(ad.getHeight() * uiScale + 0.5f);
                int bitmapWidth = (int)(ad.getWidth() * uiScale + 0.5f);
                Animation a = getAnimation(bitmapWidth, bitmapHeight, null);

                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // mViewPager exists here because collapsing follows an expansion, which
                        // inflated it.
                        mViewPager.setVisibility(View.GONE);
                        mAdImageView.setVisibility(View.VISIBLE);
                        setCollapsed();
                    }
                });

                startAnimation(a);

                break;
            case AdUnit.TYPE_JS:
            case AdUnit.TYPE_SINGLE_JS:
                mAdWebView.loadUrl("javascript:closeAd();");
                break;
        }
    }

    /**
     * Animates from the current component's size, which ExpandTask has set to component 1. The
     * pager is shown and the collapsed image hidden before the animation starts.
     */
    private void animateViewExpand() {

        AdComponent ad = mMc.getCurrentAdUnit().getCurrentAdComponent();

        float uiScale = AdUtils.getDeviceUiScale(mContext);
        int bitmapHeight = (int)(ad.getHeight() * uiScale + 0.5f);
        int bitmapWidth = (int)(ad.getWidth() * uiScale + 0.5f);

        mViewPager.setVisibility(View.VISIBLE);
        mAdImageView.setVisibility(View.INVISIBLE);

        Animation a = getAnimation(bitmapWidth, bitmapHeight, null);

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch(mMc.getCurrentAdUnit().getType()) {
                    case AdUnit.TYPE_IMAGE:
                        mAdImageView.setVisibility(View.GONE);
                        break;
                }

                // Only swipe-expand units show the page dots; plain expand units show the pager
                // without them.
                if(mMc.getCurrentAdUnit().getInteractionType() == AdInteractionType.INTERACTION_TYPE_EXPAND_SWIPE) {
                    mCircleIndicator.setVisibility(View.VISIBLE);
                }

                showCloseButton();
                setExpanded();
            }
        });

        startAnimation(a);
    }

    /**
     * Called at the end of each expand or frame-grow animation, so listeners hear about it once
     * the view has its new size.
     */
    private void setExpanded() {
        mExpandState = true;

        if (mCallbacks != null) {
            mCallbacks.onAdExpanded();
        }
    }

    private void setCollapsed() {
        mExpandState = false;

        if (mCallbacks != null) {
            mCallbacks.onAdCollapsed();
        }
    }

    /**
     * Builds fresh layout params each time so the close button sits top-right whatever the child
     * gravity is.
     */
    private void showCloseButton() {
        LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.TOP | Gravity.RIGHT;
        mAdCloseImage.setLayoutParams(flp);
        mAdCloseImage.setVisibility(View.VISIBLE);
    }

    private void hideCloseButton() {
        mAdCloseImage.setVisibility(View.GONE);
    }

    /**
     * Returns a 500 ms resize of this whole view to the given pixel size; fill-after keeps the
     * final size once the animation ends.
     */
    private Animation getAnimation(int bitmapWidth, int bitmapHeight, String animation) {
        mMc.getCurrentAdUnit().getAnimationDirection(animation);

        Animation a = new ResizeAnimation(AdView.this, bitmapWidth, bitmapHeight);
        a.setDuration(500);
        a.setFillAfter(true);

        return a;
    }

    /**
     * Methods exposed to page script. They are called off the UI thread, so each one posts its
     * work to the view's UI thread before touching views or state.
     */
    private class AndroidBridge {

        @JavascriptInterface
        public void loadMinibrowserWithURL(final String url) {
            // Opens the link with the callbacks allowed to take over, the same as a tap on a
            // collapsed image.
            post(new Runnable() {
                @Override
                public void run() {
                    handleUriAction(url, false);
                }
            });
        }

        @JavascriptInterface
        public void loadNativeBrowser(final String url) {
            // Forces the system intent path for non-video links by passing true, so
            // shouldOverrideBrowserOpening is not consulted.
            post(new Runnable() {
                @Override
                public void run() {
                    handleUriAction(url, true);
                }
            });
        }

        // Animate to a new frame size, given in pixels (pixel_width*pixel_height).
        @JavascriptInterface
        public void changeFrame(final String pixelWidthString, final String pixelHeightString, final String animationMode) {
            // Toggles the expand state. When expanded it resizes and then reports collapsed;
            // otherwise it hides the close button, resizes, then shows it and reports expanded.
            post(new Runnable() {
                @Override
                public void run() {
                    int pixelWidth, pixelHeight;

                    try {
                        // Sizes may come from script as decimals and are rounded to whole pixels:
                        // "320.6" becomes 321.
                        pixelWidth = Math.round(Float.parseFloat(pixelWidthString));
                        pixelHeight = Math.round(Float.parseFloat(pixelHeightString));
                    } catch (NumberFormatException e) {
                        // A size that is no number leaves the frame as it is.
                        return;
                    }

                    float uiScale = AdUtils.getDeviceUiScale(mContext);
                    // Converts the page's pixel size with the device UI scale and rounds: a 50 px
                    // height at a scale of 2.0 gives 100.
                    int bitmapHeight = (int)(pixelHeight * uiScale + 0.5f);
                    int bitmapWidth = (int)(pixelWidth * uiScale + 0.5f);

                    if (mExpandState) {
                        Animation a = getAnimation(bitmapWidth, bitmapHeight, animationMode);

                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Not Implemented
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // Not Implemented
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                setCollapsed();
                                mAdWebView.clearAnimation();
                            }

                        });

                        startAnimation(a);
                    } else {
                        hideCloseButton();
                        Animation a = getAnimation(bitmapWidth, bitmapHeight, animationMode);

                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Not Implemented
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // Not Implemented
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                showCloseButton();
                                setExpanded();
                            }
                        });

                        startAnimation(a);
                    }
                }
            });
        }

        @JavascriptInterface
        public void changeToCreative(final String index) {
            post(new Runnable() {
                @Override
                public void run() {
                    AdUnit currentUnit = mMc.getCurrentAdUnit();
                    // The string must be a decimal integer index into the unit's components; it
                    // becomes the new current component.
                    currentUnit.setCurrentAdComponent(Integer.parseInt(index));

                    final String urlString = currentUnit.getCurrentAdComponent().getCreativeUrl();
                    // The creative URL is HTML-escaped before it goes into the page template, so
                    // quotes or angle brackets in it cannot break the markup.
                    final String html = String.format(AdClient.HTML_TEMPLATE_FOR_AD_JS,
                            TextUtils.htmlEncode(urlString));

                    // Clears the cache before loading the new creative page.
                    mAdWebView.clearCache(true);
                    mAdWebView.loadDataWithBaseURL(null, html, "text/html",
                            "UTF-8", null);
                }
            });
        }

        @JavascriptInterface
        public void adCompleted(final String result) {
            // Only forwards completion to the callbacks; the result string is not used.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mCallbacks != null) {
                        mCallbacks.onAdCompleted();
                    }
                }
            });
        }
    }

    /**
     * Does nothing for a null or empty URL. Video-looking links and other links take separate
     * paths, each with its own callback override and analytics event.
     */
    void handleUriAction(String url, boolean openInNativeBrowser) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);

            String linkUriString = uri.toString();

            /*
             *  First check if this is a video file. Otherwise we check with the callbacks.
             *
             *  If no callbacks implemented then use system resolver to deliver.
             */

            if (linkUriString.contains(".mp4") || linkUriString.contains(".3gp") || linkUriString.contains(".m3u8") ||
                    linkUriString.contains(".MP4") || linkUriString.contains(".3GP") || linkUriString.contains(".M3U8")) {
                // A link counts as video when it contains .mp4, .3gp or .m3u8 written all
                // lower-case or all upper-case; a mixed case like .Mp4 takes the browser path.
                if (mCallbacks != null && mCallbacks.shouldOverrideVideoOpening(url)) {
                    mCallbacks.openVideoAtUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    // The context may not be an Activity, and starting an activity from one
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // With no app able to open the link, the failure is silent unless debug
                        // mode shows an error dialog.
                        if (mDebug) {
                            AdUtils.showErrorDialog(mContext, mContext.getString(R.string.failed_to_load_web_browser_title), mContext.getString(R.string.failed_to_load_web_browser_message), url);
                        }
                    }
                }

                if (mCallbacks != null) {
                    mCallbacks.shouldTrackAnalyticsEvent(CLICK_TO_VIDEO, mMc.getCreativeID(), mMc.getAdvertiserName(), mMc.getCurrentAdUnit().getInteractionType().toString());
                }
            } else {
                // A callback may take over the browser only when the caller did not ask for the
                // native browser.
                if (mCallbacks != null && mCallbacks.shouldOverrideBrowserOpening(url) && openInNativeBrowser == false) {
                    mCallbacks.openBrowserWithUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (mDebug) {
                            AdUtils.showErrorDialog(mContext, mContext.getString(R.string.failed_to_load_web_browser_title), mContext.getString(R.string.failed_to_load_web_browser_message), url);
                        }
                    }
                }

                // The tracked event depends on whether the link was opened from the expanded or
                // the collapsed state.
                if (mExpandState == true) {
                    if (mCallbacks != null) {
                        mCallbacks.shouldTrackAnalyticsEvent(CLICK_FROM_EXPAND_TO_WEB_VIEW, mMc.getCreativeID(), mMc.getAdvertiserName(), mMc.getCurrentAdUnit().getInteractionType().toString());
                    }
                } else {
                    if (mCallbacks != null) {
                        mCallbacks.shouldTrackAnalyticsEvent(CLICK_TO_WEB_VIEW, mMc.getCreativeID(), mMc.getAdvertiserName(), mMc.getCurrentAdUnit().getInteractionType().toString());
                    }
                }
            }
        }
    }

    public void setDebugMode(boolean debugMode) {
        mDebug = debugMode;
    }

    /**
     * Notifies callbacks first, then hides the view, blanks the web page so its scripts and media
     * stop, and detaches from a ViewGroup parent.
     */
    public void dismissAd() {
        if (mCallbacks != null) {
            mCallbacks.onAdDismissed();
        }

        setVisibility(View.GONE);
        if (mAdWebView != null) {
            mAdWebView.loadUrl("about:blank");
        }

        ViewParent vp = getParent();

        if (vp != null && vp instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(AdView.this);
        }
    }

    public String getAdvertisementName() {
        // Returns the creative ID, not a display name; the empty string is the fallback for no
        // creative.
        return (mMc != null) ? mMc.getCreativeID() : "";
    }

    public String getAdvertiserName() {
        return (mMc != null) ? mMc.getAdvertiserName() : "";
    }

    public String getAdType() {
        return (mMc.getCurrentAdUnit().getInteractionType().toString());
    }

    /**
     * Resets to component 0, shows it in the image or web view depending on the unit type, and
     * tracks it once.
     */
    void displayFirstAdComponent() {
        mMc.getCurrentAdUnit().setCurrentAdComponent(0);
        AdComponent ad = mMc.getCurrentAdUnit().getCurrentAdComponent();

        setVisibility(View.VISIBLE);

        // Grab the primary ad and load it into the view.
        switch(mMc.getCurrentAdUnit().getType()) {
            case AdUnit.TYPE_IMAGE:
                mAdImageView.setImageBitmap(ad.getBitmap());
                mAdImageView.setVisibility(View.VISIBLE);
                break;
            case AdUnit.TYPE_JS:
            case AdUnit.TYPE_SINGLE_JS:
                // Loads the component's HTML directly as page data with no base URL.
                mAdWebView.loadData(ad.getHTML(), "text/html", "UTF-8");
                mAdWebView.setVisibility(View.VISIBLE);
                break;
        }

        if(ad.isCreativeTracked() == false) {
            AdTracking.pingTrackingUrl(mContext, ad.getTrackingUrl(), mDebug);
            ad.setCreativeTracked();
        }

        // Starts in the collapsed state, so the next image tap on an expand unit expands instead
        // of opening the link.
        mExpandState = false;
    }
}
