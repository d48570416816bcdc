/*
 * Publishes a comment on an existing homework, reusing PublishBaseFragment's text and attachment
 * input. setViewVisiable loads the homework by the id in the host activity's intent. doSend then
 * sends the text and attachments with that homework's class id, and callBackInUiImpl closes the
 * activity once funcId 6 succeeds.
 */
package com.dravivan.school.schoolcalendar.work;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

/**
 * @Description : 发布作业批改
 */
public class WorkCommandFragment extends PublishBaseFragment {

    public static final String WORK_ID = "strWorkId";

    /**
     * 选择的班级
     */
    ClassEntity chooseClass = null;

    private String workId;

    private Homework mHomework;

    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        // The id arrives under strWorkId, the key WorkDetailNewActivity uses when a teacher opens
        // the publish screen; the class picker is hidden because the class comes from the stored
        // homework.
        workId = getActivity().getIntent().getStringExtra(WORK_ID);
        mHomework = HomeworkTable.getInstance().queryHomeworkById(workId);
        mChooseClass.setVisibility(View.GONE);
    }

    @Override
    protected boolean isContentValidate() {
        // Either text or at least one attachment is enough to send.
        if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_work_comment), null);
            return false;
        }
        return true;
    }

    @Override
    public void doSend() {
        String strContent = mContant.getText().toString();
        ServiceManager
                .getInstance()
                .getISchoolService()
                .commentHomeworkJson(mHomework.getClassId(), workId,
                        strContent, mSendTempFileList, mCallBack);
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
        // Errors are toasted with errorDesc read as a string resource id; on success only funcId 6
        // ends the screen.
        if (!TextUtils.isEmpty(errorDesc)) {
            Toast.makeText(getActivity(), Integer.parseInt(errorDesc), Toast.LENGTH_SHORT).show();
        } else {
            if (funcId == 6) {
                Toast.makeText(getActivity(), R.string.work_comment_pub_ok, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == 129;
    }

}
