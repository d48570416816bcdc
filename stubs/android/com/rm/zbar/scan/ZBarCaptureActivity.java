package com.rm.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the ZBar camera scanner (its library is not served): instead of the camera it reads
 * a QR code from a picture, decoded with zxing. The picture is the intent's data uri, or the file
 * path in the extra "path", or else one the user picks. The text goes back in the extra "result"
 * with RESULT_OK; a picture without a readable code ends with RESULT_CANCELED.
 */
public class ZBarCaptureActivity extends Activity {

	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_RESULT = "result";

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String path = getIntent().getStringExtra(EXTRA_PATH);
		if (uri != null) {
			decodeAndFinish(uri, null);
		} else if (path != null) {
			decodeAndFinish(null, path);
		} else if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			try {
				startActivityForResult(pick, REQUEST_PICK);
			} catch (android.content.ActivityNotFoundException e) {
				finishWith(null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			decodeAndFinish(data.getData(), null);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void decodeAndFinish(Uri uri, String path) {
		String text = null;
		try {
			InputStream in = uri != null ? getContentResolver().openInputStream(uri)
					: new FileInputStream(path);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap != null) {
				text = decode(bitmap);
			}
		} catch (IOException e) {
			text = null;
		}
		finishWith(text);
	}

	private void finishWith(String text) {
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
		}
		finish();
	}

	static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(binary).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
