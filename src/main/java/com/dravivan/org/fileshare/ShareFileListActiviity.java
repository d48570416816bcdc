/*
 * Browses an organisation's shared files in two levels on one list. mCurDir decides whether the
 * adapter shows mDirs or mFiles, and every click, long click and back press branches on it. Each
 * action calls the organize service with this activity as the callback. Answers arrive in
 * callback, which on the UI thread updates the two lists, closes progress, and for the download
 * and upload id answers starts the HTTP transfer. The creator flag and actor from the launch
 * intent gate new folders, deletes, uploads and downloads.
 */
package com.dravivan.org.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.org.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织共享文件：先列出文件夹，点开文件夹列出其中的文件，点文件下载。创建者可新建和删除文件夹；
 * 有删除权限的用户可删除文件，创建者和有上传权限的用户可把选中的文件上传到打开的文件夹。
 * 权限按组织角色（actor）判断。
 */
public class ShareFileListActiviity extends SecondaryActivity implements JBusiCallback {

    /**
     * These are the intent extra keys that actionlunch writes and onCreate reads back.
     */
    private static final String ORG_ID = "ORG_ID";
    private static final String IS_CREATER = "IS_CREATER";
    private static final String ACTOR = "ACTOR";
    /**
     * This request code ties the file chooser's result to onActivityResult.
     */
    private static final int REQ_CHOOSE_FILE = 1;

    private String mOrgId;
    private boolean mIsCreater;
    /**
     * The actor is the role passed to the folder's permission checks. It is 0 when the extra is
     * absent.
     */
    private int mActor;

    /**
     * The open folder, or null while the folder list is shown.
     */
    private ShareFileDir mCurDir;
    /**
     * Folder-list answers fill this list, and create and delete answers change it in place, so
     * those changes show without a reload.
     */
    private List<ShareFileDir> mDirs = new ArrayList<ShareFileDir>();
    /**
     * The list is cleared whenever a folder is opened, so a previous folder's files never show
     * under a new one.
     */
    private List<ShareFile> mFiles = new ArrayList<ShareFile>();

    private TextView mTip;
    private TextView mPath;
    private View mUpload;
    /**
     * The chosen file while its upload id is asked for and it is uploaded.
     */
    private String mUploadPath;
    private ItemAdapter mAdapter;

