/*
 * Collects an organization's name, subject, logo, privacy flag and invited members, and sends a
 * create request once the logo is uploaded. Picking or taking a photo ends in onCropComplete,
 * which asks the circle service for file parameters. handleGetFileParam then renames the local
 * file to the server id and uploads it, and uploadCallback sets isUploadOK when that logo's upload
 * succeeds. doSend checks the fields and isUploadOK before calling the organize service. Service
 * and upload callbacks post messages to mHandler, which shows errors, retry dialogs and the
 * success toast on its looper.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.PhotoFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;

public class CreateOrgFragment extends PhotoFragment {
    /**
     * Message codes for mHandler: each sender sets one as msg.what, which tells the handler how to
     * read arg1 and obj.
     */
    protected static final int CREATE_OK = 50;
    protected static final int GET_FILE_ID = 60;

    protected static final int SHOW_ERROR = 10;
    protected static final int UPDATE_PROGRESS = 20;
    protected static final int UPLOAD_TXT_FILE_ERROR = 30;
    protected static final int SHOW_CREATE_ERROR = 40;
    private MediaFileHelper mediaFileHelper;

    private static final String TAG = CreateOrgFragment.class.getSimpleName();
    private View mRootView;
    private EditText mTitle;

    private EditText mContant;

    private ImageView mImg_logo;
    /**
     * Shared by onCropComplete, handleGetFileParam, uploadCallback and doSend. It holds the
     * current logo's id, key and names, and its id tells uploadCallback which upload belongs to
     * the current logo.
     */
    private FileParam mLogoFile = new FileParam();
    private RelativeLayout mInviteMember;
    private TextView txtMax;
    /**
     * True only after the current logo's upload has succeeded. It is reset whenever file
     * parameters are requested or received, so doSend refuses a logo that is still uploading.
     */
    private boolean isUploadOK;
    private CheckBox mCheck_org_is_private;
    String[] mItems;

    /**
     * Replaced as a whole by the invite result and passed back on the next invite tap, so earlier
     * picks are kept.
     */
    private ArrayList<Integer> mInviteMemberIds = new ArrayList<Integer>();

    /**
     * Serves both the form views and the photo menu. Tapping the logo opens a menu that uses this
     * same listener, so the menu's item1 and item2 taps come back here to pick from the gallery or
     * take a photo.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                choosePhotoAndCrop();
            }

            if (v.getId() == R.id.item2) {
                takePhotoAndCrop();
            }

            if (v.getId() == R.id.img_logo) {

                DialogUtil.showMenuDialog(getActivity(), mListener, true, mItems);
            }
            if (v.getId() == R.id.invite_member) {
                InviteOrgMemberUI.actionLaunch(CreateOrgFragment.this, null, mInviteMemberIds, 1 ,ServiceManager.getInstance().getIAuthService().getSelfId());
            }
        }
    };
    JBusiCallback mCallBack = new JBusiCallback() {

        @Override
        public void callback(Object object, int serviceId, int funcId,
                             String errorDesc) {
            // Results that arrive after isInvalid() reports true are dropped before any message is
            // posted.
            if (isInvalid())
                return;
            if (serviceId == 32) {
                switch (funcId) {
                    // create organization result
                    case 26:
                        dismissProgress();
                        if (TextUtils.isEmpty(errorDesc)) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = CREATE_OK;
                            msg.sendToTarget();
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = SHOW_CREATE_ERROR;
                            // errorDesc must hold a numeric string resource id, because the
                            // handler passes arg1 to getString; non-numeric text makes parseInt
                            // throw.
                            msg.arg1 = Integer.parseInt(errorDesc);
                            msg.sendToTarget();
                        }
                        break;

                    default:
                        break;
                }
            } else if (serviceId == 34) {
                // file parameter result
                if (funcId == 15) {
                    handleGetFileParam(object, errorDesc);
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mediaFileHelper = new MediaFileHelper(getActivity());
        mItems = new String[]{getString(R.string.get_photo_choose),
                getString(R.string.paizhao)};
        LogUtil.d(getClass().getSimpleName(), "onCreateView..");
        mRootView = inflater.inflate(R.layout.org_create, container, false);
        mImg_logo = (ImageView) mRootView.findViewById(R.id.img_logo);
        mTitle = (EditText) mRootView.findViewById(R.id.org_title);
        mContant = (EditText) mRootView.findViewById(R.id.org_subject);
        txtMax = (TextView) mRootView.findViewById(R.id.org_member_max);
        mInviteMember = (RelativeLayout) mRootView.findViewById(R.id.invite_member);
        mImg_logo.setOnClickListener(mListener);
        mInviteMember.setOnClickListener(mListener);
        mCheck_org_is_private = (CheckBox) mRootView.findViewById(R.id.check_org_is_private);
        // The KCB configuration hides the private option, so the box keeps its initial state.
        // Otherwise a tap anywhere on its frame toggles the box.
        if(ProductConfig.isKCB()){
        	mRootView.findViewById(R.id.frame_org_private).setVisibility(View.GONE);
        }else{
	        mRootView.findViewById(R.id.frame_org_private).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                mCheck_org_is_private.setChecked(!mCheck_org_is_private.isChecked());
	            }
	        });
        }
        return mRootView;
    }


    public void doSend() {
        // The title's emptiness is checked on the raw field, but its length is measured after
        // replaceBlank, and that stripped text is what gets sent. The subject's length is measured
        // as typed, so a one-character subject such as "x" gets the too-short tip.
        String strTitle = StringCommonUtil.replaceBlank(mTitle.getText().toString());
        if (StringCommonUtil.isTextEmpte(mTitle)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_org_title), null);

        } else if (strTitle.length() < 2) {
            showAlertConfirmTip(getResources().getString(R.string.str_org_name_short), null);
        } else {

            String strContent = mContant.getText().toString();

            if (StringCommonUtil.isTextEmpte(mContant)) {
                showAlertConfirmTip(getResources().getString(R.string.error_tip_input_org_content), null);
            } else if (strContent.length() < 2) {
                showAlertConfirmTip(getResources().getString(R.string.str_org_subject_short), null);
            } else if (TextUtils.isEmpty(mLogoFile.getFileId()) || !isUploadOK) {
                showAlertConfirmTip(getResources().getString(R.string.error_tip_input_org_logo), null);
            } else {

                // Reached only when both texts are at least two characters long, a logo id is set
                // and its upload has finished. The progress dialog opened here is dismissed when
                // the create callback arrives.
                OrganizeEntry entry = new OrganizeEntry();
                entry.setName(strTitle);
                entry.setSubject(strContent);
                entry.setActor(5);
                entry.setLogoId(mLogoFile.getFileId());
                entry.setCreater(ServiceManager.getInstance().getIAuthService().getSelfId());
                entry.setType(0);
                showProgress(R.string.pub_wait);
                ServiceManager.getInstance().getIOrganizeService().reqCreateOrganize(entry, mCheck_org_is_private.isChecked(),mCallBack);
            }

        }
    }

    /**
     * Gives the cropped photo a provisional id derived from its path and no key, and shows it at
     * once. It then requests server parameters; handleGetFileParam replaces the id and key when
     * they arrive.
     */
    @Override
    protected void onCropComplete() {
        String str = getCropPath();
        mLogoFile.setFileType(1);
        mLogoFile.setFileId(FileUtil.getPhotoNameID(str));
        mLogoFile.setFileKey(null);
        mLogoFile.setLocalName(str);
        mLogoFile.setFileName(str);
        mediaFileHelper.showImgFileRound(mLogoFile.getFileId(), 1, mImg_logo);
        getFileParam(mLogoFile);
    }

    /**
     * A result with request code 1000 carries the invited member ids under KEY_CREATE_ADD and
     * updates the count label. The super call, which handles the photo results, runs only for
     * RESULT_OK, so canceled results reach neither branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                mInviteMemberIds = data.getIntegerArrayListExtra("KEY_CREATE_ADD");
                txtMax.setText(getString(R.string.str_count_part, mInviteMemberIds.size()));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears isUploadOK before the request, so doSend rejects the logo until this file's new
     * upload completes.
     */
    private void getFileParam(FileParam file) {
        isUploadOK = false;
        ServiceManager.getInstance().getICircleService().getFileParam(file, mCallBack);
    }

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * fragment. Callbacks route all dialog and view work through it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHOW_ERROR:
                    // This message's obj is the failed FileParam, and confirming the dialog
                    // retries it through reUpload.
                    final FileParam param = (FileParam) msg.obj;
                    showAlertTip(getString(msg.arg1), new DialogListener() {

                        @Override
                        public void onDialogClick(View view) {
                            reUpload(param);
                        }
                    }, null);
                    break;
                case UPLOAD_TXT_FILE_ERROR:
                    showAlertConfirmTip(getString(R.string.net_error), null);
                    break;
                // The create callback has already dismissed the progress dialog; finishing the
                // host activity closes the whole create screen.
                case CREATE_OK:
                    dismissProgress();
                    Toast.makeText(getActivity(), R.string.create_org_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case SHOW_CREATE_ERROR:
                    showAlertConfirmTip(getString(msg.arg1), null);
                    break;
                case GET_FILE_ID:
                    mediaFileHelper.showImgFileRound(mLogoFile.getFileId(), 1, mImg_logo);
                    break;
                default:
                    break;
            }
        }

        ;
    };


    private void handleGetFileParam(Object object, String errorMsg) {
        LogUtil.d(TAG, "handleGetFileParam errorMsg=" + errorMsg);
        FileParam param = (FileParam) object;
        // On failure, a retry dialog is posted only when the callback supplied a param and the
        // fragment is still valid; otherwise only the log line above records the error.
        if (!TextUtils.isEmpty(errorMsg)) {
            if ((param != null) && (!isInvalid())) {
                Message msg = mHandler.obtainMessage();
                msg.what = SHOW_ERROR;
                msg.arg1 = Integer.parseInt(errorMsg);
                msg.obj = param;
                msg.sendToTarget();
            }
        } else {
            // The local name is the file saved at crop time. It is renamed to the name derived
            // from the server's file id, so the upload and later displays use that id.
            String oldName = param.getLocalName();
            String newName = FileUtil.getPhotoName(param.getFileId());
            isUploadOK = false;
            mLogoFile.setFileType(param.getFileType());
            mLogoFile.setFileId(param.getFileId());
            mLogoFile.setFileKey(param.getFileKey());
            mLogoFile.setFileName(newName);
            LogUtil.d(TAG, "oldName = " + oldName + " newName = " + newName);
            // The rename must come before uploadFile, which finds the file by the new name;
            // GET_FILE_ID then redraws the logo under the server id.
            FileUtil.renameFile(oldName, newName);

            Message msg = mHandler.obtainMessage();
            msg.what = GET_FILE_ID;
            msg.sendToTarget();
            uploadFile(param, param.getFileType(), newName);
        }
    }

    private void uploadFile(FileParam param, int fileType, String localName) {
        String path = FileUtil.getFileByName(localName).getAbsolutePath();
        int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
        // The upload URL combines the server file id and key with the user's own id. Progress and
        // completion come back through progressor and uploadCallback, keyed by file id.
        String url = FileUpDownUtil.getUploadUrl(
                param.getFileId(), fileType, myId, param.getFileKey(), 2);
        FHttpUtil.getInstance().upload(param.getFileId(), path, url,
                progressor, uploadCallback);
    }

    /**
     * With no file key yet, fetches parameters again. Otherwise it re-uploads the file from its
     * folder name.
     */
    private void reUpload(FileParam fileParam) {
        if (fileParam != null) {
            if (TextUtils.isEmpty(fileParam.getFileKey())) {
                getFileParam(fileParam);
            } else {
                uploadFile(fileParam, fileParam.getFileType(),
                        fileParam.getFolderFileName());
            }
        }
    }

    /**
     * Forwards each progress value with its file id as an UPDATE_PROGRESS message while the
     * fragment is still valid.
     */
    FHttpProgressor progressor = new FHttpProgressor() {

        @Override
        public void publicProgress(String fileId, int progress) {
            LogUtil.d(TAG, "FHttpProgressor publicProgress progress =" + progress);
            if (!isInvalid()) {
                Message msg = mHandler.obtainMessage();
                msg.what = UPDATE_PROGRESS;
                msg.obj = fileId;
                msg.arg1 = progress;
                msg.sendToTarget();
            }

        }
    };

    FHttpCallback uploadCallback = new FHttpCallback() {

        @Override
        public void callback(boolean upload, String fileId, String errorDesc) {
            LogUtil.d(TAG,
                    "FHttpCallback callback errorDesc =" + errorDesc);
            if (TextUtils.isEmpty(errorDesc)) {
                // Only the upload whose id matches the current logo sets isUploadOK, so a finished
                // upload of an earlier, replaced logo cannot enable sending.
                if (TextUtils.equals(fileId, mLogoFile.getFileId())) {
                    isUploadOK = true;
                }
                if (!isInvalid()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = UPDATE_PROGRESS;
                    msg.obj = fileId;
                    msg.arg1 = 100;
                    msg.sendToTarget();
                }
            } else {
                // On failure two messages are posted in order: an UPDATE_PROGRESS with -1, then
                // the error dialog built from errorDesc, which again must be a numeric resource
                // id.
                if (!isInvalid()) {
                    // show upload error dialog
                    Message msg = mHandler.obtainMessage();
                    msg.what = UPDATE_PROGRESS;
                    msg.obj = fileId;
                    msg.arg1 = -1;
                    msg.sendToTarget();

                    msg = mHandler.obtainMessage();
                    msg.what = SHOW_CREATE_ERROR;
                    msg.arg1 = Integer.parseInt(errorDesc);
                    msg.sendToTarget();
                }
            }
        }
    };
}
