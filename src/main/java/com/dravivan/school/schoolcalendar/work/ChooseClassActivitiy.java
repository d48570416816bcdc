/*
 * Hosts the chooser screen for a class, subject or reminder time and returns the pick to the
 * fragment that launched it. The static launchers pack the request code and the previous value
 * into the intent, and the embedded ChooseFragment reads them. The right title button asks that
 * fragment to finish with a result. The left button and the back key close the screen without one.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;

/**
 * 选择班级、科目或时间
 */

public class ChooseClassActivitiy extends SecondaryActivity {

    /**
     * These request codes also serve as the mode ChooseFragment reads to pick its list.
     */
    public final static int REQUEST_CODE_CHOOSE_CLASS = 1050;
    public final static int REQUEST_CODE_CHOOSE_SUBJECT = 1060;
    public final static int REQUEST_CODE_CHOOSE_TIMER = 1070;

    public final static String REQUEST_CODE = "REQUEST_CODE";
    /**
     * Key used both as input, the class whose subjects are listed, and as the result key in every
     * mode.
     */
    public final static String CHOOSE_CLASSID = "CHOOSE_CLASSID";
    public final static String LAST_STRING_VALUE = "LAST_STRING_VALUE";
    public final static String LAST_INT_VALUE = "LAST_INT_VALUE";

    private TitleSecondModule titleModule;

    /**
     * 启动选择界面
     */
    public static void actionLuanch(Fragment targetFragment, String defChoose, int requestCode, String strId, int time) {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_CLASS:
                targetFragment.startActivityForResult(new Intent(targetFragment.getActivity(), ChooseClassActivitiy.class)
                        .putExtra(REQUEST_CODE, requestCode)
                        .putExtra(LAST_STRING_VALUE, strId)
                        .putExtra(LAST_INT_VALUE, time), requestCode);
                break;
            case REQUEST_CODE_CHOOSE_SUBJECT:
            case REQUEST_CODE_CHOOSE_TIMER:
                targetFragment.startActivityForResult(new Intent(targetFragment.getActivity(), ChooseClassActivitiy.class)
                        .putExtra(REQUEST_CODE, requestCode)
                        .putExtra(CHOOSE_CLASSID, defChoose)
                        .putExtra(LAST_STRING_VALUE, strId)
                        .putExtra(LAST_INT_VALUE, time), requestCode);
                break;
        }
    }

    /**
     * Only class mode is handled here. pubType travels as PUB_TYPE and selects the prompt in
     * ChooseFragment: 20 or 21 for notices, 40 for activities.
     */
    public static void actionLuanch(Fragment targetFragment, String defChoose, int requestCode, String strId, int time, int pubType) {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_CLASS:
                targetFragment.startActivityForResult(new Intent(targetFragment.getActivity(), ChooseClassActivitiy.class)
                        .putExtra(CHOOSE_CLASSID, defChoose)
                        .putExtra(REQUEST_CODE, requestCode)
                        .putExtra(LAST_STRING_VALUE, strId)
                        .putExtra(LAST_INT_VALUE, time)
                        .putExtra("PUB_TYPE", pubType), requestCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_class_layout);
        mActionBar.hide();
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setLeftLabel(getString(R.string.cancel));
        titleModule.setRightLabel(getString(R.string.app_comple));
        titleModule.setBackGround(getResources().getColor(R.color.pub_title_bg));
    }

    public void onTitleLeftClick(View v) {
        this.finish();
    }

    public void onTitleRightClick(View v) {
        // The fragment is found by its layout id, and done() decides whether to finish; with
        // nothing checked it alerts and the screen stays open.
        ChooseFragment pubFragment = (ChooseFragment) getSupportFragmentManager().
                findFragmentById(R.id.fragment_chat);
        pubFragment.done();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the cancel path, which finishes without setting a result, so the
        // caller receives RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
