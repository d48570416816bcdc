/*
 * Reads the two styled attributes once, at inflation, and on each draw rebuilds one reused clip
 * path from the padded content box, so everything the parent ImageView draws lands only inside an
 * oval or a rounded rectangle.
 */
package com.dravivan.component.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravivan.basePro.R;

/**
 * An ImageView clipped to an oval (app:riv_oval="true") or to rounded corners
 * (app:riv_corner_radius); with neither it draws as a plain ImageView.
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private boolean oval;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	/**
	 * This constructor reads no attributes, so cornerRadius stays 0 and oval stays false, and the
	 * view draws unclipped until both are set some other way.
	 */
	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!oval && cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The clip follows the content box inside the padding: a 100x100 view with 10px padding on
		// every side clips to 10..90 on both axes.
		bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		clipPath.reset();
		if (oval) {
			clipPath.addOval(bounds, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		// Restoring to this saved count after the parent draws removes the clip again, so later
		// drawing on the same canvas is not cut to the shape.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
