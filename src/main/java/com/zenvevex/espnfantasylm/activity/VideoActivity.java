package com.zenvevex.espnfantasylm.activity;

import com.solrotix.video.EspnVideoPlayerActivity;

/**
 * The app's video screen: plays the Uri given as the intent's data.
 */
public class VideoActivity extends EspnVideoPlayerActivity {
}
