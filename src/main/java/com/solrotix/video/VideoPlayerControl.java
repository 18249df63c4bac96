package com.solrotix.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.solrotix.utilities.SystemUiHider;
import com.solrotix.utilities.SystemUiHiderBase;

/**
 * Handles video playback, the playback controls and the visibility of the system UI.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class VideoPlayerControl implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = "ESPNVideoPlayerControl";

    // Request for remote control through intent
    private final static String SERVICECMD = "com.android.music.musicservicecommand";

    // Command extra key
    private final static String CMDNAME = "command";

    // Pause command
    private final static String CMDPAUSE = "pause";

    // The flags to pass to {@link SystemUiHider#getInstance}.
    private static final int HIDER_FLAGS = SystemUiHider.FLAG_HIDE_NAVIGATION;

    // Whether the system UI and controls should be hidden automatically after
    // {@link #AUTO_HIDE_DELAY_MILLIS}.
    private static final boolean AUTO_HIDE = true;

    // If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
    // user interaction before hiding the system Ui.
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    // Playback position in ms saved in onPause(). Negative one indicates there is
    // no position to restore
    private int mPositionWhenPaused = -1;

    // Runs the playback checker and the delayed hide
    private final Handler mHandler = new Handler();

    // Callbacks to inform our parent activity/fragment of video playback events
    private final VideoLifecycleCallbacks mCallbacks;

    private final Uri mUri;

    // Set when playback was started and the end of buffering has not been reported yet
    private boolean mBuffering;

    // Whether automatic hiding of the controls and system UI is paused
    private boolean mPauseScreenHide;

    // Prevents regaining audio focus from starting playback while not resumed.
    private boolean mResumed;

    private final VideoView mVideoView;

    /**
     * Polls every 500 ms while posted; only removeCallbacksAndMessages in onPause() or onError()
     * stops it, so each extra post starts another loop.
     */
    private final Runnable mPlayingChecker = new Runnable() {
        @Override
        public void run() {
            // A non-playing video brings the system UI and controls back, so they stay visible
            // while paused or loading.
            if (mVideoView.isPlaying()) {
                // Playback has begun while the loading indicator is still showing
                if (mProgressView.getVisibility() == View.VISIBLE) {
                    // Remove the loading indicator
                    mProgressView.setVisibility(View.GONE);

                    // Hide status and navigation bar (if specified for current API level)
                    // Remove controller view
                    if (mSystemUiHider.isVisible()) {
                        mSystemUiHider.hide(mVideoView.getContext());
                        mMediaController.hide();
                    }
                }

                // Keeps the base hider's UI shown while hiding is paused, since the checker may
                // otherwise leave it hidden.
                if (mPauseScreenHide && mSystemUiHider instanceof SystemUiHiderBase) {
                    mSystemUiHider.show(mVideoView.getContext());
                }

                // mBuffering is set when start() is called; the first poll that sees playback
                // reports buffering end, load and start once.
                if (mBuffering) {
                    mBuffering = false;
                    if (mCallbacks != null) {
                        mCallbacks.bufferingStop();
                        // Duration is in ms, so callbacks get whole seconds: 95500 ms becomes 95.
                        mCallbacks.videoLoaded(mVideoView.getDuration() / 1000);
                        mCallbacks.playbackStarted();
                    }
                }
            } else if (!mSystemUiHider.isVisible()) {
                mSystemUiHider.show(mVideoView.getContext());
                mMediaController.show();
            }

            // Check again every 500 ms
            mHandler.postDelayed(mPlayingChecker, 500);
        }
    };

    // Loading indicator, hidden once playback has started or an error occurred
    private final View mProgressView;

    // Allows us to hide the entire system UI.
    private SystemUiHider mSystemUiHider;

    // Playback controls shown over the video
    private VideoControls mMediaController;

    // Instantiate the context, view players, callbacks and urls
    VideoPlayerControl(View root, ActionBarActivity context, Uri src, VideoLifecycleCallbacks callbacks) {
        mCallbacks = callbacks;

        mVideoView = (VideoView)root.findViewById(R.id.surface_view);
        mProgressView = root.findViewById(R.id.progress_indicator);
        mMediaController = (VideoControls)root.findViewById(R.id.controls_wrapper);

        // Save off the uri as we will use it later
        mUri = src;

        // Listen for playback events and load the video
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        // Listeners are set before the URI so no prepare or error event is missed.
        mVideoView.setVideoURI(src);

        // Attach the playback controls to the video view
        mVideoView.setMediaController(mMediaController);
        mVideoView.requestFocus();

        // Set an onTouch listener so that we can control when the progress bar and player
        // tools disappear
        mMediaController.setOnTouchListener(mDelayHideTouchListener);

        mMediaController.setOnScrubListener(new VideoControls.OnScrubListener() {

            @Override
            public void onScrub() {
                // Inform the callback of a user scrub
                if (mCallbacks != null) {
                    mCallbacks.scrubbed();
                }
            }
        });

        // Set pause listener
        mMediaController.setOnPauseListener(new VideoControls.OnPauseListener() {

            @Override
            public void onPause() {
                // Inform the callback of a user pause
                if (mCallbacks != null) {
                    mCallbacks.playbackPaused(false);
                }
            }
        });

        // Send a pause intent to the music player to prevent it from interfering with video playback
        final Intent pauseMusicIntent = new Intent(SERVICECMD);
        pauseMusicIntent.putExtra(CMDNAME, CMDPAUSE);
        // Sent before audio focus is requested so the music service is already told to pause.
        context.sendBroadcast(pauseMusicIntent);

        // Set up the system UI hider and keep the controls in step with its visibility
        mSystemUiHider = SystemUiHider.getInstance(context, mVideoView, HIDER_FLAGS, AUTO_HIDE);
        mSystemUiHider.setup();
        mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
            @Override
            public void onVisibilityChange(boolean visible) {
                if (visible) {
                    // Make sure that the system UI will be hidden later on by rescheduling
                    // any scheduled "hide" operations
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }

                // The controls are shown with the system UI, but hidden only if they are not
                // showing; a visible controller is left as is when the UI hides.
                if (visible && !mMediaController.isShowing()) {
                    mMediaController.show();
                } else if (!visible && !mMediaController.isShowing()) {
                    mMediaController.hide();
                }
            }
        });

        // Request Audio Focus
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Playback starts only when focus is granted at once; otherwise it waits for
        // AUDIOFOCUS_GAIN, which also needs mResumed.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            startPlayback();
        }
    }

    /**
     * Posts the checker even when already playing, so a repeat call adds a second polling loop.
     */
    private void startPlayback() {
        if (!mVideoView.isPlaying()) {
            mVideoView.start();

            // Kick off the callback notifying the parent activity/fragment that buffering has been initiated
            if (mCallbacks != null) {
                mCallbacks.bufferingStart();
            }

            mBuffering = true;
        }

        // The first check runs after 250 ms, then the checker polls every 500 ms.
        mHandler.postDelayed(mPlayingChecker, 250);
    }

    public void onPause() {
        // Activity was paused, save the position and stop playback
        mResumed = false;

        // Clear any pending checker and hide callbacks
        mHandler.removeCallbacksAndMessages(null);

        // Mark the playback location and halt playback
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        // Clamped so a negative position still counts as something to restore in onResume(); only
        // -1 means nothing to restore.
        if (mPositionWhenPaused < 0) {
            mPositionWhenPaused = 0;
        }

        // Stop playback
        mVideoView.stopPlayback();

        if (mCallbacks != null) {
            mCallbacks.playbackPaused(true);
        }
    }

    public void onResume() {
        // Activity was resumed, ensure that the video view is set up correctly.
        mResumed = true;

        // Only rebuilds the view after onPause(); the first resume after construction skips this
        // because the position is still -1.
        if (mPositionWhenPaused >= 0) {
            // Setup the video view again
            mVideoView.setOnErrorListener(this);
            mVideoView.setOnCompletionListener(this);
            // stopPlayback() in onPause() released the player, so the URI has to be set again
            // before seeking.
            mVideoView.setVideoURI(mUri);
            mVideoView.setMediaController(mMediaController);

            // Continue from the position where the user left off
            mVideoView.seekTo(mPositionWhenPaused);

            // Reset the paused position tracker
            mPositionWhenPaused = -1;

            // Give focus to the video view and show the controls
            mVideoView.requestFocus();
            mMediaController.show();

            // Playback itself is not started here; it is left to audio focus or the user.
            mHandler.postDelayed(mPlayingChecker, 250);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Clear pending actions
        mHandler.removeCallbacksAndMessages(null);

        // Remove any progress spinners that may be showing
        mProgressView.setVisibility(View.GONE);
        // Returning false lets VideoView handle the error and call onCompletion, which abandons
        // audio focus.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onCompletion();
    }

    /**
     * Also callable directly to release focus and report the end without a MediaPlayer event.
     */
    public void onCompletion() {
        // Release the audio focus and inform the callback that playback has finished
        AudioManager audioManager = (AudioManager) mVideoView.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);

        if (mCallbacks != null) {
            mCallbacks.playbackCompleted();
        }
    }

    /**
     * Given a length of time in milliseconds, formats it into a readable string. Hours are
     * only included when the duration is at least one hour.
     *
     * @param context
     * @param millis
     * @return
     */
    public static String formatDuration(Context context, int millis) {
        // Convert to seconds
        int seconds = millis / 1000;

        int hours = seconds / 3600;

        // Keeps only the part under an hour: 3725000 ms gives 1 h, then 125 s, then 2 min 5 s.
        seconds = seconds - (hours * 3600);

        int minutes = seconds / 60;
        seconds = seconds - (minutes * 60);

        String dur;
        // Under one hour the short minutes:seconds resource is used; longer times use the hours
        // form.
        if (hours == 0) {
            dur = String.format(context.getString(R.string.details_ms), minutes, seconds);
        } else {
            dur = String.format(context.getString(R.string.details_hms), hours, minutes, seconds);
        }

        return dur;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Do nothing.
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Handle some basic cases
        switch(focusChange) {
            // Ducking leaves playback running; the call's result is unused.
            case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Short interruptions such as app notifications do not pause the video
                mVideoView.isPlaying();

                break;
            case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Temporarily lost focus, (e.g. incoming call)
                if (mVideoView.isPlaying()) {
                    // Pause any current playback
                    mVideoView.pause();

                    if (mCallbacks != null) {
                        mCallbacks.playbackPaused(true);
                    }
                }
                break;
            case android.media.AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus
                if (mVideoView.isPlaying()) {
                    // Pause any current playback
                    mVideoView.pause();

                    if (mCallbacks != null) {
                        mCallbacks.playbackPaused(true);
                    }
                }
                break;
            // mResumed keeps regained focus from starting playback while the activity is paused.
            case android.media.AudioManager.AUDIOFOCUS_GAIN:
                // We have audio focus, start video playback
                if (!mVideoView.isPlaying() && mResumed) {
                    mVideoView.start();

                    // Kick off the callback notifying the parent activity/fragment that buffering has been initiated
                    if (mCallbacks != null) {
                        mCallbacks.bufferingStart();
                    }

                    mBuffering = true;
                }
                break;
        }
    }

    /**
     * Shows the controls and schedules a call to hide() on them and the system bars
     * @param delayMillis
     */
    private void delayedHide(int delayMillis) {
        mMediaController.show();
        // Removes the pending hide so repeated calls push the hide back instead of stacking
        // several.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /*
     * View.OnTouchListener attached to the media controller in the constructor. Touching the
     * controls delays any scheduled hide.
     */
    final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Any touch on the controls restarts the 3000 ms countdown.
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }

            if (mSystemUiHider instanceof SystemUiHiderBase) {
                mSystemUiHider.show(mVideoView.getContext());
            }

            // Returns false so the controls still get the touch.
            return false;
        }
    };

    /**
     * This is the runnable that actually handles the hiding of the controls, the status bar and Nav Bar.
     */
    final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {

            // Hide the controls and system UI unless the video is not playing or hiding has been paused,
            // in which case try again later
            if (!mVideoView.isPlaying() || mPauseScreenHide) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            } else {
                mMediaController.hide();
                mSystemUiHider.hide(mVideoView.getContext());
            }

        }
    };

    /**
     * Shows the controls and the system UI and keeps them from being hidden until
     * {@link #resumeScreenHide()} is called.
     */
    public void pauseScreenHide() {
        // Stays set until resumeScreenHide(); the hide runnable and checker both read it.
        mPauseScreenHide = true;
        mMediaController.show();
        mSystemUiHider.show(mVideoView.getContext());
    }

    /**
     * Allows the controls and the system UI to be hidden again.
     */
    public void resumeScreenHide() {
        // Only clears the flag; the next scheduled hide or poll hides the UI.
        mPauseScreenHide = false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mCallbacks != null) {
            // Reported again by the playing checker once buffering ends, so callbacks may get it
            // twice.
            mCallbacks.videoLoaded(mediaPlayer.getDuration() / 1000);
        }
    }

    /**
     * Allows an external component to retrieve the elapsed position of the playback
     */
    public int getCurrentPlaybackPosition() {
        // mVideoView is final and set in the constructor, so this returns the view's position.
        if (mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }

        return 0;
    }

    /**
     * Video playback callbacks
     */
    interface VideoLifecycleCallbacks {
        void playbackStarted();
        /**
         * true when the pause came from the system (activity pause, focus loss), false for a user
         * pause from the controls.
         */
        void playbackPaused(boolean controlledByOS);
        void playbackCompleted();
        void scrubbed();
        void bufferingStart();
        void bufferingStop();
        void videoLoaded(int seconds);
    }
}
