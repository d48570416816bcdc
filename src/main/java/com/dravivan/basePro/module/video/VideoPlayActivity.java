/*
 * Callers start it through actionLuanch, which puts the path and square flag in the intent.
 * initLayout reads them back, sizes the view and gives the path to the VideoView. Playback then
 * follows the activity's lifecycle: onResume starts or resumes it, and onPause pauses it.
 */
package com.dravivan.basePro.module.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.R;

/**
 * Plays a local video file full screen with the standard controls.
 */
public class VideoPlayActivity extends BaseActivity {
	private static final String EXTRA_PATH = "path";
	private static final String EXTRA_SQUARE = "square";

	private VideoView mVideoView;

	/**
	 * square: the video is as high as it is wide, so the view is made square.
	 */
	public static void actionLuanch(Context context, String path, boolean square) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_SQUARE, square);
		context.startActivity(intent);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_video_play);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		if (getIntent().getBooleanExtra(EXTRA_SQUARE, false)) {
			// The height becomes the screen width: on a 1080-pixel-wide screen, 1080 pixels.
			mVideoView.getLayoutParams().height = screenWidth();
		}
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		if (mActionBar != null) {
			mActionBar.hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		// Pausing before super keeps the position, so the start in the next onResume continues
		// from it.
		mVideoView.pause();
		super.onPause();
	}
}
