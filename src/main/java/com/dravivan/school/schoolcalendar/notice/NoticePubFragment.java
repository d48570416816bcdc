/*
 * Builds and sends a class notice from the shared publish screen. setViewVisiable prepares the
 * form from the signed-in user's first school and hides the voice and video entries. It then
 * either preselects the only class or wires the class picker, whose reply comes back through
 * onActivityResult into chooseClass. isContentValidate gates doSend, which turns the form into a
 * NoticeEntity and hands it to the school service with mCallBack. The reply arrives in
 * callBackInUiImpl for the service accepted by isCurrentService, and chooseClass and schoolId
 * carry the state between these steps.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

import java.util.List;

/**
 * 发布通知界面
 */

public class NoticePubFragment extends PublishBaseFragment {

    /**
     * Class the notice targets. It stays null until the only class is auto-picked or the picker
     * returns, and isContentValidate refuses to send while it is null.
     */
    ClassEntity chooseClass = null;
    String schoolId;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_publish_school;
    }

    @Override
    protected void setViewVisiable() {
        // Caps the body text at 10000 characters.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(10000)};
        mContant.setFilters(filters);

        // 隐藏语音，视频入口
        SchoolUser user = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        // Only the user's first school is used, both for the school id sent with the notice and
        // for the class list.
        schoolId = user.getSchools().get(0).getSchoolId();
        List<ClassEntity> list = user.getSchools().get(0).getClasses();
        mChooseVedio.setVisibility(View.GONE);
        mChooseAudio.setVisibility(View.GONE);

        // With several classes the picker is shown. With exactly one, that class is chosen without
        // asking; with none, no class is chosen.
        if (list.size() > 1) {
            mChooseClass.setVisibility(View.VISIBLE);
            mChooseClass.setOnClickListener(mChooseListener);
        } else if (!list.isEmpty()) {
            chooseClass = list.get(0);
            onClassChecked();
        }

        mChooseClass.setOnClickListener(mChooseListener);
    }

    View.OnClickListener mChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.choose_class) {
                // Passes the current class id as the last value so the picker pre-checks it. The
                // trailing 20 is the publish type, which makes the picker show its notice prompt.
                ChooseClassActivitiy.actionLuanch(NoticePubFragment.this, null, ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS, chooseClass == null ? null : chooseClass.getClassId(), 0, 20);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed by back or Cancel returns no OK result, which leaves chooseClass
        // unchanged and also skips the superclass handling.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // 选择班级
            case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS:
                // The picker returns only a class id, so the entity is looked up again in the
                // user's info.
                chooseClass = ServiceManager.getInstance().getISchoolService().getSelfInfo().findClass(data.getStringExtra(ChooseClassActivitiy.CHOOSE_CLASSID));
                onClassChecked();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isContentValidate() {
        // Checks run in the order title, content, class. Only the first failing one is shown as an
        // alert, and true comes back only when all pass.
        boolean isValied = false;
        // 检测标题
        if (StringCommonUtil.isTextEmpte(mTitle)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_notice_title), null);
        } else if (StringCommonUtil.isTextEmpte(mContant) && (mSendTempFileList.size() == 0)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_notice_content), null);
        } else if (chooseClass == null) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_class), null);
        } else {
            isValied = true;
        }
        return isValied;
    }

    @Override
    public void doSend() {
        String strTitle = mTitle.getText().toString();
        NoticeEntity entry = new NoticeEntity();
        entry.setSchoolId(schoolId);
        entry.setClassId(chooseClass.getClassId());
        entry.setNoticeName(strTitle);
        entry.setReceipt(1);
        entry.setNoticeLink("");
        entry.setPlayNo("");
        String strContent = mContant.getText().toString();
        // With a prepared text file, the first 140 characters go inline and the full text is
        // referenced through the file id.
        if (mTextFile != null) {
            entry.setNoticeContent(strContent.substring(0, 140));
            entry.setFileId(mTextFile.getFileId());
        } else {
            entry.setNoticeContent(strContent);
        }

        // Attachments queued by the base class are sent along with the notice.
        entry.getAttachs().addAll(mSendTempFileList);
        ServiceManager.getInstance().getISchoolService().publishClassNoticeJson(entry, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // Only replies from service 129 reach callBackInUiImpl.
        return (serviceId == 129);
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
        switch (funcId) {
            // funcId 21 is the publish reply. An empty errorDesc means success and closes the host
            // activity; otherwise errorDesc carries a string resource id, which is parsed and
            // shown as an alert.
            case 21:
                if (TextUtils.isEmpty(errorDesc)) {
                    Toast.makeText(getActivity(), R.string.pub_notice_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    int resId = Integer.parseInt(errorDesc);
                    showAlertConfirmTip(getResources().getString(resId), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示选班
     */
    private void onClassChecked() {
        // Shows the chosen class name in the highlight colour. With no class, the label is left
        // untouched.
        if (chooseClass != null) {
            mClassChoose.setText(chooseClass.getClassName());
            mClassChoose.setTextColor(getResources().getColor(R.color.color_schoolcalenweek_bg));
        }
    }
}
