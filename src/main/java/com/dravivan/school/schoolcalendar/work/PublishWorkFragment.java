/*
 * Teacher-side homework publishing screen built on PublishBaseFragment: it picks a class, a
 * subject and an expected time, checks the input and sends a Homework through the school service.
 * setViewVisiable preselects a class when at most one candidate has subjects, otherwise it exposes
 * the class picker. Every picker opens ChooseClassActivitiy for a result, and onActivityResult
 * feeds the choice back through onClassChecked or onSubjectChecked. The fields chooseClass,
 * chooseSubject and chooseTime are the shared state later read by isContentValidate and doSend.
 * Results for service 129 arrive in callBackInUiImpl, which closes the activity on success.
 */
package com.dravivan.school.schoolcalendar.work;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

import java.util.List;

/**
 * @Description : 发布作业
 */
public class PublishWorkFragment extends PublishBaseFragment {

    /**
     * 选择的班级
     */
    ClassEntity chooseClass = null;

    /**
     * 选择的科目
     */
    String chooseSubject;

    /**
     * 选择的时间
     */
    private int chooseTime;


    /**
     * 设置控件的显示与点击事件
     */
    @Override
    protected void setViewVisiable() {
        mChooseTime.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);

        // Only the first school of the signed-in user is consulted for classes.
        SchoolUser user = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        List<ClassEntity> list = ((SchoolEntity) user.getSchools().get(0)).getClasses();
        if (list.size() > 1) {
            // Counts the classes whose getList() is non-empty; onClassChecked can take a subject
            // only from such a class.
            int haveMoreSubjectCalssCount = 0;
            for (ClassEntity classEntity : list) {
                if (classEntity.getList().size() > 0) {
                    haveMoreSubjectCalssCount++;
                }
            }

            // With two or more such classes the user must pick; otherwise the class is chosen here
            // and no picker is shown.
            if (haveMoreSubjectCalssCount > 1)
            {
                mChooseClass.setVisibility(View.VISIBLE);
                mChooseClass.setOnClickListener(mChooseListener);
            } else
            {
                // Each class with subjects overwrites chooseClass, so with exactly one such class
                // it is selected, and with none chooseClass stays null and validation later asks
                // for a class.
                for (ClassEntity classEntity : list) {
                    if (classEntity.getList().size() > 0) {
                        chooseClass = classEntity;
                        onClassChecked();
                    }
                }
            }
        } else if (!list.isEmpty()) {
            chooseClass = list.get(0);
            onClassChecked();
        }

