/*
 * Keeps one Matrix as the image transform. resetMatrix rebuilds it whenever the padding, aspect,
 * drawable or size changes, and touch handling posts scales and translations onto it, each
 * followed by checkBorder to pull the image back over the clip rectangle. getClipRect uses the
 * same formula as ClipImageBorderView, so the cut matches the drawn frame.
 */
package com.dravivan.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image under the crop frame. It starts scaled to cover the clip area and centred; pinching
 * zooms it (up to four times that) and dragging moves it, always keeping the clip area covered.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * Upper zoom bound, as a multiple of mInitScale.
	 */
	private static final float MAX_ZOOM = 4f;

	private int mHorizontalPadding;
	private double mHVScale = 1.0;
	/**
	 * The scale at which the image just covers the clip area; it is also the lowest scale a pinch
	 * can reach.
	 */
	private float mInitScale = 1f;
	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so reading the scale allocates nothing.
	 */
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	/**
	 * Pointer count of the previous event; reset to 0 on up or cancel so the next touch re-anchors
	 * the drag.
	 */
	private int mLastPointerCount;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
		resetMatrix();
	}

	/**
	 * @param scale width/height of the clip area
	 */
	public void setHVScale(double scale) {
		mHVScale = scale;
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/**
	 * Example: a 1080x1920 view, padding 40 and scale 1.5 give width 1000, height 666.67 and top
	 * 626.67.
	 */
	private RectF getClipRect() {
		float clipWidth = getWidth() - 2 * mHorizontalPadding;
		float clipHeight = (float) (clipWidth / mHVScale);
		float top = (getHeight() - clipHeight) / 2;
		return new RectF(mHorizontalPadding, top, mHorizontalPadding + clipWidth, top + clipHeight);
	}

	private void resetMatrix() {
		Drawable d = getDrawable();
		// Skipped before layout or for drawables without an intrinsic size; onSizeChanged calls it
		// again once the view is sized.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF clip = getClipRect();
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The larger ratio makes both sides cover: a 1000x1000 clip and a 2000x500 image give
		// max(0.5, 2) = 2, so the image becomes 4000x1000.
		mInitScale = Math.max(clip.width() / dw, clip.height() / dh);
		mMatrix.reset();
		mMatrix.postScale(mInitScale, mInitScale);
		// Centres the scaled image in the view; the clip area is also centred, so it starts fully
		// covered.
		mMatrix.postTranslate((getWidth() - dw * mInitScale) / 2, (getHeight() - dh * mInitScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		// Only the X scale is read because this matrix only ever receives uniform scales and
		// translations.
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getImageRect() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
		}
		return rect;
	}

	/**
	 * Moves the image back so that it covers the clip area.
	 */
	private void checkBorder() {
		RectF rect = getImageRect();
		RectF clip = getClipRect();
		float dx = 0;
		float dy = 0;
		// Correcting one edge per axis is enough: the scale never drops below mInitScale, so the
		// image is at least as large as the clip area on each axis.
		if (rect.left > clip.left) {
			dx = clip.left - rect.left;
		} else if (rect.right < clip.right) {
			dx = clip.right - rect.right;
		}
		if (rect.top > clip.top) {
			dy = clip.top - rect.top;
		} else if (rect.bottom < clip.bottom) {
			dy = clip.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		// Clamp example: mInitScale 2, current scale 7 and factor 1.5 give target min(8, 10.5) =
		// 8, so the applied factor becomes 8/7.
		float target = Math.max(mInitScale, Math.min(mInitScale * MAX_ZOOM, scale * factor));
		factor = target / scale;
		// Scaling about the focus keeps the point under the fingers steady; checkBorder then
		// closes any gap this opens.
		mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		checkBorder();
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; the code below also pans by the movement of the
		// pointers' centre.
		mScaleDetector.onTouchEvent(event);
		// The drag follows the centre of all pointers; a change of pointer count restarts it.
		float x = 0;
		float y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = count;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBorder();
				setImageMatrix(mMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With the count at 0, the next ACTION_DOWN has a different count and resets the
			// anchor.
			mLastPointerCount = 0;
			break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	/**
	 * The part of the view inside the clip area, as a bitmap; null before layout.
	 */
	public Bitmap clip() {
		if (getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		// Renders the whole view at screen size, so the crop has on-screen resolution, not the
		// source image's.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		RectF clip = getClipRect();
		// Float edges are truncated: top 626.67 becomes 626 and height 666.67 becomes 666.
		return Bitmap.createBitmap(bitmap, (int) clip.left, (int) clip.top, (int) clip.width(),
				(int) clip.height());
	}
}
