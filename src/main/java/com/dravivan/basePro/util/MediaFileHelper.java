package com.dravivan.basePro.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows and plays the files of one screen: local files at once, missing ones downloaded from the
 * file server, with the screen told through its FileDownLoadCallback when a download ends.
 */
public class MediaFileHelper {

    private static final String TAG = MediaFileHelper.class.getSimpleName();

    /**
     * downloadStatus values of UiParams.
     */
    public static final int DOWNLOAD_SUCCESS = 10;
    public static final int DOWNLOAD_FAILED = 11;

    /**
     * Width in pixels at which images are decoded when the view has not been measured yet.
     */
    private static final int DEFAULT_WIDTH = 240;

    /**
     * Usage of a download (see FileUpDownUtil): circle, organisation and school content.
     */
    private static final int USAGE_CONTENT = 2;
    private static final int USAGE_HEAD = 3;

    public interface FileDownLoadCallback {
        /**
         * Runs on the main thread when a download started by the helper ends.
         */
        void onFileDownload(UiParams params);
    }

    /**
     * What a finished download was for: the file, the list position given with it, and
     * DOWNLOAD_SUCCESS or DOWNLOAD_FAILED.
     */
    public static class UiParams {
        public FileParam file;
        public int index;
        public int downloadStatus;
    }

    private Context mContext;
    private FileDownLoadCallback mCallback;

    private MediaPlayer mPlayer;
    private String mPlayingId;
    private ImageButton mPlayButton;
    private ProgressBar mPlaySeek;
    private TextView mPlayTime;
    private int mPlayRes;

    public MediaFileHelper(Context context) {
        mContext = context;
    }

    public void setFileDownLoadCallback(FileDownLoadCallback callback) {
        mCallback = callback;
    }

    /**
     * Downloads a content file (usage 2) of the given type (1 image, 2 audio, 3 video, other
     * text) unless it is already there or forceDownload is set.
     */
    public void downloadFile(String fileId, int fileType, int index, boolean forceDownload) {
        FileParam file = new FileParam();
        file.setFileId(fileId);
        file.setFileType(fileType);
        file.setUsage(USAGE_CONTENT);
        downloadFile(file, index, forceDownload);
    }

