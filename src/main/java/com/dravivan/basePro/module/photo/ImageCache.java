package com.dravivan.basePro.module.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lanmenix.util.FileUtil;

import java.io.File;
import java.util.Locale;

/**
 * Decoded bitmaps of local files, kept in memory by name and size. A name is a file name under
 * the app's folder (FileUtil.getFileByName), or an absolute path.
 */
public class ImageCache {

    private static ImageCache instance;

    /**
     * Sized in kilobytes: an eighth of the heap.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Decodes the file at no less than width pixels across (sampled down by powers of two); with
     * exact it is then scaled to exactly width, keeping its ratio. Returns null when the file is
     * missing or not an image.
     */
    public Bitmap getCacheBitmap(String name, int width, boolean exact) {
        String key = name + "_" + width + "_" + exact;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        File file = getFile(name);
        if (!file.exists() || width <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        if (exact && bitmap.getWidth() != width) {
            int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        cache.put(key, bitmap);
        return bitmap;
    }

    /**
     * Drops every cached size of this name, so the next read decodes the file again.
     */
    public void deleteCache(String name) {
        String prefix = name + "_";
        for (String key : cache.snapshot().keySet()) {
            if (key.startsWith(prefix)) {
                cache.remove(key);
            }
        }
    }

    /**
     * Width divided by height of the image file, as text with two decimals ("0.75"); empty when
     * the file is not a readable image.
     */
    public String getPhotoRadio(String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getFile(name).getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        return String.format(Locale.US, "%.2f", (float) options.outWidth / options.outHeight);
    }

    private File getFile(String name) {
        return name.startsWith("/") ? new File(name) : FileUtil.getFileByName(name);
    }
}
