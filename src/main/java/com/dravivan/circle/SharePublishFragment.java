package com.dravivan.circle;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.StringCommonUtil;

/**
 * Publishes a new share (text and attachments) to the share circle. Text longer than
 * CONTENT_MAX_LENGTH goes as a head plus the rest: inline, or as an uploaded text file when the
 * base class made one. The share screens show the head followed by that rest.
 */
public class SharePublishFragment extends PublishBaseFragment {

    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
    }

    @Override
    protected boolean isContentValidate() {
        if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getString(R.string.no_content_share), null);
            return false;
        }
        return true;
    }

    /**
     * The text file holds only what follows the head that is sent inline.
     */
    @Override
    protected String obtainFileContent(String content) {
        return content.substring(CONTENT_MAX_LENGTH);
    }

    @Override
    public void doSend() {
        String title = mContant.getText().toString();
        String pContent = null;
        String fContent = null;
        if (title.length() > CONTENT_MAX_LENGTH) {
            if (mTextFile == null) {
                pContent = title.substring(CONTENT_MAX_LENGTH);
            } else {
                fContent = mTextFile.getFileId();
            }
            title = title.substring(0, CONTENT_MAX_LENGTH);
        }
        ServiceManager.getInstance().getICircleService()
                .shareJson(title, pContent, fContent, null, mSendTempFileList, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == 34;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
        if (funcId != 1) {
            return;
        }
        // errorDesc holds a string resource id as decimal text.
        if (TextUtils.isEmpty(errorDesc)) {
            Toast.makeText(getActivity(), R.string.share_pub_ok, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            showAlertConfirmTip(getString(Integer.parseInt(errorDesc)), null);
        }
    }
}
