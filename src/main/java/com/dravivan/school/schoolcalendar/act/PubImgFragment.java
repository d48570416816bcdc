/*
 * Uploads images as a participation entry for an existing activity. setViewVisiable reads the
 * activity id from the host intent's "strWorkId" extra, loads that activity from ActiveTable, and
 * hides every input except image picking. doSend copies the school and class from the loaded
 * activity into an ActiveParticipate, attaches the queued files, and posts them. callBackInUiImpl
 * handles the result as function 30.
 */
package com.dravivan.school.schoolcalendar.act;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.database.school.ActiveTable;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.school.R;

public class PubImgFragment extends PublishBaseFragment{
    
    /**
     * Loaded from the local ActiveTable in setViewVisiable. doSend reads its school and class ids,
     * so the activity must exist locally.
     */
    private ActiveEntity mEntry;
    private String mActId;
    
    
    String schoolId;

    @Override
    protected void setViewVisiable(){      
        mTitle.setVisibility(View.GONE);
        // The id comes from the hosting activity's intent, so this fragment needs a host that
        // supplies "strWorkId".
        mActId = getActivity().getIntent().getStringExtra("strWorkId");
        mEntry = ActiveTable.getInstance().queryActById(mActId);
        mContant.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
        mChooseVedio.setVisibility(View.GONE);
        mChooseAudio.setVisibility(View.GONE);
        mPubline.setVisibility(View.GONE);
        mPubTopPanel.setGravity(Gravity.CENTER);
        
        mGridView.setVisibility(View.GONE);
        mAdapter.setViewGroup(mGridView);
    }

    @Override
    public void doSend() {
        ActiveParticipate entry = new ActiveParticipate();
        entry.setSchoolId(mEntry.getSchoolId());
        entry.setActiveId(mActId);
        entry.setClassId(mEntry.getClassId());
        // Participation here is images only, so the text is always sent empty.
        entry.setWordContent("");
        entry.getAttachs().addAll(mSendTempFileList) ;
        showProgress(R.string.pub_wait);
        ServiceManager.getInstance().getISchoolService().pubActiveParticipateJson(entry, mCallBack);
    }

    @Override
    protected boolean isContentValidate() {
        boolean result = true;
        // At least one queued attachment is required; with none the act_no_img_error alert is
        // shown.
        if (mSendTempFileList.size()==0) {
            result = false ;
            showAlertConfirmTip(getResources().getString(R.string.act_no_img_error) , null);
        }
        return result;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
        switch (funcId) {
           // participation images published
           case 30:
               if (TextUtils.isEmpty(errorDesc)) {
                   Toast.makeText(getActivity(), R.string.pub_img_ok, Toast.LENGTH_SHORT).show();
                   getActivity().finish();
               } else {
                   // Failure text is read as a decimal string resource id; parseInt throws on
                   // anything else.
                   showAlertConfirmTip(getResources().getString(Integer.parseInt(errorDesc)), null);
               }
               break;
            default:
                break;
        }
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // 129: school service
        return (serviceId == 129);
    }

}
