package com.dravivan.image.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * The crop frame: the clip area, as wide as the view less the horizontal padding on each side and
 * as high as width/scale, centred; the area outside it is dimmed.
 */
public class ClipImageBorderView extends View {

	private int mHorizontalPadding;
	private double mHVScale = 1.0;
	private int mBorderWidth;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageBorderView(Context context) {
		super(context);
		mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
		invalidate();
	}

	/**
	 * @param scale width/height of the clip area
	 */
	public void setHVScale(double scale) {
		mHVScale = scale;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int clipWidth = width - 2 * mHorizontalPadding;
		int clipHeight = (int) (clipWidth / mHVScale);
		int top = (height - clipHeight) / 2;
		int bottom = top + clipHeight;
		int right = width - mHorizontalPadding;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xaa000000);
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, bottom, width, height, mPaint);
		canvas.drawRect(0, top, mHorizontalPadding, bottom, mPaint);
		canvas.drawRect(right, top, width, bottom, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mBorderWidth);
		canvas.drawRect(mHorizontalPadding, top, right, bottom, mPaint);
	}
}
