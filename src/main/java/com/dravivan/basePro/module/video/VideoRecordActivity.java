/*
 * The button toggles on mRecorder: when it is null, a MediaRecorder starts writing camera and
 * microphone to the intent's path while previewing on the surface view; otherwise it stops.
 * stopRecord measures elapsed milliseconds, sets RESULT_OK with path and duration only when the
 * stop succeeded and the file exists, otherwise deletes the file, and finishes the activity in
 * both cases. onPause stops a running recording the same way. A once-a-second runnable keeps the
 * time text current.
 */
package com.dravivan.basePro.module.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

/**
 * Records a video from the camera into the given path. The button starts and stops; the result
 * carries "path" and "duration" (milliseconds).
 */
public class VideoRecordActivity extends BaseActivity {
	private static final String TAG = "VideoRecordActivity";
	private static final String EXTRA_PATH = "path";

	private SurfaceView mPreview;
	private Button mRecordBtn;
	private TextView mTimeView;
	private MediaRecorder mRecorder;
	private String mPath;
	private long mStartTime;
	/**
	 * Created on the main thread with the activity, so the runnable updates the view on that
	 * thread.
	 */
	private Handler mHandler = new Handler();

	public static void actionLuanch(Fragment fragment, String path, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), VideoRecordActivity.class);
		intent.putExtra(EXTRA_PATH, path);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_video_record);
		mPath = getIntent().getStringExtra(EXTRA_PATH);
		mPreview = (SurfaceView) findViewById(R.id.surface_preview);
		mTimeView = (TextView) findViewById(R.id.tv_record_time);
		mRecordBtn = (Button) findViewById(R.id.btn_record);
		mRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether mRecorder is null is the only record of whether recording is in
				// progress.
				if (mRecorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		if (mActionBar != null) {
			mActionBar.hide();
		}
	}

	private void startRecord() {
		SurfaceHolder holder = mPreview.getHolder();
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: sources, then output format, then encoders and
			// output, then prepare; calling the setters out of order throws IllegalStateException,
			// which the catch turns into a failure tip.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Marks the file to be shown turned 90 degrees on playback, without rotating the
			// frames themselves.
			mRecorder.setOrientationHint(90);
			mRecorder.setOutputFile(mPath);
			mRecorder.setPreviewDisplay(holder.getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			LogUtil.e(TAG, "startRecord", e);
			mRecorder.release();
			// Cleared so the next click tries startRecord again.
			mRecorder = null;
			Toast.makeText(this, R.string.video_record_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		mStartTime = System.currentTimeMillis();
		mRecordBtn.setText(R.string.video_record_stop);
		mHandler.post(mTimeRunnable);
	}

	/**
	 * Ends the recording and returns it to the caller.
	 */
	private void stopRecord() {
		mHandler.removeCallbacks(mTimeRunnable);
		// Taken before stop: started at 10000 and stopped at 13500, the result carries 3500.
		long duration = System.currentTimeMillis() - mStartTime;
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any frame was written
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		if (ok && FileUtil.isFileExist(mPath)) {
			Intent data = new Intent();
			data.putExtra("path", mPath);
			data.putExtra("duration", duration);
			setResult(Activity.RESULT_OK, data);
		} else {
			// No result is set here, so the caller gets the default RESULT_CANCELED.
			FileUtil.getFileByRoute(mPath).delete();
		}
		finish();
	}

	private Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			mTimeView.setText(DateUtil.format(System.currentTimeMillis() - mStartTime, "mm:ss"));
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onPause() {
		// Because stopRecord finishes the activity, leaving the screen mid-recording still returns
		// the file to the caller.
		if (mRecorder != null) {
			stopRecord();
		}
		super.onPause();
	}
}
