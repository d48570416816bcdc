/*
 * Shows one single-choice list, picked by the request code in the host activity's intent: the
 * classes of the user's first school, the subjects of a given class, or reminder times from a
 * string array. mListCheck holds the checked positions. It is seeded from the previous value in
 * the intent, replaced on each tap and read by done() when the host's confirm button is pressed.
 * done() either alerts that nothing is chosen or puts the chosen class id, subject or minute value
 * into the result under CHOOSE_CLASSID and finishes the host. GroupMemberAdapter draws every row
 * from the same lists and mListCheck.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.school.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示班级、科目或时间列表
 */

public class ChooseFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    protected TextView tvTip;
    protected ListView mLvGroupMember;
    protected GroupMemberAdapter mGroupMemberAdapter;
    protected List<ClassEntity> mClasses = new ArrayList<ClassEntity>();    //班级
    protected List<String> mSubjects = new ArrayList<String>();    //科目
    protected List<String> mTimers = new ArrayList<String>();    //时间显示文字
    /**
     * Minute values kept parallel to mTimers, index by index.
     */
    protected List<Integer> mTimerList = new ArrayList<Integer>();    //时间值
    private int mLastInt;
    private String mLastString;
    /**
     * Positions of checked rows. After any tap it holds exactly one, and getSelectIndex reads the
     * first.
     */
    private List<Integer> mListCheck = new ArrayList<Integer>();
    private int mReqCode = 0;
    private int pubType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_class, container, false);
        mReqCode = getActivity().getIntent().getIntExtra(ChooseClassActivitiy.REQUEST_CODE, 0);
        mLastInt = getActivity().getIntent().getIntExtra(ChooseClassActivitiy.LAST_INT_VALUE, 0);
        mLastString = getActivity().getIntent().getStringExtra(ChooseClassActivitiy.LAST_STRING_VALUE);
        // Defaults to 10, which matches no prompt branch below, so the tip keeps its layout text.
        pubType = getActivity().getIntent().getIntExtra("PUB_TYPE", 10);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        mLvGroupMember = (ListView) view.findViewById(R.id.lv_group_member);
        mLvGroupMember.setOnItemClickListener(this);
        mGroupMemberAdapter = new GroupMemberAdapter();
        if (mReqCode == ChooseClassActivitiy.REQUEST_CODE_CHOOSE_TIMER) {
            tvTip.setText(R.string.choose_timer);
            // The timer lists must be filled before the previous value can be matched against
            // them.
            initData();
            setCheckTimer(mLastInt);
        } else if (mReqCode == ChooseClassActivitiy.REQUEST_CODE_CHOOSE_SUBJECT) {
            String classId = getActivity().getIntent().getStringExtra(ChooseClassActivitiy.CHOOSE_CLASSID);
            // Without a class id the prompt is not set. findClass is still asked, and when it
            // finds nothing the subject list stays empty.
            if (!TextUtils.isEmpty(classId)) {
                tvTip.setText(R.string.choose_subject);
            }
            ClassEntity entry = ServiceManager.getInstance().getISchoolService().getSelfInfo().findClass(classId);
            if (entry != null) {
                // The class's own list replaces the field, so the adapter shows exactly that list.
                mSubjects = entry.getList();
            }
            setCheckString(mSubjects, mLastString);
        } else {
            if (pubType == 40) {
                tvTip.setText(R.string.choose_class_act);
            } else if (pubType == 21 || pubType == 20) {
                tvTip.setText(R.string.choose_class_notice);
            }
            List<SchoolEntity> schoolList = ServiceManager.getInstance().getISchoolService().getSelfInfo().getSchools();
            // Only the first school's classes are offered.
            mClasses = schoolList.get(0).getClasses();
            setCheckClass(mClasses, mLastString);
        }
        // The adapter is attached after the lists are filled, so its first layout sees them.
        mLvGroupMember.setAdapter(mGroupMemberAdapter);

        return view;
    }

    /**
     * Pre-checks every class whose id equals the previous value; a null or unknown id checks
     * nothing.
     */
    private void setCheckClass(List<ClassEntity> classes, String lastString) {
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).getClassId().equals(lastString)) {
                mListCheck.add(i);
            }
        }
    }

    private void setCheckTimer(int lastInt) {
        for (int i = 0; i < mTimerList.size(); i++) {
            // The stored Integer is unboxed for the comparison. For example, a previous value of
            // 60 checks position 1.
            if (mTimerList.get(i) == lastInt) {
                mListCheck.add(i);
            }
        }
    }

    private void setCheckString(List<String> list, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(value)) {
                mListCheck.add(i);
            }
        }
    }

    private void initData() {
        String times[] = getResources().getStringArray(R.array.timer);
        for (int i = 0; i < times.length; i++) {
            mTimers.add(times[i]);
            // Each label gets a value 30 above the previous one, so labels 0, 1 and 2 map to 30,
            // 60 and 90.
            mTimerList.add((i + 1) * 30);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing first makes the list single-choice.
        mListCheck.clear();
        mListCheck.add(position);
        mGroupMemberAdapter.notifyDataSetChanged();
    }

    int getSelectIndex() {
        // Callers must first make sure mListCheck is non-empty, as done() does.
        return mListCheck.get(0);
    }

    /**
     * Every mode answers under CHOOSE_CLASSID: a class id string, a subject string or an int
     * minute value. A reader must use the getter that matches the mode.
     */
    private void setResultAndFinish() {
        switch (mReqCode) {
            case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS:
                String classId = mClasses.get(getSelectIndex()).getClassId();
                Intent data = new Intent();
                data.putExtra(ChooseClassActivitiy.CHOOSE_CLASSID, classId);
                getActivity().setResult(getActivity().RESULT_OK, data);
                getActivity().finish();
                break;
            case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_SUBJECT:
                String subject = mSubjects.get(getSelectIndex());
                Intent data2 = new Intent();
                data2.putExtra(ChooseClassActivitiy.CHOOSE_CLASSID, subject);
                getActivity().setResult(getActivity().RESULT_OK, data2);
                getActivity().finish();
                break;
            case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_TIMER:
                int time = mTimerList.get(getSelectIndex());
                Intent data3 = new Intent();
                data3.putExtra(ChooseClassActivitiy.CHOOSE_CLASSID, time);
                getActivity().setResult(getActivity().RESULT_OK, data3);
                getActivity().finish();
                break;
        }
    }

    public boolean done() {
        // An empty selection shows a mode-specific alert and returns false, leaving the screen
        // open.
        if (mListCheck.isEmpty()) {
            switch (mReqCode) {
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS:
                    showAlertConfirmTip(getString(R.string.choose_confirm_class), null);

                    break;
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_SUBJECT:
                    showAlertConfirmTip(getString(R.string.choose_confirm_subject), null);
                    break;
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_TIMER:
                    showAlertConfirmTip(getString(R.string.choose_confirm_time), null);
                    break;
            }
            return false;
        } else {
            setResultAndFinish();
            return true;
        }
    }

    class GroupMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the mode; any code other than class or subject counts the
            // timer labels.
            switch (mReqCode) {
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS:
                    return mClasses.size();
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_SUBJECT:
                    return mSubjects.size();
                default:
                    return mTimers.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // No row object is exposed; the selection is tracked by position in mListCheck.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled. A view is inflated, with its holder stored in the tag, only when
            // none is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.choose_class_item, parent, false);
                holder = new Holder();
                holder.tvNick = (TextView) convertView.findViewById(R.id.title);
                holder.checkMember = (CheckBox) convertView.findViewById(R.id.member_check);
                // A check box that is neither focusable nor clickable lets taps reach the list's
                // item click listener, which owns the check state.
                holder.checkMember.setFocusable(false);
                holder.checkMember.setFocusableInTouchMode(false);
                holder.checkMember.setClickable(false);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The checked state is set on every bind because a recycled row still carries the
            // state of the row it last showed.
            if (mListCheck.contains(position)) {
                holder.checkMember.setChecked(true);
            } else {
                holder.checkMember.setChecked(false);
            }

            switch (mReqCode) {
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS:
                    holder.tvNick.setText(mClasses.get(position).getClassName());
                    break;
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_SUBJECT:
                    holder.tvNick.setText(mSubjects.get(position));
                    break;
                case ChooseClassActivitiy.REQUEST_CODE_CHOOSE_TIMER:
                    holder.tvNick.setText(mTimers.get(position));
                    break;
            }
            return convertView;
        }

        class Holder {
            TextView tvNick;
            CheckBox checkMember;
        }
    }
}
