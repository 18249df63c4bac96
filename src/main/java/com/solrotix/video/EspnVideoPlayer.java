package com.solrotix.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Client facing helper class for setting up video, and launching the video player.
 */
public class EspnVideoPlayer {

  /**
   * Kept to build and start the intent; if it is not an Activity, startActivity may need
   * FLAG_ACTIVITY_NEW_TASK, which is not added here.
   */
  private Context mContext;

  private Uri mContentUri;
  private String mTitle;
  // Composed string that should be shared as-is when "Share" is selected.
  private String mShareString;

  protected EspnVideoPlayer(Context context) {
    mContext = context;
  }

  public static EspnVideoPlayer newPlayer(Context context) {
    return new EspnVideoPlayer(context);
  }

  /**
   * The video Uri goes in as intent data with the generic video MIME type; null title or share
   * text is passed through as a null extra.
   */
  public void play() {
    Intent intent = new Intent(mContext, getVideoPlayerActivityClass());
    intent.setDataAndType(mContentUri, "video/*");

    intent.putExtra(EspnVideoPlayerActivity.EXTRA_VIDEO_TITLE, mTitle);
    intent.putExtra(EspnVideoPlayerActivity.EXTRA_SHARE_STRING, mShareString);
    mContext.startActivity(intent);
  }

  /**
   * For subclasses to override if they need to target their own subclasses of {@link EspnVideoPlayerActivity}.
   */
  protected Class<? extends EspnVideoPlayerActivity> getVideoPlayerActivityClass() {
    return EspnVideoPlayerActivity.class;
  }

  /**
   * Setters return this so calls can be chained before play().
   */
  public EspnVideoPlayer setContentUri(Uri uri) {
    mContentUri = uri;
    return this;
  }

  public EspnVideoPlayer setContentTitle(String title) {
    mTitle = title;
    return this;
  }

  public EspnVideoPlayer setShareString(String shareString) {
    mShareString = shareString;
    return this;
  }
}