        mChooseTime.setOnClickListener(mChooseListener);
        mChooseClass.setOnClickListener(mChooseListener);
        mChooseSubject.setOnClickListener(mChooseListener);
    }

    /**
     * 选择班级、科目、时间的点击事件
     */
    View.OnClickListener mChooseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hidRecordPanel();
            // The request codes 1050, 1060 and 1070 tell onActivityResult which choice came back;
            // the current selection is passed along to the picker.
            if (v.getId() == R.id.choose_class) {
                String classId = chooseClass == null ? null : chooseClass.getClassId();
                ChooseClassActivitiy.actionLuanch(PublishWorkFragment.this, null, 1050, classId, 0);
            } else if (v.getId() == R.id.choose_subject) {
                // Subject picking is scoped to the chosen class id, so it relies on chooseClass
                // having been set first.
                ChooseClassActivitiy.actionLuanch(PublishWorkFragment.this, chooseClass.getClassId(), 1060, chooseSubject,
                        0);
            } else if (v.getId() == R.id.btn_timer) {
                ChooseClassActivitiy.actionLuanch(PublishWorkFragment.this, null, 1070, null, chooseTime);
            }
        }
    };

    /**
     * 处理选择班级、科目、时间后返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped, and in that case the base class is not called either.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1050:
                    // All three pickers return their answer under the same extra key; here it is a
                    // class id, resolved to a ClassEntity through the current user.
                    chooseClass = ServiceManager.getInstance().getISchoolService().getSelfInfo().findClass(data
                            .getStringExtra("CHOOSE_CLASSID"));
                    onClassChecked();
                    break;
                case 1060:
                    chooseSubject = data.getStringExtra("CHOOSE_CLASSID");
                    onSubjectChecked(chooseSubject);
                    break;
                case 1070:
                    chooseTime = data.getIntExtra("CHOOSE_CLASSID", 0);
                    // chooseTime counts minutes: below an hour the minute text is shown, e.g. 45
                    // stays 45; from an hour up the hours are shown and any remainder adds .5, so
                    // 90 gives 1.5 and 125 gives 2.5. Zero hides the hint.
                    if (chooseTime > 0) {
                        mTimeSuggest.setVisibility(View.VISIBLE);
                        int hours = chooseTime / 60;
                        if (hours < 1) {
                            mTimeSuggest.setText(String.format(getResources().getString(R.string.pub_time_suggest_m),
                                    chooseTime));
                        } else {
                            String strTime = hours + (chooseTime % 60 > 0 ? ".5" : "");
                            mTimeSuggest.setText(String.format(getResources().getString(R.string.pub_time_suggest_h),
                                    strTime));
                        }

                    } else {
                        mTimeSuggest.setVisibility(View.GONE);
                    }
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the subject row with the chosen subject in the highlight colour.
     */
    private void onSubjectChecked(String subject) {
        mChooseSubject.setVisibility(View.VISIBLE);
        mSubjectChoose.setText(subject);
        mSubjectChoose.setTextColor(getResources().getColor(R.color.color_schoolcalenweek_bg));
    }

    @Override
    protected boolean isContentValidate() {
        // Checks run in order and only the first failure is reported: content or attachments, then
        // class, then subject.
        boolean flag = false;
        if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_work_content), null);
        } else if (chooseClass == null) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_class), null);
        } else if (TextUtils.isEmpty(chooseSubject)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_subject), null);
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void doSend() {
        // Builds the Homework from the picker fields; the publisher is the current user, and
        // chooseTime stays 0 unless a positive time was picked.
        SchoolUser mUser = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        Homework homework = new Homework();
        homework.setAttachs(mSendTempFileList);
        homework.setClassId(chooseClass.getClassId());
        homework.setExpectTime(chooseTime);
        homework.setPublisherId(mUser.getUserId());
        homework.setPublisherName(mUser.getNickName());
        homework.setSubject(chooseSubject);
        String strContent = mContant.getText().toString();
        // When mTextFile is set, only the first 140 characters of the typed text are stored as
        // word content.
        if (mTextFile != null) {
            homework.setWordContent(strContent.substring(0, 140));
        } else {
            homework.setWordContent(strContent);
        }
        ServiceManager.getInstance().getISchoolService().publishHomeworkJson(homework, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // Only results from service 129 reach this fragment.
        return serviceId == 129;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {

        // Only funcId 3 is handled: a non-empty errorDesc is read as a string resource id for the
        // alert, while success shows a toast and closes the activity.
        switch (funcId) {
            case 3:
                if (TextUtils.isEmpty(errorDesc)) {
                    Toast.makeText(getActivity(), R.string.work_pub_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();

                } else {
                    showAlertConfirmTip(getResources().getString(Integer.parseInt(errorDesc)), null);
                }
                break;
        }
    }

    @Override
    protected void saveCallBackData(Object object, int serviceId, int funcId, String errorDesc) {

    }

    /**
     * Clears the subject first so a subject from the previous class never carries over.
     */
    private void onClassChecked() {
        chooseSubject = "";
        if (chooseClass != null) {
            // More than one subject needs an explicit choice, exactly one is selected
            // automatically, and none leaves the subject empty, which isContentValidate rejects.
            if (chooseClass.getList().size() > 1) {
                mChooseSubject.setVisibility(View.VISIBLE);
                mSubjectChoose.setText(getString(R.string.choose_subject_hit));
            } else if (chooseClass.getList().size() > 0) {
                chooseSubject = chooseClass.getList().get(0);
                onSubjectChecked(chooseSubject);
            }
            mClassChoose.setText(chooseClass.getClassName());
            mClassChoose.setTextColor(getResources().getColor(R.color.color_schoolcalenweek_bg));
        }
    }
}
