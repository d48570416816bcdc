/*
 * A touch listener on the record button drives the whole cycle: a press calls startRecord, each
 * move switches the hint between the slide-to-cancel and release-to-cancel texts, and lifting
 * calls stopRecord, which cancels when the finger ends outside the button or the gesture is
 * cancelled. A non-null mRecorder marks a recording in progress and guards every step, so an extra
 * press or stop does nothing. A main-looper runnable rewrites the time view each second. The
 * callback gets the file name with whole seconds, or -1.
 */
package com.dravivan.basePro.module.audio;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.basePro.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

/**
 * Hold-to-talk recording. Pressing the record button starts an AMR recording and shows the
 * indicator in the middle of the screen; releasing on the button ends it, releasing away from
 * the button cancels it. The time view counts the seconds while recording.
 */
public class RecorderPanel {
	private static final String TAG = "RecorderPanel";

	private View mIndicator;
	private TextView mHint;
	private TextView mTimeView;
	private ImageButton mRecordButton;
	private int mNormalRes;
	private int mPressRes;
	/**
	 * The time view's text at construction, put back when a recording ends.
	 */
	private CharSequence mIdleText;
	private PopupWindow mPopup;
	private RecordCallback mCallback;

	private MediaRecorder mRecorder;
	private String mFileName;
	private long mStartTime;
	/**
	 * True while the finger is outside the button; setCancelZone compares against it so the hint
	 * is only rewritten when the zone changes.
	 */
	private boolean mCancelZone;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public RecorderPanel(Context context, View indicator, TextView timeView, ImageButton recordButton,
			int normalRes, int pressRes) {
		mIndicator = indicator;
		mHint = (TextView) indicator.findViewById(R.id.tv_record_hint);
		mTimeView = timeView;
		mRecordButton = recordButton;
		mNormalRes = normalRes;
		mPressRes = pressRes;
		mIdleText = timeView.getText();
		mRecordButton.setImageResource(normalRes);
		mRecordButton.setOnTouchListener(mTouchListener);
	}

	public void setCallback(RecordCallback callback) {
		mCallback = callback;
	}

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_MOVE:
				setCancelZone(!isInside(v, event));
				break;
			case MotionEvent.ACTION_UP:
				stopRecord(!isInside(v, event));
				break;
			case MotionEvent.ACTION_CANCEL:
				stopRecord(true);
				break;
			}
			// Consuming every event, ACTION_DOWN included, keeps the MOVE and UP events of the
			// gesture coming to this button.
			return true;
		}
	};

	private boolean isInside(View v, MotionEvent event) {
		// The rectangle is in the view's own coordinates because getX and getY are relative to the
		// touched view: on a 100x100 button, a finger at (120, 40) is outside, so releasing there
		// cancels.
		Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
		return rect.contains((int) event.getX(), (int) event.getY());
	}

	private void setCancelZone(boolean cancel) {
		if (mRecorder == null || cancel == mCancelZone) {
			return;
		}
		mCancelZone = cancel;
		mHint.setText(cancel ? R.string.record_release_cancel : R.string.record_slide_cancel);
	}

	private void startRecord() {
		if (mRecorder != null) {
			return;
		}
		// The name is built from the current time in milliseconds, so each recording gets a new
		// one.
		mFileName = FileUtil.getAudioName(String.valueOf(System.currentTimeMillis()));
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(FileUtil.newFileByName(mFileName).getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			LogUtil.e(TAG, "startRecord", e);
			mRecorder.release();
			mRecorder = null;
			// The partly created file is removed and the callback still hears about the failure,
			// with -1, so the caller can reset its state.
			FileUtil.delFile(mFileName);
			if (mCallback != null) {
				mCallback.handleRecordEnd(mFileName, -1);
			}
			return;
		}
		// Taken after start succeeds, so the time spent in prepare is not counted in the duration.
		mStartTime = System.currentTimeMillis();
		mCancelZone = false;
		mRecordButton.setImageResource(mPressRes);
		mHint.setText(R.string.record_slide_cancel);
		showIndicator();
		mHandler.post(mTimeRunnable);
	}

	/**
	 * Ends the recording; a cancelled one is deleted and reported with -1.
	 */
	private void stopRecord(boolean cancel) {
		if (mRecorder == null) {
			return;
		}
		mHandler.removeCallbacks(mTimeRunnable);
		// Measured before stop and divided as integers, so the seconds are truncated: 2900 ms
		// gives 2.
		long duration = (System.currentTimeMillis() - mStartTime) / 1000;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start throws: nothing was recorded
			cancel = true;
		}
		mRecorder.release();
		mRecorder = null;
		mRecordButton.setImageResource(mNormalRes);
		mTimeView.setText(mIdleText);
		hideIndicator();
		// Covers both a release outside the button and a stop that threw.
		if (cancel) {
			FileUtil.delFile(mFileName);
		}
		if (mCallback != null) {
			mCallback.handleRecordEnd(mFileName, cancel ? -1 : duration);
		}
	}

	private Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted once right after the start, then every 1000 ms until stopRecord removes it.
			mTimeView.setText(DateUtil.format(System.currentTimeMillis() - mStartTime, "mm:ss"));
			mHandler.postDelayed(this, 1000);
		}
	};

	private void showIndicator() {
		if (mPopup == null) {
			mPopup = new PopupWindow(mIndicator, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		try {
			// Anchored to the button's root view so the indicator sits in the middle of the
			// window.
			mPopup.showAtLocation(mRecordButton.getRootView(), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			// the button is not in a window yet
			LogUtil.e(TAG, "showIndicator", e);
		}
	}

	private void hideIndicator() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	/**
	 * Cancels a recording in progress; call when the owning view goes away.
	 */
	public void release() {
		// stopRecord returns at once when nothing is recording; hideIndicator still closes the
		// popup if it is showing.
		stopRecord(true);
		hideIndicator();
	}
}
