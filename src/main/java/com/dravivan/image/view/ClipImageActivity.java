/*
 * Builds its layout in code: a ClipImageLayout taking all the height above a row of two
 * equal-width buttons. It sets the crop aspect, loads the source image shrunk against the screen
 * width and hands it to the layout. OK saves and returns the saved path; cancel ends with no
 * result.
 */
package com.dravivan.image.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanmenix.util.FileUtil;

/**
 * Crops the image at the "path" extra and writes the crop as JPEG to the "desPath" extra. The
 * optional "scale" extra (double) is the crop's width/height, 1 when missing. Returns RESULT_OK
 * with "path" set to desPath once written.
 */
public class ClipImageActivity extends Activity {

	private ClipImageLayout mClipLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		mClipLayout = new ClipImageLayout(this, null);
		// A height of 0 with weight 1 gives the crop layout all the height the button row leaves.
		root.addView(mClipLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		mClipLayout.setHWScale(getIntent().getDoubleExtra("scale", 1.0));
		// Passes the screen width in pixels so the loaded bitmap is sized for the screen rather
		// than the full source.
		Bitmap bitmap = FileUtil.lessenUriImage(getIntent().getStringExtra("path"),
				getResources().getDisplayMetrics().widthPixels);
		// When no bitmap comes back the activity ends at once, and with no result set the caller
		// receives RESULT_CANCELED.
		if (bitmap == null) {
			finish();
			return;
		}
		mClipLayout.setImageBitmap(bitmap);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String saved = mClipLayout.saveToLocal(getIntent().getStringExtra("desPath"));
				// When saveToLocal returns null the result stays unset, so the caller also sees
				// RESULT_CANCELED even though OK was pressed.
				if (saved != null) {
					setResult(RESULT_OK, new Intent().putExtra("path", saved));
				}
				finish();
			}
		});
	}
}
