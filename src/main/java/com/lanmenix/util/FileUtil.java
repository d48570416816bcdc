/*
 * Maps file names to files under one base directory on external storage, kept in the static
 * baseDir, and does the app's file reads and writes, image decoding and EXIF reading there.
 * Name-based methods resolve through getFileByName, which sets baseDir lazily, while Route methods
 * take full paths as given. Type-specific names append a fixed suffix to a file id, and the
 * photoExist-style checks count a file only when it is non-empty. I/O failures are logged, not
 * thrown: writes may leave partial or no output, and reads fall back to an empty string or 0.
 */
package com.lanmenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用文件的存取。文件按"名字"存放在应用的根目录（initDir设定，位于外部存储）下，
 * "Route"为文件的完整路径。下载与上传的文件以文件id加类型后缀命名，如照片为"id.jpg"。
 */
public class FileUtil {

    private static final String SUFFIX_PHOTO = ".jpg";
    /**
     * Ends in .jpg like SUFFIX_PHOTO, so getPhotoNameID("id_zoom.jpg") gives "id_zoom".
     */
    private static final String SUFFIX_ZOOM = "_zoom.jpg";
    private static final String SUFFIX_AUDIO = ".amr";
    private static final String SUFFIX_VIDEO = ".mp4";
    private static final String SUFFIX_TXT = ".txt";

    /** 压缩图片的JPEG质量 */
    private static final int JPEG_QUALITY = 80;

    /**
     * Null until initDir or the first name-based call sets it; shared by every method of the
     * class.
     */
    private static File baseDir = null;

    /**
     * getFile is the only instance method; every other method is static.
     */
    public static FileUtil newInstance() {
        return new FileUtil();
    }

    /**
     * 设定并创建应用的根目录：外部存储下的dirName目录
     */
    public static void initDir(String dirName) {
        // A failed mkdirs is not reported, so later writes fail and only log the error.
        baseDir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
    }

