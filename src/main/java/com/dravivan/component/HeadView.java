package com.dravivan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravivan.basePro.R;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.FileUtil;

/**
 * A user's head photo. The photo is the file kept under the user's id; until it is downloaded
 * (or when the user has none) the view shows the default picture.
 */
public class HeadView extends ImageView implements MediaFileHelper.FileDownLoadCallback {

	/**
	 * Usage of a head photo on the file server (see FileUpDownUtil).
	 */
	private static final int USAGE_HEAD = 3;

	private MediaFileHelper mediaFileHelper;
	private int defaultRes = R.drawable.ic_head;
	private String headId;
	private boolean round;

	public HeadView(Context context) {
		super(context);
		init();
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ScaleType.CENTER_CROP);
		mediaFileHelper = new MediaFileHelper(getContext());
		mediaFileHelper.setFileDownLoadCallback(this);
		if (getDrawable() == null) {
			setImageResource(defaultRes);
		}
	}

	/**
	 * Shows the head photo of userId, as a circle when round is set; forceDownload fetches it
	 * again even when a copy is kept.
	 */
	public void updateHead(int userId, String name, boolean round, boolean forceDownload) {
		this.headId = String.valueOf(userId);
		this.round = round;
		setContentDescription(name);
		if (!forceDownload && FileUtil.photoExist(headId)) {
			mediaFileHelper.showImgFile(headId, 1, this, round);
			return;
		}
		if (!forceDownload || getDrawable() == null) {
			setImageResource(defaultRes);
		}
		FileParam file = new FileParam();
		file.setFileId(headId);
		file.setFileType(1);
		file.setUsage(USAGE_HEAD);
		mediaFileHelper.downloadFile(file, 0, forceDownload);
	}

	/**
	 * Shows a fixed picture (a group icon, an add button) in place of a user's photo.
	 */
	public void setDefaultImage(int resId) {
		headId = null;
		defaultRes = resId;
		setImageResource(resId);
	}

	public void setImageHeadRes(int resId) {
		headId = null;
		setImageResource(resId);
	}

	@Override
	public void onFileDownload(MediaFileHelper.UiParams params) {
		// A list row may have been given another user while the download ran.
		if (headId == null || !headId.equals(params.file.getFileId())
				|| params.downloadStatus != MediaFileHelper.DOWNLOAD_SUCCESS) {
			return;
		}
		mediaFileHelper.showImgFile(headId, 1, this, round);
	}
}
