/*
 * Base activity that starts the camera, the gallery picker or a multi-photo picker, optionally
 * followed by ClipImageActivity, and routes each answer through onActivityResult by request code.
 * The captured or chosen image ends up in a file named by the stored init or crop name, after
 * which the onCropComplete or onChooseCropComplete hook runs for subclasses to read getInitPath or
 * getCropPath. Those names live in private SharedPreferences rather than fields, so they can still
 * be read after the activity is re-created. Subclasses may also fill the crop intent through
 * onCropPhoto before it starts.
 */
package com.dravivan.basePro.module.photo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.R;
import com.dravivan.image.view.ClipImageActivity;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照、选择和裁剪图片的基础Activity
 */
public class PhotoActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult; they must stay distinct from each other, since
     * each selects one branch.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 10001;
    public static final int REQUEST_CODE_MUTI_CHOOSE_PHOTO = 10006;
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 10002;
    private static final int REQUEST_CODE_CROP_PHOTO = 10003;
    private static final int REQUEST_CODE_CHOOSE_CROP_PHOTO = 10004;
    private static final int REQUEST_CODE_TAKE_CROP_PHOTO = 10005;

    /**
     * Keys in the PHOTO_SHARE_NAME preferences; the init and crop names use separate keys so
     * setting one never replaces the other.
     */
    private static final String SHARE_ID_INIT_PATH = "INIT_PATH";
    private static final String SHARE_ID_CROP_PATH = "CROP_PATH";
    private static final String PHOTO_SHARE_NAME = "PHOTO_SHARE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                result = true;
                finish();
                return true;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The name is the current time plus "init.jpg". Each call overwrites the stored name, so
     * getInitPath always refers to the latest one.
     */
    protected void setInitPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(DateUtil.currentTime());
        sb.append("init");
        sb.append(".jpg");
        getPShare().edit().putString(SHARE_ID_INIT_PATH, sb.toString()).commit();
    }

    protected String getInitPath() {
        return getPShare().getString(SHARE_ID_INIT_PATH, "");
    }

    /**
     * Same scheme as setInitPath with "crop" in the name, written to its own key.
     */
    protected void setCropPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(DateUtil.currentTime());
        sb.append("crop");
        sb.append(".jpg");
        getPShare().edit().putString(SHARE_ID_CROP_PATH, sb.toString()).commit();
    }

    protected String getCropPath() {
        return getPShare().getString(SHARE_ID_CROP_PATH, "");
    }

    private SharedPreferences getPShare() {
        return getSharedPreferences(PHOTO_SHARE_NAME, MODE_PRIVATE);
    }

    /**
     * 打开相机拍照
     */

    protected void takePhoto() {
        // A new name is stored before the camera starts, and the camera writes its picture to the
        // file made from it; the TAKE_PHOTO result then goes straight to onCropComplete without
        // any copy.
        setInitPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil
                .newFileByName(getInitPath())));
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 打开相机拍照加裁剪
     */
    protected void takePhotoAndCrop() {
        // The camera writes to a file named by the crop name; on return that file becomes the
        // source for cropPhoto.
        setCropPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil
                .newFileByName(getCropPath())));
        startActivityForResult(intent, REQUEST_CODE_TAKE_CROP_PHOTO);
    }

    /**
     * 打开相册
     */

    protected void choosePhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    protected void chooseMutilPhoto() {
        try {
            // The picker is looked up by class name at run time, so a missing class or a failed
            // start is only logged and nothing comes back.
            Intent intent = new Intent(this, Class.forName("com.dravivan.photochooser.MultiPhotoSelectActivity"));
            startActivityForResult(intent, REQUEST_CODE_MUTI_CHOOSE_PHOTO);
        } catch (Exception e) {
            LogUtil.printInfo(PhotoActivity.class.getSimpleName(), "chooseMutilPhoto exp:" + e.toString());
        }
    }

    /**
     * 打开相册加裁剪
     */
    protected void choosePhotoAndCrop() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // Only JPEG images are offered here, while choosePhoto accepts any image type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/jpeg");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CROP_PHOTO);
    }

    /**
     * 裁剪图片
     *
     * @param sourcePath
     */
    protected void cropPhoto(String sourcePath) {
        // A new crop name is stored first; ClipImageActivity receives the source path and the
        // destination built from that name by FileUtil.appendBase.
        setCropPath();
        Intent intent = new Intent(getBaseContext(), ClipImageActivity.class);
        intent.putExtra("path", sourcePath);
        intent.putExtra("desPath", FileUtil.appendBase(getCropPath()));
        // Subclasses add or change extras here, before the intent is started.
        onCropPhoto(intent);

        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    /**
     * 裁剪图片的初始化工作
     *
     * @param intent desPath path
     */
    protected void onCropPhoto(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; canceled or failed results are ignored and no hook runs.
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PHOTO: {
                    onCropComplete();
                    break;
                }
                case REQUEST_CODE_TAKE_CROP_PHOTO: {
                    // The argument is resolved from the crop name the camera wrote to before
                    // cropPhoto stores a new crop name, so the captured file is the source and the
                    // cropped copy goes to the new name.
                    cropPhoto(FileUtil.getFileByName(getCropPath())
                            .getAbsolutePath());
                    break;
                }
                case REQUEST_CODE_MUTI_CHOOSE_PHOTO: {
                    onChooseMutilComplete(data, false, requestCode);
                    break;
                }
                case REQUEST_CODE_CHOOSE_PHOTO: {
                    onChooseComplete(data, false, requestCode);
                    break;
                }
                case REQUEST_CODE_CROP_PHOTO: {
                    // Reached when ClipImageActivity returns OK; the destination it was given was
                    // built from getCropPath.
                    onChooseCropComplete();
                    break;
                }
                case REQUEST_CODE_CHOOSE_CROP_PHOTO: {
                    onChooseComplete(data, true, requestCode);
                    break;
                }
                default:
                    break;
            }
        }


    }

    private void onChooseMutilComplete(Intent data, boolean isCutImage, int requestCode) {
        if (data != null) {
            // Each path goes through copyPhoto, which stores a new init name and calls
            // onCropComplete, so the hook runs once per photo and getInitPath inside it names the
            // copy just made. The extra is expected to hold an ArrayList of path strings.
            List<String> uris = (ArrayList<String>) data.getSerializableExtra("photos");
            for (int j = 0; j < uris.size(); j++) {
                String path = uris.get(j);
                copyPhoto(path);
            }
        }
    }

    public void onChooseComplete(Intent data, boolean isCutImage, int requestCode) {
        if (data != null) {
            Uri uri = data.getData();
            // A URI with an authority, such as a content URI from the gallery, is resolved to a
            // file path through the DATA column; one without, such as a file URI, is used by its
            // path directly.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        null);
                try {
                    if (null == cursor) {
                        Toast.makeText(getBaseContext(), R.string.no_photo,
                                Toast.LENGTH_SHORT).show();
                        // The finally block still runs on this return but has no cursor to close.
                        return;
                    }
                    cursor.moveToFirst();

                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (isCutImage)
                        cropPhoto(path);
                    else
                        copyPhoto(path);
                } catch (Exception e) {
                    // Lookup errors are printed and reported to the user; neither crop nor copy
                    // runs and no callback fires.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), R.string.no_photo,
                            Toast.LENGTH_SHORT).show();
                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                if (isCutImage)
                    cropPhoto(uri.getPath());
                else
                    copyPhoto(uri.getPath());
            }
        }
    }

    /**
     * 把图片拷贝到指定的目录下
     *
     * @param path
     */
    private void copyPhoto(String path) {
        // A missing file is reported with a toast and no hook runs.
        if (!FileUtil.existPath(path)) {
            Toast.makeText(getBaseContext(), R.string.photo_not_exist,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The copy is written to the file of a newly stored init name, so onCropComplete can read
        // it from getInitPath.
        setInitPath();
        //拷贝
        Bitmap bitmap = FileUtil.lessenUriImage(path, 480);
        FileUtil.compressImageByQuality(bitmap, getInitPath());
        onCropComplete();
    }

    /**
     * 图片处理完毕
     */
    protected void onCropComplete() {

    }

    /**
     * 图片处理完毕
     */
    protected void onChooseCropComplete() {

    }
}
