/*
 * Draws its own bar of play/pause button, seek bar and time text inside the view and keeps it in
 * place, replacing MediaController's anchor, show and hide behavior. The player passed to
 * setMediaPlayer drives everything: button clicks and seek-bar releases act on it, then update
 * reads its position and duration back into the bar. While the controls are visible, mUpdater
 * refreshes them once a second; show starts that loop and hide stops it. Listeners hear only of
 * pauses and scrubs made through these controls, not of starts or of calls made on the player
 * elsewhere.
 */
package com.solrotix.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Playback controls that stay where the player's layout puts them (controls_wrapper) instead of
 * the stock popup window: a play/pause button, a seek bar and the elapsed and total time. Tells
 * its listeners when the user scrubs or pauses.
 */
public class VideoControls extends MediaController {

    public interface OnScrubListener {
        void onScrub();
    }

    public interface OnPauseListener {
        void onPause();
    }

    /**
     * Seek-bar resolution: progress runs 0 to 1000 as a fraction of the duration, so 30 s into a
     * 120 s clip is 30000 * 1000 / 120000 = 250.
     */
    private static final int SEEK_MAX = 1000;
    private static final int UPDATE_MILLIS = 1000;

    private final Button mPauseButton;
    private final SeekBar mSeekBar;
    private final TextView mTime;
    private MediaPlayerControl mPlayer;
    private OnScrubListener mScrubListener;
    private OnPauseListener mPauseListener;

    // Keeps the button, bar and time current while the controls show.
    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            update();
            // Reposts only while visible, so once hide has set GONE a run that was already queued
            // ends the loop.
            if (isShowing()) {
                postDelayed(this, UPDATE_MILLIS);
            }
        }
    };

    public VideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);

        mPauseButton = new Button(context);
        mPauseButton.setText(R.string.video_pause);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });

        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, when the finger is released, rather than on every progress change
                // while dragging.
                scrubTo(seekBar.getProgress());
            }
        });

        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);

        bar.addView(mPauseButton);
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mTime);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnScrubListener(OnScrubListener listener) {
        mScrubListener = listener;
    }

    public void setOnPauseListener(OnPauseListener listener) {
        mPauseListener = listener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        // togglePause and scrubTo expect this to have been called before the user touches the
        // controls; update returns early until it is.
        mPlayer = player;
    }

    /**
     * The controls stay in the layout; the stock anchor would move them into a popup window.
     */
    @Override
    public void setAnchorView(View view) {
    }

    /**
     * Shows the controls until hide(); the player schedules the hiding itself.
     */
    @Override
    public void show(int timeout) {
        setVisibility(VISIBLE);
        // Clearing pending runs first keeps a single refresh loop when show is called while
        // already showing.
        removeCallbacks(mUpdater);
        mUpdater.run();
    }

    @Override
    public void hide() {
        removeCallbacks(mUpdater);
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void togglePause() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mPauseListener != null) {
                mPauseListener.onPause();
            }
        } else {
            mPlayer.start();
        }
        update();
    }

    private void scrubTo(int progress) {
        // The long cast keeps duration times progress from overflowing int: a 3-hour clip is
        // 10800000 ms, and 10800000 * 1000 is beyond the int range.
        mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / SEEK_MAX));
        if (mScrubListener != null) {
            mScrubListener.onScrub();
        }
        update();
    }

    private void update() {
        if (mPlayer == null) {
            return;
        }
        int duration = mPlayer.getDuration();
        int position = mPlayer.getCurrentPosition();
        mPauseButton.setText(mPlayer.isPlaying() ? R.string.video_pause : R.string.video_play);
        // A zero or negative duration leaves the bar where it is instead of dividing by zero.
        if (duration > 0) {
            mSeekBar.setProgress((int) ((long) position * SEEK_MAX / duration));
        }
        mTime.setText(VideoPlayerControl.formatDuration(getContext(), position) + " / "
                + VideoPlayerControl.formatDuration(getContext(), Math.max(duration, 0)));
    }
}
