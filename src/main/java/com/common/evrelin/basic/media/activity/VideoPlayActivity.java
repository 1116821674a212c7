/*
 * Plays one video file full screen with standard playback controls, starting as soon as the screen
 * opens.
 */
package com.common.evrelin.basic.media.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 视频播放：播放extra "VIDEOPATH"所指的视频
 */
public class VideoPlayActivity extends Activity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("VIDEOPATH"));
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped before the activity goes, so its resources are released with it.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
