package com.dravivan.basePro.module.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

/**
 * Plays one audio file (a name under the app folder) at a time and keeps the views that show it
 * up to date: the play/pause button, the progress bar and an optional "played\total" time text.
 * The content is the file with the list position and timestamp of the item that holds it; the
 * views can be swapped while it plays, as list rows get recycled.
 */
public class PlayerWrapper {
	private static final String TAG = "PlayerWrapper";

	private MediaPlayer mPlayer;
	private String mFileName;
	private int mPosition = -1;
	private long mTimestamp;

	private ProgressBar mSeek;
	private ImageButton mButton;
	private TextView mTimeView;
	private boolean mSeekOnlyWhilePlaying;
	private int mPlayRes;
	private int mPauseRes;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean sameFile(String fileName) {
		return fileName != null && fileName.equals(mFileName);
	}

	public boolean sameTimestamp(long timestamp) {
		return timestamp == mTimestamp;
	}

	public boolean isPlaying(String fileName) {
		return sameFile(fileName) && mPlayer != null && mPlayer.isPlaying();
	}

	/**
	 * Sets what plays next. Another file or item stops the current playback and drops its views.
	 */
	public void updateContent(String fileName, int position, long timestamp) {
		if (!sameFile(fileName) || !sameTimestamp(timestamp)) {
			stopPlay();
			clearViews();
		}
		mFileName = fileName;
		mPosition = position;
		mTimestamp = timestamp;
	}

	public void updateContentView(ProgressBar seek, ImageButton button, boolean seekOnlyWhilePlaying,
			int playRes, int pauseRes) {
		updateContentView(seek, button, seekOnlyWhilePlaying, playRes, pauseRes, null);
	}

	/**
	 * The views that show the content; with seekOnlyWhilePlaying the progress bar is hidden when
	 * playback stops.
	 */
	public void updateContentView(ProgressBar seek, ImageButton button, boolean seekOnlyWhilePlaying,
			int playRes, int pauseRes, TextView timeView) {
		mSeek = seek;
		mButton = button;
		mSeekOnlyWhilePlaying = seekOnlyWhilePlaying;
		mPlayRes = playRes;
		mPauseRes = pauseRes;
		mTimeView = timeView;
		if (mPlayer != null && mSeek != null) {
			mSeek.setMax(mPlayer.getDuration());
		}
	}

	/**
	 * The list rows first..last are on screen; when the playing item is not among them its views
	 * show another item now, so they are dropped.
	 */
	public void updatePosition(int first, int last) {
		if (mPosition < first || mPosition > last) {
			clearViews();
		}
	}

	public void startPlay() {
		if (mFileName == null) {
			return;
		}
		stopPlay();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(FileUtil.getFileByName(mFileName).getAbsolutePath());
			mPlayer.prepare();
		} catch (Exception e) {
			LogUtil.e(TAG, "startPlay", e);
			mPlayer.release();
			mPlayer = null;
			return;
		}
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		mPlayer.start();
		if (mSeek != null) {
			mSeek.setMax(mPlayer.getDuration());
			mSeek.setProgress(0);
			mSeek.setVisibility(View.VISIBLE);
		}
		if (mButton != null) {
			mButton.setImageResource(mPauseRes);
		}
		mHandler.post(mProgressRunnable);
	}

	public void stopPlay() {
		mHandler.removeCallbacks(mProgressRunnable);
		if (mPlayer == null) {
			return;
		}
		int duration = mPlayer.getDuration();
		try {
			mPlayer.stop();
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, "stopPlay", e);
		}
		mPlayer.release();
		mPlayer = null;
		if (mSeek != null) {
			mSeek.setProgress(0);
			if (mSeekOnlyWhilePlaying) {
				mSeek.setVisibility(View.GONE);
			}
		}
		if (mButton != null) {
			mButton.setImageResource(mPlayRes);
		}
		showTime(0, duration);
	}

	/**
	 * Stops playback and forgets the content and its views.
	 */
	public void release() {
		stopPlay();
		clearViews();
		mFileName = null;
		mPosition = -1;
		mTimestamp = 0;
	}

	private void clearViews() {
		mSeek = null;
		mButton = null;
		mTimeView = null;
	}

	private void showTime(int played, int total) {
		if (mTimeView != null) {
			mTimeView.setText(DateUtil.format(played, "mm:ss") + "\\" + DateUtil.format(total, "mm:ss"));
		}
	}

	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (mPlayer == null) {
				return;
			}
			int position = mPlayer.getCurrentPosition();
			if (mSeek != null) {
				mSeek.setProgress(position);
			}
			showTime(position, mPlayer.getDuration());
			mHandler.postDelayed(this, 200);
		}
	};
}
