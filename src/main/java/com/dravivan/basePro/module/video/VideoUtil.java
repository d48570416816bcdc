package com.dravivan.basePro.module.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lanmenix.util.FileUtil;

/**
 * Helpers for recorded and received videos.
 */
public class VideoUtil {

	/**
	 * Writes a frame of the video at videoPath as a JPEG named thumbName under the app folder.
	 * Nothing is written when the video cannot be decoded.
	 */
	public static void createThumbs(String videoPath, String thumbName) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap != null) {
			FileUtil.compressImageByQuality(bitmap, thumbName);
			bitmap.recycle();
		}
	}
}
