/*
 * Publishes a milestone entry through the shared publish screen. setViewVisiable picks the target
 * user id and hides the title and class chooser. isContentValidate stops a send that has neither
 * text nor attachments. doSend fills the reused MilepostEntity and posts it with mCallBack.
 * Replies for service 129 reach callBackInUiImpl, where function 41 either confirms and closes the
 * activity or shows the returned error.
 */
package com.dravivan.school.schoolcalendar.milepost;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.bdmap.RMMapManager;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

public class PubMilepostFragment extends PublishBaseFragment {

    private MilepostEntity mEntity = new MilepostEntity();

    private int idChildId;

    @Override
    protected void setViewVisiable() {
        String childId = getActivity().getIntent().getStringExtra("strWorkId");
        // With no "strWorkId" extra, the entry belongs to the school service's own user id.
        // Otherwise the extra is read as that id, and a non-numeric extra makes parseInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(childId)){
            idChildId = ServiceManager.getInstance().getISchoolService().getK12UserId();
        }else {
            idChildId=Integer.parseInt(childId);
        }
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        RMMapManager.getInstance().stopLocation();
        super.onDestroy();
    }

    @Override
    protected boolean isContentValidate() {
        boolean bRet = true;
        if (StringCommonUtil.isTextEmpte(mContant)
                && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(
                    getResources().getString(
                            R.string.no_content_milepost), null);
            bRet = false;
        }
        return bRet;
    }

    @Override
    public void doSend() {
        mEntity.setUserId(idChildId);
        mEntity.setName("");
        String strContent = mContant.getText().toString();

        // When a text file is attached, only characters 0 to 139 are stored as inline content, and
        // mTextFile's file id is stored next to them.
        if (mTextFile != null) {
            mEntity.setContent(strContent.substring(0, 140));
            mEntity.setFileId(mTextFile.getFileId());
        }
        else{
            mEntity.setContent(strContent);
        }
        // mEntity is kept between sends, so its attachment list is emptied first. Without this, a
        // second send would also carry the attachments of the first.
        mEntity.getAttachs().clear();
        mEntity.getAttachs().addAll(mSendTempFileList);
        ServiceManager.getInstance().getISchoolService()
                .reqMilePostNewJson(mEntity, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // Only service id 129 counts as this screen's service.
        return serviceId == 129;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId,
            String errorDesc) {
        switch (funcId) {
            case 41:
                if (TextUtils.isEmpty(errorDesc)) {
                    Toast.makeText(getActivity(), R.string.pub_milelist_ok,
                            Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    // A non-empty errorDesc holds a string resource id written as decimal text. It
                    // is parsed back to an int to load the message.
                    showAlertConfirmTip(
                            getResources().getString(
                                    Integer.parseInt(errorDesc)), null);
                }
                break;

            default:
                break;
        }
    }
}