    public static void actionlunch(Activity activity, String orgId, boolean isCreater, int actor) {
        activity.startActivity(new Intent(activity.getBaseContext(), ShareFileListActiviity.class)
                .putExtra(ORG_ID, orgId).putExtra(IS_CREATER, isCreater).putExtra(ACTOR, actor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_file_list);
        mActionBar.hide();
        mOrgId = getIntent().getStringExtra(ORG_ID);
        mIsCreater = getIntent().getBooleanExtra(IS_CREATER, false);
        mActor = getIntent().getIntExtra(ACTOR, 0);
        TitleSecondModule titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.share_file_title));
        if (mIsCreater) {
            // Only the creator gets the title right label, and onTitleRightClick handles it.
            titleModule.setRightLabel(getString(R.string.share_file_new_dir));
        }
        mTip = (TextView) findViewById(R.id.tv_tip);
        mPath = (TextView) findViewById(R.id.txt_path);
        mPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirs();
            }
        });
        mUpload = findViewById(R.id.btn_upload);
        mUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any MIME type may be picked. The result comes back to onActivityResult with
                // REQ_CHOOSE_FILE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQ_CHOOSE_FILE);
            }
        });
        ListView list = (ListView) findViewById(R.id.list_share_file);
        mAdapter = new ItemAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position means a folder or a file depending on mCurDir, matching what
                // the adapter draws.
                if (mCurDir == null) {
                    openDir(mDirs.get(position));
                } else {
                    downloadFile(mFiles.get(position));
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return askDelete(position);
            }
        });
        // The list always starts at the folder level.
        showDirs();
    }

    private void showDirs() {
        // mCurDir is cleared before notifying, so the adapter switches back to mDirs at once. It
        // shows the folders already held while the new list loads.
        mCurDir = null;
        mPath.setVisibility(View.GONE);
        mUpload.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        loading();
        ServiceManager.getInstance().getIOrganizeService().reqListDir(mOrgId, this);
    }

    private void openDir(ShareFileDir dir) {
        // mCurDir is set before notifying so the adapter switches to mFiles, which is emptied
        // first. For example, with 3 folders shown, opening one shows 0 rows and the loading tip
        // until the file answer arrives.
        mCurDir = dir;
        mFiles.clear();
        mPath.setVisibility(View.VISIBLE);
        mPath.setText(getString(R.string.share_file_back_dirs, dir.getName()));
        // The upload button shows for the creator, or when the folder grants upload to this actor.
        mUpload.setVisibility(mIsCreater || dir.hasUploadPermission(mActor) ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
        loading();
        ServiceManager.getInstance().getIOrganizeService().reqListFile(mOrgId, dir.getId(), 1, this);
    }

    private void loading() {
        mTip.setVisibility(View.VISIBLE);
        mTip.setText(R.string.load_wait);
    }

    private void showEmptyTip() {
        // The count comes from the adapter, not a list, so it follows whichever level is shown.
        // The wording also picks folder or file by mCurDir.
        if (mAdapter.getCount() == 0) {
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(mCurDir == null ? R.string.share_file_no_dir : R.string.share_file_no_file);
        } else {
            mTip.setVisibility(View.GONE);
        }
    }

    /**
     * Title right label (creator only): asks for a name and creates a folder that members may
     * download from.
     */
    public void onTitleRightClick(View v) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = (String) v.getTag();
                // The typed name is read from the clicked view's tag. Only the confirm button with
                // a name that is not blank creates a folder, and a name of " a " is sent as "a".
                if (v.getId() == R.id.dialog_sure_btn && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())) {
                    ShareFileDir dir = new ShareFileDir();
                    dir.setOrgId(mOrgId);
                    dir.setName(name.trim());
                    dir.setPermissionMem(4);
                    dir.setPermissionVip(4);
                    dir.setPermissionSub(ShareFileDir.PERMISSION_DISIBLE);
                    showProgress(getString(R.string.pub_wait));
                    // The new folder comes back in callback and is appended to mDirs.
                    ServiceManager.getInstance().getIOrganizeService().reqCreateFolder(dir, ShareFileListActiviity.this);
                }
            }
        };
        DialogUtil.showInputDialog(this, new DialogUtil.DialogParams(getString(R.string.share_file_new_dir), "", l), true, 20);
    }

    private boolean askDelete(int position) {
        // The item is final so the menu listener below can use the folder or file picked now.
        final Object item;
        if (mCurDir == null) {
            // Returning false leaves the long press unconsumed, so a user without the right sees
            // no menu.
            if (!mIsCreater) {
                return false;
            }
            item = mDirs.get(position);
        } else {
            // Inside a folder the creator may always delete; other users need the folder's delete
            // permission for their actor.
            if (!mIsCreater && !mCurDir.hasDeletePermission(mActor, false, 0)) {
                return false;
            }
            item = mFiles.get(position);
        }
        DialogUtil.showMenuDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(getString(R.string.share_file_deleting));
                // The item's class, not the level shown at tap time, chooses the request, so the
                // request matches what was long-pressed.
                if (item instanceof ShareFileDir) {
                    ServiceManager.getInstance().getIOrganizeService()
                            .reqDelDir(mOrgId, ((ShareFileDir) item).getId(), ShareFileListActiviity.this);
                } else {
                    ServiceManager.getInstance().getIOrganizeService()
                            .reqDelFile((ShareFile) item, ShareFileListActiviity.this);
                }
            }
        }, true, new String[]{getString(R.string.delete)});
        return true;
    }

    /**
     * Asks for a download key first; the answer (func 42) starts the download.
     */
    private void downloadFile(ShareFile file) {
        // mCurDir is set on this path, because file rows are shown only inside an open folder.
        if (!mIsCreater && !mCurDir.hasDownloadPermission(mActor)) {
            showTip(getString(R.string.share_file_no_right));
            return;
        }
        // Progress stays up through the id answer and the download, because callback does not
        // close it for that answer.
        showProgress(getString(R.string.load_wait));
        ServiceManager.getInstance().getIOrganizeService().reqGetShareFileDownId(file, this);
    }

    private void startDownload(ShareFile file) {
        // The path is final because the download callback reports it in the saved tip.
        final String path = FileUtil.getFileByName(file.getName()).getAbsolutePath();
        String url = FileUpDownUtil.getDownloadUrl(file.getId(), file.getFileType(), file.getFileKey(), 2);
        FHttpUtil.getInstance().download(file.getId(), path, url, null, new FHttpCallback() {
            @Override
            public void callback(boolean upload, String fileId, final String errorDesc) {
                // Posting to the UI thread lets this callback close progress and show tips
                // whatever thread it runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        // An empty errorDesc means the download succeeded.
                        if (TextUtils.isEmpty(errorDesc)) {
                            showTip(getString(R.string.share_file_saved, path));
                        } else {
                            showTip(getString(R.string.share_file_download_failed));
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * The chosen file (a content uri is resolved to its path as PhotoActivity does) is named in
     * the open folder; the answer (func 38) carries its id and key for the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This returns early for other requests, a cancelled pick, or a result after leaving the
        // folder, because the upload needs the open folder's id.
        if (requestCode != REQ_CHOOSE_FILE || resultCode != RESULT_OK || data == null || mCurDir == null) {
            return;
        }
        Uri uri = data.getData();
        // For a uri without an authority, its path is used as the file path. A uri with an
        // authority is replaced below by its data column.
        mUploadPath = uri.getPath();
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                // An empty cursor sets the path to null, while a null cursor keeps the raw uri
                // path.
                mUploadPath = cursor.moveToFirst() ? cursor.getString(0) : null;
                cursor.close();
            }
        }
        // When the resolved path names no existing file, no upload is requested.
        if (!FileUtil.existPath(mUploadPath)) {
            showTip(getString(R.string.upload_file_error));
            return;
        }
        ShareFile file = new ShareFile();
        file.setOrgId(mOrgId);
        file.setDirId(mCurDir.getId());
        file.setName(FileUtil.getFileNameByRoute(mUploadPath));
        file.setFileType(5);
        showProgress(getString(R.string.pub_wait));
        // Only the id request goes out now. mUploadPath is kept until its answer reaches
        // startUpload.
        ServiceManager.getInstance().getIOrganizeService().reqGetShareFileUpId(file, this);
    }

    /**
     * Uploads the chosen file under the id and key of func 38, then lists the folder again.
     */
    private void startUpload(ShareFile file) {
        // The uploader's own id is part of the upload url.
        String url = FileUpDownUtil.getUploadUrl(file.getId(), file.getFileType(),
                ServiceManager.getInstance().getIAuthService().getSelfId(), file.getFileKey(), 2);
        FHttpUtil.getInstance().upload(file.getId(), mUploadPath, url, null, new FHttpCallback() {
            @Override
            public void callback(boolean upload, String fileId, final String errorDesc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (!TextUtils.isEmpty(errorDesc)) {
                            showTip(getString(R.string.upload_file_error));
                        } else if (mCurDir != null) {
                            openDir(mCurDir);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void callback(final Object object, int serviceId, final int funcId, final String errorDesc) {
        // Answers from any service other than 32 are ignored.
        if (serviceId != 32) {
            return;
        }
        runOnUiThread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // For the download and upload id answers without an error, progress stays up
                // because a transfer follows. Errors and all other answers close it here.
                if (funcId != 42 && funcId != 38 || !TextUtils.isEmpty(errorDesc)) {
                    dismissProgress();
                }
                if (!TextUtils.isEmpty(errorDesc)) {
                    mTip.setVisibility(View.GONE);
                    // errorDesc carries a string resource id as decimal text, which is parsed and
                    // shown.
                    showTip(getString(Integer.parseInt(errorDesc)));
                    // The loading tip is hidden first so that showEmptyTip can show the empty text
                    // if the list stays empty.
                    showEmptyTip();
                    return;
                }
                switch (funcId) {
                    case 37: {
                        // The folder list is the second element of a pair. A null list leaves
                        // mDirs empty.
                        List<ShareFileDir> dirs = ((Pair<String, List<ShareFileDir>>) object).second;
                        mDirs.clear();
                        if (dirs != null) {
                            mDirs.addAll(dirs);
                        }
                        break;
                    }
                    case 40: {
                        List<ShareFile> files = ((Pair<Integer, List<ShareFile>>) object).second;
                        mFiles.clear();
                        // Files that arrive after the user went back to the folders are dropped,
                        // so they never mix into the folder view.
                        if (files != null && mCurDir != null) {
                            mFiles.addAll(files);
                        }
                        break;
                    }
                    case 35:
                        // A new folder is appended at the end without a reload.
                        mDirs.add((ShareFileDir) object);
                        break;
                    case 39:
                        // Here the object is the removed folder's id. Only the first folder with
                        // that id is removed, and an unknown id changes nothing.
                        for (int i = 0; i < mDirs.size(); i++) {
                            if (mDirs.get(i).getId().equals(object)) {
                                mDirs.remove(i);
                                break;
                            }
                        }
                        break;
                    case 41:
                        // The same rule holds for files: the first file with the answered id is
                        // removed, and an unknown id changes nothing.
                        for (int i = 0; i < mFiles.size(); i++) {
                            if (mFiles.get(i).getId().equals(object)) {
                                mFiles.remove(i);
                                break;
                            }
                        }
                        break;
                    case 42:
                        startDownload((ShareFile) object);
                        break;
                    case 38:
                        startUpload((ShareFile) object);
                        break;
                    default:
                        break;
                }
                // Every successful answer refreshes the list and the empty tip, including answers
                // that only start a transfer.
                mAdapter.notifyDataSetChanged();
                showEmptyTip();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back inside a folder returns to the folder list and reloads it instead of leaving the
        // screen.
        if (mCurDir != null) {
            showDirs();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The activity is removed from the service's callbacks before teardown; these are the
        // calls that passed it as the callback.
        ServiceManager.getInstance().getIOrganizeService().cleanCallBack(this);
        super.onDestroy();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows the level shown: folders when mCurDir is null, otherwise
            // files.
            return mCurDir == null ? mDirs.size() : mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mCurDir == null ? mDirs.get(position) : mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated once and reused, and its single text is refilled each time.
                convertView = LayoutInflater.from(ShareFileListActiviity.this)
                        .inflate(R.layout.item_share_file, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.txt_file_name);
            if (mCurDir == null) {
                // Folder names are wrapped in the share_file_dir_name format, while file names are
                // shown as they are.
                name.setText(getString(R.string.share_file_dir_name, mDirs.get(position).getName()));
            } else {
                name.setText(mFiles.get(position).getName());
            }
            return convertView;
        }
    }
}
