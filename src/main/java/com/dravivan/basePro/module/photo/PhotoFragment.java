/*
 * Base fragment that gets a photo from the camera, the gallery or a multi-select screen,
 * optionally crops it, and writes a downscaled JPEG that subclasses receive through hooks. Working
 * file names live in a private SharedPreferences file, so they outlive this fragment instance
 * while another activity is in front. The init path holds the captured or copied image, and the
 * crop path holds the cropped output. Each start method launches an activity with its own request
 * code, and onActivityResult sends only RESULT_OK results to the matching step. Single-image flows
 * end in onCropComplete, where a subclass reads getInitPath or getCropPath. Multi-select ends in
 * onChooseMultiPicPrepareOk with the list of new names.
 */
package com.dravivan.basePro.module.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.R;
import com.dravivan.image.view.ClipImageActivity;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于照片操作的基类
 */
public class PhotoFragment extends BaseFragment {

    /**
     * Name of the SharedPreferences file that holds the two working names.
     */
    private static final String PHOTO_SHARE_NAME = "PHOTO_SHARE_NAME";

    private static final String SHARE_ID_INIT_PATH = "INIT_PATH";

    private static final String SHARE_ID_CROP_PATH = "CROP_PATH";

    /**
     * Request codes tell onActivityResult which flow a result belongs to; each start method uses
     * one of them.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 10010;

    private static final int REQUEST_CODE_CHOOSE_PHOTO = 10020;

    public static final int REQUEST_CODE_MUTI_CHOOSE_PHOTO = 10021;

    private static final int REQUEST_CODE_CROP_PHOTO = 10030;

    private static final int REQUEST_CODE_CHOOSE_CROP_PHOTO = 10040;

    private static final int REQUEST_CODE_TAKE_CROP_PHOTO = 10050;

    public static final int CHOOSE_IMG_SIZE_LIMIT = 9;

    /**
     * 设置初始图片的路径
     *
     */
    protected void setInitPath() {
        // Each call makes a new time-based name and replaces the stored one. The file under the
        // previous name is not touched here.
        String path = obtainInitPath();
        getPShare().edit().putString(SHARE_ID_INIT_PATH, path).commit();
    }

    private String obtainInitPath() {
        // A relative name built from the current time, shaped like "<time>init.jpg", which
        // FileUtil resolves to a file. Nothing is stored; callers decide.
        return new StringBuffer().append(DateUtil.currentTime()).append("init").append(".jpg")
                .toString();
    }

    /**
     * 获取初始图片的路径
     *
     * @return
     */
    protected String getInitPath() {
        // Returns an empty string if no init name has been stored yet.
        return getPShare().getString(SHARE_ID_INIT_PATH, "");
    }

    /**
     * 设置裁剪后的路径
     */
    protected void setCropPath() {
        // Uses the same naming scheme as the init name, with "crop" in place of "init".
        String path = new StringBuffer().append(DateUtil.currentTime()).append("crop").append(".jpg")
                .toString();
        // commit writes synchronously, so cropPhoto can read the new name back right away.
        getPShare().edit().putString(SHARE_ID_CROP_PATH, path).commit();
    }

    /**
     * 获取裁剪后的路径
     *
     * @return
     */
    protected String getCropPath() {
        return getPShare().getString(SHARE_ID_CROP_PATH, "");
    }

    /**
     * 获取sahredPrefrence
     *
     * @return
     */
    private SharedPreferences getPShare() {
        // getActivity must not be null, so every path helper needs an attached fragment.
        return this.getActivity().getSharedPreferences(PHOTO_SHARE_NAME, Activity.MODE_PRIVATE);
    }

