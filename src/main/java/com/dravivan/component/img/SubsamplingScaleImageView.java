package com.dravivan.component.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a large picture fitted into the view. The file is decoded at a reduced sample size so
 * that its longer side stays within MAX_SIDE pixels.
 */
public class SubsamplingScaleImageView extends ImageView {

	private static final int MAX_SIDE = 2048;

	public SubsamplingScaleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setImage(ImageSource source) {
		if (source.getPath() == null) {
			setImageResource(source.getResource());
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source.getPath(), options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
		setImageBitmap(bitmap);
	}
}