    public static File getBaseRoutFile() {
        // Using a name-based method before initDir fixes the base to a default directory name; a
        // later initDir call repoints it.
        if (baseDir == null) {
            initDir("dravivan");
        }
        return baseDir;
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 根目录下的子目录，不存在时创建
     */
    public static File createSubDir(String name) {
        File dir = new File(getBaseRoutFile(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 文件名对应的完整路径
     */
    public static String appendBase(String name) {
        return getFileByName(name).getAbsolutePath();
    }

    public static File getFileByName(String name) {
        // A name holding separators, such as "a/b.jpg", resolves to a nested path under the base.
        return new File(getBaseRoutFile(), name);
    }

    public static File getFileByRoute(String path) {
        return new File(path);
    }

    /**
     * 路径中的文件名（最后一段）
     */
    public static String getFileNameByRoute(String path) {
        // E.g. "/x/y/id.jpg" gives "id.jpg".
        return new File(path).getName();
    }

    /**
     * 根目录下名为name的文件，不存在时创建空文件
     */
    public static File newFileByName(String name) {
        return newFileByRoute(getFileByName(name).getAbsolutePath());
    }

    /**
     * 路径对应的文件，不存在时（连同上级目录）创建空文件
     */
    public static File newFileByRoute(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // The parent is created first because createNewFile fails when the directory is
            // missing.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                // On failure the error is logged and the File is still returned, so it may not
                // exist.
                file.createNewFile();
            } catch (IOException e) {
                LogUtil.print("FileUtil", LogUtil.exceptionDetail(e), false);
            }
        }
        return file;
    }

    /**
     * @param create 为true时不存在的文件会被创建
     */
    public File getFile(String path, boolean create) {
        return create ? newFileByRoute(path) : getFileByRoute(path);
    }

    public static boolean exist(String name) {
        return getFileByName(name).exists();
    }

    public static boolean existPath(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return existPath(path);
    }

    public static long getFileLen(File file) {
        // Null, missing and empty files all give 0.
        return file != null && file.exists() ? file.length() : 0;
    }

    public static boolean delFile(String name) {
        return getFileByName(name).delete();
    }

    public static boolean renameFile(String oldName, String newName) {
        return getFileByName(oldName).renameTo(getFileByName(newName));
    }

    public static boolean renameFileByRoute(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    public static String getPhotoName(String fileId) {
        return fileId + SUFFIX_PHOTO;
    }

    /**
     * getPhotoName的逆运算：照片文件名去掉后缀得到文件id
     */
    public static String getPhotoNameID(String photoName) {
        if (photoName != null && photoName.endsWith(SUFFIX_PHOTO)) {
            // Example: "abc.jpg" gives "abc"; names without .jpg, and null, are returned
            // unchanged.
            return photoName.substring(0, photoName.length() - SUFFIX_PHOTO.length());
        }
        return photoName;
    }

    /**
     * 缩略图的文件名
     */
    public static String getZoomName(String fileId) {
        return fileId + SUFFIX_ZOOM;
    }

    public static String getAudioName(String fileId) {
        return fileId + SUFFIX_AUDIO;
    }

    public static String getVideoName(String fileId) {
        return fileId + SUFFIX_VIDEO;
    }

    public static String getTxtName(String fileId) {
        return fileId + SUFFIX_TXT;
    }

    /**
     * 内置动画表情的资源名：去掉消息内容中的前缀，如("gif_fox_", "gif_fox_han.gif")得到"han.gif"
     */
    public static String getGifName(String prefix, String name) {
        if (name != null && name.startsWith(prefix)) {
            // A null prefix throws from startsWith; otherwise a name lacking the prefix comes back
            // unchanged.
            return name.substring(prefix.length());
        }
        return name;
    }

    /**
     * 名为name的drawable资源id，没有时为0
     */
    public static int getDrawableId(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static boolean nonEmpty(String name) {
        // Requires length > 0, so a zero-byte file, such as one newFileByName just created, counts
        // as absent.
        return getFileLen(getFileByName(name)) > 0;
    }

    public static boolean photoExist(String fileId) {
        return nonEmpty(getPhotoName(fileId));
    }

    public static boolean zoomExist(String fileId) {
        return nonEmpty(getZoomName(fileId));
    }

    public static boolean audioExist(String fileId) {
        return nonEmpty(getAudioName(fileId));
    }

    public static boolean videoExist(String fileId) {
        return nonEmpty(getVideoName(fileId));
    }

    public static boolean txtExist(String fileId) {
        return nonEmpty(getTxtName(fileId));
    }

    /**
     * 将内容写入根目录下名为name的文件（覆盖原内容）
     */
    public static void createWriteFileContent(String name, byte[] content) {
        FileOutputStream fos = null;
        try {
            // false truncates any existing content; newFileByName also creates missing parent
            // directories.
            fos = new FileOutputStream(newFileByName(name), false);
            fos.write(content);
        } catch (IOException e) {
            LogUtil.print("FileUtil", LogUtil.exceptionDetail(e), false);
        } finally {
            close(fos);
        }
    }

    public static String readTxtFileContent(String name) {
        return readTxtFileContent(name, false);
    }

    /**
     * 读出文本文件的内容(UTF-8)，文件不存在时为空串
     * @param isRoute true时name为完整路径，否则为根目录下的文件名
     */
    public static String readTxtFileContent(String name, boolean isRoute) {
        File file = isRoute ? getFileByRoute(name) : getFileByName(name);
        if (!file.exists()) {
            return "";
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end and never 0 for a non-empty buffer, so > 0 stops only at
            // the end.
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding the whole buffer at once keeps multi-byte UTF-8 characters from being split
            // across 4096-byte chunks.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.print("FileUtil", LogUtil.exceptionDetail(e), false);
            return "";
        } finally {
            close(is);
        }
    }

    /**
     * 图片的宽高，无法解析（不是图片）时为null
     */
    public static int[] getPictureSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixels are allocated; outWidth and outHeight stay
        // non-positive when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * 按宽度缩小读取图片：采样使宽度不超过width的两倍，再缩放到宽度不超过width
     */
    public static Bitmap lessenUriImage(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Sampling doubles while the next halving still leaves at least width pixels. Example:
        // 1000 wide with width 300 gives sample 2 (500 >= 300, then 250 < 300), decoding about 500
        // wide before scaling. A width of 0 or less turns off sampling and scaling.
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && width > 0 && bitmap.getWidth() > width) {
            // Keeps the aspect ratio: 500x400 scaled to width 300 gives 300x240.
            int height = Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may return its input when the size already matches, and that
            // bitmap must not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * 以JPEG压缩保存到根目录下名为name的文件
     */
    public static void compressImageByQuality(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFileByName(name), false);
            // Quality 80 on the 0-100 JPEG scale; the stream is flushed here and closed in
            // finally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
        } catch (IOException e) {
            LogUtil.print("FileUtil", LogUtil.exceptionDetail(e), false);
        } finally {
            close(fos);
        }
    }

    /**
     * 照片的旋转角度（EXIF方向）
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A photo without an orientation tag counts as ORIENTATION_NORMAL.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Mirrored and transposed orientations, like NORMAL and undefined, give 0.
            default:
                return 0;
            }
        } catch (IOException e) {
            LogUtil.print("FileUtil", LogUtil.exceptionDetail(e), false);
            return 0;
        }
    }

    /**
     * 把图片保存到系统相册
     */
    public static void savePicture(Context context, String path, String title) {
        try {
            // insertImage copies the file into the MediaStore with a null description; a missing
            // path throws FileNotFoundException, which is logged.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, title, null);
        } catch (FileNotFoundException e) {
            LogUtil.print("FileUtil", LogUtil.exceptionDetail(e), false);
        }
    }

    /**
     * Shared by the stream-using methods; accepts null so that a stream that never opened can be
     * passed from finally.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.print("FileUtil", LogUtil.exceptionDetail(e), false);
            }
        }
    }
}