    /**
     * 调用拍照
     *
     */
    protected void takePhoto() {
        // A fresh init name is stored before launch. The camera writes to the file
        // FileUtil.newFileByName creates for that name, and the result handler finds it again
        // through getInitPath.
        setInitPath();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(FileUtil.newFileByName(getInitPath())));
        // On RESULT_OK this request leads to compressImage and then onCropComplete.
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 调用系统照相并裁剪
     */
    protected void takePhotoAndCrop() {
        setInitPath();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(FileUtil.newFileByName(getInitPath())));
        // On RESULT_OK the captured file goes to cropPhoto instead of being compressed.
        startActivityForResult(intent, REQUEST_CODE_TAKE_CROP_PHOTO);
    }

    /**
     * 从相册选择照片
     *
     */
    protected void choosePhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // The result goes to onChooseComplete without cropping; the picker is limited to image
        // types.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * 多选图片
     *
     * @param size 可以选择的最多张数
     */
    protected void chooseMutilPhoto(int size) {
        // 通过类名加载多选相册界面
        try {
            // The chooser is loaded by class name so this module compiles without it. If the
            // class is absent, the exception is logged and nothing opens.
            Intent intent = new Intent(getActivity().getBaseContext(),
                    Class.forName("com.dravivan.photochooser.MultiPhotoSelectActivity"));
            // The chooser is expected to return its list under the "photos" extra, which
            // onChooseMutilComplete reads.
            intent.putExtra("max_size_limit", size);
            startActivityForResult(intent, REQUEST_CODE_MUTI_CHOOSE_PHOTO);
        } catch (Exception e) {
            LogUtil.printInfo(PhotoFragment.class.getSimpleName(), "chooseMutilPhoto exp:" + e.toString());
        }
    }

    /**
     * 从相册选择照片并裁剪
     *
     */
    protected void choosePhotoAndCrop() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // Unlike choosePhoto, this flow asks only for JPEG images.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CROP_PHOTO);
    }

    /**
     * 裁剪图片,默认的是使用系统的图片裁剪框,<br>
     * 如需要自定义,请重写onCropPhoto及onCropComplete 默认裁剪只能保存jpg
     *
     * @param path 原路径
     */
    protected void cropPhoto(String path) {
        setCropPath();
        // ClipImageActivity receives the source path and a destination built by
        // FileUtil.appendBase from the new crop name.
        Intent intent = new Intent(this.getActivity().getBaseContext(),
                ClipImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("desPath", FileUtil.appendBase(getCropPath()));
        // Subclasses can add extras to the intent before it starts.
        onCropPhoto(intent);
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    /**
     * activity返回方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and no hook runs.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PHOTO: {
                    // The captured file is scaled, rotated and rewritten under a new init name
                    // before the hook runs.
                    compressImage();
                    onCropComplete();
                    break;
                }
                case REQUEST_CODE_TAKE_CROP_PHOTO: {
                    // Crops the raw captured file; onCropComplete follows when the crop activity
                    // returns.
                    cropPhoto(FileUtil.getFileByName(getInitPath()).getAbsolutePath());
                    break;
                }
                case REQUEST_CODE_CHOOSE_PHOTO: {
                    onChooseComplete(data, false, requestCode);
                    break;
                }
                case REQUEST_CODE_CROP_PHOTO: {
                    // After a crop the output is at getCropPath; the other single-image flows
                    // leave their result at getInitPath.
                    onCropComplete();
                    break;
                }
                case REQUEST_CODE_CHOOSE_CROP_PHOTO: {
                    onChooseComplete(data, true, requestCode);
                    break;
                }
                case REQUEST_CODE_MUTI_CHOOSE_PHOTO:
                    onChooseMutilComplete(data, false, requestCode);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 压缩图片
     */
    private void compressImage() {
        // The old name is read first because setInitPath below replaces it. The steps are: read
        // the rotation, decode scaled to the screen width, rotate, delete the original, store a
        // new name, and write the compressed bitmap there.
        String oldName=getInitPath();
        int degree = FileUtil.readPictureDegree(FileUtil.getFileByName(oldName)
                .getAbsolutePath());
        Bitmap b = FileUtil.lessenUriImage(FileUtil.getFileByName(oldName)
                .getAbsolutePath(), screenWidth());
        Bitmap bitmap = rotaingImageView(degree, b);
        FileUtil.delFile(oldName);
        setInitPath();
        FileUtil.compressImageByQuality(bitmap, getInitPath());
    }

    /**
     * 多选完成
     *
     * @param data
     * @param iscrop
     * @param requestCode
     *
     */
    private void onChooseMutilComplete(Intent data, boolean iscrop, int requestCode) {
        if (data == null) {
            return;
        }

        // The extra is cast to an ArrayList of strings, so any other type throws here.
        List<String> photos = (ArrayList<String>) data.getSerializableExtra("photos");

        // Compression runs off the main thread, and onPostExecute returns the results on it.
        new MultiPhotoTask().execute(photos);
    }


    /**
     * onChooseMultiPicPrepareOk
     *
     * @param picPaths
     */
    public void onChooseMultiPicPrepareOk(List<String> picPaths) {
    }

    /**
     * 从相册选择照片完成
     *
     * @param data
     * @param iscrop 是否裁剪图片
     * @param requestCode
     */
    private void onChooseComplete(Intent data, boolean iscrop, int requestCode) {
        if (data == null) {
            return;
        }

        // A URI with an authority is resolved to a file path through the DATA column; otherwise
        // its path is used directly as a file path.
        Uri uri = data.getData();
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            Cursor cursor = getActivity().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            try {
                if (null == cursor) {
                    Toast.makeText(getActivity().getBaseContext(),
                            R.string.no_photo, Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty cursor or a missing column gets the same toast as a missing cursor.
                // Any other exception here is only printed, and no hook runs.
                if (!cursor.moveToFirst()
                        || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                    Toast.makeText(getActivity().getBaseContext(),
                            R.string.no_photo, Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                if (iscrop) {
                    // When cropping, the gallery file is passed straight to the cropper without
                    // being copied first.
                    cropPhoto(path);
                } else {
                    copyPhoto(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor on every path, including the early returns.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            if (iscrop) {
                cropPhoto(uri.getPath());
            } else {
                copyPhoto(uri.getPath());
            }
        }
    }

    /**
     * 复制图片
     *
     * @param fullPath 原图片路径
     */
    private void copyPhoto(String fullPath) {
        // The gallery file is decoded scaled to the screen width and written under a new init
        // name, and onCropComplete then finds it through getInitPath.
        if (FileUtil.existPath(fullPath)) {
            setInitPath();
            Bitmap bitmap = FileUtil.lessenUriImage(fullPath, screenWidth());
            FileUtil.compressImageByQuality(bitmap, getInitPath());
            onCropComplete();
        } else {
            // The toast is skipped when isInvalid reports that the fragment can no longer show
            // one.
            if (!this.isInvalid())
                Toast.makeText(this.getActivity().getBaseContext(),
                        R.string.photo_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置裁剪组件的参数
     *
     * @param intent
     */
    protected void onCropPhoto(Intent intent) {

    }

    /**
     * 设置图片后的回调
     */
    protected void onCropComplete() {

    }

    /**
     * 处理旋转后的图片
     *
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Bitmap returnBm = bitmap;
        // angle is in degrees, as FileUtil.readPictureDegree gives it. Zero returns the input
        // bitmap unchanged.
        if (angle != 0) {
            // 旋转图片 动作
            Matrix matrix = new Matrix();
            // For 90, 180 or 270 the matrix rotates by that many degrees. A value that matches no
            // case leaves an identity matrix, but a new bitmap is still created.
            switch (angle) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // 左右翻转
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL: // 上下翻转
                    matrix.postScale(1, -1);
                    break;
                case 90: // ROTATE 顺时针
                    matrix.postRotate(90);
                    break;
                case 180:
                    matrix.postRotate(180);
                    break;
                case 270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }

            // 产生一个新的 图片
            Bitmap resizedBitmap = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // With filtering on, a 90 or 270 turn swaps the sides, so for example an 800x600
            // bitmap becomes 600x800.
            returnBm = resizedBitmap;
        }
        return returnBm;

    }


    /**
     * 异步压缩多选的图片
     *
     */
    class MultiPhotoTask extends AsyncTask<List<String>, Integer, List<String>> {
        @Override
        protected List<String> doInBackground(List<String>... params) {
            List<String> results = new ArrayList<String>();

            // Only the first list passed to execute is processed.
            List<String> photos = params[0];

            for (int i = 0; i < photos.size(); i++) {
                String path = photos.get(i);
                // Missing paths are skipped, so the result can be shorter than the input; for
                // example, three selected photos with one deleted give two names.
                if (FileUtil.existPath(path)) {
                    // Output names are not stored in the preferences, so getInitPath is not
                    // changed by this task.
                    String dstPath = obtainInitPath();
                    Bitmap bitmap = FileUtil.lessenUriImage(path, screenWidth());
                    FileUtil.compressImageByQuality(bitmap, dstPath);
                    results.add(dstPath);
                }
            }

            // The list holds relative names from obtainInitPath, not absolute paths.
            return results;
        }

        @Override
        protected void onPostExecute(List<String> dstPaths) {
            // Runs on the main thread; subclasses override the empty hook to receive the names.
            onChooseMultiPicPrepareOk(dstPaths);
        }
    }
}