    /**
     * Downloads the file into its local name by type; the file's usage picks the server's
     * collection (0 counts as content).
     */
    public void downloadFile(final FileParam file, final int index, boolean forceDownload) {
        int usage = file.getUsage() == 0 ? USAGE_CONTENT : file.getUsage();
        String path = FileUtil.getFileByName(file.getFolderFileName()).getAbsolutePath();
        String url = FileUpDownUtil.getDownloadUrl(file.getFileId(), file.getFileType(), "", usage);
        FHttpUtil.getInstance().download(file.getFileId(), path, url, null, new FHttpCallback() {
            @Override
            public void callback(boolean upload, String fileId, String errorMsg) {
                final UiParams params = new UiParams();
                params.file = file;
                params.index = index;
                params.downloadStatus = TextUtils.isEmpty(errorMsg) ? DOWNLOAD_SUCCESS : DOWNLOAD_FAILED;
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onFileDownload(params);
                        }
                    }
                });
            }
        }, forceDownload);
    }

    /**
     * Shows an image or a video's picture: with zoom the thumbnail (zoom name), else the full
     * image. Until the file is there the view shows defaultRes and the file is downloaded; a video
     * thumbnail is made from the video once it is there.
     */
    public void showFileParamDownload(FileParam file, ImageView img, int index, int defaultRes,
                                      boolean zoom) {
        String fileId = file.getFileId();
        if (3 == file.getFileType()) {
            if (!FileUtil.zoomExist(fileId) && FileUtil.videoExist(fileId)) {
                createVideoThumb(fileId);
            }
            if (!showImage(FileUtil.getZoomName(fileId), img, false)) {
                img.setImageResource(defaultRes);
                if (!FileUtil.videoExist(fileId)) {
                    downloadFile(file, index, false);
                }
            }
            return;
        }
        if (zoom && FileUtil.zoomExist(fileId) && showImage(FileUtil.getZoomName(fileId), img, false)) {
            return;
        }
        if (!showImage(FileUtil.getPhotoName(fileId), img, false)) {
            img.setImageResource(defaultRes);
            if (!FileUtil.photoExist(fileId)) {
                downloadFile(file, index, false);
            }
        }
    }

    /**
     * Shows a local file without downloading it; fileType 3 shows the video's thumbnail.
     */
    public void showImgFile(String fileId, int fileType, ImageView img, boolean round) {
        String name = 3 == fileType ? FileUtil.getZoomName(fileId) : FileUtil.getPhotoName(fileId);
        showImage(name, img, round);
    }

    public void showImgFileRound(String fileId, int fileType, ImageView img) {
        showImgFile(fileId, fileType, img, true);
    }

    /**
     * Shows an image (a logo) as a circle; until it is downloaded the view shows defaultRes.
     */
    public void showImgRoundDownload(String fileId, ImageView img, int index, int defaultRes) {
        showRoundDownload(fileId, USAGE_CONTENT, img, index, defaultRes);
    }

    /**
     * Shows a user's head photo as a circle; until it is downloaded the view shows defaultRes.
     */
    public void showUserHeadRoundDownload(String userId, ImageView img, int index, int defaultRes) {
        showRoundDownload(userId, USAGE_HEAD, img, index, defaultRes);
    }

    private void showRoundDownload(String fileId, int usage, ImageView img, int index, int defaultRes) {
        if (TextUtils.isEmpty(fileId)) {
            img.setImageResource(defaultRes);
            return;
        }
        if (!showImage(FileUtil.getPhotoName(fileId), img, true)) {
            img.setImageResource(defaultRes);
            FileParam file = new FileParam();
            file.setFileId(fileId);
            file.setFileType(1);
            file.setUsage(usage);
            downloadFile(file, index, false);
        }
    }

    /**
     * Opens the photo viewer on the files, at position; usage tells the viewer where to download from.
     */
    public void imgPreview(List<FileParam> files, int position, int usage) {
        ArrayList<String> ids = new ArrayList<String>();
        for (FileParam file : files) {
            ids.add(file.getFileId());
        }
        // The viewer is started by name so this package does not depend on the photo screens.
        Intent intent = new Intent().setClassName(mContext,
                "com.dravivan.basePro.module.photo.PhotoDisplayActivity")
                .putExtra("index", position)
                .putStringArrayListExtra("files", ids)
                .putExtra("u", String.valueOf(usage))
                .putExtra("SHARE_FROM", ShareCircleEntity.ShareFromType.TYPE_PERSON);
        startActivity(intent);
    }

    /**
     * Plays a downloaded video with the system's player; a missing one is downloaded first.
     */
    public void onVideoPlayClick(String fileId) {
        if (FileUtil.videoExist(fileId)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(FileUtil.getFileByName(FileUtil.getVideoName(fileId))), "video/*");
            startActivity(intent);
        } else {
            downloadFile(fileId, 3, 0, false);
        }
    }

    /**
     * Starts the audio file, or stops it when it is the one playing. The button shows pauseRes
     * while playing and playRes otherwise; seek and time follow the position.
     */
    public void onAudioPlayClick(String fileId, ProgressBar seek, ImageButton button, boolean looping,
                                 int playRes, int pauseRes, TextView time) {
        boolean same = fileId.equals(mPlayingId);
        stopAudioPlay();
        if (same) {
            return;
        }
        if (!FileUtil.audioExist(fileId)) {
            downloadFile(fileId, 2, 0, false);
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(FileUtil.getFileByName(FileUtil.getAudioName(fileId)).getAbsolutePath());
            mPlayer.setLooping(looping);
            mPlayer.prepare();
        } catch (IOException e) {
            LogUtil.e(TAG, "onAudioPlayClick", e);
            mPlayer.release();
            mPlayer = null;
            return;
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAudioPlay();
            }
        });
        mPlayingId = fileId;
        mPlayButton = button;
        mPlaySeek = seek;
        mPlayTime = time;
        mPlayRes = playRes;
        if (seek != null) {
            seek.setMax(mPlayer.getDuration());
            seek.setProgress(0);
        }
        if (button != null) {
            button.setImageResource(pauseRes);
        }
        mPlayer.start();
        HandlerUtil.getMainHandler().post(mProgressRunnable);
    }

    public void stopAudioPlay() {
        HandlerUtil.getMainHandler().removeCallbacks(mProgressRunnable);
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayButton != null) {
            mPlayButton.setImageResource(mPlayRes);
        }
        if (mPlaySeek != null) {
            mPlaySeek.setProgress(0);
        }
        mPlayingId = null;
        mPlayButton = null;
        mPlaySeek = null;
        mPlayTime = null;
    }

    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null) {
                return;
            }
            int position = mPlayer.getCurrentPosition();
            if (mPlaySeek != null) {
                mPlaySeek.setProgress(position);
            }
            if (mPlayTime != null) {
                mPlayTime.setText(DateUtil.format(position, "mm:ss"));
            }
            HandlerUtil.getMainHandler().postDelayed(this, 200);
        }
    };

    /**
     * Returns false when the file is missing or cannot be decoded.
     */
    private boolean showImage(String name, ImageView img, boolean round) {
        if (!FileUtil.exist(name)) {
            return false;
        }
        int width = img.getWidth() > 0 ? img.getWidth() : DEFAULT_WIDTH;
        Bitmap bitmap = ImageCache.getInstance().getCacheBitmap(name, width, false);
        if (bitmap == null) {
            return false;
        }
        if (round) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
            drawable.setCircular(true);
            img.setImageDrawable(drawable);
        } else {
            img.setImageBitmap(bitmap);
        }
        return true;
    }

    private void createVideoThumb(String fileId) {
        String videoPath = FileUtil.getFileByName(FileUtil.getVideoName(fileId)).getAbsolutePath();
        Bitmap thumb = android.media.ThumbnailUtils.createVideoThumbnail(videoPath,
                android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumb == null) {
            return;
        }
        try {
            java.io.FileOutputStream out = new java.io.FileOutputStream(
                    FileUtil.getFileByName(FileUtil.getZoomName(fileId)));
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "createVideoThumb", e);
        }
    }

    private void startActivity(Intent intent) {
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtil.e(TAG, "startActivity", e);
        }
    }
}
