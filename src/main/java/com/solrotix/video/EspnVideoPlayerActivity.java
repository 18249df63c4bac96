package com.solrotix.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solrotix.utilities.EspnUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Main activity that sets up the video player.
 *
 * Pass the Uri to the video source in the intent that launches this Activity.
 *
 *
 * */
public class EspnVideoPlayerActivity extends ActionBarActivity {

	public static final String EXTRA_VIDEO_DESCRIPTION = "com.solrotix.video.video_player.extra_video_description";
	public static final String EXTRA_VIDEO_TITLE = "com.solrotix.video.video_player.extra_video_title";
	public static final String EXTRA_SHARE_STRING = "com.solrotix.video.video_player.extra_share_string";
	private static final String TAG = "EspnVideoPlayerActivity";

	private VideoPlayerControl mControl;
	private View mRootView;
	private AsyncTask<String, Void, String> mLoadVideoUrlTask;
	private boolean mFinishOnCompletion;
	private Uri mUri;
  /**
   * Playback starts only when the activity is both resumed and has window focus; mControlResumed
   * ensures mControl.onResume and onPause run once per cycle.
   */
  private boolean mResumed = false;
  private boolean mFocused = false;
  private boolean mControlResumed = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.espn_video_player_view);

		mRootView = findViewById(R.id.root);

		Intent intent = getIntent();
		mUri = intent.getData();

		// Throws if the launching intent carries no data Uri; the code below relies on it too.
		Log.d(TAG, mUri.toString());

		if (EspnUtils.isVideoUrl(mUri.toString())) {
			mControl = getVideoPlayerControl(mUri);
      // Usually false, since onCreate runs before onResume and before focus arrives; the later
      // lifecycle hooks start playback instead.
      if (mFocused && mResumed && !mControlResumed) {
        mControl.onResume();
        mControlResumed = true;
      }
		} else {
			// When the Uri is not a direct video URL, it is resolved off the main thread by
			// reading a single redirect.
			mLoadVideoUrlTask = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					return getVideoUrl(params[0]);
				}

				// Resolves the final video URL, reading the redirect target without following it.
				private String getVideoUrl(String urlString) {
					HttpURLConnection conn = null;
					String strVideoUrl = null;
					try {
						URL url = getUrlFromUrlString(urlString);
						if (url != null) {
							conn = (HttpURLConnection) url.openConnection();
							// Redirects are not followed so the Location header can be read
							// directly as the video URL.
							conn.setInstanceFollowRedirects(false);
							int responseCode = conn.getResponseCode();
							if (responseCode == 302 || responseCode == 301) {
								// Only 301 and 302 are handled as redirects; any other code uses
								// the request URL itself.
								strVideoUrl = conn.getHeaderFields().get("Location").get(0);
							} else {
								URL location = conn.getURL();
								strVideoUrl = location.toString();
							}
						}
					} catch (IOException e) {
						Log.i(TAG, "URL FOR VIDEO IS NOT AVAILABLE - BAIL OUT");
						// After an I/O failure the activity finishes and null is returned, so
						// onPostExecute builds no control.
						EspnVideoPlayerActivity.this.finish();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
					return strVideoUrl;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A result that comes while the activity is paused is kept in mUri, and
					// onResume creates the control from it.
					if (result != null && EspnUtils.isVideoUrl(result)) {
						mUri = Uri.parse(result);
					}
					if (result != null && EspnUtils.isVideoUrl(result) && mResumed) {
						mControl = getVideoPlayerControl(Uri.parse(result));
            if (mFocused && !mControlResumed) {
              mControl.onResume();
              mControlResumed = true;
            }
					}
				}
			};
			mLoadVideoUrlTask.execute(mUri.toString());
		}

		// Defaults to finishing the activity when playback ends unless the caller passes false.
		mFinishOnCompletion = intent.getBooleanExtra(
				MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// -1 means no logo was found; the logo is loaded a second time on the line below.
		if (EspnUtils.loadLogoFromManifest(this) != -1) {
			getSupportActionBar().setLogo(EspnUtils.loadLogoFromManifest(this));
		}
	}

  /**
   * Subclasses receive every playback event through the protected hooks below; onCompletion also
   * closes the activity when mFinishOnCompletion is set.
   */
  private VideoPlayerControl getVideoPlayerControl(Uri uri) {
    return new VideoPlayerControl(mRootView, this, uri,
        new VideoPlayerControl.VideoLifecycleCallbacks() {
          @Override
          public void videoLoaded(int duration) {
            onVideoLoaded(duration);
          }

          @Override
          public void scrubbed() {
            onScrubbed();
          }

          @Override
          public void playbackStarted() {
            onPlaybackStarted();
          }

          @Override
          public void playbackPaused(boolean pauseButtonVisible) {
            onPlaybackPaused(pauseButtonVisible);
          }

          @Override
          public void playbackCompleted() {
            onPlaybackCompleted();
          }

          @Override
          public void bufferingStop() {
            onBufferingCompleted();
          }

          @Override
          public void bufferingStart() {
            onBufferingStarted();
          }
        }) {
      @Override
      public void onCompletion() {
        super.onCompletion();
        if (mFinishOnCompletion) {
          EspnVideoPlayerActivity.this.finish();
        }
      }
    };
  }

  protected void onBufferingCompleted() {
	}

	protected void onBufferingStarted() {
	}

	protected void onPlaybackCompleted() {
	}

	protected void onPlaybackStarted() {
	}

	protected void onPlaybackPaused(boolean pauseButtonVisible) {
	}

	protected void onScrubbed() {
	}

	protected void onVideoLoaded(int duration) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.activity_video, menu);

		MenuItem actionItem = menu.findItem(R.id.menu_share);

		// Get the provider and hold onto it to set/change the share intent.
		// Used "support" package here for backward compatability.
		VideoShareActionProvider actionProvider = (VideoShareActionProvider) MenuItemCompat
				.getActionProvider(actionItem);
		// Stops the controls from auto-hiding while the share submenu is open and lets them hide
		// again when it closes.
		actionProvider.setOnSubMenuVisibilityChangedListener(new VideoShareActionProvider.OnSubMenuVisibilityChangedListener() {

			@Override
			public void onSubMenuVisibilityChanged(boolean isVisible) {
				if (mControl != null) {
					if (isVisible) {
						mControl.pauseScreenHide();
					} else {
						mControl.resumeScreenHide();
					}
				}
			}

		});
		// When user selects a share object, the provider launches the activity; the controls resume
		// hiding
		actionProvider
				.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
					@Override
					public boolean onShareTargetSelected(
							ShareActionProvider source, Intent intent) {

						if (mControl != null) {
							mControl.resumeScreenHide();
						}
						return true;
					}
				});

		// createShareIntent never returns null, so the share item is always shown, even if the
		// share text extra is absent.
		Intent shareIntent = createShareIntent();
		if (shareIntent != null) {
			actionProvider.setShareIntent(shareIntent);
			actionItem.setVisible(true);
		} else {
			actionItem.setVisible(false);
		}

		// Calling super after populating the menu is necessary here to ensure
		// that the
		// action bar helpers have a chance to handle this event.
		return super.onCreateOptionsMenu(menu);
	}

	private Intent createShareIntent() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT,
				getIntent().getStringExtra(EXTRA_SHARE_STRING));
		i.putExtra(Intent.EXTRA_SUBJECT,
				getIntent().getStringExtra(EXTRA_VIDEO_TITLE));
		return i;
	}

	@Override
	@SuppressLint("NewApi")
	public void onPause() {
		super.onPause();
    mResumed = false;

    // Pauses the control only if it was resumed, which keeps onPause and onResume paired.
    if (mControlResumed && mControl != null) {
      mControl.onPause();
      mControlResumed = false;
    }
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
    mResumed = true;

    if (mControl == null && EspnUtils.isVideoUrl(mUri.toString())) {
      mControl = getVideoPlayerControl(mUri);
    }
    if (mFocused && mResumed && !mControlResumed && mControl != null) {
      mControl.onResume();
      mControlResumed = true;
    }
	}

	@Override
	public void onBackPressed() {
		if (mLoadVideoUrlTask != null) {
			mLoadVideoUrlTask.cancel(true);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// mControl stays null if the URL lookup never finished; it is passed to abandonAudioFocus
		// as it is.
		am.abandonAudioFocus(mControl);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Don't do anything if the control hasn't been set up.
    mFocused = hasFocus;
    // Gaining focus is the last of the three conditions needed to start the control.
    if (mFocused && mResumed && !mControlResumed && mControl != null) {
      mControl.onResume();
      mControlResumed = true;
    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mControl != null) {
			mControl.onConfigurationChanged(newConfig);
		}
		// Subclass hook; it runs on every configuration change, not only when orientation changes.
		onOrientationChanged();

		super.onConfigurationChanged(newConfig);
	}

	protected void onOrientationChanged() {
		// Empty
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * @return 0 if the control hasn't been initialized.
	 */
	protected int getCurrentPlaybackPosition() {
		return mControl != null ? mControl.getCurrentPlaybackPosition() : 0;
	}

	/**
	 * Appropriately encodes the URL parameters and converts the String URL to a URL.
	 * The url params may contain characters that need encoding.
     *
     * @param urlString URL
	 * @return the encoded URL, or null if it could not be built.
	 */
	private URL getUrlFromUrlString(String urlString) {
		try {
			URL url = new URL(urlString);
			String query = url.getQuery();
			// A URL with no query has no parameters to encode.
			String[] params = query != null ? query.split("&") : new String[0];
			StringBuilder sb = new StringBuilder();
			int count = 0;
			for (String param : params) {
				String[] keyValue = param.split("=", 2);
				String value = "";
				// Only the first '=' splits, so "a=b=c" becomes key "a" with value "b=c".
				for (int i = 1; i < keyValue.length; i++) {
					value = value + keyValue[i];
				}
				if (count++ > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(keyValue[0], "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(value, "UTF-8"));
			}

			// The multi-argument URI constructor quotes illegal characters and would also quote the
			// '%' left by URLEncoder, so the encoded query is added after it, as it is.
			URI uri = new URI(url.getProtocol(),
					url.getUserInfo(), url.getHost(), url.getPort(),
					url.getPath(), null, null);
			return new URL(uri + (query != null ? "?" + sb : "") + (url.getRef() != null ? "#" + url.getRef() : ""));
		} catch (MalformedURLException e) {
			Log.e(TAG, "Invalid Url: " + urlString);
		} catch (URISyntaxException e) {
			Log.e(TAG, "Invalid Url: " + urlString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
