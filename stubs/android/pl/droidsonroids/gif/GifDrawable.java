package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifDrawable: the served AAR holds only native code, which
 * cannot load on this host. It shows the first frame of the GIF as a still picture; only the
 * members the app calls.
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(AssetFileDescriptor afd) throws IOException {
		super(Resources.getSystem(), decodeFirstFrame(afd));
	}

	private static Bitmap decodeFirstFrame(AssetFileDescriptor afd) throws IOException {
		InputStream in = afd.createInputStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not a GIF image");
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
