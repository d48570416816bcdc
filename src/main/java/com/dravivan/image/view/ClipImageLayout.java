/*
 * Stacks a zoomable image view under a crop border overlay, both filling the layout. It keeps
 * their horizontal padding and crop ratio in step, so the border marks the region that clip
 * returns. Callers set an image, may adjust padding or ratio, then call clip or saveToLocal, which
 * writes the cropped bitmap as a JPEG file.
 */
package com.dravivan.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravivan.image.crop.FileUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪视图
 */
public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	// 屏幕边距
	private int mHorizontalPadding = 20;
	
	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);

		// Both children fill the layout; the border view is added second, so it draws over the
		// image.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// 将图片缩放居中
		addView(mZoomImageView, lp);
		// 裁剪边框
		addView(mClipImageView, lp);
		// 显示的边距
		calcuHorizontalPadding(mHorizontalPadding);	
	}

	/**
	 * 将dp边距换算为像素并设置给子视图
	 * @param HorizontalPadding dp
	 */
	private void calcuHorizontalPadding(int HorizontalPadding) {
		// Converts dp to pixels, truncating: 20dp at density 3.0 gives 60 px, at density 1.5 gives
		// 30 px.
		int dipPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,HorizontalPadding , getResources()
						.getDisplayMetrics());
		// Both views receive the same pixel value so the drawn frame and the clipped area stay
		// aligned.
		mZoomImageView.setHorizontalPadding(dipPadding);
		mClipImageView.setHorizontalPadding(dipPadding);
	}
	
	public void setImageDrawable(int resId){
		mZoomImageView.setImageDrawable(getResources().getDrawable(resId));
	}	
	
	public void setImageBitmap(Bitmap bitmap){
		mZoomImageView.setImageBitmap(bitmap);
	}


	public void clear() {
		mZoomImageView.setImageBitmap(null);
	}
	
	/**
	 * 对外设置边距
	 */
	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
		calcuHorizontalPadding(mHorizontalPadding);
	}
	
	/**
	 * 设置裁切的宽 高比例  w/h
	 * @param widthVScale width/height
	 */
	public void setHWScale(double widthVScale) {
		// Both views get the same ratio so the visible frame and the clipped region match.
		mClipImageView.setHVScale(widthVScale);	
		mZoomImageView.setHVScale(widthVScale);	
	}
	
	public void setClipImageBorderViewHide(boolean isHide) {
		// Passing false does not make a hidden border visible again.
		if(isHide) {
			mClipImageView.setVisibility(View.INVISIBLE);
		}		
	}

	/**
	 * 裁剪图片
	 */
	public Bitmap clip() {

		Bitmap clipPic = mZoomImageView.clip();
		return clipPic;
	}

	/**
	 * Returns localUrl once the JPEG is written, or null when clip gives no bitmap or opening or
	 * writing the file fails.
	 */
	public String saveToLocal(String localUrl) {
		Bitmap localBitmap = clip();
		if (localBitmap == null) {
			return null;
		}
		try {
			FileOutputStream fos = new FileOutputStream(
					FileUtil.newInstance().getFile(localUrl, true));
			// JPEG quality 80 on the 0 to 100 scale.
			localBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			localUrl = null;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			localUrl = null;
		}
		return localUrl;
	}

}
