/*
 * A fragment that shows the first attachment of a file list as an image, audio or video panel and
 * starts the matching viewer or player when tapped. After onCreateView has inflated the panel,
 * setFileList passes the first entry to loadAttach. loadAttach either draws the local file through
 * viewAttach or starts a MediaFileHelper download. The download callback looks the file up again
 * by id and reruns loadAttach once the helper reports status 10. The PlayerWrapper for audio is
 * stopped in onPause.
 */
package com.dravivan.component;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.R;
import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.video.VideoPlayActivity;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaViewFragment extends BaseFragment {
	protected static final String TAG = MediaViewFragment.class.getSimpleName();

	private TextView imgCount;
	private ImageView mImgShow;
	private LinearLayout mMediaPanel;
	private RelativeLayout mImgPanel;
	private LinearLayout mAudioPanle;
	private LinearLayout mVideoPanel;
	private ImageButton mAudioPlayPause;
	private ProgressBar mAudioSeek;
	private TextView mAudioDuration;
	private PlayerWrapper playWrapper;
	private TextView mTextAudioDur;
	private ImageView mImgVideoBG;
	MediaFileHelper mMediaFileHelper;
	private int mWidth;
	/**
	 * Shared by the click handlers, which all act on index 0 or the whole list, and by the
	 * download callback's lookup.
	 */
	private List<FileParam> mFileList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.include_media_view_panel,null);
		mMediaFileHelper = new MediaFileHelper(getActivity());
		mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
		// Requested size for every bitmap fetched from ImageCache in viewAttach.
		mWidth = (int) getResources().getDimension(R.dimen.notice_detail_img_w);

		imgCount = (TextView) rootview.findViewById(R.id.notice_img_count);
		mImgShow = (ImageView) rootview.findViewById(R.id.notice_img_show);
		mMediaPanel = (LinearLayout) rootview.findViewById(R.id.media_panel);
		mImgPanel = (RelativeLayout) rootview
				.findViewById(R.id.notice_img_panel);
		mAudioPanle = (LinearLayout) rootview
				.findViewById(R.id.notice_audio_panel);
		mVideoPanel = (LinearLayout) rootview
				.findViewById(R.id.notice_video_panel);
		mAudioPlayPause = (ImageButton) mAudioPanle
				.findViewById(R.id.ibtn_play_pause);
		mAudioSeek = (ProgressBar) mAudioPanle.findViewById(R.id.seek);
		mAudioDuration = (TextView) mAudioPanle.findViewById(R.id.tv_duration);
		playWrapper = new PlayerWrapper();
		mTextAudioDur = (TextView) rootview.findViewById(R.id.tv_duration);
		mImgVideoBG = (ImageView) rootview.findViewById(R.id.video_bg);

		mImgPanel.setOnClickListener(mOnclickListener);
		mAudioPlayPause.setOnClickListener(mOnclickListener);
		mVideoPanel.setOnClickListener(mOnclickListener);

		return rootview;
	}

	/**
	 * Needs onCreateView to have run, because it touches the inflated panel. An empty list leaves
	 * the panel as it was, and only the first entry is displayed.
	 */
	public void setFileList(List<FileParam> list) {
		mFileList = list;
		if(list.size() > 0){
			mMediaPanel.setVisibility(View.VISIBLE);
			loadAttach(mFileList.get(0));
		}
	}
	/**
	 * One listener serves the three panels and tells them apart by view id.
	 */
	private View.OnClickListener mOnclickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.notice_img_panel) {
				onImgClick(0);
			} else if(v.getId() == R.id.ibtn_play_pause) {
				onAudioPlayClick(mFileList.get(0).getFileId());
			} else if(v.getId() == R.id.notice_video_panel) {
				onVideoPlayClick(mFileList.get(0).getFileId());
			}
		}

	};

	/**
	 * Passes the ids of every file so the viewer can page through them, starting at the given
	 * position.
	 */
	private void onImgClick(int position) {
		ArrayList<String> files = new ArrayList<String>();
		for(FileParam param : mFileList) {
			files.add(param.getFileId());
		}
		PhotoDisplayActivity.actionLuanch(getActivity(), position, files, String.valueOf(2));
	}

	private void onVideoPlayClick(String fileId) {
		LogUtil.d(TAG, "fileId= " + fileId);
		String fname = FileUtil.getVideoName(fileId);
		String path = FileUtil.getFileByName(fname).getAbsolutePath();
		if (!FileUtil.isFileExist(path)) {
			Toast.makeText(getActivity(), R.string.video_not_exist,
					Toast.LENGTH_SHORT).show();
		} else {
			// The cached 120-size thumbnail decides whether the player gets a square flag: true
			// only when the bitmap exists and width equals height, false when it is missing.
			Bitmap bmp = ImageCache.getInstance().getCacheBitmap(
					FileUtil.getZoomName(fileId), 120,
					false);
			boolean equal = false;
			if (bmp != null) {
				if (bmp.getWidth() == bmp.getHeight()) {
					equal = true;
				} else {
					equal = false;
				}
			}
			VideoPlayActivity.actionLuanch(getActivity(), path, equal);
		}

	}

	/**
	 * Toggles play and stop when the player already holds this file. Otherwise it loads the file
	 * from position 0, binds the seek bar, button icons and duration view, and starts playback.
	 */
	protected void onAudioPlayClick(String fileId) {
		LogUtil.d(TAG, "fileId= " + fileId);
		String fname = FileUtil.getAudioName(fileId);
		String path = FileUtil.getFileByName(fname).getAbsolutePath();
		if (!FileUtil.isFileExist(path)) {
			Toast.makeText(getActivity(), R.string.audio_not_exist,
					Toast.LENGTH_SHORT).show();
		} else {
			if (playWrapper.sameFile(fname)) {
				if (playWrapper.isPlaying(fname)) {
					playWrapper.stopPlay();
				} else {
					playWrapper.startPlay();
				}
			} else {
				playWrapper.updateContent(fname, 0, 0L);
				playWrapper.updateContentView(mAudioSeek, mAudioPlayPause,
						false, R.drawable.audio_play, R.drawable.audio_pause,
						mAudioDuration);
				playWrapper.startPlay();
			}
		}

	}
	
	/**
	 * Returns the first entry whose id equals the given id, or null when none matches.
	 */
	private FileParam findFile(String id, List<FileParam> attachs) {
		FileParam param = null;
		for(FileParam tmp : attachs) {
			if(tmp.getFileId().equals(id)) {
				param = tmp;
				break;
			}
		}
		return param;
	}
	
	/**
	 * Type 1 goes through the photo file checks, type 3 through the thumbnail and video checks,
	 * and every other type shows the audio panel without touching files. For type 1 or 3 with no
	 * usable local file, the panel is shown, usage is set to 2 and a download starts; its callback
	 * brings the entry back here.
	 */
	private void loadAttach(FileParam tempParam) {
		if (1 == tempParam.getFileType()) {
			if (FileUtil.photoExist(tempParam.getFileId())) {
				viewAttach(tempParam.getFileId(), tempParam.getFileType());
			} else {
				mImgPanel.setVisibility(View.VISIBLE);
				imgCount.setText("" + mFileList.size());
				tempParam.setUsage(2);
				mMediaFileHelper.downloadFile(tempParam, 0, false);
			}
		} else if (3 != tempParam.getFileType()) {
			mAudioPanle.setVisibility(View.VISIBLE);
			// The label is "00:00" and a backslash, followed by the duration, which is scaled by
			// 1000 and formatted as mm:ss.
			mTextAudioDur.setText("00:00\\"
					+ DateUtil.format(tempParam.getDuration() * 1000, "mm:ss"));
		} else {
			if (FileUtil.zoomExist(tempParam.getFileId())) {
				viewAttach(tempParam.getFileId(), tempParam.getFileType());
			} else {
				if (FileUtil.videoExist(tempParam.getFileId())) {
					String videoPath = FileUtil.getFileByName(
							FileUtil.getVideoName(tempParam.getFileId()))
							.getAbsolutePath();
					// A local video without a thumbnail gets one written under the zoom name, so
					// viewAttach can load it from the cache.
					VideoUtil.createThumbs(videoPath,
							FileUtil.getZoomName(tempParam.getFileId()));
					viewAttach(tempParam.getFileId(), tempParam.getFileType());
				} else {
					mVideoPanel.setVisibility(View.VISIBLE);
					tempParam.setUsage(2);
					mMediaFileHelper.downloadFile(tempParam, 0, false);
				}
			}
		}
	}

	/**
	 * Shows the matching panel even when the cache returns no bitmap; only the image itself is
	 * skipped.
	 */
	private void viewAttach(String fileId, int type) {
		if (type == 1) {
			String name = FileUtil.getPhotoName(fileId);
			Bitmap bitmap = ImageCache.getInstance().getCacheBitmap(name,
					mWidth, true);
			mImgPanel.setVisibility(View.VISIBLE);
			imgCount.setText("" + mFileList.size());
			if (bitmap != null) {
				mImgShow.setImageBitmap(bitmap);
			}
		} else if (type == 3) {
			mVideoPanel.setVisibility(View.VISIBLE);
			String name = FileUtil.getZoomName(fileId);
			Bitmap bitmap = ImageCache.getInstance().getCacheBitmap(name,
					mWidth, true);
			if (bitmap != null) {
				mImgVideoBG.setImageBitmap(bitmap);
			}
		}
	}
	
	private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback(){

		@Override
		public void onFileDownload(MediaFileHelper.UiParams uiParams) {
			if (10 == uiParams.downloadStatus) {
				// Skips the UI update when isInvalid reports the fragment unusable, since
				// loadAttach touches its views.
				if (!isInvalid()) {
					FileParam tempParam = findFile(uiParams.file.getFileId(), mFileList);
					loadAttach(tempParam);
				}
			}
		}

	};
	@Override
	public void onPause() {
		if (playWrapper != null){
			// Stops audio whenever the fragment leaves the foreground; playWrapper is null only if
			// no view was created.
			playWrapper.stopPlay();
		}	
		super.onPause();
	}

}
