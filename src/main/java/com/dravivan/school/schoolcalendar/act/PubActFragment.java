/*
 * Composes a class activity (title, text, attachments) and publishes it through the school
 * service. setViewVisiable reads the user's first school and either preselects its only class or
 * shows a class picker, whose result comes back through onActivityResult with request code 1050.
 * isContentValidate checks title, content or attachments, and class. doSend builds an ActiveEntity
 * from schoolId, chooseClass and the inputs and posts it with mCallBack. callBackInUiImpl then
 * handles the publish result (function 27) on the UI thread.
 */
package com.dravivan.school.schoolcalendar.act;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

import java.util.List;

public class PubActFragment extends PublishBaseFragment{
    
    /**
     * Set from the first school of the signed-in user in setViewVisiable and copied into every
     * activity that doSend builds.
     */
    String schoolId;
    /**
     * Stays null until a class is preselected or picked. isContentValidate rejects sending while
     * it is null, and doSend dereferences it without a check.
     */
    ClassEntity chooseClass = null;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_publish_school;
    }
    
    /**
     * Only the first school is used. With two or more classes the picker is shown, with exactly
     * one it is selected at once, and with none chooseClass stays null, so validation fails with
     * error_tip_input_class.
     */
    @Override
    protected void setViewVisiable(){      
        
        SchoolUser user = ServiceManager.getInstance().getISchoolService().getSelfInfo() ;
       
        schoolId = user.getSchools().get(0).getSchoolId();
        
        List<ClassEntity> list = user.getSchools().get(0).getClasses();
        
        mMediaChoose.setVisibility(View.GONE);

        if (list.size()>1) {
            mChooseClass.setVisibility(View.VISIBLE);
            mChooseClass.setOnClickListener(mChooseListener);
        } else if (!list.isEmpty()) {
            chooseClass = list.get(0);
            onClassChecked() ;
        }
        
        // The listener is attached whatever the class count, but the picker view is made visible
        // only in the two-or-more case.
        mChooseClass.setOnClickListener(mChooseListener);
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        // A cancelled or failed result returns before super.onActivityResult, so the base class
        // never sees it.
        if (resultCode != Activity.RESULT_OK) {
            return ;
        }
        
        switch (requestCode) {
            // class chosen in ChooseClassActivitiy
            case 1050:
                // Resolves the returned CHOOSE_CLASSID back to a ClassEntity through the user's
                // own data and then refreshes the label.
                chooseClass = ServiceManager.getInstance().getISchoolService().getSelfInfo().findClass(
                        data.getStringExtra("CHOOSE_CLASSID"));
                onClassChecked() ;
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    View.OnClickListener mChooseListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.choose_class) {
                // The request code must match the 1050 case in onActivityResult. The current class
                // id, or null if none, is passed so the chooser knows the existing choice.
                ChooseClassActivitiy.actionLuanch(PubActFragment.this, null,
                        1050, chooseClass==null?null:chooseClass.getClassId(), 0, 40);
            }
        }
    };

    /**
     * Rules are checked in order and only the first failure shows an alert. Empty text passes as
     * long as at least one attachment is queued.
     */
    @Override
    protected boolean isContentValidate() {
        boolean result = true;
        if (StringCommonUtil.isTextEmpte(mTitle)) {
            result = false ;
            showAlertConfirmTip(getResources().getString(R.string.no_title_act) , null) ;
        } else if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size()==0) {
            result = false ;
            showAlertConfirmTip(getResources().getString(R.string.no_content_act) , null) ;
        } else if(chooseClass == null){
        	result = false ;
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_class) , null) ;
        }
        return result;
    }

   
    @Override
    public void doSend() {
        String strTitle = mTitle.getText().toString() ;
        ActiveEntity entry = new ActiveEntity();

        entry.setSchoolId(schoolId);
        entry.setClassId(chooseClass.getClassId());
        String strContent = mContant.getText().toString() ;
        // With a text file attached, wordContent gets characters 0 to 139 of the content and the
        // file is linked by its id. Otherwise the full text is sent.
        if (mTextFile!=null) {
            entry.setWordContent(strContent.substring(0, 140));
            entry.setFileId(mTextFile.getFileId());
        } else {
            entry.setWordContent(strContent);
        }
        entry.setActiveName(strTitle);
        entry.getAttachs().addAll(mSendTempFileList) ;
        
        // The progress dialog opens before the asynchronous call; the result arrives later in
        // callBackInUiImpl.
        showProgress(R.string.pub_wait);
        ServiceManager.getInstance().getISchoolService().pubClassActivesPublishJson(entry, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // 129: school service
        return (serviceId == 129);
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
        switch (funcId) {
           // activity published
           case 27:
               // An empty errorDesc means success: the user gets a toast and the host activity
               // closes.
               if (TextUtils.isEmpty(errorDesc)) {
                   Toast.makeText(getActivity(), R.string.pub_act_ok, Toast.LENGTH_SHORT).show();
                   getActivity().finish();
               } else {
                   // errorDesc must hold a string resource id in decimal form; Integer.parseInt
                   // throws on any other text.
                   showAlertConfirmTip(getResources().getString(Integer.parseInt(errorDesc)), null);
               }
               break;

            default:
                break;
        }
    }
    
    /**
     * Shows the chosen class name in mClassChoose and recolors it. Nothing happens while
     * chooseClass is null.
     */
    private void onClassChecked() {
        if (chooseClass!=null) {
            mClassChoose.setText(chooseClass.getClassName());
            mClassChoose.setTextColor(getResources().getColor(R.color.color_schoolcalenweek_bg));
        }
    }

}
