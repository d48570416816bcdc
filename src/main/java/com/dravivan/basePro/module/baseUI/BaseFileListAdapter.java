/*
 * Subclasses call the protected show, preview and play methods, usually from getView, and each
 * forwards unchanged to the one MediaFileHelper created with the context. The constructor
 * registers the helper's download callback, so every finished download reaches the subclass's
 * onFileDownload. The helper stays private, so a subclass reaches it only through these methods.
 * The index argument identifies the row and is passed through as given. mListView stays null until
 * setmListView is called.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.util.MediaFileHelper;

import java.util.List;

/**
 * List adapter whose rows show attachments (images, audio, video). Files missing locally are
 * downloaded; when a download ends onFileDownload runs on the main thread.
 */
public abstract class BaseFileListAdapter extends BaseAdapter {

	protected Context mContext;
	private MediaFileHelper mMediaFileHelper;
	/**
	 * Null until setmListView runs; subclasses have to check it before use.
	 */
	protected ListView mListView;

	public BaseFileListAdapter(Context context) {
		mContext = context;
		mMediaFileHelper = new MediaFileHelper(context);
		// Forwards to the abstract method, so the subclass decides how to refresh the row.
		mMediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback() {
			@Override
			public void onFileDownload(MediaFileHelper.UiParams params) {
				BaseFileListAdapter.this.onFileDownload(params);
			}
		});
	}

	protected abstract void onFileDownload(MediaFileHelper.UiParams params);

	protected void showFileParamDownload(FileParam file, ImageView img, int index, int defaultRes, boolean zoom) {
		mMediaFileHelper.showFileParamDownload(file, img, index, defaultRes, zoom);
	}

	protected void showImgRoundDownload(String fileId, ImageView img, int index, int defaultRes) {
		mMediaFileHelper.showImgRoundDownload(fileId, img, index, defaultRes);
	}

	protected void showUserHeadRoundDownload(String userId, ImageView img, int index, int defaultRes) {
		mMediaFileHelper.showUserHeadRoundDownload(userId, img, index, defaultRes);
	}

	protected void imgPreview(List<FileParam> files, int position, int usage) {
		mMediaFileHelper.imgPreview(files, position, usage);
	}

	protected void onVideoPlayClick(String fileId) {
		mMediaFileHelper.onVideoPlayClick(fileId);
	}

	protected void onAudioPlayClick(String fileId, ProgressBar seek, ImageButton button, boolean looping,
			int playRes, int pauseRes, TextView time) {
		mMediaFileHelper.onAudioPlayClick(fileId, seek, button, looping, playRes, pauseRes, time);
	}

	/**
	 * Public so the owning screen, not just the rows, can stop audio the helper is playing.
	 */
	public void stopAudioPlay() {
		mMediaFileHelper.stopAudioPlay();
	}

	/**
	 * Downloads an attachment that is shown without a preview (audio); onFileDownload follows.
	 */
	protected void downloadAudioFile(String fileId, int fileType, int index) {
		mMediaFileHelper.downloadFile(fileId, fileType, index, false);
	}

	/**
	 * The list the rows are shown in.
	 */
	public void setmListView(ListView listView) {
		mListView = listView;
	}
}
